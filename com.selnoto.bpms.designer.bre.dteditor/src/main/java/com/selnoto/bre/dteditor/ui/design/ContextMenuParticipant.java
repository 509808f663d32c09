/*
 * Builds the editor's right-click menu from an ordered list of action ids. getActions picks the
 * ids from the clicked object. contributeActions resolves each id through the active editor's
 * ActionRegistry and adds it to the menu, while marker ids open and close nested submenus whose
 * parents are found again with getParentMenu. Fixed separators are appended after the actions.
 */
package com.selnoto.bre.dteditor.ui.design;

import com.selnoto.bre.dteditor.DecisionTableEditor;
import com.selnoto.bre.dtmodel.DecisionTable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Contributes the decision table actions to the editor context menu.
 */
public final class ContextMenuParticipant {
    /**
     *
     * @return true
     */
    public boolean isApplicable(Object object, String actionId) {
        // No object or action id is filtered out here.
        return true;
    }

    /**
     *
     * @param rclicked
     * @param manager
     * @param activePart
     */
    public void contributeActions(Object rclicked, IMenuManager manager,
                                  Object activePart) {
        // currentMenu is where the next action goes. It moves into a submenu on a start marker and
        // back to that submenu's parent on an end marker, so submenus can nest.
        IMenuManager currentMenu = manager;
        ActionRegistry ar= getEditorActionRegistry();
        List<String> actions = getActions(rclicked, activePart);

        for (int i = 0; i < actions.size(); i++) {
            String actionId = actions.get(i);
            // The text after the prefix is the submenu title. For example, the ids
            // "SUBMENU_START_ID: Edit", "A", "SUBMENU_END_ID: ", "B" put A inside an Edit submenu
            // and B back at the outer level.
            if (actionId.startsWith("SUBMENU_START_ID: ")) {
                String menuTitle =
                    actionId.substring("SUBMENU_START_ID: ".length());
                MenuManager subMenu = new MenuManager(menuTitle);
                currentMenu.add(subMenu);
                currentMenu = subMenu;
            }
            else if (actionId.startsWith("SUBMENU_END_ID: ")) {
                currentMenu = getParentMenu(manager, currentMenu);
            }
            else {
                // Ids with no action in the registry are skipped without error.
                IAction itemAction = ar.getAction(actionId);
                if (itemAction != null) {
                    itemAction.isEnabled();
                    currentMenu.add(itemAction);
                }
            }
        }

        // These go on the top-level menu after all actions. The named separators are group anchors
        // that other contributions can target by name.
        manager.add(new Separator()); //$NON-NLS-1$
        manager.add(new Separator("refactoring-slot-temp")); //$NON-NLS-1$
        manager.add(new Separator());
        manager.add(new Separator("search_slot_temp")); //$NON-NLS-1$
        manager.add(new Separator());

    }

    /**
     * Searches depth-first from manager for the menu that directly contains menu, and returns null
     * if menu is nowhere under manager.
     */
    protected IMenuManager getParentMenu(IMenuManager manager, IMenuManager menu) {
        IMenuManager parent = null;

        IContributionItem[] items = manager.getItems();
        for (int i=0 ; i<items.length && parent==null; i++) {
            IContributionItem item = items[i];
            if (item.equals(menu))
                parent = manager;
            else if (item instanceof IMenuManager)
                parent = getParentMenu((IMenuManager)item, menu);
        }
        return parent;
    }

    /**
     *
     * @return
     */
    protected ActionRegistry getEditorActionRegistry() {
        // Uses the ActionRegistry adapter of the editor active in the active window's page when
        // the menu is built.
        IWorkbench workbench=PlatformUI.getWorkbench();
        IEditorPart activeEditor=workbench.getActiveWorkbenchWindow()
            .getActivePage().getActiveEditor();
        return activeEditor.getAdapter(ActionRegistry.class);
    }

    protected List<String> getActions(Object rclicked, Object activePart) {
        DecisionTable decisionTable = null;
        if (activePart instanceof DecisionTableEditor) {
            DecisionTableEditor dtEditor = (DecisionTableEditor)activePart;
            decisionTable = (DecisionTable)dtEditor.getModel();
        }
        List<String> list = new ArrayList<String>();
        list.add("DTAddConditionAction");
        list.add("DTAddActionAction");
        list.add("DTAddRowAction");

        // Delete is offered for any right-clicked object except the DecisionTable itself, while
        // the three add actions are always listed.
        if (!(rclicked instanceof DecisionTable)) {
            list.add("DTDeleteAction");
        }
        return list;
    }

}
