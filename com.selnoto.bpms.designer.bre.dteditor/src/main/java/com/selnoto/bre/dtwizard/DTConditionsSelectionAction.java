/*
 * Highlights or clears the highlight on one column of the decision table shown in a
 * DecisionTableViewer. Each call finds the table edit part under the viewer's root edit part,
 * takes the child at the given index, and runs a HighLightColumnCommand on it. Selecting and
 * deselecting differ only in the flag passed to the command.
 */
package com.selnoto.bre.dtwizard;

import com.selnoto.bre.dteditor.commands.HighLightColumnCommand;
import com.selnoto.bre.dteditor.ui.design.DecisionTableViewer;
import com.selnoto.bre.dteditor.ui.design.editparts.DTColumnEditPart;
import com.selnoto.bre.dteditor.ui.design.editparts.DecisionTableEditPart;

import java.util.List;

import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.AbstractEditPart;

public class DTConditionsSelectionAction {
	
	private DecisionTableViewer dtViewer = null;
	
	public DTConditionsSelectionAction(DecisionTableViewer dtViewer) {
		this.dtViewer = dtViewer;
	}
	
	public void deSelColumn(int colDesel) {
		DecisionTableEditPart dtEditPart = getDecisionTableEditPart();
		List<AbstractEditPart> colEditParts = dtEditPart.getChildren();
		// The index counts the table edit part's children from zero, and List.get throws
		// IndexOutOfBoundsException if it is out of range.
		DTColumnEditPart colEditPart = (DTColumnEditPart)colEditParts.get(colDesel);
		HighLightColumnCommand highlightCommand = new HighLightColumnCommand(colEditPart);
		highlightCommand.setHighlight(false);
		highlightCommand.execute();
	}

	public void selectColumn(int colSel){
		DecisionTableEditPart dtEditPart = getDecisionTableEditPart();
		List<AbstractEditPart> colEditParts = dtEditPart.getChildren();
		DTColumnEditPart colEditPart = (DTColumnEditPart)colEditParts.get(colSel);
		HighLightColumnCommand highlightCommand = new HighLightColumnCommand(colEditPart);
		highlightCommand.setHighlight(true);
		highlightCommand.execute();
	}
	
	public DecisionTableEditPart getDecisionTableEditPart() {
		RootEditPart rootEditPart = dtViewer.getRootEditPart();
		DecisionTableEditPart dtEditPart = null;
		boolean dtFound = false;
		// The caller must make sure a DecisionTableEditPart is already a child of the root,
		// because the loop exits only once one has been found. The inner scan does not stop at the
		// first match, so if there are several, the last one is used.
		while(!dtFound) {
			for (Object obj : rootEditPart.getChildren()) {
				if (obj instanceof DecisionTableEditPart) {
					dtEditPart = (DecisionTableEditPart) obj;
					dtFound = true;
				} 
			}
		}
		
		return dtEditPart;
	}
}
