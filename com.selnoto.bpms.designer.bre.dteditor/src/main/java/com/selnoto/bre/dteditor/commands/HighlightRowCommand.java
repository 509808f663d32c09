/*
 * Highlights or unhighlights the row path through a selected cell of the decision table editor.
 * execute takes the table model from the active DecisionTableEditor, then highlightParents walks
 * column by column to the left, matching each parent model node to its edit part, and
 * highlightAllChildren walks to the right through every descendant. The flag set by setHighlight,
 * true by default, decides whether each matched edit part shows or removes its highlight; the
 * selected cell itself is left unchanged.
 */
package com.selnoto.bre.dteditor.commands;

import com.selnoto.bre.dteditor.DecisionTableEditor;
import com.selnoto.bre.dteditor.ui.design.editparts.DTColumnEditPart;
import com.selnoto.bre.dteditor.ui.design.editparts.DTNodeEditPart;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtutils.EditPartsUtil;

import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Handles the highlighting of columns and rows
 */
public class HighlightRowCommand extends Command {

	private DTNodeEditPart selectedNodeEditPart;

	private boolean isHighlight = true;

	/**
	 * @param nodeEditPart
	 */
	public HighlightRowCommand(DTNodeEditPart nodeEditPart) {
		selectedNodeEditPart = nodeEditPart;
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
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.commands.Command#execute()
	 */
	@Override
	public final void execute() {
		// Bring the active decision table
		IWorkbenchPage activePage = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		if (activePage == null) {
			return;
		}
		IEditorPart editor = activePage.getActiveEditor();
		DecisionTable table = null;
		// Any other active editor leaves the table null, so the command does nothing.
		if (editor instanceof DecisionTableEditor) {
			table = (DecisionTable) ((DecisionTableEditor) editor).getModel();
		}
		if (table == null) {
			return;
		}
		DTNode selectedNode = (DTNode) selectedNodeEditPart.getModel();
		highlightParents(selectedNodeEditPart, table, selectedNode);
		highlightAllChildren(selectedNodeEditPart, selectedNode);
	}

	private void highlightParents(DTNodeEditPart editPart,
			DecisionTable table, DTNode model) {
		DTNode parent = table.getParentOfNode(model);
		// The upward walk ends at a node whose parent is the root, so the root itself is never
		// highlighted.
		if (parent == null || table.getRootNode() == parent) {
			// Reached to highest parent. So no need to traverse further
			return;
		}
		DTColumnEditPart column = (DTColumnEditPart) editPart.getParent();
		// The parent node sits in the column to the left; its edit part is found by comparing
		// model objects by identity.
		DTColumnEditPart prevColumn = (DTColumnEditPart) EditPartsUtil
				.getPrevSibling(column);
		if (prevColumn == null) {
			return;
		}
		for (Object child : prevColumn.getChildren()) {
			if (!(child instanceof DTNodeEditPart)) {
				continue;
			}
			DTNodeEditPart childEditPart = (DTNodeEditPart) child;
			DTNode childNode = (DTNode) childEditPart.getModel();
			if (childNode == parent) {
				if (isHighlight) {
					childEditPart.showHighlight();
				} else {
					childEditPart.removeHighlight();
				}
				// Still there is a parent. So continue to traverse to all
				// parents
				highlightParents(childEditPart, table, parent);
			}
		}
	}

	private void highlightAllChildren(DTNodeEditPart editPart, DTNode model) {
		DTColumnEditPart column = (DTColumnEditPart) editPart.getParent();
		// Ends when no column follows; otherwise every edit part in the next column whose model is
		// a direct child is marked and recursed into, covering the whole subtree.
		DTColumnEditPart nextColumn = (DTColumnEditPart) EditPartsUtil
				.getNextSibling(column);
		if (nextColumn == null) {
			return;
		}
		for (Object child : nextColumn.getChildren()) {
			if (!(child instanceof DTNodeEditPart)) {
				continue;
			}
			DTNodeEditPart childEditPart = (DTNodeEditPart) child;
			DTNode childNode = (DTNode) childEditPart.getModel();
			if (isChildNode(childNode, model)) {
				if (isHighlight) {
					childEditPart.showHighlight();
				} else {
					childEditPart.removeHighlight();
				}
				// Still there is a child. So continue to traverse to all
				// children
				highlightAllChildren(childEditPart, childNode);
			}
		}
	}

	/**
	 * Uses identity, not equals, over the direct children of parentNode only.
	 */
	private boolean isChildNode(Object node, DTNode parentNode) {
		for (DTNode child : parentNode.getChildren()) {
			if (node == child) {
				return true;
			}
		}
		return false;
	}

}
