/*
 * Shows the whole decision table: headings for conditions, actions and options (only conditions in
 * preview) sit above a content pane in which the column figures are laid out side by side. Each
 * header in the model becomes a DTColumn child, and Options columns are left out while the
 * viewer's show-options flag is off. Left-clicking the options heading flips that flag on the
 * viewer. getNodeEditPart finds a cell by visible column number and row.
 */
package com.selnoto.bre.dteditor.ui.design.editparts;

import com.selnoto.bre.dteditor.DTColumn;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dteditor.ui.design.DecisionTableViewer;
import com.selnoto.bre.dteditor.ui.design.editpolicies.DTSelectionEditPolicy;
import com.selnoto.bre.dteditor.ui.design.figures.HeadingFigure;
import com.selnoto.bre.dteditor.ui.design.layouts.DTEditorLayout;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DecisionTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutAnimator;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;

public final class DecisionTableEditPart extends BaseEditPart {
	private IFigure contentPane;

	/**
	 * Outer margins: 25 top and left, 5 bottom and right in the editor; preview uses 5, 5, 2, 2.
	 */
	public static final MarginBorder FIG_BORDER = new MarginBorder(25, 25, 5, 5);

	public static final MarginBorder PREVIEW_FIG_BORDER = new MarginBorder(5, 5, 2, 2);

	protected IFigure createFigure() {
		DecisionTableViewer dtViewer = (DecisionTableViewer) getRoot()
				.getViewer();

		Figure figure = new Figure();
		figure.setBorder(new LineBorder(1));

		if (dtViewer.isPreview())
			figure.setBorder(PREVIEW_FIG_BORDER);
		else
			figure.setBorder(FIG_BORDER);
		figure.setLayoutManager(new DTEditorLayout(this));

		HeadingFigure head = new HeadingFigure();
		head.setText(Messages.condHeadersLabel);
		figure.add(head);

		// Preview has only the conditions heading, so the content pane becomes the second child
		// there and the fourth otherwise.
		if (!dtViewer.isPreview()) {
			head = new HeadingFigure();
			head.setText(Messages.actionHeadersLabel);
			figure.add(head);

			head = new HeadingFigure(isShowOptions(), true);
			head.setText(Messages.optionHeadersLabel);
			figure.add(head);
			
			final HeadingFigure optionHeading = head;
			head.addMouseListener(new MouseListener.Stub() {
				public void mousePressed(final MouseEvent me) {
					super.mousePressed(me);

					// Only the left button counts; when the heading reports arrow bounds, a click
					// outside them is ignored, and when it reports none any left click toggles.
					if (me.button == 1) {
						Rectangle arrowBounds = optionHeading.getArrowBounds();
						if (arrowBounds != null
								&& !arrowBounds.contains(me.getLocation().x, me
										.getLocation().y))
							return;

						setShowOptions(!isShowOptions());
					}

				}
			});
		}

		// After the columns paint, draws each column's top edge and left edge, plus the right edge
		// of the last column only, giving the grid between columns.
		contentPane = new Figure() {
			public void paint(Graphics graphics) {
				super.paint(graphics);

				Iterator i = getChildren().iterator();
				while (i.hasNext()) {
					Figure figure = (Figure) i.next();
					Rectangle r = figure.getBounds();
					graphics.drawLine(r.x, r.y, r.x + r.width, r.y);
					graphics.drawLine(r.x, r.y + 1, r.x, r.y + r.height - 1);
					if (!i.hasNext()) {
						graphics.drawLine(r.x + r.width - 1, r.y + 1, r.x
								+ r.width - 1, r.y + r.height - 1);
					}
				}
			}
		};
		// Horizontal layout with the minor axis stretched, so all columns get the same height.
		ToolbarLayout toolbarLayout = new ToolbarLayout(true);
		toolbarLayout.setStretchMinorAxis(true);
		contentPane.setLayoutManager(toolbarLayout);

		figure.add(contentPane);
		return figure;
	}

	/**
	 * Column figures are added to this pane instead of the outer figure.
	 */
	public IFigure getContentPane() {
		return contentPane;
	}

	protected void register() {
		super.register();
		// The animator listens only while the edit part is registered and is detached before
		// super.unregister runs.
		getFigure().addLayoutListener(LayoutAnimator.getDefault());
	}

	protected void unregister() {
		getFigure().removeLayoutListener(LayoutAnimator.getDefault());
		super.unregister();
	}

	@SuppressWarnings("unchecked")
	protected List getModelChildren() {
		// New DTColumn wrappers are made on every call, each keeping its header index; with
		// options hidden, headers [Condition, Options, Action] give columns 0 and 2, so child
		// positions no longer equal header indices.
		DecisionTable dt = (DecisionTable) getModel();
		int headersCount = dt.getHeaders().size();
		List<DTColumn> list = new ArrayList<DTColumn>();
		for (int i = 0; i < headersCount; i++) {
			DTColumn column = new DTColumn(dt, i);
			if (column.getHeaderType() == DTHeaderTypeEnum.Options
					&& !isShowOptions())
				continue;
			list.add(column);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public EditPart getNodeEditPart(int columnNo, int rowNo) {
		int columnIndex = -1;
		List editParts = getChildren();
		if (editParts != null) {
			int size = editParts.size();
			if (columnNo == -1)
				columnIndex = size - 1;
			else
				columnIndex = columnNo - 1;
			if (size > 0 && size > columnIndex) {
				DTColumnEditPart colEditPart = (DTColumnEditPart) editParts
						.get(columnIndex);
				return colEditPart.getNodeEditPart(rowNo);
			}
		}
		return null;
	}

	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE,
				new DTSelectionEditPolicy());
	}

	/**
	 * The table itself shows no selection feedback.
	 */
	public void addFeedback() {
	}

	public void removeFeedback() {
	}

	/**
	 * The flag lives on the viewer, and both getModelChildren and the heading read it from there.
	 */
	private boolean isShowOptions() {
		DecisionTableViewer dtViewer = (DecisionTableViewer) getRoot()
				.getViewer();
		return dtViewer.isShowOptions();
	}

	private void setShowOptions(boolean flag) {
		DecisionTableViewer dtViewer = (DecisionTableViewer) getRoot()
				.getViewer();
		dtViewer.setShowOptions(flag);
	}
}
