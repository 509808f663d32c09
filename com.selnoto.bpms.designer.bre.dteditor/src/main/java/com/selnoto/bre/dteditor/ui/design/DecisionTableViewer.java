/*
 * Shows a decision table in a scrolling GEF viewer and keeps its selection in step with the
 * editor. In editor mode, the viewer's selection of edit parts goes to an inner provider that
 * converts them to model objects and forwards them to the editor's CommonSelectionManager.
 * Selections coming back from that manager are mapped to edit parts and selected here. The wizard
 * constructor instead builds a preview with a fixed zoom and no context menu or selection wiring.
 */
package com.selnoto.bre.dteditor.ui.design;

import com.selnoto.bre.dteditor.Constants;
import com.selnoto.bre.dteditor.DecisionTableEditor;
import com.selnoto.bre.dtutils.EditPartsUtil;
import com.selnoto.bre.dtwizard.DTConditionNodesPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.MouseWheelHandler;
import org.eclipse.gef.MouseWheelZoomHandler;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorPart;

/**
 * 使用ScrollingGraphicalViewer保证和缩放组件(org.eclipse.gef.editparts.ZoomManager)同步
 */
public class DecisionTableViewer
    extends ScrollingGraphicalViewer implements ISelectionChangedListener {

    /**
     * 模拟一个selectionProvider
     */
    private DTSelectionChangedListener internalSelectionProvider =
        new DTSelectionChangedListener();

    /**
     * Set only by the wizard constructor; null for editor viewers.
     */
    private DTConditionNodesPage condNodesPage = null;
    /**
     * Set only by the editor constructor; setShowOptions reads the model from it.
     */
    private IEditorPart dtEditor = null;
    private boolean preview = false;
    /**
     * Read through isShowOptions; changing it with setShowOptions reloads the contents.
     */
    private boolean showOptions = false;

    //only for wizard.
    public DecisionTableViewer(DTConditionNodesPage lhsWizardPage) {
        super();
        this.condNodesPage = lhsWizardPage;
        preview = true;
        // Preview viewers zoom to the Constants.DT_PREVIEW_SIZE text and get no mouse-wheel zoom.
        configureZoomManager();
    }

    public DecisionTableViewer(IEditorPart dtEditor, CommonSelectionManager editorSelectionProvider) {
        super();
        this.dtEditor = dtEditor;
        this.preview = false;
        // The context menu is registered with internalSelectionProvider, so menu contributions see
        // model objects rather than edit parts.
        setContextMenu(new DecisionTableContextMenuProvider(this,this));
        dtEditor.getEditorSite()
                .registerContextMenu("com.selnoto.bpms.designer.bre.dteditor.popup.graph",
                                     getContextMenu(),
                                     internalSelectionProvider, false);
        addSelectionChangedListener(internalSelectionProvider); //模拟一个selectionProvider

        // The selection chain runs from the viewer to the inner provider, then to
        // editorSelectionProvider, and back to this viewer's selectionChanged.
        internalSelectionProvider.addSelectionChangedListener(editorSelectionProvider);
        editorSelectionProvider.addSelectionChangedListener(this);
        setKeyHandler(new DTViewerKeyHandler(this));
    }

    public void configureZoomManager(){
        // Needs a ScalableRootEditPart as root. Its ZoomManager is stored as a viewer property
        // under ZoomManager.class.toString().
        ScalableRootEditPart rootPart = (ScalableRootEditPart)getRootEditPart();
        ZoomManager zoomManager = rootPart.getZoomManager();
        setProperty(ZoomManager.class.toString(), zoomManager);
        if(isPreview()){
            zoomManager.setZoomAsText(Constants.DT_PREVIEW_SIZE);
        }else{
            zoomManager.setZoom(1.0d);
            // Editor viewers zoom with Ctrl plus the mouse wheel.
            setProperty(MouseWheelHandler.KeyGenerator.getKey(SWT.CTRL),
                    MouseWheelZoomHandler.SINGLETON);
        }
    }

    /** 判断是向导还是部署*/
    public boolean isPreview() {
        return preview;
    }

    public boolean isShowOptions() {
        return showOptions;
    }

    public void setShowOptions(boolean showOptions) {
        this.showOptions = showOptions;
        // Setting the flag rebuilds the viewer contents from the editor's model, so it needs a
        // viewer built with a DecisionTableEditor.
        setContents(((DecisionTableEditor) dtEditor).getModel());
    }

    public final void selectionChanged(SelectionChangedEvent event) {
        // The cast requires a StructuredSelection, and only the first selected element is used.
        StructuredSelection selection = (StructuredSelection)event.getSelection();

        Object selectedObject = selection.getFirstElement();
        // 只处理来自外部的选择，选中对应的editpart
        if(event.getSource() != internalSelectionProvider){
            EditPart editPartForSelectedObject = EditPartsUtil.getEditPart(getRootEditPart(),selectedObject);
            // If no edit part shows the object, the viewer's selection is left as it was.
            if(editPartForSelectedObject != null){
                setSelection(new StructuredSelection(editPartForSelectedObject));
            }
        }
    }

    /**
     * 实现ISelectionProvider 接口
     * 把viewer中选中的editpart转换为model后提供给监听者
     */
    class DTSelectionChangedListener implements ISelectionProvider, ISelectionChangedListener {

        /**
         * ArrayList keeps duplicates, so a listener added twice is notified twice, and remove
         * drops one occurrence.
         */
        private List<ISelectionChangedListener> listenerList = new ArrayList<ISelectionChangedListener>();
        /** The current selection of model objects */
        private ISelection selection = new StructuredSelection();

        /**
         * Adds a selection change listener.
         */
        public void addSelectionChangedListener(ISelectionChangedListener listener) {
            listenerList.add(listener);
        }

        /**
         * Removes a selection change listener.
         */
        public void removeSelectionChangedListener(ISelectionChangedListener listener) {
            listenerList.remove(listener);
        }

        /**
         * @return StructuredSelection 对应的modelObject
         */
        public ISelection getSelection() {
            return selection;
        }

        /**
         * Notify all the listeners of changed cellSelection
         */
        protected void notifyListeners(SelectionChangedEvent event) {
            // Listeners are called in the order they were added.
            Iterator<ISelectionChangedListener> i = listenerList.iterator();
            while (i.hasNext()) {
                ISelectionChangedListener listener = i.next();
                listener.selectionChanged(event);
            }
        }

        /**
         * 将结构选择从编辑转换为模型，即把editpart转换成对应的model;不是editpart或model为null的元素被忽略
         * @param parentSelection
         */
        public StructuredSelection convertSelectionFromEditPartToModel(ISelection parentSelection) {
            // For example, a selection of [part with model m1, a non-EditPart, part with null
            // model] becomes [m1]. A non-structured selection gives an empty one.
            List<Object> selectedModelObjectList = new ArrayList<Object>();
                if (parentSelection instanceof IStructuredSelection) {
                    Iterator i = ((IStructuredSelection) parentSelection).iterator();
                    while (i.hasNext()) {
                        Object obj = i.next();
                        Object model = null;
                        if(obj instanceof EditPart) {
                            EditPart editPart = (EditPart) obj;
                           model =  editPart.getModel();
                        }
                        if(model != null){
                            selectedModelObjectList.add(model);
                        }
                    }
                }
            return new StructuredSelection(selectedModelObjectList);
        }

        /**
         * Sets a new selection without notifying listeners.
         */
        public void setSelection(ISelection selection) {
            this.selection = selection;
        }

        public void selectionChanged(SelectionChangedEvent event) {
            //子编辑器中selection是editpart
            //本编辑器selection是model
            ISelection selection = event.getSelection();
            // The converted model selection is stored before notifying, so listeners calling
            // getSelection see the new value. The new event names this provider as its source.
            selection = convertSelectionFromEditPartToModel(selection);
            //设置本身的选中为model
            this.selection = selection;
            //通知监听者
            SelectionChangedEvent selectionChangedEvent = new SelectionChangedEvent(this,selection);
            notifyListeners(selectionChangedEvent);
        }

    }

    /**
     * Null unless the viewer was built by the wizard constructor.
     */
    public DTConditionNodesPage getCondNodesPage() {
        return condNodesPage;
    }
}
