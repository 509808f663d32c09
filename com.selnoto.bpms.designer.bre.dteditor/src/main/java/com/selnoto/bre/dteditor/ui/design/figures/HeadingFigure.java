package com.selnoto.bre.dteditor.ui.design.figures;

import com.selnoto.bre.dteditor.Activator;
import com.selnoto.bre.dteditor.ui.design.DTViewGraphicsConstants;

import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Displays row/column headings
 */
public class HeadingFigure extends Figure {

	/** the margins within each label */
	private final static MarginBorder LABEL_BORDER = new MarginBorder(6, 12, 6, 6);
	/** left margin of the text in the Label */
	private final static int LABEL_LEFT_MARGIN = 12;
	/** the width/height of the icon shown inside the label */
	private final static int IMAGE_DIMENSION = 16;

	private Label label;
	private VerticalLabel vLabel;

	/**
	 * The default is a horizontal heading without the arrow icon.
	 */
	public HeadingFigure() {
		addNormalLabel(false);
	}

	public HeadingFigure(boolean isHorizontal, boolean showImage) {
		if (isHorizontal) {
			addNormalLabel(showImage);
		} else {
			addVerticalLabel();
		}
	}

	private void addNormalLabel(boolean showImage) {
		// label that appears at the top/left.
		label = new Label();
		label.setBorder(LABEL_BORDER);
		label.setFont(DTViewGraphicsConstants.SMALL_BOLD_FONT);
		if (showImage) {
			Image image = Activator.getDefault().getImageRegistry().get("icons/left_arrow.gif");
			label.setIcon(image);
		}
		ToolbarLayout toolbarLayout = new ToolbarLayout(true);
		toolbarLayout.setMinorAlignment(ToolbarLayout.ALIGN_CENTER);
		this.setLayoutManager(toolbarLayout);
		this.add(label);
	}

	private void addVerticalLabel() {
		vLabel = new VerticalLabel("");
		ToolbarLayout toolbarLayout = new ToolbarLayout(false);
		toolbarLayout.setMinorAlignment(ToolbarLayout.ALIGN_CENTER);
		this.setLayoutManager(toolbarLayout);
		this.add(vLabel);
	}

	@Override
	public void paint(Graphics graphics) {
		super.paint(graphics);
		Rectangle r = getBounds().getCopy();

		Color gradient1 = DTViewGraphicsConstants.TABLE_HEADER_COLOR;
		Color gradient2 = ColorConstants.lightBlue;

		graphics.setForegroundColor(gradient1);
		graphics.setBackgroundColor(gradient2);
		Rectangle labelBounds;
		// The constructor sets exactly one of label and vLabel. paint and setText rely on that.
		if (label != null) {
			labelBounds = label.getBounds();
		} else {
			labelBounds = vLabel.getBounds();
		}
		// gradient behind the label
		graphics.fillGradient(r.x + 1, r.y + 1, r.width - 1, labelBounds.height, true);
		// draw label and border
		graphics.setForegroundColor(ColorConstants.darkGray);
		// The label is painted again because the gradient covers what super.paint already drew.
		if (label != null) {
			label.paint(graphics);
		} else {
			vLabel.paint(graphics);
		}
		// draw left/top/right lines, plus a bottom line for vertical direction
		graphics.drawLine(r.x, r.y + 1, r.x, r.y + r.height); //left line
		graphics.drawLine(r.x, r.y + 1, r.x + r.width, r.y + 1);//top line
		// The width - 1 keeps the right line inside the bounds, which end one pixel before x +
		// width.
		graphics.drawLine(r.x + r.width - 1, r.y + 1, r.x + r.width - 1, r.y + r.height); //right line
		// Only a vertical heading closes its box with a bottom line.
		if (vLabel != null) {
			//bottom line
			graphics.drawLine(r.x - 1, r.y + r.height - 1, r.x + r.width - 1, r.y + r.height - 1);
		}

	}

	public void setText(String txt) {
		if (label != null) {
			label.setText(txt);
		} else {
			vLabel.setText(txt);
		}
	}

	/**
	 * gets the bounds of this label's arrow.
	 * 
	 * @return the arrow's bounds which consist of the arrow icon only, or
	 *         null for a vertical heading.
	 */
	public Rectangle getArrowBounds() {
		// Only a horizontal heading can hold the arrow icon, so a vertical heading returns null
		// and callers must check for it.
		if (label != null) {
			Rectangle bounds = label.getBounds().getCopy();
			// Must equal the left inset of LABEL_BORDER (12), because the icon starts right after
			// it. For example, a label at x=40 puts the arrow at x=52, spanning to x=68.
			bounds.x += LABEL_LEFT_MARGIN;
			bounds.width = IMAGE_DIMENSION;
			bounds.height = IMAGE_DIMENSION;
			return bounds;
		}
		return null;
	}

	/**
	 * This label is for column headings
	 */
	private class VerticalLabel extends Figure {
		/** the margins within each label */
		private final Border lblBorder = new MarginBorder(1, 6, 3, 6);
		private final Border border = new MarginBorder(5, 0, 5, 0);

		private String text;

		public VerticalLabel(String txt) {
			super();
			ToolbarLayout toolbarLayout = new ToolbarLayout(false);
			toolbarLayout.setMinorAlignment(ToolbarLayout.ALIGN_CENTER);
			this.setLayoutManager(toolbarLayout);
			setText(txt);
			setBorder(border);
		}

		/**
		 * Rebuilds every child label, one per character, so each call replaces the previous text.
		 */
		public void setText(String txt) {
			this.text = txt;
			// Null text is treated as empty, which leaves no character labels.
			if (text == null) {
				text = "";
			}
			// drop the labels of the previous text
			this.removeAll();
			// vertical text needs to be added for each character in the text
			for (int i = 0; i < text.length(); i++) {
				Label lbl = new Label();
				lbl.setBorder(lblBorder);
				lbl.setFont(DTViewGraphicsConstants.SMALL_BOLD_FONT);
				lbl.setText("" + text.charAt(i));
				// Only the first character carries the arrow icon, and NORTH places that character
				// above it.
				if (i == 0) {
					lbl.setIcon(Activator.getDefault().getImageRegistry().get("icons/right_arrow.gif"));
					lbl.setTextPlacement(PositionConstants.NORTH);
				}
				this.add(lbl);
			}
		}

	}
}
