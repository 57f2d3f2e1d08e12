/*
 * Static helpers for markup attributes: alignment words to Graphics anchor bits, and a small
 * inline-style parser that writes colours and alignment onto an Element. Colour values are names
 * from the table or hex after '#'.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Reads the colours, alignments and "style" attributes of the markup.
 */
public final class StyleParser {
    /**
     * The sixteen colour names of HTML.
     */
    public static final Hashtable colors = new Hashtable();

    static {
        // The two arrays pair up by position, so they must keep the same length and order.
        String[] names = {"black", "silver", "gray", "white", "maroon", "red", "purple", "fuchsia",
                "green", "lime", "olive", "yellow", "navy", "blue", "teal", "aqua"};
        int[] values = {0x000000, 0xC0C0C0, 0x808080, 0xFFFFFF, 0x800000, 0xFF0000, 0x800080, 0xFF00FF,
                0x008000, 0x00FF00, 0x808000, 0xFFFF00, 0x000080, 0x0000FF, 0x008080, 0x00FFFF};
        for (int i = 0; i < names.length; i++) {
            // Stored as Integer objects because a Hashtable holds objects only.
            colors.put(names[i], new Integer(values[i]));
        }
    }

    private StyleParser() {
    }

    public static int parseAlign(String align) {
        // Matching ignores case; align must not be null. An unknown word gives 0, which adds no
        // anchor bit.
        align = align.toLowerCase();
        return align.equals("center") ? Graphics.HCENTER : align.equals("right") ? Graphics.RIGHT
                : align.equals("left") ? Graphics.LEFT : 0;
    }

    public static int parseVerticalAlign(String valign) {
        // The same as parseAlign for vertical words: middle, bottom or top, otherwise 0.
        valign = valign.toLowerCase();
        return valign.equals("middle") ? Graphics.VCENTER : valign.equals("bottom") ? Graphics.BOTTOM
                : valign.equals("top") ? Graphics.TOP : 0;
    }

    /**
     * Applies "color", "background-color" and "text-align" of a style such as
     * "color: red; text-align: center". A colour is a name or "#rrggbb"; what is not understood is
     * skipped.
     */
    public static void applyStyle(Element element, String style) {
        int start = 0;
        while (start < style.length()) {
            // Declarations are separated by ';'; the last one needs no trailing ';'.
            int end = style.indexOf(';', start);
            if (end < 0) {
                end = style.length();
            }
            String declaration = style.substring(start, end);
            int colon = declaration.indexOf(':');
            // colon > 0 skips declarations without a colon or with an empty name.
            if (colon > 0) {
                String name = declaration.substring(0, colon).trim().toLowerCase();
                String value = declaration.substring(colon + 1).trim().toLowerCase();
                // A colour is looked up for every declaration, even text-align. A name missing
                // from the table or a '#' value that is not valid hex gives null, and the colour
                // properties then change nothing.
                Integer color = value.startsWith("#") ? parseHex(value.substring(1)) : (Integer) colors.get(value);
                if (name.equals("color") && color != null) {
                    element.setTextColor(color.intValue());
                } else if (name.equals("background-color") && color != null) {
                    element.setBackgroundColor(color.intValue());
                } else if (name.equals("text-align")) {
                    // The bits are ORed into the element's existing alignment rather than
                    // replacing it, so two text-align declarations combine their bits.
                    element.alignment |= parseAlign(value);
                }
            }
            // On the last declaration start becomes length + 1, which ends the loop.
            start = end + 1;
        }
    }

    private static Integer parseHex(String hex) {
        try {
            // Parses in base 16; input that is not valid hex gives null instead of an exception.
            return new Integer(Integer.parseInt(hex, 16));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
