/*
 * Loads one language's texts from a resource in the constructor; get then returns the text for a
 * key, or the key itself.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * The texts of one language, read from a "key=value" resource; a key without a text is its own
 * text.
 */
public final class LanguageBundle {
    private Hashtable texts = new Hashtable();

    public LanguageBundle(String name) {
        try {
            InputStream in = Resources.openStream(name);
            // A missing resource leaves the table empty, so every get returns its key.
            if (in != null) {
                texts = PropertiesReader.parse(in, '=', "UTF-8");
            }
        } catch (Exception e) {
            Log.error("Language file " + name + " failed to load.", e);
        }
    }

    public final String get(String key) {
        String text = (String) texts.get(key);
        return text == null ? key : text;
    }
}
