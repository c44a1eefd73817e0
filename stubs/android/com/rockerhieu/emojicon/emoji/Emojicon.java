/*
 * Stand-in for Emojicon (com.rockerhieu.emojicon), which no package registry serves: one emoji, held
 * as the text it inserts (one or more code points).
 */
package com.rockerhieu.emojicon.emoji;

public class Emojicon {
    private final String mEmoji;

    public Emojicon(String emoji) {
        mEmoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    /** The emoji's text. */
    public String getEmoji() {
        return mEmoji;
    }
}
