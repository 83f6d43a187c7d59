// Plain stand-in for the Tencent MBox game-centre client and its server, which can't be had.
// It answers each request on its own thread through InfoListener.notify: the ranking (type 9)
// from the scores submitted to it in this run, best first; the forum text (type 3) from the file
// that the system property "mbox.forum.file" names; code -1 where it has no answer.
package com.tencent.mbox;

import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.ResponseInfo;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MBoxClient {

    public static final int TYPE_TEXT = 3;
    public static final int TYPE_RANKING = 9;

    private static final Vector scores = new Vector();

    private final InfoListener listener;
    private PlayerInfo[] players = new PlayerInfo[0];

    public MBoxClient(MIDlet midlet, Display display, Displayable canvas, InfoListener listener, int width, int height,
            int leftKey, int rightKey, int gameId, int channelId, String extra) {
        this.listener = listener;
    }

    public PlayerInfo[] getPlayersInfo() {
        return players;
    }

    public void submitScore(int score) {
        synchronized (scores) {
            int i = 0;
            while (i < scores.size() && ((PlayerInfo) scores.elementAt(i)).score >= score) {
                i++;
            }
            String nickName = System.getProperty("mbox.nickname");
            scores.insertElementAt(new PlayerInfo(score, nickName == null ? "player" : nickName), i);
        }
    }

    public void requestRanking() {
        answer(TYPE_RANKING);
    }

    public void requestText() {
        answer(TYPE_TEXT);
    }

    private void answer(final int type) {
        new Thread() {
            public void run() {
                ResponseInfo info;
                if (type == TYPE_RANKING) {
                    synchronized (scores) {
                        PlayerInfo[] rows = new PlayerInfo[scores.size()];
                        scores.copyInto(rows);
                        players = rows;
                    }
                    info = new ResponseInfo(0, "");
                } else {
                    String text = readForumFile();
                    info = text == null ? new ResponseInfo(-1, "") : new ResponseInfo(0, text);
                }
                listener.notify(type, info);
            }
        }.start();
    }

    private static String readForumFile() {
        String name = System.getProperty("mbox.forum.file");
        if (name == null) {
            return null;
        }
        try {
            InputStream in = new java.io.FileInputStream(name);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer text = new StringBuffer();
            char[] buffer = new char[256];
            int n;
            while ((n = reader.read(buffer)) > 0) {
                text.append(buffer, 0, n);
            }
            reader.close();
            return text.toString().trim();
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
