/*
 * Reorders a Condition node among the children of its parent node when it is dropped. The
 * constructor zooms the pointer, resolves the node and its decision table, and picks as target the
 * sibling at or above the drop point. It marks the action as never executable when the edit part
 * under the pointer has no graphical parent, or when the node's header is not a Condition header.
 * doRun moves the node to the target's index in the parent's child list, and getFeedbackFigure
 * draws an arrow at the target's top-left corner.
 */
package com.selnoto.bre.dteditor.actions;

import com.selnoto.bre.dteditor.DecisionTableEditor;
import com.selnoto.bre.dteditor.ui.design.editparts.DTNodeEditPart;
import com.selnoto.bre.dteditor.ui.design.figures.ArrowFigure;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtutils.EditPartsUtil;
import com.selnoto.bre.dtutils.ZoomUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;

public class DTNodesDragReorderAction extends DTDragAction {

  private DTNode movingNode;
  private EditPart pointerEditPart;
  private DTNodeEditPart topSiblingEditPart;
  private boolean canNeverExecute = false;
  
  public DTNodesDragReorderAction(DTNodeEditPart movingNodeEditPart, EditPart inPointerEditPart
                , Point pointerLocation) {
    super(movingNodeEditPart, pointerLocation, null);
    this.pointerLocation = ZoomUtil.getZoomedPoint(pointerLocation, getZoomFactor());
    this.pointerEditPart = inPointerEditPart;
    EditPart possibleParent = pointerEditPart.getParent();
    // A pointer edit part without a graphical parent rejects the drop for good; movingNode stays
    // null.
    if (! (possibleParent instanceof GraphicalEditPart)) {
      this.canNeverExecute = true;
      return;
    }
    
    if (movingNodeEditPart != null) {
      movingNode = (DTNode) movingNodeEditPart.getModel();
      // The edit part two levels above the node must have a DecisionTable model, otherwise the
      // cast fails.
      Object dtModel = movingNodeEditPart.getParent().getParent().getModel();
      decisionTable = (DecisionTable) dtModel;
      // The target is computed before the header check, so it is set even for nodes that can never
      // move.
      topSiblingEditPart = getTopSibling(pointerLocation);
      DTHeaderTypeEnum headerType = decisionTable.getHeaderOfNode(movingNode).getHeaderType();
      // Nodes under Action or Options headers cannot be reordered; this keeps canExecute false for
      // them.
      if (headerType != DTHeaderTypeEnum.Condition) {
        this.canNeverExecute = true;
      }
    }
  }
  
  public boolean canExecute() {
    if (!canNeverExecute && movingNode != null) {
      return true;
    }
    
    return false;
  }
  
  public void doRun(DecisionTableEditor editor) {
    if (canExecute()) {
      DTNode parent = decisionTable.getParentOfNode(movingNode);
      int newIndex = -1;
      int oldIndex = 0;
      if (topSiblingEditPart != null) {
        DTNode topNode = (DTNode) topSiblingEditPart.getModel();
        // indexOf gives -1 when the target is not a child of the same parent, and then no move
        // happens.
        newIndex = parent.getChildren().indexOf(topNode);
        oldIndex = parent.getChildren().indexOf(movingNode);
        if (newIndex >= 0 && newIndex != oldIndex) {
          // Removing first and then inserting places the node at the target's former index: with
          // children [A,B,C], moving A onto C gives [B,C] and then [B,C,A]; moving C onto A gives
          // [A,B] and then [C,A,B]. The list is changed directly, with no Command involved.
          parent.getChildren().remove(oldIndex);
          parent.getChildren().add(newIndex, movingNode);
        }
        // The node is selected even when its index did not change.
        select(movingNode);
      }
    }
  }

  public IFigure getFeedbackFigure() {
    // The local variable starts as null, so a new arrow is built on every call.
    ArrowFigure feedbackFigure = null;
    if (feedbackFigure == null && movingChildEditPart instanceof GraphicalEditPart) {
      feedbackFigure = new ArrowFigure(true, getZoomFactor());
      setArrowLocation(feedbackFigure);
    }
    return feedbackFigure;
  }
  
  private void setArrowLocation(ArrowFigure arrow) {
    int x = -1;
    int y = -1;
    // Without a target, the arrow keeps its default location.
    if (topSiblingEditPart != null) {
      Rectangle rectangle = topSiblingEditPart.getFigure().getBounds();
      x = rectangle.x;
      y = rectangle.y;
    
      Point location = ZoomUtil.getZoomedPoint(new Point(x, y), getZoomFactor());
      arrow.setFigureLocation(location);
    }    
  }

  private DTNodeEditPart getTopSibling(Point pointerLocation) {
    DTNodeEditPart topSibling = null;
    int pointerYLocation = pointerLocation.y;
    
    List<DTNodeEditPart> siblings = getSiblings();
    
    /* find the first sibling whose Y co-ordinate is higher than the
       pointer location and return the sibling above it
    */
    int index = 0;
    // Siblings are visited in list order, so the scan relies on that order matching their vertical
    // layout. Example: siblings at y=0, 20 and 40 with the pointer at y=25 stop at index 2 and
    // return the sibling at y=20.
    for (; index < siblings.size(); index++) {
      DTNodeEditPart sibling = siblings.get(index);
      Rectangle bounds = sibling.getFigure().getBounds();
      bounds = ZoomUtil.getZoomedBounds(bounds, getZoomFactor());
      int siblingYLocation = bounds.y;
      if (siblingYLocation > pointerYLocation) {
        break;
      }
    }
    // A pointer above every sibling yields the first sibling, and a pointer below all of them
    // leaves index at size, which yields the last.
    if (index == 0) {
      topSibling = siblings.get(0);
    }
    else {
      topSibling = siblings.get(index - 1);
    }
    
    return topSibling;
  }

  private List<DTNodeEditPart> getSiblings() {
    List<DTNodeEditPart> siblings = new ArrayList<DTNodeEditPart>();
    // The siblings come from the model parent's child order, not from sorting the figures by
    // position.
    DTNode parent = decisionTable.getParentOfNode(movingNode);
    EditPart colEditPart = movingChildEditPart.getParent();
    
    for (DTNode child : parent.getChildren()) {
      // Each child's edit part is looked up under the moving node's parent edit part and cast to
      // DTNodeEditPart.
      DTNodeEditPart siblingEditPart = (DTNodeEditPart) EditPartsUtil.getEditPart(
                                                                colEditPart, child);
      siblings.add(siblingEditPart);
    }
    
    return siblings;
  }
}
