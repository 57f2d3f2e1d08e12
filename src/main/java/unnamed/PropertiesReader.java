/*
 * Two static text utilities: a line-based key/value parser for theme resources, and a word wrapper
 * that MenuItem uses to break strings into lines for a given font and width.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class PropertiesReader {
    private PropertiesReader() {
    }

    /**
     * Reads "key=value" lines (with the given separator); blank lines and lines starting with '#'
     * are skipped. Key and value are trimmed.
     */
    public static Hashtable parse(InputStream in, char separator, String encoding) throws IOException {
        Hashtable table = new Hashtable();
        Reader reader = new InputStreamReader(in, encoding);
        StringBuffer line = new StringBuffer();
        int c;
        // End of input also ends the current line, so a last line without a trailing newline is
        // still read.
        do {
            c = reader.read();
            if (c == -1 || c == '\n') {
                String text = line.toString().trim();
                int at = text.indexOf(separator);
                // at > 0 requires a key of at least one character: a line that starts with the
                // separator is dropped. The value is split at the first separator, so it may
                // contain more separators. A later duplicate key replaces the earlier one.
                if (text.length() > 0 && text.charAt(0) != '#' && at > 0) {
                    table.put(text.substring(0, at).trim(), text.substring(at + 1).trim());
                }
                line.setLength(0);
            } else if (c != '\r') {
                line.append((char) c);
            }
        } while (c != -1);
        // Closing the InputStreamReader also closes the stream it wraps.
        reader.close();
        return table;
    }

    /**
     * Breaks the text into lines that fit the width in the font: the first line gets firstWidth,
     * the others width. Lines break at spaces and at '\n'; a word wider than a line is cut. An
     * empty text has no lines.
     */
    public static Vector wrapText(String text, Font font, int firstWidth, int width) {
        Vector lines = new Vector();
        int start = 0;
        int length = text.length();
        while (start < length) {
            // The first line gets firstWidth and every later line gets width, decided by how many
            // lines exist so far.
            int limit = lines.size() == 0 ? firstWidth : width;
            int end = start;
            int lastSpace = -1;
            // Extends the line one character at a time while the substring from start still fits
            // and no newline has been reached, remembering the last space seen.
            while (end < length && text.charAt(end) != '\n'
                    && font.substringWidth(text, start, end - start + 1) <= limit) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            // Stopped in the middle of a word: back up to the last space after start. Example: "ab
            // cd" where "ab c" fits but "ab cd" does not stops at index 4; lastSpace is 2, so the
            // line is "ab" and the next line starts at "cd".
            if (end < length && text.charAt(end) != '\n' && text.charAt(end) != ' ' && lastSpace > start) {
                end = lastSpace;
            } else if (end == start && text.charAt(end) != '\n') {
                end++;
            }
            lines.addElement(text.substring(start, end));
            start = end;
            // Exactly one space or newline is consumed at a break; any further spaces begin the
            // next line.
            if (start < length && (text.charAt(start) == ' ' || text.charAt(start) == '\n')) {
                start++;
            }
        }
        return lines;
    }
}
