/*
 * Loads the "language_file" resource once, when the class is first used, into a static table.
 * localize returns a key's text from it, or the key itself. lang comes from the table's
 * "language_key" entry and is "EN" when that is absent.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

public final class Localizer {

    private static String lang;
    private static Hashtable ht = null;

    static {
        try {
            InputStream is;
            if ((is = Resources.openStream("language_file")) != null) {
                ht = PropertiesReader.parse(is, '=', "UTF-8");
                lang = (String)ht.get("language_key");
            }
        } catch (Throwable e) {
            // Any load failure is logged and leaves ht null, so localize returns keys unchanged.
            Log.error("Resource Bundle load failed.", e);
        }

        if (lang == null) {
            lang = "EN";
        }

    }

    /**
     * Private, so the class is used only through its static members.
     */
    private Localizer() {

    }


    /**
     * Returns the key itself when there is no table or no entry.
     */
    public static String localize(String text) {
        String result;
        if (ht != null && (result = (String) ht.get(text)) != null) {
            return result;
        }
        return text;
    }

}
