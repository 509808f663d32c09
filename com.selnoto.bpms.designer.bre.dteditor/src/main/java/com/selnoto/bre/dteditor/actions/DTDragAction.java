/*
 * Base for drag-and-drop reorder actions. It keeps the dragged edit part and the pointer location,
 * and reads the zoom level from the viewer's zoom manager. Subclasses decide through canExecute
 * whether a drop applies and supply the arrow figure shown as feedback. When a drop is processed,
 * execute runs the action.
 */
package com.selnoto.bre.dteditor.actions;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.ui.IWorkbenchPart;

public abstract class DTDragAction extends BaseSelectionAction {

  protected GraphicalEditPart movingChildEditPart;
  protected Point pointerLocation;
  
  public DTDragAction(GraphicalEditPart movingChildEditPart, Point pointerLocation
      , IWorkbenchPart part) {
    super(part);
    this.movingChildEditPart = movingChildEditPart;
    this.pointerLocation = pointerLocation;
  }
  
  /**
   * Returns the zoom factor for the decision table.
   * @return double zoom factor
   */
  protected double getZoomFactor() {
    EditPartViewer viewer = movingChildEditPart.getViewer();
    // The cast requires the viewer's root to be a ScalableRootEditPart, and movingChildEditPart
    // must not be null.
    ScalableRootEditPart root = (ScalableRootEditPart) viewer.getRootEditPart();
    return root.getZoomManager().getZoom();
  }
  
  public abstract boolean canExecute();
  
 /**
  * During processing of drop, this method simply invokes run() action method.
  */
 public final void execute() {
   run();
 }

 public abstract IFigure getFeedbackFigure();
 
 /**
  * Always enabled; whether a drop changes anything depends on the subclass's canExecute.
  */
 public boolean doCalculateEnabled() {
   return true;
 }
}
