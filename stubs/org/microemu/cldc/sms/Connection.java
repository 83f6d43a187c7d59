// Stand-in for a phone's SMS sending (the "sms://" connections of javax.wireless.messaging), which
// MicroEmulator 2.0.4 lacks. MicroEmulator's Connector.open looks a scheme's class up by name,
// org.microemu.cldc.<scheme>.Connection, so Connector.open("sms://number") reaches this one.
// There is no operator to bill: every send fails with an IOException (the purchase is unpaid)
// unless a test itself calls setPaid(true); no start argument, setting or key changes that.
package org.microemu.cldc.sms;

import java.io.IOException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private static boolean paid;
    // Messages sent (paid) in this run.
    private static int sent;

    private String address;

    // For tests only: whether sends go through.
    public static void setPaid(boolean value) {
        paid = value;
    }

    public static int sent() {
        return sent;
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException(type);
        }
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    public void send(Message message) throws IOException {
        if (!paid) {
            throw new IOException("SMS to " + message.getAddress() + " not sent: no operator to bill");
        }
        ++sent;
    }

    public void close() {
    }

    private static final class Text implements TextMessage {

        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
