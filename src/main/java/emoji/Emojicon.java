/*
 * Holds one emoji as a string; fromCodePoint builds the one or two UTF-16 chars a code point
 * needs, and fromChar builds a single char.
 */
package emoji;

/**
 * One emoji as the text the system font draws.
 */
public class Emojicon {

    private final String emoji;

    private Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public static Emojicon fromChar(char ch) {
        return new Emojicon(Character.toString(ch));
    }

    public String getEmoji() {
        return emoji;
    }
}
