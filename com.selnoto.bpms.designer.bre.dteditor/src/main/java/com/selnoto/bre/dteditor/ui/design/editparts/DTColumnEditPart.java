/*
 * Shows one decision-table column as a vertical stack of child figures: the header first, then the
 * column's nodes, each drawn with a bottom separator line. refreshVisuals looks at the next header
 * in the parent table and sets lastColumnOfType when this column ends the conditions or the
 * actions. The custom paint routine then reads that flag to also draw a right-hand vertical line.
 * getNodeEditPart maps a row number to the node part covering it by adding up row spans.
 */
package com.selnoto.bre.dteditor.ui.design.editparts;

import com.selnoto.bre.dteditor.DTColumn;
import com.selnoto.bre.dteditor.ui.design.layouts.DTColumnLayout;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DecisionTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutAnimator;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;

/**
 * This is a wrapped around user created {@link DTColumn}s. DTColumn is 
 * represented by Header nodes and rule nodes in diagram editor.
 *
 */
public final class DTColumnEditPart extends BaseEditPart {
	private IFigure contentPane;
	//This is to draw vertical lines in appropriate places to separate columns
	//of difference types and rows.
	private boolean lastColumnOfType = false; 
	
    protected IFigure createFigure() {
        Figure figure = new Figure();
        figure.setLayoutManager(new DTColumnLayout(this));
        
        //content pane
        contentPane = new Figure() {
        	public void paint(Graphics graphics) {
        		super.paint(graphics);

        		List children = getChildren();
        		for (Iterator i = children.iterator(); i.hasNext();) {
        			Figure child = (Figure) i.next();
        			Rectangle r = child.getBounds();
        			// Draws a line along the bottom edge of each child, one pixel inside its
        			// bounds. The -1 keeps the line on the child's last row of pixels so it is not
        			// clipped.
        			graphics.drawLine(r.x, r.y + r.height - 1, r.x + r.width, r.y + r.height - 1);
        			if (lastColumnOfType) 
        				graphics.drawLine((r.x + r.width -1), (r.y + 1), (r.x + r.width -1), (r.y + r.height));
	        		}
    		}
        };
        
        // A vertical toolbar layout that stretches the minor axis, so the header and the nodes
        // take the column's full width and stack in the order getModelChildren returns them.
        ToolbarLayout toolbarLayout = new ToolbarLayout(false);
        toolbarLayout.setStretchMinorAxis(true);
        contentPane.setLayoutManager(toolbarLayout);
        figure.add(contentPane);
        return figure;
    }
    
    public IFigure getContentPane() {
        return contentPane;
    }

    protected void refreshVisuals() {
        super.refreshVisuals();

        DTColumn col = (DTColumn)getModel();
        DTHeader header = col.getHeader();
        DTHeaderTypeEnum headerType = header.getHeaderType();

        DecisionTable table = (DecisionTable) getParent().getModel();
        int idx = col.getHeaderIndex();
        // Example: headers [Condition, Condition, Action, Options]. idx 1 sees Action next, and
        // idx 2 sees Options next, so both set the flag. The last header has no next header and
        // leaves it unchanged.
        if ((idx+1) < table.getHeaders().size()) {
        	DTHeader nextHeader = table.getHeaders().get(idx+1);
        	DTHeaderTypeEnum nextHeaderType = nextHeader.getHeaderType();        	
        	if (((headerType == DTHeaderTypeEnum.Condition) && (nextHeaderType == DTHeaderTypeEnum.Action)) ||
        		((headerType == DTHeaderTypeEnum.Action) && (nextHeaderType == DTHeaderTypeEnum.Options)))
        		lastColumnOfType = true;        	
        	}
    }

    protected void register() {
        super.register();
        // Animates layout changes of this column's figure. unregister removes the listener before
        // calling super, which mirrors this order.
        getFigure().addLayoutListener(LayoutAnimator.getDefault());
    }

    protected void unregister() {
        getFigure().removeLayoutListener(LayoutAnimator.getDefault());
        super.unregister();
    }
    
	protected List getModelChildren() {
		DTColumn column = (DTColumn)getModel();
		List list = new ArrayList();
		// The header goes first, so it sits at the top of the vertical content pane and is the
		// first child part.
		list.add(column.getHeader());
		list.addAll(column.getNodesOfColumn());
        return list;
    }
	
	public EditPart getNodeEditPart(int rowNo) {
		int currRowCount = 0;
		// Children that are not DTNodeEditPart are skipped. The node spans add up until they reach
		// rowNo. Example: spans 2, 1, 3 and rowNo 3 give 2, then 3, so the second node is
		// returned. A rowNo of 0 or less returns the first node. A rowNo past the total span
		// returns null.
		for (Object obj : getChildren()) {
			if (obj instanceof DTNodeEditPart) {
				DTNodeEditPart nodeEP = (DTNodeEditPart) obj;
				currRowCount += nodeEP.getRowSpan();
				if (currRowCount >= rowNo) {
					return nodeEP;
				}
			}
		}
		return null;		
	}
	
	public void addFeedback() {
		
	}
	
	public void removeFeedback() {
		
	}
	
}
