// Stand-in for the J2ME Wireless Messaging API (JSR 120, javax.wireless.messaging), which
// MicroEmulator 2.0.4 lacks: a text message, as the game's billing writes one.
package javax.wireless.messaging;

public interface TextMessage extends Message {

    String getPayloadText();

    void setPayloadText(String data);
}
