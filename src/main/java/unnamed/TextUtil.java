/*
 * Text helpers. wrapText breaks a string into lines that fit a pixel width measured by a
 * TextRenderer. split and splitToVector cut a string at a delimiter. wrapText first turns every
 * '|' into '\n' and then scans the characters, remembering the last space or newline as a break
 * point. It emits a line when it meets a newline or when the text from the line start to the
 * current character is wider than the limit.
 */
package unnamed;

import java.util.Vector;

public final class TextUtil {

    public static Vector wrapText(TextRenderer font, String text, int width) {
        Vector result = new Vector();
        wrapText(font, text, width, result);
        return result;
    }

    /**
     * Appends lines to result; null or empty text adds nothing. A '|' in the text forces a line
     * break, and width is compared with font.stringWidth.
     */
    public static void wrapText(TextRenderer font, String text, int width, Vector result) {
        if (text == null || text.length() == 0) { return; }

        String replaceWith = "\n";
        String replace = "|";
        String separator = replaceWith;
        String marker = replace;
        // Replace '|' markers with line breaks
        if (text == null) {
            text = null;
        } else {
            // Copies text into replaced, putting separator wherever marker appears; k marks the
            // start of the part not yet copied.
            String replaced = "";
            int k = 0;
            int l = 0;
            do {
                if (l >= text.length()) {
                    break;
                }
                if (text.charAt(l) == marker.charAt(0)) {
                    boolean matched = true;
                    int offset;
                    for (offset = 1; offset < marker.length(); offset++) {
                        if (text.charAt(l + offset) != marker.charAt(offset)) {
                            l += offset;
                            matched = false;
                            break;
                        }
                    }
                    if (matched) {
                        replaced += text.substring(k, l) + separator;
                        l += offset - 1;
                        k = l + 1;
                    }
                }
                l++;
            } while (true);
            if (l > k) {
                replaced += text.substring(k, l);
            }
            text = replaced;
        }

        // Break the text into lines that fit the given width
        int v = 0;
        int w = 0;
        int x = 0;
        // v is the current line's start, w the last break point, and x the character being added;
        // the scan starts at 1, so the first character never counts as a break.
        for (x = 1; x < text.length(); x++) {
            if (text.charAt(x) == ' ' || text.charAt(x) == '\n') {
                w = x;
            }
            // Measures the whole candidate line each time, so the cost grows with the line length.
            int lineWidth = font.stringWidth(text.substring(v, x + 1));
            if (text.charAt(x) == replaceWith.charAt(0) || lineWidth > width) {
                // No break point since the line start, so the line is cut right before x,
                // splitting a word that is too long.
                if (w == v) {
                    String t = text.substring(v, x);
                    // A line that begins at a newline break keeps that '\n' as its first
                    // character, which is stripped here.
                    if (t.startsWith(replaceWith)) {
                        t = t.substring(1);
                    }
                    result.addElement(t);
                    w = v = x;
                } else if (w > v) {
                    String t = text.substring(v, w);
                    if (t.startsWith(replaceWith)) {
                        t = t.substring(1);
                    }
                    result.addElement(t);
                    v = ++w;
                } else {
                    result.addElement("");
                    while (x + 1 < text.length() && text.charAt(x) == replaceWith.charAt(0)) {
                        x++;
                        result.addElement("");
                    }
                    v = w = x;
                }
            }
        }
        
        // When the loop ends x equals the text length, so this adds the rest; a one-character text
        // is added here whole.
        if (x - v >= 1) {
            String t = text.substring(v, x);
            if (t.startsWith(replaceWith)) {
                t = t.substring(1);
            }
            result.addElement(t);
        }
        
    }

    public static String[] split(String src, String delim) {
        Vector result = splitToVector(src, delim);
        String[] parts;
        // copyInto fills an array of exactly the vector's size.
        result.copyInto(parts = new String[result.size()]);
        return parts;
    }

    public static Vector splitToVector(String src, String delim) {
        Vector v = new Vector();
        int lastFind = 0;
        // Each piece ends just before a match, and scanning resumes one character after it. An
        // empty src gives no pieces and a trailing delimiter adds no empty last piece, so "a,,b,"
        // gives "a", "", "b".
        while (lastFind < src.length()) {
            int find;
            if ((find = src.indexOf(delim, lastFind)) == -1) {
                v.addElement(src.substring(lastFind));
                break;
            }
            v.addElement(src.substring(lastFind, find));
            lastFind = find + 1;
        }

        return v;
    }

}
