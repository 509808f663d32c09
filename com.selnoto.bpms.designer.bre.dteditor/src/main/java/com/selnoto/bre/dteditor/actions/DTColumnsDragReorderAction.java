package com.selnoto.bre.dteditor.actions;

import com.selnoto.bre.dteditor.DTColumn;
import com.selnoto.bre.dteditor.DecisionTableEditor;
import com.selnoto.bre.dteditor.commands.MoveColumnCommand;
import com.selnoto.bre.dteditor.ui.design.editparts.DTColumnEditPart;
import com.selnoto.bre.dteditor.ui.design.editparts.DTHeaderEditPart;
import com.selnoto.bre.dteditor.ui.design.editparts.DTNodeEditPart;
import com.selnoto.bre.dteditor.ui.design.figures.ArrowFigure;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtutils.ZoomUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;

/**
 * Moves a dragged column to the header index of the column left of the drop point. Condition,
 * Action and Options columns each stay within their own band.
 */
public class DTColumnsDragReorderAction extends DTDragAction {
  
  private DTColumn movingColumn;
  private DTColumnEditPart leftSiblingEditPart;
  private boolean canNeverExecute = false;
  
  public DTColumnsDragReorderAction(DTColumnEditPart movingColumnEditPart, EditPart inPointerEditPart
                , Point pointerLocation) {
    super(movingColumnEditPart, pointerLocation, null);

    this.pointerLocation = ZoomUtil.getZoomedPoint(pointerLocation, getZoomFactor());
    EditPart pointerEditPart = inPointerEditPart;
    // A hit on a header or node edit part is lifted one level, so its parent is treated as the
    // drop target whose parent holds the sibling columns.
    if (pointerEditPart instanceof DTHeaderEditPart
        || pointerEditPart instanceof DTNodeEditPart) {
      pointerEditPart = pointerEditPart.getParent();
    }
    EditPart possibleParent = pointerEditPart.getParent();
    // A null parent also fails this check. Without a graphical container there are no figure
    // bounds to compare, so the action is disabled for good.
    if (! (possibleParent instanceof GraphicalEditPart)) {
      this.canNeverExecute = true;
      return;
    }
    
    if (possibleParent != null) {
      List<DTColumnEditPart> siblings = pointerEditPart.getParent().getChildren();
      // Sorted by figure centre x so that list order matches left-to-right screen order.
      // getLeftSibling depends on this order.
      Collections.sort(siblings, new HorizontalEditPartComparator());
      if (movingColumnEditPart != null) {
        movingColumn = (DTColumn) movingColumnEditPart.getModel();
      }
      // getLeftSibling reads movingColumn, so this call must come after the assignment above.
      leftSiblingEditPart = getLeftSibling(siblings, movingColumnEditPart, pointerLocation);
    }
  }
  
  public boolean canExecute() {
    if (!canNeverExecute && movingColumn != null) {
      return true;
    }
    
    return false;
  }
  
  /**
   * The column takes the left sibling's header index. When no left sibling was found, nothing is
   * moved.
   */
  public void doRun(final DecisionTableEditor editor) {
    if (canExecute()) {
      int newIndex = -1;
      if (leftSiblingEditPart != null) {
        newIndex = ((DTColumn) leftSiblingEditPart.getModel()).getHeaderIndex();
      }
      if (newIndex >= 0) {
        Command command = new MoveColumnCommand(decisionTable, movingColumn, newIndex);
        command.execute();
        select(movingColumn.getHeader());
      }
    }
  }

  /**
   * A new arrow is built on every call, since feedbackFigure is always null when checked.
   */
  public IFigure getFeedbackFigure() {
    ArrowFigure feedbackFigure = null;
    if (feedbackFigure == null && movingChildEditPart instanceof GraphicalEditPart) {
      feedbackFigure = new ArrowFigure(false, getZoomFactor());
      setArrowLocation(feedbackFigure);
    }
    return feedbackFigure;
  }
  
  /**
   * The arrow sits at the left sibling's top-left corner, scaled by zoom. With no left sibling the
   * arrow's location is left unset.
   */
  private void setArrowLocation(ArrowFigure arrow) {
    int x = -1;
    int y = -1;
    if (leftSiblingEditPart != null) {
      Rectangle leftRectangle = leftSiblingEditPart.getFigure().getBounds();
      x = leftRectangle.x;
      y = leftRectangle.y;
    
      Point p = ZoomUtil.getZoomedPoint(new Point(x, y), getZoomFactor());
      arrow.setFigureLocation(p);
    }    
  }

  /**
   * Returns the sibling just before the first eligible sibling whose zoomed left edge is right of
   * the pointer. With edges at x=0,100,200 and pointer x=150, index 2 is found and index 1 is
   * returned. If the first sibling is already right of the pointer, null is returned.
   */
  private DTColumnEditPart getLeftSibling(List<DTColumnEditPart> siblings
        , DTColumnEditPart movingEditPart, Point pointerLocation) {
    DTColumnEditPart leftSibling = null;
    int pointerXLocation = pointerLocation.x;
    DTHeaderTypeEnum movingColType = movingColumn.getHeaderType();

    /* check whether a sibling to the right has X co-ordinate higher than the
       pointer location and return that sibling's left sibling
    */
    int index = 0;
    for (; index < siblings.size(); index++) {
      DTColumnEditPart sibling = siblings.get(index);
      DTHeaderTypeEnum siblingColType = ((DTColumn)sibling.getModel()).getHeaderType();
      // A Condition column stops at the first Action column and takes the column before it.
      if (movingColType == DTHeaderTypeEnum.Condition
          && siblingColType == DTHeaderTypeEnum.Action) {
        // Even if condition column is being dragged, it can't come to the right of
        // Action column,so return the immediate left sibling
        if (index > 0) {
          leftSibling = siblings.get(index - 1);
        }
        break;
      }
      // An Action column stops at the first Options column in the same way.
      if (movingColType == DTHeaderTypeEnum.Action
          && siblingColType == DTHeaderTypeEnum.Options) {
        // Even if Action column is being dragged, it can't come to the right of
        // Options column,so return the immediate left sibling
        if (index > 0) {
          leftSibling = siblings.get(index - 1);
        }
        break;
      }
      // An Action column can't be placed among Condition columns, and an Options
      // column can't be placed among Action/Condition columns, so skip those siblings
      if ((movingColType == DTHeaderTypeEnum.Action
              && siblingColType == DTHeaderTypeEnum.Condition)
          ||
          (movingColType == DTHeaderTypeEnum.Options
              && (siblingColType == DTHeaderTypeEnum.Action
                      || siblingColType == DTHeaderTypeEnum.Condition))) {
        // Skipped siblings from earlier bands can never be the first column right of the pointer.
        continue;
      }
      Rectangle bounds = sibling.getFigure().getBounds();
      bounds = ZoomUtil.getZoomedBounds(bounds, getZoomFactor());
      int siblingXLocation = bounds.x;
      if (siblingXLocation > pointerXLocation) {
        if (index > 0) {
          leftSibling = siblings.get(index - 1);
          DTHeaderTypeEnum leftSiblingType =
              ((DTColumn)leftSibling.getModel()).getHeaderType();
          // The moving column can't come right after a left sibling of this type,
          // so keep searching further to the right
          if ((movingColType == DTHeaderTypeEnum.Action
                  && leftSiblingType == DTHeaderTypeEnum.Condition)
              ||
              (movingColType == DTHeaderTypeEnum.Options
                  && (leftSiblingType == DTHeaderTypeEnum.Action
                          || leftSiblingType == DTHeaderTypeEnum.Condition))) {
            // The search goes on to the right, so a column is never placed directly after a column
            // of an earlier band.
            continue;
          }
        }
        break;
      }
    }
    // Reached when no break fired. The pointer is past every eligible sibling, so the last sibling
    // becomes the left neighbour.
    if (index == siblings.size()) {
      leftSibling = siblings.get(index - 1);
    }

    return leftSibling;
  }

  /**
   * A class that compares two EditParts based on the X location of the figure corresponding
   * to each EditPart.
   */
  private class HorizontalEditPartComparator implements Comparator<Object> {
    
    /**
     * Compares the two EditParts based on X location.
     * @param part1 EditPart
     * @param part2 EditPart
     * 
     * return int -1/0/1 depending on whether part1 is less than/equal to/greater than part2
     */
    public int compare(Object part1, Object part2) {
      int compareValue = 0;
      if (part1 instanceof GraphicalEditPart && part2 instanceof GraphicalEditPart) {
        GraphicalEditPart editPart1 = (GraphicalEditPart) part1;
        GraphicalEditPart editPart2 = (GraphicalEditPart) part2;
        
        // Centres are compared, not left edges.
        int editPart1X = editPart1.getFigure().getBounds().getCenter().x;
        int editPart2X = editPart2.getFigure().getBounds().getCenter().x;
        
        Integer integerPart1 = new Integer(editPart1X);
        Integer integerPart2 = new Integer(editPart2X);
        
        // Parts that are not graphical compare as equal.
        compareValue = integerPart1.compareTo(integerPart2);
      }
      return compareValue;
    }
  }


}
