// Stand-in for the J2ME Wireless Messaging API (JSR 120, javax.wireless.messaging), which
// MicroEmulator 2.0.4 lacks: the connection that Connector.open("sms://number") gives, with only
// the members the game calls. MicroEmulator serves "sms://" through org.microemu.cldc.sms.Connection.
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
