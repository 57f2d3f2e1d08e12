/*
 * Holds the styling and layout state shared by document elements: font, text and background
 * colors, alignment bits, owning block, link, id and language. The parse methods fill this state
 * from markup attributes, resolving style text, alignment words and color names through
 * StyleParser. applyTo then pushes the state into a RenderState during drawing. Subclasses supply
 * layout, measurement and text handling.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public abstract class Element
{
  protected Font font;
  protected int textColor = 0;
  protected int backgroundColor = 0xff000000;
  protected int alignment;
  protected Block owner;
  protected MenuCommand link;
  protected String id;
  private String language;
  protected int changed;
  int offset;
  int lastOffset = 0;
  protected Element parent;
  String text = "";
  private int flagged = 0;

  public String getText()
  {
    return this.text;
  }

  // Reads the common "id", "style" and "lang" attributes.
  protected final void parseCoreAttributes(Attributes attributes)
  {
    String value;
    if ((value = attributes.getValue(null, "id")) != null) {
      this.id = value;
    }
    String style;
    if ((style = attributes.getValue(null, "style")) != null) {
      StyleParser.applyStyle(this, style);
    }
    String lang;
    if ((lang = attributes.getValue(null, "lang")) != null) {
      this.language = lang;
    }
  }

  // Unless forced, only advances while nothing has changed.
  public final void advance(int amount, boolean force)
  {
    // Without force, a zero change count returns early and leaves the offset alone; otherwise the
    // count is reset and the amount is added, so offset 10 with amount 5 becomes 15 and lastOffset
    // becomes 5.
    if (!force && this.changed == 0) {
      return;
    }
    this.changed = 0;
    this.offset += amount;
    this.lastOffset = amount;
  }

  public final void addOffset(int amount)
  {
    this.offset += amount;
  }

  protected final void parseAlignment(Attributes attributes)
  {
    String align;
    if ((align = attributes.getValue(null, "align")) != null) {
      // Both results are ORed into the existing bits, so horizontal and vertical values combine
      // and earlier bits are never cleared.
      this.alignment |= StyleParser.parseAlign(align);
    }
    String valign;
    if ((valign = attributes.getValue(null, "valign")) != null) {
      this.alignment |= StyleParser.parseVerticalAlign(valign);
    }
  }

  // Colors are looked up by name in the known color table.
  protected final void parseColors(Attributes attributes)
  {
    String bgcolor;
    if ((bgcolor = attributes.getValue(null, "bgcolor")) != null) {
      // Names are lowercased before lookup, so mixed-case names match their lowercase keys; an
      // unknown name leaves the current color unchanged.
      String name = bgcolor.toLowerCase();
      Integer color;
      if ((color = (Integer) StyleParser.colors.get(name)) != null) {
        this.backgroundColor = color;
      }
    }
    String textValue;
    if ((textValue = attributes.getValue(null, "text")) != null) {
      String name = textValue.toLowerCase();
      Integer color;
      if ((color = (Integer) StyleParser.colors.get(name)) != null) {
        this.textColor = color;
      }
    }
  }

  public final void applyTo(RenderState state)
  {
    state.setFont(this.font);
    state.setTextColor(this.textColor);
    state.setBackgroundColor(this.backgroundColor);
    // The state's existing alignment is kept and this element's bits are added, so bits accumulate
    // across nested elements rather than replacing each other.
    state.setAlignment(state.getAlignment() | this.alignment);
    if (this.flagged > 0) {
      state.setFlagged(true);
    }
    // Block and link are set only when there is an owner; otherwise the state keeps its previous
    // block and link.
    if (this.owner != null) {
      state.setBlock(this.owner);
      state.setLink(this.link);
    }
  }

  public final void copyFrom(Element layout)
  {
    // Background color, id, offsets and the flagged mark are not copied and keep this element's
    // own values.
    this.font = layout.font;
    this.textColor = layout.textColor;
    this.alignment = layout.alignment;
    this.language = layout.language;
    this.owner = layout.owner;
    this.link = layout.link;
  }

  public final int getChanged()
  {
    return this.changed;
  }

  public abstract void layout(WebClient client, AsyncImageLoader page, Attributes attributes);

  public abstract void measure(AsyncImageLoader page);

  public abstract void addText(Element parent, String text);

  public final void setTextColor(int textColor)
  {
    this.textColor = textColor;
  }

  public final void setBackgroundColor(int backgroundColor)
  {
    this.backgroundColor = backgroundColor;
  }

  // The argument is ignored; any call marks the element as flagged.
  public final void setFlagged(int value)
  {
    this.flagged = 1;
  }

  public final Font getFont()
  {
    return this.font;
  }

  public final void setFont(Font font)
  {
    this.font = font;
  }
}
