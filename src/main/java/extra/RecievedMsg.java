/*
 * Holds one message id that starts as an empty string and is replaced through the setter.
 */
package extra;

public class RecievedMsg {
    private String msgId;

    public RecievedMsg() {
        this.msgId = "";
    }

    public void setMsgId(String msgId) {

        this.msgId = msgId;
    }
}
