/*
 * Tests the layout helpers and text utilities directly, after starting the game once: grid and
 * free layouts, scroll-pane centring, text wrapping and properties parsing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class ToolkitTest {
    @BeforeClass
    public static void phone() throws Exception {
        Phone.game();
    }

    private static Spacer box(int width, int height, int alignment) {
        Spacer box = new Spacer(1, 1);
        box.setSize(width, height);
        box.setAlignment(alignment);
        return box;
    }

    @Test
    public void theGridFillsItsColumnsRowByRowAndAlignsInTheCells() {
        Form grid = new Form(new ColumnLayout(1, 2, 10, 5));
        Spacer a = box(20, 10, 1 | 32);
        Spacer b = box(30, 14, 8);
        Spacer c = box(10, 10, 0);
        grid.add(a);
        grid.add(b);
        grid.add(c);
        grid.setWidth(110);
        grid.pack();
        // At width 110 with a 10 gap there are two 50-wide columns. a (20 wide, flags 1|32) sits
        // at (50-20)/2=15 and 14-10=4 down in the 14-high row. b (flag 8) is at 60+50-30=80. c
        // starts row two at 14+5=19, so the height is 29.
        assertEquals(15, a.x);
        assertEquals(4, a.y);
        assertEquals(60 + 20, b.x);
        assertEquals(0, b.y);
        assertEquals(0, c.x);
        assertEquals(19, c.y);
        assertEquals(110, grid.width);
        assertEquals(29, grid.height);
    }

    @Test
    public void layoutSizerKeepsEachPlaceAndCoversTheChildren() {
        Form form = new Form(new LayoutSizer());
        Spacer placed = box(20, 10, 0);
        placed.x = 5;
        placed.y = 7;
        Form column = new Form(new ColumnLayout(1));
        column.add(box(30, 4, 0));
        column.add(box(30, 4, 0));
        column.x = 40;
        form.add(placed);
        form.add(column);
        form.pack();
        // The column stacks two 4-high boxes into 8; the form covers the column's right edge
        // 40+30=70 and the placed box's bottom 7+10=17.
        assertEquals(8, column.height);
        assertEquals(70, form.width);
        assertEquals(17, form.height);
        // An explicit size wins over the covering size.
        form.setSize(50, 60);
        form.pack();
        assertEquals(50, form.width);
        assertEquals(60, form.height);
    }

    @Test
    public void aScrollPaneCentresItsItem() {
        ScrollPane fixed = new ScrollPane(box(20, 10, 0), 0, false);
        fixed.setSize(100, 30);
        fixed.pack();
        // Centred: (100-20)/2=40 and (30-10)/2=10.
        assertEquals(40, fixed.getItem(0).x);
        assertEquals(10, fixed.getItem(0).y);
    }

    @Test
    public void textWrapsAtSpacesAndNewLinesAndCutsLongWords() {
        Font font = Font.getDefaultFont();
        int width = font.stringWidth("aaaa aaaa");
        assertEquals("[aaaa aaaa, bb]", PropertiesReader.wrapText("aaaa aaaa bb", font, width, width).toString());
        assertEquals("[ab, cd]", PropertiesReader.wrapText("ab\ncd", font, width, width).toString());
        int four = font.stringWidth("aaaa");
        // A word longer than the line is cut into line-wide pieces.
        assertEquals("[aaaa, aaaa, aa]", PropertiesReader.wrapText("aaaaaaaaaa", font, four, four).toString());
        // The first width limits the first line and the second all later lines: four fits only
        // aaaa, then width fits aaaa aaaa.
        assertEquals("[aaaa, aaaa aaaa]", PropertiesReader.wrapText("aaaa aaaa aaaa", font, four, width).toString());
        assertEquals("[]", PropertiesReader.wrapText("", font, width, width).toString());
    }

    @Test
    public void thePropertiesReaderSkipsCommentsAndTrims() throws Exception {
        Hashtable table = PropertiesReader.parse(new ByteArrayInputStream(
                "# note\r\n key = a=b \r\n\nno value\n\u00fc=\u00f6".getBytes("UTF-8")), '=', "UTF-8");
        // The comment, the blank line and the line without a separator are skipped; the value
        // splits at its first = and is trimmed, and the bytes are read as UTF-8.
        assertEquals(2, table.size());
        assertEquals("a=b", table.get("key"));
        assertEquals("\u00f6", table.get("\u00fc"));
    }
}
