package com.selnoto.bre.tests.dteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.draw2d.Clickable;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.selnoto.bre.dteditor.Activator;
import com.selnoto.bre.dteditor.DTColumn;
import com.selnoto.bre.dteditor.DecisionTableEditor;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dteditor.commands.MoveColumnCommand;
import com.selnoto.bre.dteditor.ui.design.DecisionTableViewer;
import com.selnoto.bre.dteditor.ui.design.editparts.DTNodeEditPart;
import com.selnoto.bre.dteditor.ui.design.editparts.DecisionTableEditPart;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.io.DTReader;
import com.selnoto.bre.tests.Dialogs;
import com.selnoto.bre.tests.Editors;
import com.selnoto.bre.tests.TestProjects;

/**
 * Job: the decision table editor, behind its licence check
 */
public class EditorTest {

	private IFile file;

	private IWorkbenchPage page;

	private Shell shell;

	/* the errors logged while a test runs */
	private final List<IStatus> loggedErrors = new ArrayList<IStatus>();

	private final ILogListener errorListener = (status, plugin) -> {
		if (status.getSeverity() == IStatus.ERROR) {
			loggedErrors.add(status);
		}
	};

	@Before
	public void createTable() throws Exception {
		Platform.addLogListener(errorListener);
		IProject project = TestProjects.createBuiltProject("Edited");
		file = project.getFile("Discount.dt");
		file.create(new ByteArrayInputStream(TestProjects.discountTable().getBytes(StandardCharsets.UTF_8)), true, null);
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	@After
	public void close() {
		Platform.removeLogListener(errorListener);
		page.closeAllEditors(false);
		if (shell != null) {
			shell.dispose();
		}
	}

	private DecisionTableEditor openBehindTheLicenceCheck() throws Exception {
		DecisionTableEditor editor = Editors.openBehindTheLicenceCheck(page, file);
		shell = editor.getViewer().getControl().getShell();
		return editor;
	}

	private static void runEvents() {
		Dialogs.runEvents();
	}

	private static DecisionTableEditPart tableEditPart(DecisionTableEditor editor) {
		return (DecisionTableEditPart) editor.getViewer().getRootEditPart().getChildren().get(0);
	}

	private static void runAction(DecisionTableEditor editor, String id, Object selected) {
		editor.getSelectionManager().setSelection(new StructuredSelection(selected));
		IAction action = ((ActionRegistry) editor.getAdapter(ActionRegistry.class)).getAction(id);
		assertTrue(id, action.isEnabled());
		action.run();
		runEvents();
	}

	private static Text findText(Control control) {
		if (control instanceof Text) {
			return (Text) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Text text = findText(child);
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	@Test
	public void openingATableShowsTheLicenceRequiredControl() throws Exception {
		DecisionTableEditor editor = (DecisionTableEditor) IDE.openEditor(page, file);
		assertEquals(Messages.breFeatureLicenseRequired, editor.getPartName());
		assertNull(editor.getViewer().getControl());
	}

	@Test
	public void actionsCommandsAndDirectEditChangeTheTableThatIsSaved() throws Exception {
		DecisionTableEditor editor = openBehindTheLicenceCheck();
		DecisionTable table = (DecisionTable) editor.getModel();
		assertEquals("Discount", editor.getPartName());
		assertEquals(3, tableEditPart(editor).getChildren().size()); // the option columns are folded

		runAction(editor, "DTAddConditionAction", table.getHeaders().get(0));
		assertEquals(8, table.getHeaders().size());
		assertEquals(DTHeaderTypeEnum.Condition, table.getHeaders().get(1).getHeaderType());
		// the new header is edited at once, in the combo of the data model's fields that the table does not use
		CCombo fields = Dialogs.find(editor.getViewer().getControl(), CCombo.class, null);
		assertEquals(2, fields.getItemCount()); // shown indented
		assertEquals("Customer.discount", fields.getItem(0).trim());
		assertEquals(Messages.headerDropDownMore, fields.getItem(1).trim());
		fields.select(0);
		fields.notifyListeners(SWT.Selection, new Event());
		fields.notifyListeners(SWT.DefaultSelection, new Event()); // Enter
		runEvents();
		assertEquals("[]", loggedErrors.toString());
		assertEquals("Customer.discount", table.getHeaders().get(1).getExpression());
		assertEquals("Double", table.getHeaders().get(1).getReturnType());
		runAction(editor, "DTDeleteAction", table.getHeaders().get(1));
		assertEquals(7, table.getHeaders().size());

		runAction(editor, "DTAddRowAction", table.getNode(3, 2));
		assertEquals(4, table.getNodesOfHeader(6).size());

		// the context menu offers the same actions
		editor.getSelectionManager().setSelection(new StructuredSelection(table.getNode(1, 1)));
		MenuManager menu = (MenuManager) editor.getViewer().getContextMenu();
		menu.removeAll();
		((ContextMenuProvider) menu).buildContextMenu(menu);
		for (String id : new String[] { "DTAddConditionAction", "DTAddActionAction", "DTAddRowAction", "DTDeleteAction" }) {
			assertTrue(id, menu.find(id) != null);
		}

		CommandStack stack = (CommandStack) editor.getAdapter(CommandStack.class);
		stack.execute(new MoveColumnCommand(table, new DTColumn(table, 1), 0));
		assertEquals("Customer.type", table.getHeaders().get(0).getExpression());
		runEvents();

		// direct edit of the first cell of the "Customer.age" column, now the second
		DTNodeEditPart cell = (DTNodeEditPart) tableEditPart(editor).getNodeEditPart(2, 1);
		cell.performRequest(new Request(RequestConstants.REQ_DIRECT_EDIT));
		runEvents();
		Text text = findText(editor.getViewer().getControl());
		text.setText("< 21");
		text.notifyListeners(SWT.DefaultSelection, null);
		runEvents();
		assertEquals("< 21", table.getNodesOfHeader(1).get(0).getExpression());

		ZoomManager zoom = (ZoomManager) editor.getAdapter(ZoomManager.class);
		((ActionRegistry) editor.getAdapter(ActionRegistry.class)).getAction(GEFActionConstants.ZOOM_IN).run();
		assertTrue(zoom.getZoom() > 1.0);

		assertTrue(editor.isDirty());
		editor.doSave(null);
		DecisionTable saved = DTReader.DTREADER.readDecisionTable(file.getContents());
		assertEquals(table, saved);
		assertEquals("Customer.type", saved.getHeaders().get(0).getExpression());
		assertEquals(4, saved.getNodesOfHeader(6).size());
	}

	@Test
	public void draggingARowAboveItsSiblingShowsWhereItGoesAndMovesIt() throws Exception {
		DecisionTableEditor editor = openBehindTheLicenceCheck();
		DecisionTable table = (DecisionTable) editor.getModel();
		DTNodeEditPart gold = (DTNodeEditPart) tableEditPart(editor).getNodeEditPart(2, 2);
		DTNodeEditPart silver = (DTNodeEditPart) tableEditPart(editor).getNodeEditPart(2, 3);
		Rectangle goldBounds = gold.getFigure().getBounds().getCopy();
		gold.getFigure().translateToAbsolute(goldBounds);
		ChangeBoundsRequest drag = new ChangeBoundsRequest(RequestConstants.REQ_ADD);
		drag.setEditParts(silver);
		drag.setLocation(new Point(goldBounds.x + 5, goldBounds.y + 2));

		IFigure feedbackLayer = ((LayerManager) editor.getViewer().getEditPartRegistry().get(LayerManager.ID))
				.getLayer(LayerConstants.FEEDBACK_LAYER);
		Command command = gold.getCommand(drag);
		assertEquals(1, feedbackLayer.getChildren().size());
		assertTrue(command.canExecute());
		gold.eraseTargetFeedback(drag); // the drag tracker erases the feedback, then drops
		assertEquals(0, feedbackLayer.getChildren().size());
		((CommandStack) editor.getAdapter(CommandStack.class)).execute(command);
		runEvents();
		assertEquals("== \"silver\"", table.getNode(2, 2).getExpression());
		assertEquals("5.0", table.getNode(2, 3).getExpression());
	}

	@Test
	public void goingToAMarkerSelectsItsCell() throws Exception {
		DecisionTableEditor editor = openBehindTheLicenceCheck();
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null); // the build replaces the table's markers
		IMarker marker = file.createMarker("com.selnoto.bpms.designer.bre.dtbuilder.dtmarker");
		marker.setAttribute("rowNo", 2);
		marker.setAttribute("columnNo", 1);
		editor.gotoMarker(marker);

		List<?> selected = ((IStructuredSelection) ((GraphicalViewer) editor.getViewer()).getSelection()).toList();
		assertEquals(1, selected.size());
		assertEquals(((DecisionTable) editor.getModel()).getNode(2, 1), ((EditPart) selected.get(0)).getModel());
	}

	/** @return the figure of the header of the column of that index */
	private static IFigure headerFigure(DecisionTableEditor editor, int index) {
		EditPart column = (EditPart) tableEditPart(editor).getChildren().get(index);
		return ((GraphicalEditPart) column.getChildren().get(0)).getFigure();
	}

	/** @return the draw2d button in the figure or its children that shows the image of the plug-in path, or null */
	private static Clickable findButton(IFigure figure, String imagePath) {
		if (figure instanceof Clickable
				&& ((Label) figure.getChildren().get(0)).getIcon() == Activator.getDefault().getImageRegistry().get(imagePath)) {
			return (Clickable) figure;
		}
		for (Object child : figure.getChildren()) {
			Clickable button = findButton((IFigure) child, imagePath);
			if (button != null) {
				return button;
			}
		}
		return null;
	}

	@Test
	public void headerArrowClickedWhereItIsDrawnMovesTheColumn() throws Exception {
		DecisionTableEditor editor = openBehindTheLicenceCheck();
		DecisionTable table = (DecisionTable) editor.getModel();
		// the second condition, "Customer.type", can move left; the first condition cannot
		assertNull(findButton(headerFigure(editor, 0), "icons/backward_nav.gif"));
		Clickable moveLeft = findButton(headerFigure(editor, 1), "icons/backward_nav.gif");
		Rectangle bounds = moveLeft.getBounds().getCopy();
		moveLeft.translateToAbsolute(bounds);
		for (int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp }) {
			Event event = new Event();
			event.button = 1;
			event.x = bounds.getCenter().x;
			event.y = bounds.getCenter().y;
			editor.getViewer().getControl().notifyListeners(type, event);
		}
		runEvents();
		assertEquals("Customer.type", table.getHeaders().get(0).getExpression());
		assertEquals("Customer.age", table.getHeaders().get(1).getExpression());
	}

	@Test
	public void rowsAreAddedNextToTheSelectedCellOrAtTheEnd() throws Exception {
		DecisionTableEditor editor = openBehindTheLicenceCheck();
		DecisionTable table = (DecisionTable) editor.getModel();
		runAction(editor, "DTAddRowAction", table.getNode(1, 1));
		assertEquals("< 18", table.getRootNode().getChildren().get(1).getExpression());
		runAction(editor, "DTAddRowAction", table.getHeaders().get(0));
		assertEquals(">= 18", table.getRootNode().getChildren().get(2).getExpression());
		assertEquals(4, table.getRootNode().getChildren().size());
	}

	@Test
	public void optionsCellsAreNotDeletedWhereverTheyStandInTheSelection() throws Exception {
		DecisionTableEditor editor = openBehindTheLicenceCheck();
		DecisionTable table = (DecisionTable) editor.getModel();
		((DecisionTableViewer) editor.getViewer()).setShowOptions(true);
		runEvents();
		// a condition cell, then a salience cell, picked in the viewer
		editor.getViewer().setSelection(new StructuredSelection(new Object[] { tableEditPart(editor).getNodeEditPart(1, 1),
				tableEditPart(editor).getNodeEditPart(6, 1) }));
		assertEquals(Arrays.asList(table.getNode(1, 1), table.getNode(1, 6)),
				((IStructuredSelection) editor.getSelectionManager().getSelection()).toList());
		assertFalse(((ActionRegistry) editor.getAdapter(ActionRegistry.class)).getAction("DTDeleteAction").isEnabled());
	}

	@Test
	public void dateIsPickedInTheDatePickerOfADateOption() throws Exception {
		DecisionTableEditor editor = openBehindTheLicenceCheck();
		DecisionTable table = (DecisionTable) editor.getModel();
		((DecisionTableViewer) editor.getViewer()).setShowOptions(true);
		runEvents();
		tableEditPart(editor).getNodeEditPart(4, 1).performRequest(new Request(RequestConstants.REQ_DIRECT_EDIT));
		runEvents();
		Text text = findText(editor.getViewer().getControl());
		DateTime picker = Dialogs.find(editor.getViewer().getControl(), DateTime.class, null);

		// clicking into the picker keeps the editor and the picker up
		picker.forceFocus();
		runEvents();
		assertFalse(text.isDisposed());
		assertTrue(picker.isVisible());
		picker.setDate(2021, 0, 15);
		Event doubleClick = new Event();
		doubleClick.y = picker.getSize().y - 1;
		picker.notifyListeners(SWT.MouseDoubleClick, doubleClick);
		runEvents();
		assertFalse(picker.isVisible());
		text.notifyListeners(SWT.DefaultSelection, null);
		runEvents();
		assertEquals("15/01/2021", table.getNode(1, 4).getExpression());
	}

	@Test
	public void deletingTheLastColumnOfAClassRemovesItsImport() throws Exception {
		file.setContents(new ByteArrayInputStream(TestProjects.discountTable("Customer.age", "Cart.age",
				"<import>bre.Customer</import>", "<import>bre.CartItem</import><import>bre.Customer</import><import>bre.Cart</import>")
				.getBytes(StandardCharsets.UTF_8)), true, false, null);
		DecisionTableEditor editor = openBehindTheLicenceCheck();
		DecisionTable table = (DecisionTable) editor.getModel();
		runAction(editor, "DTDeleteAction", table.getHeaders().get(0));
		assertEquals(Arrays.asList("bre.CartItem", "bre.Customer"), table.getImports());
	}

	@Test
	public void unreadableFileOpensAnEmptyEditor() throws Exception {
		file.setContents(new ByteArrayInputStream("not a table".getBytes(StandardCharsets.UTF_8)), true, false, null);
		DecisionTableEditor editor = openBehindTheLicenceCheck();
		assertNull(editor.getModel());
		assertTrue(editor.getViewer().getRootEditPart().getChildren().isEmpty());
	}

	@Test
	public void enumCellIsPickedAmongTheConstantsOfItsEnum() throws Exception {
		TestProjects.writeEnum(file.getProject(), "Zone", "OVERSEAS", "DOMESTIC", "EUROPE");
		file.setContents(new ByteArrayInputStream(TestProjects.discountTable("expression=\"Customer.type\" returntype=\"String\"",
				"expression=\"Customer.zone\" returntype=\"Zone\"").getBytes(StandardCharsets.UTF_8)), true, false, null);
		DecisionTableEditor editor = openBehindTheLicenceCheck();
		DecisionTable table = (DecisionTable) editor.getModel();

		DTNodeEditPart cell = (DTNodeEditPart) tableEditPart(editor).getNodeEditPart(2, 1);
		cell.performRequest(new Request(RequestConstants.REQ_DIRECT_EDIT));
		runEvents();
		CCombo zones = Dialogs.find(editor.getViewer().getControl(), CCombo.class, null);
		assertEquals(Arrays.asList("DOMESTIC", "EUROPE", "OVERSEAS"), Arrays.asList(zones.getItems()));
		zones.select(1);
		zones.notifyListeners(SWT.Selection, new Event());
		zones.notifyListeners(SWT.DefaultSelection, new Event());
		runEvents();
		assertEquals("== EUROPE", table.getNode(1, 2).getExpression());
		assertEquals("[]", loggedErrors.toString());
	}
}
