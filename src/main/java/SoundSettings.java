// The sound switch and volume (0 to 4), kept for the whole run.
public final class SoundSettings {

    private static byte volume = 2;
    private static boolean enabled = true;

    private SoundSettings() {
    }

    // Channel 1 is the music volume, shown by the options screen; with sound off it reads 0.
    public static byte getVolume(byte channel) {
        // The channel is not read: every channel gets the same volume.
        return enabled ? volume : 0;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void changeVolume(int step) {
        int next = volume + step;
        // Clamped to 0..4, so the byte cast never wraps: 3 + 2 stores 4, 0 - 1 stores 0.
        volume = (byte) (next < 0 ? 0 : next > 4 ? 4 : next);
    }
}
