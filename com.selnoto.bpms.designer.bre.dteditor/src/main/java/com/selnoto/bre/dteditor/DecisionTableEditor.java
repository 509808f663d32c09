/*
 * Hosts a decision table as an Eclipse editor: it reads the table from a local file or workspace
 * file, shows it in a GEF viewer and writes it back on save. The viewer, model and actions are
 * built in createPartControl, and only when the designer community reports option status 0 or 1
 * for "bre"; otherwise a no-license control is shown. Edits run as commands on the edit domain's
 * command stack. Each stack change refreshes the undo/redo actions, re-sets the viewer contents
 * and fires PROP_DIRTY, which in turn refreshes the save action. The command stack's dirty state
 * drives both isDirty and the save location.
 */
package com.selnoto.bre.dteditor;

import com.selnoto.bpms.designer.core.io.IOHelper;
import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bpms.designer.core.ui.DesignerUIPlugin;
import com.selnoto.bpms.designer.core.ui.IDesignerCommunity;
import com.selnoto.bre.dteditor.actions.BaseSelectionAction;
import com.selnoto.bre.dteditor.actions.DTAddActionAction;
import com.selnoto.bre.dteditor.actions.DTAddConditionAction;
import com.selnoto.bre.dteditor.actions.DTAddRowAction;
import com.selnoto.bre.dteditor.actions.DTAdvancedEditAction;
import com.selnoto.bre.dteditor.actions.DTDeleteAction;
import com.selnoto.bre.dteditor.actions.DTDirectEditAction;
import com.selnoto.bre.dteditor.guvnor.RepositoryAction;
import com.selnoto.bre.dteditor.ui.design.CommonSelectionManager;
import com.selnoto.bre.dteditor.ui.design.DTSelectionTool;
import com.selnoto.bre.dteditor.ui.design.DecisionTableViewer;
import com.selnoto.bre.dteditor.ui.design.editparts.DTColumnEditPart;
import com.selnoto.bre.dteditor.ui.design.editparts.DTEditPartFactory;
import com.selnoto.bre.dteditor.ui.design.editparts.DTRootEditPart;
import com.selnoto.bre.dteditor.ui.design.editparts.DecisionTableEditPart;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.io.DTReader;
import com.selnoto.bre.dtmodel.io.DTWriter;
import com.selnoto.bre.dtutils.DTOptionsUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Tool;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.DeleteAction;
import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.SaveAction;
import org.eclipse.gef.ui.actions.SelectAllAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gef.ui.parts.SelectionSynchronizer;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

public class DecisionTableEditor extends EditorPart implements CommandStackListener, ISelectionListener, IGotoMarker {

    /**
     * Owns the command stack used by every edit, by isDirty and by doSave. It is set in the
     * constructor, so it exists before init registers the stack listener.
     */
    private DefaultEditDomain            editDomain;
    private DecisionTableViewer          dtViewer;
    private CommonSelectionManager       selectionProvider;
    /**
     * Holds the DecisionTable read from the input, or null when reading failed;
     * initializeGraphicalViewer and doSave cast it back to DecisionTable.
     */
    private Object                       model;
    private ActionRegistry               actionRegistry;
    private SelectionSynchronizer        synchronizer;

    /**
     * Action ids grouped by the event that refreshes them: selectionActions on workbench selection
     * changes, stackActions on command stack changes, propertyActions on property changes;
     * createActions fills them.
     */
    private List<String>                 selectionActions = new ArrayList<String>();
    private List<String>                 stackActions     = new ArrayList<String>();
    private List<String>                 propertyActions  = new ArrayList<String>();

    private static final Logger          LOGGER           = LoggerFactory.getLogger("com.selnoto.bre.dteditor");

    public DecisionTableEditor() {
        // DTEditDomain makes DTSelectionTool the active tool as soon as the domain is built.
        DefaultEditDomain editDomain = new DTEditDomain(this);
        setEditDomain(editDomain);
    }

    /**
     * Runs after every execute, undo or redo: undo/redo enablement is refreshed, the model is
     * pushed into the viewer again so the figures match it, and PROP_DIRTY lets the workbench and
     * the save action see the new dirty state.
     */
    public final void commandStackChanged(final EventObject event) {
        updateActions(stackActions);
        initializeGraphicalViewer();
        firePropertyChange(PROP_DIRTY);
    }

    /**
     * The stack and selection listeners added here are removed again in dispose. When PROP_INPUT
     * fires here, createActions has not yet run, so propertyActions is still empty and no action
     * is updated.
     */
    public final void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
        getCommandStack().addCommandStackListener(this);
        getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(this);
        firePropertyChange(PROP_INPUT);
    }

    /**
     * Creates the underlying GraphicalViewer that is doing the drawing.
     * Generally this method should not be called by clients.
     * 
     * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public final void createPartControl(final Composite parent) {
        // The viewer is created before the license check, but its control is only created in the
        // licensed branch.
        dtViewer = new DecisionTableViewer(this, this.getSelectionManager());
        IDesignerCommunity idesignerCommunity = DesignerUIPlugin.getIDesignerCommunity();

        if (idesignerCommunity != null) {
            int optStatus = idesignerCommunity.getOptionStatus("bre");

            // Only status values 0 and 1 open the real editor; any other value falls through to
            // the no-license view below.
            if (optStatus == 1 || optStatus == 0) {

                Composite composite = new Composite(parent, SWT.NONE);
                composite.setLayout(new FillLayout());
                // The order matters: the control must exist before configureGraphicalViewer sets
                // its background, and the edit part factory must be set before
                // initializeGraphicalViewer calls setContents, which asks the factory for edit
                // parts.
                dtViewer.createControl(composite);
                getEditDomain().addViewer(dtViewer);
                configureGraphicalViewer();
                buildAndSetModel();
                initializeGraphicalViewer();
                return;
            }
        }

        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout());
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        // In this branch the viewer gets no control, model or actions; the part only shows the
        // license message and a changed title.
        idesignerCommunity.createNoLicenseControl(container, Messages.breFeature);
        setPartName(Messages.breFeatureLicenseRequired);
    }

    /**
     * Initializes the Decision table Editor.
     */
    protected final void configureGraphicalViewer() {
        dtViewer.getControl().setBackground(ColorConstants.listBackground);
        // The root edit part is set before createActions, because createActions takes the
        // ZoomManager from this root to build the zoom actions.
        ScalableRootEditPart root = new DTRootEditPart();
        root.setViewer(dtViewer);
        dtViewer.setRootEditPart(root);
        dtViewer.configureZoomManager();
        dtViewer.setEditPartFactory(getEditPartFactory());
        getEditorSite().setSelectionProvider(getSelectionManager());
        createActions();
        // Updating right after creation gives Save, Undo and Redo their first enabled state from
        // the command stack.
        updateActions(propertyActions);
        updateActions(stackActions);
    }

    protected final void buildAndSetModel() {
        // On success the tab shows the table's own name; on failure the part name is set to
        // itself, so the current title stays.
        model = buildModel(getEditorInput());
        if (model != null) {
            DecisionTable table = (DecisionTable) model;
            this.setPartName(table.getName());
        }
        else {
            this.setPartName(getPartName());
        }
    }

    /**
     * Build the Decision table model.
     * 
     * @param editorInput
     */
    public final Object buildModel(final IEditorInput editorInput) {
        String path = null;
        InputStream in = null;
        try {
            DecisionTable table = null;
            if (editorInput instanceof FileStoreEditorInput) {
                in =
                                new FileInputStream(((FileStoreEditorInput) editorInput).getURI()
                                                .getPath());
            }
            else if (editorInput instanceof FileEditorInput) {
                IFile file = ((FileEditorInput) editorInput).getFile();
                in = file.getContents();
            }
            table = DTReader.DTREADER.readDecisionTable(in);
            return addOptions(table);
        }
        catch (Exception ex) {
            LOGGER.warn("Unable to read decision table: " + path, ex);
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Throwable t) {
                }
            }
        }
        return null;
    }

    /**
     * When the table has action headers but no option headers, option headers are added and every
     * node of one header gets a fresh list of option child nodes. The header index is
     * headers.size() - 4 - 1, read after addOptionHeaders has run; for example with 10 headers it
     * is 10 - 4 - 1 = 5, so the nodes of header 5 each get option nodes built for index 5. A table
     * that already has option headers, or has no action headers, is returned unchanged through the
     * util.
     */
    private DecisionTable addOptions(DecisionTable decisionTable) {
        DTOptionsUtil util = new DTOptionsUtil(decisionTable);
        int iCount = 0;
        if (decisionTable.isActionHeadersExists() && !decisionTable.isOptionHeadersExists()) {
            util.addOptionHeaders();
            List<DTNode> rowNodes =
                            decisionTable.getNodesOfHeader((decisionTable.getHeaders().size() - 4) - 1);
            for (iCount = 0; iCount < rowNodes.size(); iCount++) {
                List<DTNode> chdNodes =
                                util.createOptionNodes((decisionTable.getHeaders().size() - 4) - 1);
                rowNodes.get(iCount).setChildren(chdNodes);
            }
        }
        return util.getTable();
    }

    /**
     * Sets the contents of the Graphical viewer with model
     */
    protected final void initializeGraphicalViewer() {
        if (model == null) {
            // the table could not be read (buildModel logs why): there is nothing to show
            return;
        }
        // Setting the contents rebuilds the edit parts from the model. Selecting the model
        // afterwards gives the selection-based actions a defined selection, also after each
        // command stack change.
        dtViewer.setContents(model);
        getSelectionManager().setSelection(new StructuredSelection(getModel()));
    }

    /**
     * Creates the edit part factory.
     * 
     * @return
     */
    protected final EditPartFactory getEditPartFactory() {
        return new DTEditPartFactory();
    }

    /**
     * Sets the edit part factory. This factory is used to associate
     * editparts to the model.
     * 
     * @param factory
     */
    protected final void setEditPartFactory(final EditPartFactory factory) {
        dtViewer.setEditPartFactory(factory);
    }

    /**
     * Returns the model object associated with this editor.
     * 
     * @return Object
     */
    public final Object getModel() {
        return model;
    }

    /**
     * Returns the selection manager of this editor, creating it on first use.
     * 
     * @return CommonSelectionManager
     */
    public final CommonSelectionManager getSelectionManager() {
        // Created lazily because createPartControl and configureGraphicalViewer may ask for it in
        // either order; every later call returns the same instance, which the viewer, the editor
        // site and all selection actions share.
        if (selectionProvider == null) {
            selectionProvider = new CommonSelectionManager(this);
        }
        return selectionProvider;

    }

    /**
     * Returns the primary viewer associated with this editor.
     * 
     * @return GraphicalViewer
     */
    public final ScrollingGraphicalViewer getViewer() {
        return dtViewer;
    }

    /**
     * @return the ActionRegistry
     */
    protected final ActionRegistry getActionRegistry() {
        // Lazily created so that createActions, updateActions and dispose all work on one
        // registry.
        if (actionRegistry == null) {
            actionRegistry = new ActionRegistry();
        }
        return actionRegistry;
    }

    /**
     * Creates and registers the actions of this editor.
     */
    @SuppressWarnings("deprecation")
    protected final void createActions() {
        ActionRegistry ar = getActionRegistry();

        // Each custom action gets the shared selection manager as its selection provider, so it
        // follows the selection in the decision table viewer rather than the workbench page.
        DTDirectEditAction directEditAction = new DTDirectEditAction(this);
        directEditAction.setSelectionProvider(getSelectionManager());
        ar.registerAction(directEditAction);

        BaseSelectionAction action = new DTAddConditionAction(this);
        action.setSelectionProvider(getSelectionManager());
        ar.registerAction(action);

        action = new DTAddActionAction(this);
        action.setSelectionProvider(getSelectionManager());
        ar.registerAction(action);

        action = new DTAddRowAction(this);
        action.setSelectionProvider(getSelectionManager());
        ar.registerAction(action);

        action = new DTDeleteAction(this);
        action.setSelectionProvider(getSelectionManager());
        ar.registerAction(action);

        action = new DTAdvancedEditAction(this);
        action.setSelectionProvider(getSelectionManager());
        ar.registerAction(action);

        action = new RepositoryAction(this);
        action.setSelectionProvider(getSelectionManager());
        ar.registerAction(action);

        // The cast holds because configureGraphicalViewer installs a DTRootEditPart, a
        // ScalableRootEditPart, before this method runs.
        ScalableRootEditPart root = (ScalableRootEditPart) getViewer().getRootEditPart();
        ZoomManager zoomManager = root.getZoomManager();
        IAction zoomIn = new ZoomInAction(zoomManager);
        IAction zoomOut = new ZoomOutAction(zoomManager);
        getActionRegistry().registerAction(zoomIn);
        getActionRegistry().registerAction(zoomOut);
        // The zoom actions are also registered with the key binding service so their keyboard
        // shortcuts work while this editor is active.
        getSite().getKeyBindingService().registerAction(zoomIn);
        getSite().getKeyBindingService().registerAction(zoomOut);

        IAction action1 = new UndoAction(this);
        ar.registerAction(action1);
        // Only the ids are kept; updateActions later looks each id up in the registry. SelectAll
        // goes in no list, so nothing refreshes it after creation.
        getStackActions().add(action1.getId());
        action1 = new RedoAction(this);
        ar.registerAction(action1);
        getStackActions().add(action1.getId());
        action1 = new SelectAllAction(this);
        ar.registerAction(action1);
        action1 = new DeleteAction(this);
        ar.registerAction(action1);
        getSelectionActions().add(action1.getId());
        action1 = new SaveAction(this);
        ar.registerAction(action1);
        getPropertyActions().add(action1.getId());
    }

    @Override
    public final Object getAdapter(@SuppressWarnings("rawtypes") final Class type) {
        // GraphicalViewer, CommandStack, ActionRegistry and ISelectionProvider are answered even
        // before createPartControl; the viewer is then null. EditPart and IFigure are only
        // answered once the viewer exists and fall through to the superclass otherwise.
        if (type == GraphicalViewer.class) {
            return dtViewer;
        }
        if (type == CommandStack.class) {
            return getCommandStack();
        }
        if (type == ActionRegistry.class) {
            return getActionRegistry();
        }
        if (type == EditPart.class && dtViewer != null) {
            return dtViewer.getRootEditPart();
        }
        if (type == IFigure.class && dtViewer != null) {
            return ((GraphicalEditPart) dtViewer.getRootEditPart()).getFigure();
        }
        if (type == ISelectionProvider.class) {
            return getSelectionManager();
        }
        if (type == ZoomManager.class) {
            // Returns whatever the viewer stores under the key ZoomManager.class.toString(), or
            // null if nothing was stored under it.
            return getViewer().getProperty(ZoomManager.class.toString());
        }
        return super.getAdapter(type);
    }

    /**
     * Saves the model.
     * 
     * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
     */
    public final void doSave(final IProgressMonitor monitor) {
        // A workspace file is written through a UTF-8 writer made by IOHelper with the given
        // monitor; a file outside the workspace is written straight to its URI path. The save
        // location is marked only after the write returns normally, so on failure the warning is
        // logged and the editor stays dirty.
        DecisionTable table = (DecisionTable) getModel();
        try {
            DTWriter writer = DTWriter.DTWRITER;
            IEditorInput editorInput = getEditorInput();
            if (editorInput instanceof FileStoreEditorInput) {
                String path = ((FileStoreEditorInput) editorInput).getURI().getPath();
                writer.writeDecisionTable(table, path);
            }
            else {
                IFile file = ((IFileEditorInput) this.getEditorInput()).getFile();
                Writer cWriter = IOHelper.createWriter(file, "UTF-8", monitor);
                writer.writeDecisionTable(table, cWriter);
            }

            getCommandStack().markSaveLocation();
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Decision table " + table.getName() + " saved.");
            }

        }
        catch (Exception anyex) {
            LOGGER.warn("Unable to save decision table: " + table.getName(),
                            anyex);
        }
    }

    /**
     * @see org.eclipse.ui.part.EditorPart#isDirty()
     */
    public final boolean isDirty() {
        // Dirty means the command stack has moved away from its last save location, which doSave
        // sets with markSaveLocation.
        return getCommandStack().isDirty();
    }

    /**
     * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
     */
    public final boolean isSaveAsAllowed() {
        // Since save-as is reported as not allowed, the workbench does not offer it, and a direct
        // call to doSaveAs throws.
        return false;
    }

    /**
     * @see org.eclipse.ui.part.EditorPart#doSaveAs()
     */
    public final void doSaveAs() {
        throw new RuntimeException("Save as is not supported by the decision table editor.");
    }

    protected final void setEditDomain(final DefaultEditDomain ed) {
        this.editDomain = ed;
    }

    /**
     * Asks the workbench to give this editor focus.
     * 
     * @see org.eclipse.ui.part.EditorPart#setFocus()
     */
    public final void setFocus() {
        if (dtViewer.getControl() != null) {
            dtViewer.getControl().setFocus();
        }
    }

    /**
     * @return the CommandStack
     */
    protected final CommandStack getCommandStack() {
        // Depends on setEditDomain having run, which the constructor does.
        return getEditDomain().getCommandStack();
    }

    /**
     * @return the EditDomain
     */
    protected final DefaultEditDomain getEditDomain() {
        return editDomain;
    }

    /**
     * @return List the property actions
     */
    protected final List<String> getPropertyActions() {
        return propertyActions;
    }

    /**
     * @return List the selection actions
     */
    protected final List<String> getSelectionActions() {
        return selectionActions;
    }

    /**
     * Method getSelectionSynchronizer.
     * 
     * @return SelectionSynchronizer
     */
    protected final SelectionSynchronizer getSelectionSynchronizer() {
        if (synchronizer == null) {
            synchronizer = new SelectionSynchronizer();
        }
        return synchronizer;
    }

    /**
     * @return List The List of Stack Actions
     */
    protected final List<String> getStackActions() {
        return stackActions;
    }

    /**
     * Registers the viewer with the selection synchronizer and makes it the site's selection
     * provider.
     */
    protected final void hookGraphicalViewer() {
        getSelectionSynchronizer().addViewer(dtViewer);
        getSite().setSelectionProvider(dtViewer);
    }

    public final void selectionChanged(final IWorkbenchPart part, final ISelection selection) {
        // The selection actions are refreshed only while this editor is the active one on the
        // page. The toolbar items are refreshed on every workbench selection event, whichever part
        // it comes from.
        if (this.equals(getSite().getPage().getActiveEditor())) {
            updateActions(selectionActions);
        }
        // Update all toolbar contribution items of this editor.
        IContributionItem[] contributionItems =
                        getEditorSite().getActionBars().getToolBarManager().getItems();
        for (int iCount = 0; iCount < contributionItems.length; iCount++) {
            contributionItems[iCount].update();
        }
    }

    /**
     * Every property change, including PROP_DIRTY from commandStackChanged, also refreshes the
     * save action, so its enabled state follows the dirty flag.
     */
    protected final void firePropertyChange(final int property) {
        super.firePropertyChange(property);
        updateActions(propertyActions);
    }

    public final void dispose() {
        // Undoes the registrations from init, clears the active tool so it is released, and
        // disposes the registered actions before the superclass disposes the part.
        getCommandStack().removeCommandStackListener(this);
        ISelectionService selService = getSite().getWorkbenchWindow().getSelectionService();
        selService.removeSelectionListener(this);
        getEditDomain().setActiveTool(null);
        getActionRegistry().dispose();
        super.dispose();
    }

    /**
     * An id with no registered action yields null, which fails the instanceof test and is skipped,
     * as are actions that are not UpdateAction.
     */
    protected final void updateActions(final List<String> actionIds) {
        ActionRegistry ar = getActionRegistry();
        Iterator<String> iter = actionIds.iterator();
        while (iter.hasNext()) {
            IAction action = ar.getAction(iter.next());
            if (action instanceof UpdateAction) {
                ((UpdateAction) action).update();
            }
        }
    }

    /**
     * Reads the row and column attributes from the marker and selects the matching edit parts in
     * the viewer. The DecisionTableEditPart is taken from the root's children, the last one found
     * if there are several. If the marker carries no DecisionTableEditPart match nothing is
     * selected, and a CoreException while reading attributes is only logged.
     */
    public void gotoMarker(IMarker dtMarker) {
        try {
            Integer rowNoAttr = (Integer) dtMarker.getAttribute(Constants.ROW_NO);
            Integer columnNoAttr = (Integer) dtMarker.getAttribute(Constants.COLUMN_NO);
            String overlappingRowNos = (String) dtMarker.getAttribute("overlappingRowNos"); //$NON-NLS-N$

            DecisionTableEditPart dtEditPart = null;

            EditPart nodeEditPart = null;
            List<EditPart> overlapEditParts = new ArrayList<EditPart>();

            EditPart rootEditPart = dtViewer.getRootEditPart();
            List<? extends Object> children = rootEditPart.getChildren();

            for (Object child : children) {
                if (child instanceof DecisionTableEditPart) {
                    dtEditPart = (DecisionTableEditPart) child;
                }
            }

            int rowNo = rowNoAttr;
            int columnNo = columnNoAttr;

            if (dtEditPart != null) {
                if (overlappingRowNos != null) {
                    // The value is a colon-separated list of row numbers, each trimmed before
                    // parsing: "2: 5" selects the node edit parts at rows 2 and 5 of the marker's
                    // column. Rows with no edit part are skipped, and the selection is only set
                    // when at least one part was found.
                    String[] rowNos = overlappingRowNos.split(":");
                    for (int iCount = 0; iCount < rowNos.length; iCount++) {
                        int currRowNo = Integer.parseInt(rowNos[iCount].trim());
                        nodeEditPart = dtEditPart.getNodeEditPart(columnNo, currRowNo);
                        if (nodeEditPart != null) {
                            overlapEditParts.add(nodeEditPart);
                        }
                    }
                    if (!overlapEditParts.isEmpty()) {
                        StructuredSelection selection = new StructuredSelection(overlapEditParts);
                        dtViewer.setSelection(selection);
                    }
                }
                else {
                    // A row number of -1 refers to a column header
                    if (rowNo == -1) {
                        if (columnNo != -1) {
                            List<AbstractEditPart> columnEditParts = dtEditPart.getChildren();
                            // Column numbers start at 1 while the child list starts at 0, so
                            // column 3 selects child index 2; the cast assumes every child of the
                            // table edit part is a column edit part.
                            nodeEditPart = (DTColumnEditPart) columnEditParts.get(columnNo - 1);
                        }
                        else {
                            // With both row and column at -1 the marker points at no cell, so the
                            // selection is left as it is.
                            nodeEditPart = null;
                        }
                    }
                    else {
                        nodeEditPart = dtEditPart.getNodeEditPart(columnNo, rowNo);
                    }

                    if (nodeEditPart != null) {
                        StructuredSelection selection = new StructuredSelection(nodeEditPart);
                        dtViewer.setSelection(selection);
                    }
                }
            }
        }
        catch (CoreException ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
    }

    /**
     * An edit domain tied to this editor whose active tool starts as DTSelectionTool; key presses
     * are passed unchanged to DefaultEditDomain.
     */
    private class DTEditDomain extends DefaultEditDomain {
        DTEditDomain(DecisionTableEditor editor) {
            super(editor);
            Tool tool = new DTSelectionTool();
            setActiveTool(tool);
        }

        @Override
        public void keyDown(KeyEvent keyEvent, EditPartViewer viewer) {
            super.keyDown(keyEvent, viewer);
        }
    }
}
