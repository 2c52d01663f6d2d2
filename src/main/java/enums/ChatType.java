package enums;

/**
 * Message kinds by their cast string (the msgcast/grpmsgcast column). valueOf(cast) must match
 * the stored cast exactly. getValue() is what AdapterChatScreen.getItemViewType switches on:
 * own/received view types 0/10 for TEXT-like kinds, 1-9/11-19 for values 2-10, and separate
 * types for values 11-21 (values 11, 12 and 20 only come from other senders).
 */
public enum ChatType {
    textMsg(1),
    imageMsg(2),
    videoMsg(3),
    fileMsg(4),
    audioMsg(5),
    stickerMsg(6),
    locationMsg(7),
    contactMsg(8),
    eventMsg(9),
    deletedMsg(10),
    birthMsg(11),
    missedMsg(12),
    emojiMsg(13),
    editMsg(14),
    productBuy(16),
    addressMsg(17),
    OrderPlaced(18),
    linkMsg(19),
    autoReply(20),
    handleLinkMsg(21);

    private final int value;

    ChatType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
