/*
 * Turns two custom tags found inside a Block into layout items, using the attributes of each tag
 * occurrence. `layout` lowercases the tag name, copies settings from the client's current element
 * and takes its owner: the element itself if it is a Block, otherwise that element's owner. With
 * no owner it warns and adds nothing. "row-tetris-shapes" adds a thin Spacer sized from the
 * screen, and "column-info-menu-item" builds a MenuItem with a link, an image, colours and
 * borders. Text inside either tag is never kept.
 */
package unnamed;

import java.io.InterruptedIOException;

import javax.microedition.lcdui.Image;

public final class BlockTagHandler extends Element {

    private String tagName = "";
    private int backgroundPaint;

    public final String getText() {
        return tagName;
    }

    public final void layout(WebClient imageSource, AsyncImageLoader asyncImageLoader, Attributes attributes) {
        this.tagName = attributes.getTagName().toLowerCase();
        Element parentOfElement;
        // The owner must be set before the tag branches, because both of them add their item to
        // it.
        if ((parentOfElement = imageSource.getElement()) != null) {
            this.copyFrom(parentOfElement);
            if (parentOfElement instanceof Block) {
                this.owner = (Block) parentOfElement;
            } else {
                this.owner = parentOfElement.owner;
            }
        }

        this.parseCoreAttributes(attributes);
        if (this.owner == null) {
            Log.warn("Cannot handle " + this.tagName + " outside a Block element");
            return;
        }
        if ("row-tetris-shapes".equals(this.tagName)) {
            // A 240x320 screen gives min(24, 14) = 14 for square.
            int square = Math.min(Screen.current().getWidth() / 10, Screen.current().getHeight() / 22);
            // Integer division rounds down, so 14 gives 7 and 15 also gives 7.
            int width = square / 2;
            String bcolor = attributes.getValue(null, "background-color");
            Spacer tetrisRow = new Spacer(width, 1);
            if (bcolor != null) {
                // Colours are hex strings, so "FF0000" becomes 16711680; text that is not valid
                // hex throws NumberFormatException.
                tetrisRow.setBackground(Integer.parseInt(bcolor, 16));
            }
            tetrisRow.build();
            this.owner.add(this, tetrisRow);
        }
        else if ("column-info-menu-item".equals(this.tagName)) {
            String action = attributes.getValue(null, "href");

            String img = attributes.getValue(null, "src");
            String imgWidth = attributes.getValue(null, "img-width");
            String imgHeight = attributes.getValue(null, "img-height");
            String txt = attributes.getValue(null, "txt");
            String tittle = attributes.getValue(null, "tittle");
            String alt = attributes.getValue(null, "alt");
            String isTextLeft = attributes.getValue(null, "is-text-left");
            String isSelected = attributes.getValue(null, "is-selected");

            // The defaults are strings because they are parsed later in the MenuItem constructor
            // call: a minimum height of 0, a percentage of 1 and a text percentage of 0.5.
            String minHeight = attributes.getValue(null, "minHeight");
            minHeight = minHeight == null ? "0" : minHeight;
            String percentage = attributes.getValue(null, "percentage");
            percentage = percentage == null ? "1": percentage;
            String textPercentage = attributes.getValue(null, "text-percentage");
            textPercentage = textPercentage == null ? "0.5": textPercentage;

            String brdr = attributes.getValue(null, "border");
            String brdr_img = attributes.getValue(null, "img-border");
            String brdr_img_color = attributes.getValue(null, "img-border-color");
            String brdr_color= attributes.getValue(null, "border-color");
            String bgd = attributes.getValue(null, "background-color");
            String bgd_selected = attributes.getValue(null, "background-highlight-color");
            String tittle_color = attributes.getValue(null, "tittle-color");
            String tittle_selected_color = attributes.getValue(null, "tittle-highlight-color");
            String txt_color = attributes.getValue(null, "text-color");
            String txt_selected_color = attributes.getValue(null, "text-highlight-color");

            // -1 marks a size the tag left out; the async path below needs both sizes.
            int width = -1;
            int height = -1;

            if (imgWidth != null) {
                width = Integer.valueOf(imgWidth);
            }
            if (imgHeight != null) {
                height = Integer.valueOf(imgHeight);
            }
            // The loader's cache is checked first, so an image already fetched for the same src is
            // reused without a new load.
            Image image = asyncImageLoader.getImage(img);
            ImageCallback imageCallback = new ImageCallback(image, width, height, font, alt);

            // load mode 0 defers loading; mode 2 queues it when the size is known
            if (image == null && imageSource.loadMode != 0) {
                // With mode 2 and an unknown size, or with any other nonzero mode, the image is
                // loaded synchronously during layout.
                if (imageSource.loadMode == 2 && width != -1 && height != -1) {
                    asyncImageLoader.addRequest(imageCallback, img);
                } else {
                    try {
                        image = imageSource.loadImage(img);
                    } catch (InterruptedIOException e) {
                        e.printStackTrace();
                    }

                    if (image != null) {
                        // Cached here so later items with the same src find it at the getImage
                        // call.
                        asyncImageLoader.putImage(img, image);
                        imageCallback.setImage(image);
                    }
                }
            }

            MenuItem menuItem = new MenuItem (
                    Float.valueOf(percentage), Float.valueOf(textPercentage), Integer.valueOf(minHeight),
                    tittle, txt, 0, isTextLeft != null && isTextLeft.equals("1"), isSelected != null && isSelected.equals("1"), imageCallback, 0,
                    font, alt, width, height);

            // Keeps the client's paint value at build time and hands it to the item.
            this.backgroundPaint = imageSource.paint;

            // The target is the raw href and may be null when the tag has none.
            menuItem.addAction(new MenuCommand("Link", 4, 1, action));
            menuItem.setPaint(this.backgroundPaint);

            if (bgd != null) {
                menuItem.setBackground(Integer.parseInt(bgd, 16));
            }
            if (bgd_selected != null) {
                menuItem.backgroundSelectedColor = Integer.parseInt(bgd_selected, 16);
            }
            if (brdr_color != null) {
                menuItem.borderColor = Integer.parseInt(brdr_color, 16);
            }
            if (brdr_img_color != null) {
                menuItem.imageBorderColor = Integer.parseInt(brdr_img_color, 16);
            }
            if (txt_color != null) {
                menuItem.foregroundColor = Integer.parseInt(txt_color, 16);
            }
            if (txt_selected_color != null) {
                menuItem.foregroundSelectedColor = Integer.parseInt(txt_selected_color, 16);
            }
            if (tittle_color != null) {
                menuItem.titleColor = Integer.parseInt(tittle_color, 16);
            }
            if (tittle_selected_color != null) {
                menuItem.titleSelectedColor = Integer.parseInt(tittle_selected_color, 16);
            }
            // Borders default to 0, so an item can never inherit a border value.
            if (brdr != null) {
                menuItem.border = Integer.valueOf(brdr);
            } else {
                menuItem.border = 0;
            }
            if (brdr_img != null) {
                menuItem.imageBorder = Integer.valueOf(brdr_img);
            } else {
                menuItem.imageBorder = 0;
            }
            // Receives -1 when img-width is absent.
            menuItem.imageWidth = width;
            // The item is prepared before it is added, so the owner receives it ready.
            menuItem.prepare();
            this.owner.add(this, menuItem);

        }
    }

    /**
     * Text is dropped in every case; an owner only prevents the warnings.
     */
    public final void addText(Element parent, String text) {
        if (this.owner == null) {
            Log.warn("Cannot handle text outside a Block element");
            Log.warn("Ignoring: " + text);
        }
    }

    /**
     * Empty: the items built in `layout` need no measuring here.
     */
    public final void measure(AsyncImageLoader imgLoader) {
    }

}
