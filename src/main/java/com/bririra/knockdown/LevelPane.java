/*
 * A horizontal scroll pane of pages that, once a pan, drag or fling ends, scrolls so the page
 * nearest the stopping point sits centred. Its one inner table has each cell forced to the pane's
 * width, and act() checks the motion flags every frame to catch the frame on which scrolling
 * stops.
 */
package com.bririra.knockdown;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.SnapshotArray;

final public class LevelPane extends ScrollPane {

	private boolean wasScrolling = false;
	Table table = new Table();

	public LevelPane() {
		super(null);
		table.defaults().space(50);
		super.setWidget(table);
	}

	@Override
	public void setWidth(final float width) {
		super.setWidth(width);

		// The table field is still null if this runs from the ScrollPane constructor, because
		// field initialisers run only after super() returns.
		if (table != null) {
			for (final Cell c : table.getCells())
				c.width(width);

			table.invalidate();
		}
	}
	
	/**
	 * The constructor installs the table through super.setWidget, so this empty override keeps
	 * that table as the only widget.
	 */
	@Override
	public void setWidget(final Actor widget) {

		// prohibit changing the table
	}

	@Override
	public void act(final float dT) {

		super.act(dT);

		// once scrolling stops, snap to the page around the scroll position
		if (this.wasScrolling && !isPanning() && !isDragging() && !isFlinging()) {

			this.wasScrolling = false;

			final float width = getWidth();
			final float x = getScrollX();
			final float max = getMaxX();

			if (x >= max || x <= 0)
				return;

			final SnapshotArray<Actor> children = this.table.getChildren();

			if (children.size > 0) {

				float ax = 0;
				float aw = 0;
				for (final Actor a : children) {

					ax = a.getX();
					aw = a.getWidth();

					// Picks the first child whose midpoint lies right of the scroll position, or
					// else the last child; e.g. pages 800 wide at 0 and 800 with x = 500 pick the
					// second, and 800 - (800 - 800) / 2 gives scroll 800.
					if (x < ax + aw * 0.5)
						break;
				}

				this.setScrollX(MathUtils.clamp(ax - ((width - aw) / 2), 0, max));
			}

		} else if (isPanning() || isDragging() || isFlinging())
			this.wasScrolling = true;
	}
}
