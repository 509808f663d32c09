package com.selnoto.bre.tests.dtwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtmodel.utils.FieldFinder;
import com.selnoto.bre.dtmodel.utils.ModelDRLToDDMConvertor;
import com.selnoto.bre.dtwizard.DTWizard;
import com.selnoto.bre.dtwizard.DTXSDPage;
import com.selnoto.bre.dtwizard.DecisionTableNamePage;
import com.selnoto.bre.dtwizard.treeviewer.model.Attribute;
import com.selnoto.bre.dtwizard.treeviewer.model.Entity;
import com.selnoto.bre.dtwizard.treeviewer.model.Model;
import com.selnoto.bre.tests.Dialogs;
import com.selnoto.bre.tests.TestProjects;

/**
 * Job: the decision data model wizard, behind its licence check
 */
public class DataModelWizardTest {

	private IProject project;

	private WizardDialog dialog;

	private DTXSDPage page;

	@Before
	public void openBehindTheLicenceCheck() throws Exception {
		project = TestProjects.createProject("DataModelWizard");
		new ModelDRLToDDMConvertor().createClassesFromModelDRL(
				"declare Customer\n age: Integer\n type: String\n discount: Double\n vip: Boolean\nend\n", project.getName());
		// a table that uses Customer.age, type and discount
		project.getFolder("Discount.bre").create(true, true, null);
		project.getFile("Discount.bre/Discount.dt").create(
				new ByteArrayInputStream(TestProjects.discountTable().getBytes(StandardCharsets.UTF_8)), true, null);
		openWizard();
	}

	/** Opens the data model wizard on the project's data model as it stands */
	private void openWizard() throws Exception {
		IWorkbench workbench = PlatformUI.getWorkbench();
		StructuredSelection selection = new StructuredSelection(project);
		DTWizard wizard = new DTWizard(false, Messages.wizardDDMTitle, Messages.ddmPageDesc);
		wizard.init(workbench, selection);
		page = new DTXSDPage(selection, workbench);
		wizard.addPage(page);
		wizard.setXsdPage(page);
		page.setDDMTitle();
		// creating the dialog also adds the licence page (addPages), so it shows Back, which asks the data model
		// page for a previous page: the name page of the other flow, never shown here; the licence page is then
		// taken out again, as the wizard acts on its number of pages
		wizard.setDtNamePage(new DecisionTableNamePage(selection, workbench));
		dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.create();
		Field pages = Wizard.class.getDeclaredField("pages");
		pages.setAccessible(true);
		((List<?>) pages.get(wizard)).removeIf(other -> other != page);
		dialog.open();
		Dialogs.runEvents();
	}

	@After
	public void close() {
		dialog.close();
	}

	private Model find(String entityName, String attributeName) {
		for (Entity entity : ((Entity) page.getTreeViewer().getInput()).getClasses()) {
			if (entity.getName().endsWith(entityName)) {
				if (attributeName == null) {
					return entity;
				}
				for (Attribute attribute : entity.getFields()) {
					if (attribute.getName().startsWith(attributeName + ":")) {
						return attribute;
					}
				}
			}
		}
		return null;
	}

	private void select(Model model) {
		page.getTreeViewer().setSelection(model == null ? StructuredSelection.EMPTY : new StructuredSelection(model), true);
	}

	/** Presses New on the page and fills the data item dialog: its type button, name, data type and enum values */
	private void newDataItem(final String type, final String name, final String dataType, final String enumValues) {
		Dialogs.onNextDialog((Shell shell) -> {
			Dialogs.click(Dialogs.find(shell, Button.class, type));
			Dialogs.find(shell, Text.class, null).setText(name);
			if (dataType != null) {
				Control[] details = Dialogs.find(shell, CCombo.class, null).getParent().getChildren();
				for (Control detail : details) {
					if (detail instanceof CCombo && ((CCombo) detail).indexOf(dataType) != -1) {
						((CCombo) detail).select(((CCombo) detail).indexOf(dataType));
						detail.notifyListeners(SWT.Selection, null);
					}
				}
			}
			if (enumValues != null) {
				Dialogs.find(shell, StyledText.class, null).setText(enumValues);
			}
			Dialogs.click(Dialogs.find(shell, Button.class, IDialogConstants.OK_LABEL));
		});
		Dialogs.click(Dialogs.find((Control) page.getControl(), Button.class, Messages.ddmPageNewButton));
		Dialogs.runEvents();
	}

	@Test
	public void createdObjectsAttributesAndEnumsAreWrittenAsClasses() throws Exception {
		select(null);
		newDataItem(Messages.dataDialogObject, "Order", null, null);
		select(find("Order", null));
		newDataItem(Messages.dataDialogAttribute, "quantity", "Integer", null);
		select(null);
		newDataItem(Messages.dataDialogEnum, "Color", null, "RED\nGREEN");

		Dialogs.click(Dialogs.find(dialog.getShell(), Button.class, IDialogConstants.FINISH_LABEL));
		Dialogs.runEvents();
		String[] fields = FieldFinder.findFields(project.getName());
		Arrays.sort(fields);
		assertTrue(Arrays.asList(fields).contains("bre.Order.quantity:Integer"));
		assertEquals(Arrays.asList("RED:String", "GREEN:String"), FieldFinder.getEnumClasses(project.getName()).get("bre.Color"));
	}

	@Test
	public void enumReadBackFromTheModelIsEditedWithItsValues() throws Exception {
		dialog.close();
		TestProjects.writeEnum(project, "Color", "RED", "GREEN");
		openWizard();
		final String[] shownValues = new String[1];
		select(find("Color", null));
		Dialogs.onNextDialog((Shell shell) -> {
			StyledText values = Dialogs.find(shell, StyledText.class, null);
			shownValues[0] = values.getText();
			values.setText("RED\nBLUE");
			Dialogs.click(Dialogs.find(shell, Button.class, IDialogConstants.OK_LABEL));
		});
		Dialogs.click(Dialogs.find((Control) page.getControl(), Button.class, Messages.ddmPageRenameButton));
		Dialogs.runEvents();
		Dialogs.click(Dialogs.find(dialog.getShell(), Button.class, IDialogConstants.FINISH_LABEL));
		Dialogs.runEvents();

		assertTrue(shownValues[0], shownValues[0].contains("RED") && shownValues[0].contains("GREEN"));
		List<String> values = new ArrayList<String>(FieldFinder.getEnumClasses(project.getName()).get("bre.Color"));
		Collections.sort(values);
		assertEquals(Arrays.asList("BLUE:String", "RED:String"), values);
	}

	@Test
	public void invalidAttributeNameStaysRefusedWhenItsObjectIsPicked() throws Exception {
		select(find("Customer", null));
		final boolean[] okEnabled = new boolean[1];
		Dialogs.onNextDialog((Shell shell) -> {
			Dialogs.click(Dialogs.find(shell, Button.class, Messages.dataDialogAttribute));
			Dialogs.find(shell, Text.class, null).setText("Age");
			for (Control detail : Dialogs.find(shell, CCombo.class, null).getParent().getChildren()) {
				if (detail instanceof CCombo && ((CCombo) detail).getItemCount() > 0
						&& ((CCombo) detail).getItem(0).endsWith("Customer")) {
					((CCombo) detail).select(0);
					detail.notifyListeners(SWT.Selection, null);
				}
			}
			okEnabled[0] = Dialogs.find(shell, Button.class, IDialogConstants.OK_LABEL).isEnabled();
			Dialogs.click(Dialogs.find(shell, Button.class, IDialogConstants.CANCEL_LABEL));
		});
		Dialogs.click(Dialogs.find((Control) page.getControl(), Button.class, Messages.ddmPageNewButton));
		Dialogs.runEvents();
		assertFalse(okEnabled[0]);
	}

	@Test
	public void whatATableUsesCannotBeEditedNorDeleted() throws Exception {
		Button edit = Dialogs.find((Control) page.getControl(), Button.class, Messages.ddmPageRenameButton);
		Button delete = Dialogs.find((Control) page.getControl(), Button.class, Messages.ddmPageDelButton);
		select(find("Customer", "age"));
		assertFalse(edit.isEnabled());
		assertFalse(delete.isEnabled());
		select(find("Customer", "vip"));
		assertTrue(edit.isEnabled());
		assertTrue(delete.isEnabled());
		Dialogs.click(delete);
		Dialogs.runEvents();
		Dialogs.click(Dialogs.find(dialog.getShell(), Button.class, IDialogConstants.FINISH_LABEL));
		Dialogs.runEvents();
		List<String> fields = Arrays.asList(FieldFinder.findFields(project.getName()));
		assertTrue(fields.toString(), fields.contains("bre.Customer.age:Integer"));
		assertFalse(fields.toString(), fields.contains("bre.Customer.vip:Boolean"));
	}
}
