/*
 * Pairs a display text with an int code; EMPTY carries empty text and the -1 code, and isNone
 * tests only the code.
 */
package unnamed;

public final class NamedCode {

    public String text;
    public int code;
    private static int NO_VALUE = -1;
    public static NamedCode EMPTY = new NamedCode("", NO_VALUE);

    public NamedCode(String text, int code) {
        this.text = text;
        this.code = code;
    }

    public final boolean isNone() {
        return code == NO_VALUE ? true : false;
    }

    public final String toString() {
        return text;
    }
}
