/*
 * Navigation helpers over a GEF edit-part tree, for moving between parts by screen position or by
 * order among siblings. getRelativeEditPart probes the viewer just outside the focused figure.
 * getNextSibling and getPrevSibling step through the parent's child list, and getEditPart searches
 * a subtree for the part whose model is a given object.
 */
package com.selnoto.bre.dtutils;

import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;

public final class EditPartsUtil 
{
	private static final int DELTA_X = 3;
	private static final int DELTA_Y = 3;

	private EditPartsUtil() { }
	
	/*
	 * @param direction 8 (left), 16 (right) - Finds sibling in Horizontal direction
	 * 					1 (up), 4 (down) - Finds sibling in Vertical direction
	 */	
	public static GraphicalEditPart getRelativeEditPart(GraphicalEditPart focusEditPart, int direction) 
	{
		// the startPoint.x of rectangle enclosing the Content part of focusEditPart
		IFigure contentPane = focusEditPart.getContentPane();
		// The copy lets translateToAbsolute change r without moving the figure's own bounds.
		Rectangle r = focusEditPart.getFigure().getBounds().getCopy();
		
		// translate r to absolute coordinate system
		focusEditPart.getFigure().translateToAbsolute(r);
		// When children sit in a separate content pane, r shrinks to the part's strip above (or
		// left of) that pane, so probing starts from that strip. For example, r.y 20 and pane y 40
		// give a height of 20.
		if (contentPane != focusEditPart.getFigure())
		{
			Rectangle contentPaneBounds = contentPane.getBounds().getCopy();
			contentPane.translateToAbsolute(contentPaneBounds);
			if (contentPaneBounds.y > r.y) 
			{
				r.height = contentPaneBounds.y - r.y;
				r.x = contentPaneBounds.x;
			}
			if (contentPaneBounds.x > r.x) 
			{
				r.width = contentPaneBounds.x - r.x;
			}
		}
		
		// set the point address of the sibling
		Point p = null;
		// Each probe lies 3 pixels past the chosen edge. With r = (10,20,100,30): up gives
		// (10,17), down (13,53), right (113,20), and left starts from the middle of the left edge,
		// giving (7,35).
		if (direction == 1) 
		{
			p = r.getTopLeft();
			p.y -= DELTA_Y;
		} 
		else if (direction == 4) 
		{
			p = r.getBottomLeft();
			p.x += DELTA_X;
			p.y += DELTA_Y;
		}
		else if (direction == 16) 
		{
			p = r.getTopRight();
			p.x += DELTA_X;
		}
		else if (direction == 8) 
		{
			p = r.getLeft();
			p.x -= DELTA_X;
		}
		
		EditPart t = focusEditPart.getViewer().findObjectAt(p);	
		return (GraphicalEditPart)t;
	}
	
	 
	public static EditPart getNextSibling(EditPart editPart) 
	{
		// Returns null when there is no parent or the part is last among its siblings.
		EditPart result = null;

		EditPart parent = editPart.getParent();
		if (parent != null) 
		{
			List children = parent.getChildren();
			int index = children.indexOf(editPart);
			if (index + 1 < children.size()) 
			{
				result = (EditPart) children.get(index + 1);
			}
		}
		return result;
	}	
		
	public static EditPart getPrevSibling(EditPart editPart) 
	{
		EditPart result = null;

		EditPart parent = editPart.getParent();
		if (parent != null) 
		{
			List children = parent.getChildren();
			int index = children.indexOf(editPart);
			if (index - 1 >= 0) 
			{
				result = (EditPart) children.get(index - 1);
			}
		}
		return result;
	}	
	
	public static EditPart getEditPart(EditPart editPart, Object model) 
	{
		EditPart result = null;

		// Searches depth-first in pre-order, comparing models by reference. The first match wins,
		// and null means that no part in the subtree holds the model.
		if (editPart.getModel() != model) 
		{
			for (Iterator i = editPart.getChildren().iterator(); i.hasNext();) 
			{
				result = getEditPart((EditPart) i.next(), model);
				if (result != null) 
				{
					return result;
				}
			}
		} 
		else 
		{
			result = editPart;
		}

		return result;
	}		
}
