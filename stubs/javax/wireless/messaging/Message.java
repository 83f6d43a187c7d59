// Stand-in for the J2ME Wireless Messaging API (JSR 120, javax.wireless.messaging), which
// MicroEmulator 2.0.4 lacks: a message, with only the members the game's billing uses.
package javax.wireless.messaging;

public interface Message {

    String getAddress();

    void setAddress(String address);
}
