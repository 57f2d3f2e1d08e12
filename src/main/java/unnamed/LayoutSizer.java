/*
 * Sizes a form from its children: nested forms are laid out first, each child takes its preferred
 * or else minimum size, and the form keeps its preferred size or widens its minimum to the
 * children's far edges.
 */
package unnamed;

public final class LayoutSizer implements Layout
{
	public static final LayoutSizer INSTANCE = new LayoutSizer();

	public final void layout(final Form container)
	{
		int w = 0, h = 0;
		for (int i = 0; i < container.children.size(); i++)
		{
			int[] size;
			final Item child;
			if ((child = (Item)container.children.elementAt(i)) instanceof Form)
				((Form)child).layout.layout((Form)child);
			if ((size = child.getPreferredSize()) == null)
				size = child.getMinimumSize();
			if (size != null)
			{
				child.width = size[0];
				child.height = size[1];
				final int cw, ch;
				// The extent uses each child's existing x and y, which this layout never moves; a
				// child at x 10 with width 30 makes w at least 40.
				if ((cw = child.x + child.width) > w)
					w = cw;
				if ((ch = child.y + child.height) > h)
					h = ch;
			}
		}
		int[] size;
		if ((size = container.getPreferredSize()) == null)
		{
			size = container.getMinimumSize();
			container.width = size[0] > w ? size[0] : w;
			container.height = size[1] > h ? size[1] : h;
		}
		else
		{
			container.width = size[0];
			container.height = size[1];
		}
	}
}
