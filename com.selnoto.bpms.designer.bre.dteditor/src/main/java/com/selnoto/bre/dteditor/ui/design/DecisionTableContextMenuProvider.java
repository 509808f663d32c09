package com.selnoto.bre.dteditor.ui.design;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * The context menu of the decision table viewer: the actions that ContextMenuParticipant gives for the selected
 * element
 */
public class DecisionTableContextMenuProvider extends ContextMenuProvider {

	/* the selection, in edit parts or model objects */
	private final ISelectionProvider selectionProvider;

	/**
	 * Constructor
	 * @param viewer - the viewer
	 * @param selectionProvider - its selection
	 */
	public DecisionTableContextMenuProvider(EditPartViewer viewer, ISelectionProvider selectionProvider) {
		super(viewer);
		this.selectionProvider = selectionProvider;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.ContextMenuProvider#buildContextMenu(org.eclipse.jface.action.IMenuManager)
	 */
	public void buildContextMenu(IMenuManager menu) {
		GEFActionConstants.addStandardActionGroups(menu);
		Object selected = ((IStructuredSelection) selectionProvider.getSelection()).getFirstElement();
		if (selected instanceof EditPart) {
			selected = ((EditPart) selected).getModel();
		}
		Object activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		new ContextMenuParticipant().contributeActions(selected, menu, activePart);
	}
}
