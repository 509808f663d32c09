/*
 * Draws one column header. A top row holds move-left and move-right buttons. Below it sits a label
 * with a menu button that starts direct editing. In preview mode the button row and menu button
 * are not added. refreshVisuals sets the label text and colour from the header type and removes
 * move buttons at the table's ends and at the condition/action boundary. The move buttons run a
 * MoveColumnCommand on the active editor's command stack. The menu button, the direct-edit request
 * and the open request lead to HeaderDirectEditManager, reached through SimpleDirectEditPolicy.
 * Selection feedback recolours the figure and highlights the whole column with a reused
 * HighLightColumnCommand. The parent part's model is the DTColumn, and the grandparent's model is
 * the DecisionTable.
 */
package com.selnoto.bre.dteditor.ui.design.editparts;

import com.selnoto.bre.dteditor.Activator;
import com.selnoto.bre.dteditor.DTColumn;
import com.selnoto.bre.dteditor.commands.HighLightColumnCommand;
import com.selnoto.bre.dteditor.commands.MoveColumnCommand;
import com.selnoto.bre.dteditor.ui.design.DTViewGraphicsConstants;
import com.selnoto.bre.dteditor.ui.design.DecisionTableViewer;
import com.selnoto.bre.dteditor.ui.design.directedit.ComboBoxCellEditorManager;
import com.selnoto.bre.dteditor.ui.design.directedit.HeaderDirectEditManager;
import com.selnoto.bre.dteditor.ui.design.editpolicies.DTDragAndDropEditPolicy;
import com.selnoto.bre.dteditor.ui.design.editpolicies.DTElementDragTracker;
import com.selnoto.bre.dteditor.ui.design.editpolicies.DTSelectionEditPolicy;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.utils.Constants;
import com.selnoto.bre.dtutils.EditPartsUtil;

import java.util.List;

import org.eclipse.draw2d.ActionEvent;
import org.eclipse.draw2d.ActionListener;
import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.Button;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.Panel;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class DTHeaderEditPart extends BaseEditPart implements INamedEditPart {
	/**
	 * MarginBorder arguments are top, left, bottom, right. The preview border drops the top margin
	 * because no button row sits above the label.
	 */
	private static final Border LABEL_BORDER = new MarginBorder(10, 8, 10, 6);
	private static final Border LABEL_PREVIEW_BORDER = new MarginBorder(0, 6, 4, 6);
	/**
	 * Size of the empty panel placed before the move buttons in the horizontal button row.
	 */
	private static final Dimension FILLER_SIZE = new Dimension(96, 5);
	private Label label;
	/**
	 * The background to restore when selection feedback is removed. refreshVisuals updates it for
	 * condition and options headers.
	 */
	private Color unselectedColor;
	private Figure figure;
	private Figure buttonsHolder;
	private Button moveLeftButton, moveRightButton;
	private Button button;

	private Figure labelHolder;

	/**
	 * Position of this header in the table's header list. It stays -1 until refreshVisuals runs,
	 * and the move buttons target columnIndex-1 or columnIndex+1.
	 */
	private int columnIndex = -1;
	
	protected IFigure createFigure() {
		figure = new Figure();
		figure.setBackgroundColor(DTViewGraphicsConstants.TABLE_HEADER_COLOR);
		unselectedColor = figure.getBackgroundColor();
		ToolbarLayout toolbarLayout = new ToolbarLayout (false);
		toolbarLayout.setStretchMinorAxis (true);
		toolbarLayout.setSpacing(0);
		toolbarLayout.setMinorAlignment (ToolbarLayout.ALIGN_CENTER);
		figure.setLayoutManager(toolbarLayout);
		
		//buttons holder
		buttonsHolder = new Panel();
		toolbarLayout = new ToolbarLayout (true);
		toolbarLayout.setMinorAlignment (ToolbarLayout.ALIGN_BOTTOMRIGHT);
		toolbarLayout.setSpacing (2);
		toolbarLayout.setStretchMinorAxis(true);
		buttonsHolder.setLayoutManager (toolbarLayout);		
		Figure filler = new Panel ();
		filler.setPreferredSize (FILLER_SIZE);
		buttonsHolder.add(filler);		
		
		// The viewer decides preview mode further down, so the root viewer must be a
		// DecisionTableViewer.
		DecisionTableViewer dtViewer = (DecisionTableViewer) getRoot().getViewer();
		
		//move-left button
		moveLeftButton = new Button (Activator.getDefault().getImageRegistry().get("icons/backward_nav.gif")); //$NON-NLS-1$
		moveLeftButton.setRolloverEnabled(true);
		moveLeftButton.setBackgroundColor(unselectedColor);
		// Buttons start non-opaque so the header colour shows through. The shared mouse listener
		// makes them opaque only while hovered.
		moveLeftButton.setOpaque(false);	
		moveLeftButton.addActionListener(new ActionListener () {
			public void actionPerformed (ActionEvent event) {
				DecisionTable table = getDecisionTable();
				DTColumn column = (DTColumn) getParent().getModel();
				MoveColumnCommand command = new MoveColumnCommand(table, column, columnIndex -1);
				executeMoveColumnCommand (command);
			}
		});
		
		//move-right button
		moveRightButton = new Button (Activator.getDefault().getImageRegistry().get("icons/forward_nav.gif")); //$NON-NLS-1$
		moveRightButton.setRolloverEnabled(true);
		moveRightButton.setBackgroundColor(unselectedColor);
		moveRightButton.setOpaque(false);
		moveRightButton.addActionListener(new ActionListener () {
			public void actionPerformed (ActionEvent event) {
				DecisionTable table = getDecisionTable();
				DTColumn column = (DTColumn) getParent().getModel();
				MoveColumnCommand command = new MoveColumnCommand(table, column, columnIndex +1);
				executeMoveColumnCommand (command);
			}
		});		
		buttonsHolder.add (moveLeftButton);
		buttonsHolder.add (moveRightButton);
		
		//menu button
		button = new Button (Activator.getDefault().getImageRegistry().get("icons/view_menu.gif")); //$NON-NLS-1$
		button.setRolloverEnabled(true);
		button.setBackgroundColor(unselectedColor);
		button.setOpaque(false);
		button.addActionListener(new ActionListener () {
			public void actionPerformed (ActionEvent event) {
				// One Request object is reused: first sent as a selection request, then retyped to
				// direct edit. The direct-edit request reaches performDirectEdit with a null
				// cursor location, which skips the label hit test.
				Request request = new Request();
				request.setType (RequestConstants.REQ_SELECTION);
				performRequest (request);				
				request.setType (RequestConstants.REQ_DIRECT_EDIT);
				performRequest (request);
			}
		}); 

		labelHolder = new Panel ();
		toolbarLayout = new ToolbarLayout(true);
		toolbarLayout.setMinorAlignment (ToolbarLayout.ALIGN_TOPLEFT);
		labelHolder.setLayoutManager (toolbarLayout);		
		figure.add (labelHolder);
		
		//label
		label = new Label("Header");
		label.setForegroundColor (ColorConstants.black);
		label.setTextAlignment (PositionConstants.CENTER);
		labelHolder.add (label);
		
		// In preview mode the label gets the smaller border, and neither the menu button nor the
		// button row is added. The buttons are still created and keep their listeners.
		if (!dtViewer.isPreview()) {
			label.setBorder(LABEL_BORDER);
			labelHolder.add (button);
			// Index 0 puts the button row above the label holder in the vertical layout.
			figure.add (buttonsHolder, 0);
		} else {
			label.setBorder(LABEL_PREVIEW_BORDER);
		}
		
		// The same listener is registered on the figure and on all three buttons. Entering any of
		// them turns every button opaque, and leaving turns them all back.
		MouseMotionListener listener = new MouseMotionListener.Stub() {
				public void mouseEntered(MouseEvent me) { 
					moveLeftButton.setOpaque(true);
					moveRightButton.setOpaque(true);
					button.setOpaque(true);
				}
				public void mouseExited(MouseEvent me) { 
					moveLeftButton.setOpaque(false);
					moveRightButton.setOpaque(false);
					button.setOpaque(false);
				}
			};				
		figure.addMouseMotionListener(listener);
		moveLeftButton.addMouseMotionListener(listener);
		moveRightButton.addMouseMotionListener(listener);
		button.addMouseMotionListener(listener);
		
		return figure;
	}

	// Edit Policies ----------------------------------------------------------
	
	//policies to install
	private SimpleDirectEditPolicy simpleDirectEditPolicy = new SimpleDirectEditPolicy();
	private DTSelectionEditPolicy selEditPolicy = new DTSelectionEditPolicy();
    
	/**
	 * Creates Edit policies for this part. This policies works along with the 
	 * {@link DTElementDragTracker} for dragging the elements.
	 */
	@Override
    protected void createEditPolicies() {
        super.createEditPolicies();
        // selEditPolicy is shared by the drag policy and the selection-feedback role, so both work
        // on the same selection state.
        installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE, new DTDragAndDropEditPolicy(getViewer(), selEditPolicy));
        installEditPolicy("Selection Feedback", selEditPolicy);
        installEditPolicy("DirectEditPolicy", simpleDirectEditPolicy);
    }	
	
    public DragTracker getDragTracker(Request request) {
        return new DTElementDragTracker(this);
    }
    
    
	/**
	 * Called from performRequest upon direct edit or open requests. It 
	 * displays the editor widget.  
	 */
	public void performDirectEdit(Point cursorLocation, Request req) {
		// A null location means the edit came from a request rather than a click, so no hit test
		// on the label is needed.
		if (cursorLocation == null || hitTest(label, cursorLocation)) {
			DTHeader header = (DTHeader)getModel();
			DecisionTable table = getDecisionTable();
			// Options headers never get an editor. For other headers the manager becomes the
			// policy's delegate, so the policy's command can pass the edited value to it.
			if (header.getHeaderType()!= DTHeaderTypeEnum.Options) {
				//Headers of options cannot be edited 				
				HeaderDirectEditManager manager = new HeaderDirectEditManager(table, header, this, label);			
				simpleDirectEditPolicy.setDelegate(manager);
				manager.show();
			}
		}
	}
	
	public void performRequest(Request req) {
		Object reqType = req.getType();
        // Only direct-edit and open requests are handled here. Any other request type is ignored
        // by this override.
        if (reqType.equals (RequestConstants.REQ_DIRECT_EDIT) || reqType.equals (RequestConstants.REQ_OPEN)) {
			performDirectEdit(null, req);
		}
	}	

	public Label getLabelFigure() {
		return label;
	}

	protected void refreshVisuals() {
		super.refreshVisuals();
		
		DTHeader header = (DTHeader)getModel();
		// Options headers show a display name looked up by their expression in
		// Constants.optionNameVsDisplayName. Other headers show the expression itself.
		if (header.getHeaderType() == DTHeaderTypeEnum.Options) {
			String headerExp = header.getExpression();
			String displayName = Constants.optionNameVsDisplayName.get (headerExp);
			label.setText(displayName);
		} else {
			label.setText(header.getExpression());			
		}
		
		DecisionTable table = getDecisionTable();
		// indexOf gives -1 if the header is not in the table's list.
		columnIndex = table.getHeaders().indexOf(header);
		int numHeaders = table.getHeaders().size();
		if (header.getHeaderType()==DTHeaderTypeEnum.Condition) {
			figure.setBackgroundColor (DTViewGraphicsConstants.CONDITION_HEADER_COLOR);
			unselectedColor = figure.getBackgroundColor();
			//remove move-left for first header
			if (columnIndex == 0 && buttonsHolder.getChildren().contains(moveLeftButton)) {
				buttonsHolder.remove (moveLeftButton);
			}
			//remove move-right at the end of all conditions hader
			if ((columnIndex+1) < numHeaders) {
				DTHeader nextHeader = table.getHeaders().get(columnIndex+1);
				if (nextHeader.getHeaderType()==DTHeaderTypeEnum.Action && buttonsHolder.getChildren().contains(moveRightButton)) {
					buttonsHolder.remove(moveRightButton);
				}
			} else if (buttonsHolder.getChildren().contains(moveRightButton)) {
				buttonsHolder.remove(moveRightButton);
			}
		}
		if (header.getHeaderType()==DTHeaderTypeEnum.Options) {
			figure.setBackgroundColor (DTViewGraphicsConstants.OPTION_HEADER_COLOR);
			unselectedColor = figure.getBackgroundColor();
			if (labelHolder.getChildren().contains(button)) {
				labelHolder.remove (button);
			}
		} else {
			//remove move-right for last header
			if (columnIndex == numHeaders -1 && buttonsHolder.getChildren().contains(moveRightButton)) {
				buttonsHolder.remove (moveRightButton);
			}
			//remove move-left at the start of all actions header
			if (header.getHeaderType()==DTHeaderTypeEnum.Action && (columnIndex-1) >= 0) {
				DTHeader prevHeader = table.getHeaders().get(columnIndex-1);
				if (prevHeader.getHeaderType()==DTHeaderTypeEnum.Condition && buttonsHolder.getChildren().contains(moveLeftButton)) {
					buttonsHolder.remove(moveLeftButton);
				}
			}
		}
	}
	
	private HighLightColumnCommand highlightCommand = null;
	/**
	 * Created on first use, then reused with its highlight flag toggled, so addFeedback and
	 * removeFeedback act on the same command object.
	 */
	private HighLightColumnCommand getHighlightCommand() {
		if (highlightCommand == null) {
			highlightCommand = new HighLightColumnCommand(this);
		}
		return highlightCommand;
	}
	
	private DecisionTable getDecisionTable() {
		// Walks from the column part to the table part.
		return (DecisionTable) getParent().getParent().getModel();
	}

	private void executeMoveColumnCommand(MoveColumnCommand command) {
		// The command stack comes from the active editor's adapter, which runs the move through
		// the editor's undoable stack. If the adapter is null, nothing is executed. refresh
		// afterwards recomputes columnIndex and the button set.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart editor = page.getActiveEditor();
		CommandStack stack = editor.getAdapter(CommandStack.class);
		if (stack!=null) {
			stack.execute(command);
			refresh();
		}
	}
	
	public void addFeedback() {
		figure.setBackgroundColor (DTViewGraphicsConstants.TABLE_CELL_SELECTION_COLOR);
		HighLightColumnCommand command = getHighlightCommand();
		command.setHighlight(true);
		command.execute();
		// Scrolls the viewer so the selected header is visible.
		getViewer().reveal (this);
	}

	public void removeFeedback() {
		figure.setBackgroundColor (unselectedColor);
		HighLightColumnCommand command = getHighlightCommand();
		command.setHighlight(false);
		command.execute();
	}
	
	public EditPart getRelativeEditPart (int direction) {
		EditPart editPart = super.getRelativeEditPart(direction);
		// Only changes navigation when the inherited lookup would land on the table part. Any
		// other result is returned as is.
		if (!(editPart instanceof DecisionTableEditPart))
			return editPart;

		if (direction == PositionConstants.NORTH) {
			// Moving north goes to the previous sibling. If there is none, it wraps to the last
			// child of the parent column.
			editPart = EditPartsUtil.getPrevSibling(this);
			if (editPart == null) {
				List parentsChildren = getParent().getChildren();
				editPart = (EditPart) parentsChildren.get(parentsChildren.size()-1);
			}
		}
		return editPart;
	}
	
	/**
	 * 
	 * Direct edit policy that hands the edit over to the current editor manager
	 */
	private class SimpleDirectEditPolicy extends DirectEditPolicy {
		/**
		 * Null until performDirectEdit sets it. The command then does nothing.
		 */
		private ComboBoxCellEditorManager delegate;

		public void setDelegate(ComboBoxCellEditorManager delegate) {
			this.delegate = delegate;
		}
		
		@Override
		protected Command getDirectEditCommand(final DirectEditRequest request) {
			return new Command() {
				@Override
				public void execute() {
					if (delegate != null)
						delegate.performEdit(request.getCellEditor());
				}};
		}

		@Override
		protected void showCurrentEditValue(DirectEditRequest request) {
			// forces a layout and repaint of the host figure
			getHostFigure().getUpdateManager().performUpdate();
		}
	}

}
