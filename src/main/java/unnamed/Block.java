/*
 * Builds a page while its markup is read: layout takes the parent element's settings, then the
 * tag's own core, alignment and colour attributes, and remembers the loader's PageScreen. addText
 * turns text into TextItems in the block's font and colour, and add puts any item on that page.
 * layout must run before addText or add, since page is set only there.
 */
package unnamed;

/**
 * An element that owns a page's items: the root of a page and every tag without a handler of its
 * own. Its text becomes a TextItem of the page; the colours of the root colour the page.
 */
public class Block extends Element {
    private PageScreen page;

    public void layout(WebClient client, AsyncImageLoader loader, Attributes attributes) {
        Element parentElement = client.getElement();
        if (parentElement != null) {
            // Inherited settings come first so that the tag's own attributes, parsed next,
            // override them.
            copyFrom(parentElement);
        }
        parseCoreAttributes(attributes);
        parseAlignment(attributes);
        parseColors(attributes);
        page = loader.pageContext;
        // Only the root element, the one with no parent, sets the page and client background, and
        // only when it names a colour (0xff000000 means none).
        if (parentElement == null && backgroundColor != 0xff000000) {
            page.setBackground(backgroundColor);
            client.paint = backgroundColor;
        }
    }

    public void measure(AsyncImageLoader loader) {
    }

    public void addText(Element parentElement, String text) {
        TextItem item = new TextItem(text);
        if (font != null) {
            item.setFont(font);
        }
        item.setForeground(textColor);
        // The block passes itself, so the text takes this block's alignment.
        add(this, item);
    }

    /**
     * Adds the item to the page with the element's alignment; a selected menu item takes the
     * focus when the page shows.
     */
    public final void add(Element element, Item item) {
        // OR keeps the alignment bits the item already has and adds the element's.
        item.alignment |= element.alignment;
        page.add(item);
        if (item instanceof MenuItem && ((MenuItem) item).selected) {
            page.focusItem = item;
        }
    }
}
