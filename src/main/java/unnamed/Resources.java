/*
 * Loads a theme from a resource in the jar into a key/value table and turns font entries into
 * lcdui Fonts. A missing resource or a missing key falls back to an empty table and the default
 * font.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * The theme: "key=value" entries from a resource of the jar. A font is given as "face,style,size"
 * with the numbers of javax.microedition.lcdui.Font.
 */
public final class Resources {
    /**
     * Starts empty, so a resource that cannot be found leaves every lookup on its default.
     */
    private Hashtable values = new Hashtable();

    public Resources(String name) throws Exception {
        InputStream in = openStream(name);
        if (in != null) {
            // Entries use '=' and UTF-8; see PropertiesReader.parse for how lines are read.
            values = PropertiesReader.parse(in, '=', "UTF-8");
        }
    }

    /**
     * The resource of that name in the jar, with or without the "file://" prefix; null if there is
     * none.
     */
    public static InputStream openStream(String name) {
        if (name.startsWith("file://")) {
            name = name.substring(7);
        }
        // The leading slash makes the lookup absolute from the jar root rather than relative to
        // this class's package.
        return Resources.class.getResourceAsStream("/" + name);
    }

    public final Font getFont(String key) {
        String spec = (String) values.get(key);
        if (spec == null) {
            return Font.getDefaultFont();
        }
        // Splits at the first and last comma, so "0, 1, 8" gives face 0, style 1 and size 8. A
        // spec with fewer than two commas or with non-numeric parts throws from substring or
        // parseInt.
        int comma = spec.indexOf(',');
        int last = spec.lastIndexOf(',');
        return Font.getFont(Integer.parseInt(spec.substring(0, comma).trim()),
                Integer.parseInt(spec.substring(comma + 1, last).trim()),
                Integer.parseInt(spec.substring(last + 1).trim()));
    }
}
