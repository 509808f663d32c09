package com.selnoto.bre.tests.dtwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.custom.StyledText;
import com.selnoto.bre.dtwizard.DTConditionNodesPage;
import com.selnoto.bre.dtwizard.DTHeadersPage;
import com.selnoto.bre.dtwizard.treeviewer.model.Attribute;
import com.selnoto.bre.dtwizard.treeviewer.model.Entity;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.io.DTReader;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.SWT;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtmodel.utils.FieldFinder;
import com.selnoto.bre.dtwizard.DTWizard;
import com.selnoto.bre.dtwizard.DTXSDPage;
import com.selnoto.bre.dtwizard.DecisionTableNamePage;
import com.selnoto.bre.tests.Dialogs;
import com.selnoto.bre.tests.TestProjects;

/**
 * Job: the new decision table wizard, behind its licence check
 */
public class DTWizardTest {

	private IProject project;

	private WizardDialog dialog;

	@Before
	public void createProject() throws Exception {
		project = TestProjects.createProject("Wizard");
		project.getFile("model.xsd").create(TestProjects.open("data/model.xsd"), true, null);
	}

	@After
	public void close() {
		if (dialog != null) {
			dialog.close();
		}
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	/**
	 * Opens the wizard with what the licensed branch of addPages adds: the name page
	 */
	private DecisionTableNamePage openBehindTheLicenceCheck() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		StructuredSelection selection = new StructuredSelection(project);
		DTWizard wizard = new DTWizard();
		wizard.init(workbench, selection);
		DecisionTableNamePage namePage = new DecisionTableNamePage(selection, workbench);
		wizard.addPage(namePage);
		wizard.setDtNamePage(namePage);
		dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Dialogs.runEvents();
		return namePage;
	}

	private IWizardPage next() {
		IWizardPage page = dialog.getCurrentPage().getNextPage();
		dialog.showPage(page);
		Dialogs.runEvents();
		return page;
	}

	@Test
	public void namePageRefusesBadAndExistingNames() throws Exception {
		project.getFolder("Taken.bre").create(true, true, null);
		DecisionTableNamePage namePage = openBehindTheLicenceCheck();
		Text name = namePage.getControl() == null ? null : Dialogs.find((org.eclipse.swt.widgets.Control) namePage.getControl(), Text.class, namePage.getFileName());
		name.setText("1st");
		assertEquals(Messages.dtNamePageInvalidName, namePage.getErrorMessage());
		name.setText("Dis-count");
		assertEquals(Messages.bind(Messages.dtNamePageSplChars, '-'), namePage.getErrorMessage());
		name.setText("Taken");
		assertEquals(Messages.dtNamePageNameExists, namePage.getErrorMessage());
		// a table of that name in another folder of the project
		project.getFolder("rules").create(true, true, null);
		project.getFolder("rules/Used.bre").create(true, true, null);
		name.setText("Used");
		assertEquals(Messages.dtNamePageNameExists, namePage.getErrorMessage());
		assertFalse(namePage.isPageComplete());
		name.setText("Pricing");
		assertNull(namePage.getErrorMessage());
		assertTrue(namePage.isPageComplete());
	}

	@Test
	public void dataModelPageImportsTheSchemaElements() throws Exception {
		DecisionTableNamePage namePage = openBehindTheLicenceCheck();
		namePage.setFileName("Pricing");
		DTXSDPage dataModelPage = (DTXSDPage) next();

		Dialogs.onNextDialog(shell -> {
			Tree tree = Dialogs.find(shell, Tree.class, null);
			TreeItem schema = null;
			for (TreeItem item : tree.getItems()) {
				if ("model.xsd".equals(item.getText())) {
					schema = item;
				}
			}
			Event expand = new Event();
			expand.item = schema;
			tree.notifyListeners(SWT.Expand, expand);
			schema.setExpanded(true);
			tree.setSelection(schema.getItems());
			tree.notifyListeners(SWT.Selection, new Event());
			Dialogs.click(Dialogs.find(shell, Button.class, IDialogConstants.OK_LABEL));
		});
		Dialogs.click(Dialogs.find((Control) dataModelPage.getControl(), Button.class, Messages.ddmPageXSDImportButton));
		Dialogs.runEvents();
		DTHeadersPage conditionsPage = (DTHeadersPage) next();
		assertEquals(Arrays.asList("bre.Customer.age:Integer", "bre.Customer.name:String", "bre.Order.item:String",
				"bre.Order.paid:Boolean", "bre.Order.quantity:Integer", "bre.Price.currency:String"), sortedFacts());

		addHeader(conditionsPage, "Customer", "age:Integer");
		addHeader(conditionsPage, "Customer", "name:String");
		assertTrue(conditionsPage.isPageComplete());
		DTConditionNodesPage valuesPage = (DTConditionNodesPage) next();
		org.eclipse.swt.widgets.List values = Dialogs.find((Control) valuesPage.getControl(), org.eclipse.swt.widgets.List.class, null);
		StyledText valueText = Dialogs.find((Control) valuesPage.getControl(), StyledText.class, null);
		selectHeader(values, 0);
		valueText.setText("< 18\n>= 18");
		selectHeader(values, 1);
		// Enter quotes a text value, on a line that starts with spaces too
		valueText.setText("  gold");
		valuesPage.refreshPreview(1, values.getItem(1));
		assertEquals("\"gold\"", valueText.getText());
		// the values of a header that are all deleted are gone when another header is picked
		selectHeader(values, 0);
		selectHeader(values, 1);
		valueText.setText("");
		selectHeader(values, 0);
		DTHeadersPage actionsPage = (DTHeadersPage) next();
		addHeader(actionsPage, "Order", "quantity:Integer");

		Dialogs.click(Dialogs.find(dialog.getShell(), Button.class, IDialogConstants.FINISH_LABEL));
		Dialogs.runEvents();
		DecisionTable table = DTReader.DTREADER.readDecisionTable(project.getFile("Pricing.bre/Pricing.dt").getContents());
		assertEquals("Pricing", table.getName());
		assertEquals(Arrays.asList("bre.Customer", "bre.Order"), table.getImports());
		assertEquals(7, table.getHeaders().size());
		assertEquals("Customer.age", table.getHeaders().get(0).getExpression());
		assertEquals("Customer.name", table.getHeaders().get(1).getExpression());
		assertEquals("Order.quantity = {value}", table.getHeaders().get(2).getExpression());
		assertEquals(DTHeaderTypeEnum.Options, table.getHeaders().get(6).getHeaderType());
		assertEquals("< 18", table.getNode(1, 1).getExpression());
		assertEquals(">= 18", table.getNode(2, 1).getExpression());
		assertEquals("*", table.getNode(1, 2).getExpression());
		assertEquals(2, table.getNodesOfHeader(6).size());
		// the new table opens in the editor
		assertEquals("Pricing.dt", PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor()
				.getEditorInput().getName());
	}

	private List<String> sortedFacts() {
		String[] fields = FieldFinder.findFields(project.getName());
		Arrays.sort(fields);
		return Arrays.asList(fields);
	}

	/** Picks the header of that index in the list of the condition values page */
	private static void selectHeader(org.eclipse.swt.widgets.List headers, int index) {
		headers.select(index);
		headers.notifyListeners(SWT.Selection, new Event());
	}

	/** Selects the attribute of the entity in the page's tree and presses Add */
	private static void addHeader(DTHeadersPage page, String entityName, String attributeName) {
		Entity root = (Entity) page.getTreeViewer().getInput();
		for (Entity entity : root.getClasses()) {
			if (entity.getName().endsWith(entityName)) {
				for (Attribute attribute : entity.getFields()) {
					if (attribute.getName().equals(attributeName)) {
						page.getTreeViewer().setSelection(new StructuredSelection(attribute), true);
					}
				}
			}
		}
		Dialogs.click(Dialogs.find((Control) page.getControl(), Button.class, Messages.hdrsAdd));
	}
}
