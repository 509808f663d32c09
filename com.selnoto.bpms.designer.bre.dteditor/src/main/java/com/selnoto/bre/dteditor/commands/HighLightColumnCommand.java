package com.selnoto.bre.dteditor.commands;

import com.selnoto.bre.dteditor.ui.design.editparts.DTColumnEditPart;
import com.selnoto.bre.dteditor.ui.design.editparts.DTHeaderEditPart;
import com.selnoto.bre.dteditor.ui.design.editparts.DTNodeEditPart;

import java.util.List;

import org.eclipse.gef.editparts.AbstractEditPart;

/**
 * Handles the highlighting of columns and headers
 */
public class HighLightColumnCommand  {

	private DTHeaderEditPart selectedHeaderEditPart;

	private DTColumnEditPart selectedColumnEditPart;

	private boolean isHighlight = true;

	/**
	 * @param headerEditPart
	 */
	public HighLightColumnCommand(DTHeaderEditPart headerEditPart) {
		selectedHeaderEditPart = headerEditPart;
		selectedColumnEditPart = (DTColumnEditPart) selectedHeaderEditPart.getParent();
	}

	public HighLightColumnCommand(DTColumnEditPart columnEditPart) {
		selectedColumnEditPart = columnEditPart;
	}

	/**
	 * Set value for highlighting
	 * 
	 * @param isHighlight
	 *            the value to set
	 */
	public final void setHighlight(final boolean isHighlight) {
		this.isHighlight = isHighlight;
	}

	/*
	 * Highlights or unhighlights all node edit parts of the column,
	 * skipping the first child
	 */
	public final void execute() {
		List<AbstractEditPart> nodeEditParts = selectedColumnEditPart
				.getChildren();
		for (int iCount = 1; iCount < nodeEditParts.size(); iCount++) {
			DTNodeEditPart currEditPart = (DTNodeEditPart) nodeEditParts
					.get(iCount);
			if (isHighlight) {
				currEditPart.showHighlight();
			} else {
				currEditPart.removeHighlight();
			}
		}
	}

}
