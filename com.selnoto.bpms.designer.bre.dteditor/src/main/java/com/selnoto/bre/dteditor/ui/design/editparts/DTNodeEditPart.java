/*
 * Displays one decision-table cell (a DTNode) as a panel holding a single left-aligned label, and
 * lets the user edit its expression in place. refreshVisuals takes the label text from the node
 * expression, picks the background from the parent column's header type, and grows the vertical
 * padding so a node spanning several leaf rows stays vertically centred. The feedback and
 * highlight methods swap colours and restore the background remembered in unselectedColor.
 * addFeedback and removeFeedback also drive a shared HighlightRowCommand. Direct-edit and open
 * requests both lead to performDirectEdit, which opens an ExpressionDirectEditManager.
 */
package com.selnoto.bre.dteditor.ui.design.editparts;

import com.selnoto.bre.dteditor.DTColumn;
import com.selnoto.bre.dteditor.commands.HighlightRowCommand;
import com.selnoto.bre.dteditor.ui.design.DTViewGraphicsConstants;
import com.selnoto.bre.dteditor.ui.design.DecisionTableViewer;
import com.selnoto.bre.dteditor.ui.design.directedit.ExpressionDirectEditManager;
import com.selnoto.bre.dteditor.ui.design.directedit.LabelCellEditorLocator;
import com.selnoto.bre.dteditor.ui.design.editpolicies.DTDragAndDropEditPolicy;
import com.selnoto.bre.dteditor.ui.design.editpolicies.DTElementDragTracker;
import com.selnoto.bre.dteditor.ui.design.editpolicies.DTLabelDirectEditPolicy;
import com.selnoto.bre.dteditor.ui.design.editpolicies.DTSelectionEditPolicy;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.utils.StringUtil;
import com.selnoto.bre.dtutils.EditPartsUtil;

import java.util.List;

import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.Panel;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.swt.graphics.Color;

public final class DTNodeEditPart extends BaseEditPart implements
		INamedEditPart, IHighlightHandler {
	/**
	 * Label margins in the normal editor: 6 top and bottom, 12 left, 20 right.
	 */
	private static final int TOP_PADDING = 6;
	private static final int LEFT_PADDING = 12;
	private static final int BOTTOM_PADDING = 6;
	private static final int RIGHT_PADDING = 20;

	/**
	 * In preview only the top and bottom margins shrink, to 2; left and right keep the normal
	 * values.
	 */
	private static final int TOP_PREVIEW_PADDING = 2;
	private static final int BOTTOM_PREVIEW_PADDING = 2;

	private static final Border LABEL_BORDER = new MarginBorder(TOP_PADDING,
			LEFT_PADDING, BOTTOM_PADDING, RIGHT_PADDING);

	private static final Border LABEL_PREVIEW_BORDER = new MarginBorder(
			TOP_PREVIEW_PADDING, LEFT_PADDING, BOTTOM_PREVIEW_PADDING,
			RIGHT_PADDING);

	private boolean expanded = true;
	/**
	 * Created in createFigure, so refreshVisuals and the feedback methods need the figure to exist
	 * before they run.
	 */
	private Label expressionLabel;

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * Both requests pass a null cursor, so performDirectEdit skips its hit test and always opens
	 * the editor; every other request type is ignored.
	 */
	public void performRequest(Request req) {
		Object reqType = req.getType();
		if (reqType.equals(RequestConstants.REQ_DIRECT_EDIT)
				|| reqType.equals(RequestConstants.REQ_OPEN)) {
			performDirectEdit(null, req);
		}
	}

	/**
	 * <code>createFigure</code> Create main node figure - a panel with a label
	 * inside.
	 * 
	 * @return an <code>IFigure</code> value
	 */
	@Override
	protected IFigure createFigure() {
		// A draw2d Panel is opaque, so the background colours set later on this figure are
		// actually painted.
		IFigure figure = new Panel();
		figure.setLayoutManager(new FlowLayout());

		expressionLabel = new Label();
		expressionLabel.setLabelAlignment(PositionConstants.LEFT);
		if (!isPreview())
			expressionLabel.setBorder(LABEL_BORDER);
		else
			expressionLabel.setBorder(LABEL_PREVIEW_BORDER);
		expressionLabel.setForegroundColor(ColorConstants.black);
		expressionLabel.setBackgroundColor(DTViewGraphicsConstants.ACTION_CELL_COLOR);

		figure.add(expressionLabel);
		return figure;
	}

	/**
	 * Row span that the current label border was built for; it starts at 1 to match the plain
	 * border set in createFigure, so single-row nodes never rebuild it.
	 */
	private int currentlyUsedRowSpan = 1;

	protected void refreshVisuals() {
		super.refreshVisuals();

		int bottomPadding = BOTTOM_PADDING;
		int topPadding = TOP_PADDING;
		if (isPreview()) {
			bottomPadding = BOTTOM_PREVIEW_PADDING;
			topPadding = TOP_PREVIEW_PADDING;
		}

		DTNode node = (DTNode) getModel();
		String expression = node.getExpression();
		// Only an exact "== " prefix is removed, so an expression "== 5" is shown as "5" while
		// "==5" is shown unchanged.
		if (expression.startsWith("== "))
			expression = expression
					.substring("== ".length());
		// The parent edit part's model is the DTColumn, and its header type decides the colour;
		// header types other than Action and Options keep the current background.
		DTColumn col = (DTColumn) getParent().getModel();
		DTHeader header = col.getHeader();
		DTHeaderTypeEnum headerType = header.getHeaderType();

		if (headerType == DTHeaderTypeEnum.Action)
			figure.setBackgroundColor(DTViewGraphicsConstants.ACTION_CELL_COLOR);
		else if (headerType == DTHeaderTypeEnum.Options) {
			figure.setBackgroundColor(DTViewGraphicsConstants.OPTION_CELL_COLOR);
			String returnType = header.getReturnType();
			// An empty Date option shows the date format string as a hint; only the local text
			// changes, the model expression stays empty.
			if ("Date".equals(returnType)) {
				if ("".equals(expression.trim())) {
					expression = StringUtil.getDateFormatString();
				}
			}
		}

		expressionLabel.setText(expression);

		// grow the vertical padding so the label is centred over all spanned rows
		int rowSpan = getRowSpan(node);
		if (rowSpan > 1) {
			// The border is rebuilt only when the span changes, so repeated refreshes do not keep
			// adding padding.
			if (currentlyUsedRowSpan != rowSpan) {
				// measured with the plain border, not with the padding of an earlier span
				expressionLabel.setBorder(isPreview() ? LABEL_PREVIEW_BORDER : LABEL_BORDER);
				// Integer maths, multiplied before dividing: span 3 with a preferred height of 28
				// gives pad 2*28/2 = 28, so the top and bottom margins are 34 and 34; span 2 with
				// height 27 gives pad 13 and bottom 6+13+1 = 20, because even spans get one extra
				// bottom pixel.
				int pad = (rowSpan - 1)
						* expressionLabel.getPreferredSize().height / 2;
				int bottom = bottomPadding + pad;
				if (rowSpan % 2 == 0)
					bottom++;
				MarginBorder newBorder = new MarginBorder(topPadding + pad,
						LEFT_PADDING, bottom, RIGHT_PADDING);
				expressionLabel.setBorder(newBorder);
				currentlyUsedRowSpan = rowSpan;
			}
		} else if (currentlyUsedRowSpan != rowSpan) {
			// back to a single row: the plain border again
			expressionLabel.setBorder(isPreview() ? LABEL_PREVIEW_BORDER : LABEL_BORDER);
			currentlyUsedRowSpan = rowSpan;
		}
	}

	/**
	 * A node edit part without a model counts as one row.
	 */
	public int getRowSpan() {
		DTNode node = (DTNode) getModel();
		if (node == null)
			return 1;
		return getRowSpan(node);
	}

	/**
	 * Counts the leaves under the node recursively; a node whose children are a leaf and a node
	 * with two leaves spans 1+2 = 3 rows. A null or empty child list counts as 1.
	 */
	private int getRowSpan(DTNode node) {
		int rowSpan = 0;
		List<DTNode> children = node.getChildren();
		if (children == null || children.isEmpty()) {
			return 1;
		}
		for (DTNode child : children) {
			rowSpan += getRowSpan(child);
		}
		return rowSpan;
	}

	/**
	 * Casts the root viewer, so this edit part only works inside a DecisionTableViewer.
	 */
	private boolean isPreview() {
		DecisionTableViewer dtViewer = (DecisionTableViewer) getRoot()
				.getViewer();
		return dtViewer.isPreview();
	}

	/**
	 * Created lazily and reused; addFeedback and removeFeedback only flip its highlight flag
	 * before running it.
	 */
	private HighlightRowCommand highlightCommand = null;
	/**
	 * Background captured by the first addFeedback or showHighlight and never reset, so every
	 * later restore brings back that first colour.
	 */
	private Color unselectedColor;

	private HighlightRowCommand getHighlightCommand() {
		if (highlightCommand == null)
			highlightCommand = new HighlightRowCommand(this);
		return highlightCommand;
	}

	/**
	 * Applies the selection colour and blue text, highlights the row through the command, then
	 * scrolls the viewer so this cell is visible.
	 */
	public void addFeedback() {
		if (unselectedColor == null)
			unselectedColor = figure.getBackgroundColor();

		figure
				.setBackgroundColor(DTViewGraphicsConstants.TABLE_CELL_SELECTION_COLOR);
		expressionLabel.setForegroundColor(ColorConstants.blue);

		HighlightRowCommand command = getHighlightCommand();
		command.setHighlight(true);
		command.execute();

		getViewer().reveal(this);
	}

	/**
	 * Does nothing until addFeedback or showHighlight has stored a background, so the row command
	 * is never run with highlight off before then.
	 */
	public void removeFeedback() {
		if (unselectedColor != null) {
			figure.setBackgroundColor(unselectedColor);
			expressionLabel.setForegroundColor(ColorConstants.black);

			HighlightRowCommand command = getHighlightCommand();
			command.setHighlight(false);
			command.execute();
		}
	}

	/**
	 * Same colour swap as addFeedback but with the highlight colour, and without the row command
	 * or scrolling.
	 */
	public void showHighlight() {
		if (unselectedColor == null) {
			unselectedColor = figure.getBackgroundColor();

		}
		figure.setBackgroundColor(DTViewGraphicsConstants.HIGHLIGHT_CELL_COLOR);
		expressionLabel.setForegroundColor(ColorConstants.blue);
	}

	/**
	 * The text goes back to black even when no highlight was shown.
	 */
	public void removeHighlight() {
		if (unselectedColor != null) {
			figure.setBackgroundColor(unselectedColor);
		}
		expressionLabel.setForegroundColor(ColorConstants.black);
	}

	public Label getLabelFigure() {
		return expressionLabel;
	}

	protected void createEditPolicies() {
		super.createEditPolicies();
		// One selection policy serves the selection-feedback role and is also handed to the
		// drag-and-drop policy, so both act on the same instance.
		DTSelectionEditPolicy selEditPolicy = new DTSelectionEditPolicy();
		installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE,
				new DTDragAndDropEditPolicy(getViewer(), selEditPolicy));
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, selEditPolicy);
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE,
				new DTLabelDirectEditPolicy());
	}

	/**
	 * Every drag gets a new tracker for this cell, whatever the request.
	 */
	public DragTracker getDragTracker(Request request) {
		return new DTElementDragTracker(this);
	}

	public void performDirectEdit(Point cursorLocation, Request req) {
		// The hit area is the label bounds widened to the whole figure width, so clicks in the
		// right padding also start editing.
		Rectangle textArea = getLabelFigure().getBounds().getCopy();
		textArea.width = getFigure().getBounds().width;

		if (cursorLocation == null || hitTest(textArea, cursorLocation)) {
			DirectEditManager manager = new ExpressionDirectEditManager(
					getModel(), this, new LabelCellEditorLocator(this,
							cursorLocation), req);
			manager.show();
		}
	}
	
    /**
     * When the inherited lookup would land on the table edit part, moving right goes to the next
     * sibling from EditPartsUtil and wraps to the parent column's first child when there is none;
     * other directions return the table part unchanged.
     */
    public EditPart getRelativeEditPart(int direction) {
    	EditPart editPart = super.getRelativeEditPart(direction);
    	if (!(editPart instanceof DecisionTableEditPart))
    		return editPart;

    	if (direction == PositionConstants.RIGHT) {
    		editPart = EditPartsUtil.getNextSibling(this);
    		if (editPart == null)
    			editPart = (EditPart) getParent().getChildren().get(0);
    	}
    	
    	return editPart;    		
    }
}
