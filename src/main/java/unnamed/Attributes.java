/*
 * Lets element handlers read the tag the XmlPullParser currently stands on; each call asks the
 * parser again, so the answers follow the parser as it moves on.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

/**
 * The name and the attribute values of the tag the parser stands on.
 */
public final class Attributes {
    private final XmlPullParser parser;

    public Attributes(XmlPullParser parser) {
        this.parser = parser;
    }

    public final String getTagName() {
        return parser.getName();
    }

    /**
     * namespace and name go unchanged to getAttributeValue, which gives null for an absent
     * attribute.
     */
    public final String getValue(String namespace, String name) {
        return parser.getAttributeValue(namespace, name);
    }
}
