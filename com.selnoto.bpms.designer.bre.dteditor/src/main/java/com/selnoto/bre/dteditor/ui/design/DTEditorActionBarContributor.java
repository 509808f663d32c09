/*
 * Fills the decision table editor's toolbar with a zoom combo followed by the add condition, add
 * action, add row, delete and repository actions. It refreshes the zoom combo whenever the active
 * editor changes.
 */
package com.selnoto.bre.dteditor.ui.design;

import com.selnoto.bre.dteditor.actions.DTAddActionAction;
import com.selnoto.bre.dteditor.actions.DTAddConditionAction;
import com.selnoto.bre.dteditor.actions.DTAddRowAction;
import com.selnoto.bre.dteditor.actions.DTDeleteAction;
import com.selnoto.bre.dteditor.guvnor.RepositoryAction;

import org.eclipse.gef.ui.actions.ZoomComboContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorActionBarContributor;

public class DTEditorActionBarContributor extends EditorActionBarContributor
{
    private ZoomComboContributionItem zoomComboContributionItem;
    /**
     * Number of zoom levels the combo's drop-down shows without scrolling.
     */
    private static final int COMBO_ITEMS_COUNT = 20;

    /* (non-Javadoc)
         * @see org.eclipse.ui.part.EditorActionBarContributor#contributeToToolBar(org.eclipse.jface.action.IToolBarManager)
         */
    public void contributeToToolBar(IToolBarManager toolBarManager) {
        toolBarManager.add(new GroupMarker("DTEditor")); //$NON-NLS-1$
        // Each toolbar action below is built with the editor that is active at this call.
        IEditorPart p = getPage().getActiveEditor();

        zoomComboContributionItem =
                new ZoomComboContributionItem(getPage(), "Zoom to Fit") { //$NON-NLS-1$
                    // Raises the combo's visible item count, then widens it to its preferred size,
                    // since -1 is SWT.DEFAULT for both width and height.
                    protected int computeWidth(Control control) {
                        if (control instanceof Combo)
                            ((Combo)control).setVisibleItemCount(COMBO_ITEMS_COUNT);
                        return control.computeSize(-1, -1, true).x;
                    }
                };
        toolBarManager.add(zoomComboContributionItem);
        toolBarManager.add(new DTAddConditionAction(p));
        toolBarManager.add(new DTAddActionAction(p));
        toolBarManager.add(new DTAddRowAction(p));
        toolBarManager.add(new DTDeleteAction(p));
        toolBarManager.add(new RepositoryAction(p));
    }

    public void setActiveEditor(IEditorPart part) {
        // Stays null until contributeToToolBar has run, so the update is skipped before that.
        if (zoomComboContributionItem != null)
            zoomComboContributionItem.update();
    }

}
