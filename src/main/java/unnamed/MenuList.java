/*
 * Keeps a list of NamedCode entries with a selection and a scrolling window of visible rows, and
 * draws it with the current skin's menu graphics. setItems filters the entries, resets the
 * selection and sizes the window from skin heights. moveUp and moveDown shift the selection and
 * scroll firstVisible so the selected row stays among the visibleCount painted rows. paint and
 * getSelectionBounds use the same area: Sx or Dx, drawn downward when expanded or upward from the
 * area's y otherwise.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Navigatable & displayable collection of menu entries 
 */
public final class MenuList {

	private Vector items;
	
	private int selected       = 0;
	private int firstVisible   = 0;
	/**
	 * Number of rows shown, from 0 to items.size(); recomputed only by setItems.
	 */
	private int visibleCount = 0;

	private boolean expanded;

	private int maxVisible = 4;

	private Rect scratchRect = new Rect();
	
	public MenuList() {
		items = new Vector();
	}

	/**
	 * expanded is never cleared in this class, so once it is set paint draws downward and skips
	 * the border line.
	 */
	public final void expand(boolean collapseGraphics) {

		expanded = true;
	}

	public final Vector getItems() {
		return items;
	}

	public final void setItems(Vector src) {
		// Builds a new Vector, so src is left unchanged and entries whose isNone is true are
		// dropped.
		Vector dst = new Vector();
		for (int i = 0; i < src.size(); i++) {
			NamedCode code = (NamedCode)src.elementAt(i);
			if (!code.isNone()) {
				dst.addElement(src.elementAt(i));
			}
		}
		
		Skin sm = App.skinManager.getCurrent();

		int areaHeight = sm.menuGraphicAreaSx.bounds.height;
		
		visibleCount	= 0;
		selected     = 0;
		firstVisible = 0;
		items        = dst;

		int itemHeight = sm.menuGraphicItemBg.bounds.height;  
		// Integer division, for example (140 - 20) / 30 = 4 rows. If only 3 items remain, the cap
		// below lowers this to 3.
		visibleCount = (areaHeight - sm.menuGraphicTop.bounds.height) / itemHeight;

		if (visibleCount > items.size()) {
			visibleCount = items.size();
		}
	}

	/**
	 * When leftMenu is true the Sx area is used, otherwise Dx. When collapsed, the area's y is the
	 * bottom edge and the menu grows upward. For example, 3 rows of 30 under a top of 20 start 110
	 * px above it.
	 */
	public final void paint(Graphics g, boolean leftMenu) {
		Skin sm = App.skinManager.getCurrent();
		
		Painter.tileItem(sm.menuGraphicMask, 0, 0, App.screenWidth, App.screenHeight, g);

		int ax = 0;
		int ay = 0;
		if (leftMenu) {
			ax = sm.menuGraphicAreaSx.bounds.x;
			ay = sm.menuGraphicAreaSx.bounds.y;
		} else {
			ax = sm.menuGraphicAreaDx.bounds.x;
			ay = sm.menuGraphicAreaDx.bounds.y;
		}
		
		int x = ax; 
		int y = ay;

		int itemHeight = sm.menuGraphicItemBg.bounds.height;
		if (expanded) {
			Painter.drawItemOffset(sm.menuGraphicTop, x, y, g);

		} else {
			y -= visibleCount * itemHeight + sm.menuGraphicTop.bounds.height;

			Painter.drawItemOffset(sm.menuGraphicTop, x, y, g);
		}
		
		int y1 = y;
		y1 +=  sm.menuGraphicTop.bounds.height;
		
		if (visibleCount > 0) {
            if (visibleCount < maxVisible) {
                // Centres a short list in room for maxVisible rows, for example 2 rows of 30 shift
                // down by (4 - 2) * 30 / 2 = 30.
                y1 += (maxVisible - visibleCount) * itemHeight / 2;
            }
            for (int i = firstVisible; i < firstVisible + visibleCount; i++) {
                if (selected == i) {
                	Painter.drawItemOffset(sm.menuGraphicItemSelBg, x, y1, g);
                    NamedCode nc = getItem(i);
					Painter.drawLabelOffset(nc.text, sm.menuGraphicTextSel, x, y1, g);
                } else {
					Painter.drawItemOffset(sm.menuGraphicItemBg, x, y1, g);
                    NamedCode nc = getItem(i);
					Painter.drawLabelOffset(nc.text, sm.menuGraphicText, x, y1, g);
                }
                y1 += itemHeight;
            }
        }

      // top border line
      g.setColor(0);
      if (!expanded) {
    	  g.drawLine(0, sm.menuGraphicMask.bounds.height, sm.menuGraphicMask.bounds.width, sm.menuGraphicMask.bounds.height);
      }
	}

	/**
	 * The area the menu is painted in: the Sx area for the left menu, otherwise Dx; a collapsed
	 * menu grows upward from the area's y, as paint draws it.
	 * @return selection area
	 */
	public final Rect getSelectionBounds(boolean leftMenu) {
        Skin sm = App.skinManager.getCurrent();

		int ax = leftMenu ? sm.menuGraphicAreaSx.bounds.x : sm.menuGraphicAreaDx.bounds.x; 
		int ay = leftMenu ? sm.menuGraphicAreaSx.bounds.y : sm.menuGraphicAreaDx.bounds.y;

		int itemHeight = sm.menuGraphicItemBg.bounds.height;
		int h = visibleCount * itemHeight + sm.menuGraphicTop.bounds.height;
		int w = sm.menuGraphicItemBg.bounds.width;

		// Returns the same Rect each time, so a caller that keeps it sees the next call's values.
		scratchRect.setBounds(ax, expanded ? ay : ay - h, w, h);

		return scratchRect;
	}

	private NamedCode getItem(int i) {
		return (NamedCode)items.elementAt(i);
	}

	public final boolean hasNext() {
		return (selected < items.size()-1);
	}

	public final boolean hasPrevious() {
		return (selected > 0);
	}

	public final void moveDown() {
		if (!hasNext()) {
			return;
		}
		selected++;
		// Scrolls by one row when the selection passes the last visible row, for example
		// visibleCount 3, selected 2→3, firstVisible 0→1.
		if ((selected - firstVisible) >= visibleCount) {
			firstVisible++;
		}
	}

	public final void moveUp() {
		if (!hasPrevious()) {
			return;
		}
		selected--;
		if (firstVisible > selected) {
			firstVisible = selected;
		}
	}

	/**
	 * With an empty list elementAt(0) throws, so this needs at least one item.
	 */
	public final int getSelectedId() {
		return getItem(selected).code;
	}
}
