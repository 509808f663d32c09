package com.selnoto.bre.tests.guvnor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.selnoto.bre.dteditor.DecisionTableEditor;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dteditor.guvnor.GDSTConvertVisitor;
import com.selnoto.bre.dteditor.guvnor.RepositoryAction;
import com.selnoto.bre.dtmodel.Activator;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.io.DTReader;
import com.selnoto.bre.dtmodel.preferences.IDTPreferencesConstants;
import com.selnoto.bre.dtmodel.utils.FieldFinder;
import com.selnoto.bre.dtmodel.utils.ModelDRLToDDMConvertor;
import com.selnoto.bre.dtwizard.ImportDT;
import com.selnoto.bre.dtwizard.ImportDTWizard;
import com.selnoto.bre.tests.Dialogs;
import com.selnoto.bre.tests.Editors;
import com.selnoto.bre.tests.TestProjects;

import stubs.guvnor.GuvnorServer;

/**
 * Jobs: export to, and import from, a Guvnor repository (the stand-in server on this machine)
 */
public class GuvnorTest {

	private final IPreferenceStore preferences = Activator.getDefault().getPreferenceStore();

	private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

	private File repository;

	private GuvnorServer server;

	private IProject project;

	private Shell editorShell;

	private WizardDialog dialog;

	@Before
	public void startRepository() throws Exception {
		repository = Files.createTempDirectory("guvnor").toFile();
		server = new GuvnorServer(repository, 0, "admin", "admin");
		server.start();
		preferences.setValue(IDTPreferencesConstants.SHOW_RULES_REPOSITORY, true);
		preferences.setValue(IDTPreferencesConstants.RULES_REPO_URL, server.getPackagesUrl());

		project = TestProjects.createBuiltProject("Exported");
		project.getFolder("Discount.bre").create(true, true, null);
		project.getFile("Discount.bre/Discount.dt").create(
				new ByteArrayInputStream(TestProjects.discountTable().getBytes(StandardCharsets.UTF_8)), true, null);
		// the export sends the rules that the builder wrote
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
	}

	@After
	public void stopRepository() {
		server.stop();
		preferences.setToDefault(IDTPreferencesConstants.SHOW_RULES_REPOSITORY);
		preferences.setToDefault(IDTPreferencesConstants.RULES_REPO_URL);
		if (dialog != null) {
			dialog.close();
		}
		page.closeAllEditors(false);
		if (editorShell != null) {
			editorShell.dispose();
		}
	}

	/** Exports Discount.dt with the editor's repository action, in the format of the given button */
	private void exportTable(final String format) throws Exception {
		export(Editors.openBehindTheLicenceCheck(page, project.getFile("Discount.bre/Discount.dt")), format);
	}

	/**
	 * Exports the table of the editor with its repository action, in the format of the given button
	 * @return the texts of the dialog that tells how it went
	 */
	private String export(DecisionTableEditor editor, final String format) {
		editorShell = editor.getViewer().getControl().getShell();
		final StringBuilder result = new StringBuilder();
		Dialogs.onNextDialog((Shell repositoryDialog) -> {
			Dialogs.click(Dialogs.find(repositoryDialog, Button.class, format));
			Dialogs.click(Dialogs.find(repositoryDialog, Button.class, Messages.storeButtonLabel));
			Dialogs.onNextDialog((Shell stored) -> {
				collectTexts(stored, result);
				Dialogs.click(Dialogs.find(stored, Button.class, IDialogConstants.OK_LABEL));
			});
		});
		((ActionRegistry) editor.getAdapter(ActionRegistry.class)).getAction(RepositoryAction.ID).run();
		Dialogs.runEvents();
		return result.toString();
	}

	@Test
	public void tableOutsideTheWorkspaceIsExportedWithTheRulesBesideIt() throws Exception {
		File folder = Files.createTempDirectory("outside").toFile();
		File table = new File(folder, "Discount.dt");
		Files.write(table.toPath(), TestProjects.discountTable().getBytes(StandardCharsets.UTF_8));
		Files.copy(project.getFile("build/Discount.bre/Discount.drl").getLocation().toFile().toPath(),
				new File(folder, "Discount.drl").toPath());
		DecisionTableEditor editor = Editors.behindTheLicenceCheck(
				(DecisionTableEditor) IDE.openEditor(page, table.toURI(), "com.selnoto.bpms.designer.bre.dteditor.DecisionTableEditor", true));

		assertTrue(export(editor, Messages.drlButtonText).contains(Messages.repoStoreSuccess));
		assertTrue(new File(repository, "Discount/Discount_rules.drl").isFile());
	}

	@Test
	public void uploadThatTheRepositoryRefusesIsReportedAsAFailure() throws Exception {
		server.stop();
		server = new GuvnorServer(repository, 0, "admin", "other");
		server.start();
		preferences.setValue(IDTPreferencesConstants.RULES_REPO_URL, server.getPackagesUrl());

		String result = export(Editors.openBehindTheLicenceCheck(page, project.getFile("Discount.bre/Discount.dt")),
				Messages.gdstButtonText);
		assertTrue(result, result.contains(Messages.repoStoreFailure));
	}

	@Test
	public void guidedTableRowsHaveACellForEachColumn() throws Exception {
		// an action cell that names three objects the conditions do not: each gets a condition column of its own
		DecisionTable table = DTReader.DTREADER.readDecisionTable(new ByteArrayInputStream(TestProjects.discountTable(
				"expression=\"10.5\"", "expression=\"Shop.rate * Item.price + Order.bonus\"").getBytes(StandardCharsets.UTF_8)));
		GDSTConvertVisitor visitor = new GDSTConvertVisitor();
		table.handleVisitor(visitor);
		Object guided = GDSTConvertVisitor.class.getMethod("getGDSTable").invoke(visitor);
		int columns = 2;
		for (String cols : new String[] { "attributeCols", "conditionCols", "actionCols" }) {
			columns += ((List<?>) guided.getClass().getField(cols).get(guided)).size();
		}
		assertEquals(2 + 4 + 5 + 1, columns);
		String[][] data = (String[][]) guided.getClass().getField("data").get(guided);
		for (String[] row : data) {
			assertEquals(columns, row.length);
		}
		assertTrue(data[1][columns - 1], data[1][columns - 1].contains("item.getPrice()"));
	}

	@Test
	public void exportedTableImportsBackAsTheSameTable() throws Exception {
		exportTable(Messages.gdstButtonText);
		File exported = new File(repository, "Discount");
		assertTrue(new String(Files.readAllBytes(new File(exported, "drools.package").toPath()), StandardCharsets.UTF_8)
				.contains("import bre.Customer"));
		assertTrue(new File(exported, "Discount.gdst").isFile());
		try (JarFile model = new JarFile(new File(exported, "Discount_model.jar"))) {
			assertTrue(model.getEntry("bre/Customer.class") != null);
		}

		IProject imported = TestProjects.createProject("Imported");
		importFromRepository(imported, "Discount.gdst");
		Dialogs.click(Dialogs.find(dialog.getShell(), Button.class, IDialogConstants.FINISH_LABEL));
		Dialogs.runEvents();

		DecisionTable original = DTReader.DTREADER.readDecisionTable(project.getFile("Discount.bre/Discount.dt").getContents());
		DecisionTable copy = DTReader.DTREADER.readDecisionTable(imported.getFile("Discount.bre/Discount.dt").getContents());
		assertEquals(original.getHeaders(), copy.getHeaders());
		assertTrue(Arrays.asList(FieldFinder.findFields(imported.getName())).contains("bre.Customer.age:Integer"));
	}

	/**
	 * Opens the import wizard with what the licensed branch of its addPages creates, on the project
	 * @return its page
	 */
	private ImportDT openImportWizard(IProject imported) throws Exception {
		IWorkbench workbench = PlatformUI.getWorkbench();
		StructuredSelection selection = new StructuredSelection(imported);
		ImportDTWizard wizard = new ImportDTWizard();
		wizard.init(workbench, selection);
		ImportDT importPage = new ImportDT(selection, workbench, imported.getName());
		setField(wizard, "projectName", imported.getName());
		setField(wizard, "importDTPage", importPage);
		wizard.addPage(importPage);
		dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Dialogs.runEvents();
		return importPage;
	}

	private static void importFrom(ImportDT importPage, int source) {
		Combo from = Dialogs.find((Control) importPage.getControl(), Combo.class, null);
		from.select(source);
		from.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Imports the file of the Discount package of the repository, picked in the repository dialog
	 * @return the import page
	 */
	private ImportDT importFromRepository(IProject imported, final String fileName) throws Exception {
		ImportDT importPage = openImportWizard(imported);
		importFrom(importPage, 1);
		Dialogs.onNextDialog((Shell repositoryDialog) -> {
			Tree tree = Dialogs.find(repositoryDialog, Tree.class, null);
			for (TreeItem file : tree.getItem(0).getItems()) {
				if (file.getText().equals(fileName)) {
					tree.setSelection(file);
				}
			}
			tree.notifyListeners(SWT.Selection, new Event());
			Dialogs.click(Dialogs.find(repositoryDialog, Button.class, IDialogConstants.OK_LABEL));
		});
		Dialogs.click(Dialogs.find((Control) importPage.getControl(), Button.class, Messages.browseButton));
		Dialogs.runEvents();
		assertTrue(importPage.isPageComplete());
		return importPage;
	}

	private void finish() {
		Dialogs.click(Dialogs.find(dialog.getShell(), Button.class, IDialogConstants.FINISH_LABEL));
		Dialogs.runEvents();
	}

	private static String contents(org.eclipse.core.resources.IFile file) throws Exception {
		try (java.io.InputStream in = file.getContents(true)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void tableAddressTypedInIsImported() throws Exception {
		exportTable(Messages.gdstButtonText);
		IProject imported = TestProjects.createProject("Typed");
		ImportDT importPage = openImportWizard(imported);
		importFrom(importPage, 1);
		Dialogs.find((Control) importPage.getControl(), org.eclipse.swt.widgets.Text.class, null)
				.setText(server.getPackagesUrl() + "Discount/Discount.gdst");
		assertTrue(importPage.isPageComplete());
		finish();
		assertTrue(imported.getFile("Discount.bre/Discount.dt").exists());
	}

	@Test
	public void tableGoneFromTheRepositoryKeepsTheWizardOpen() throws Exception {
		exportTable(Messages.gdstButtonText);
		IProject imported = TestProjects.createProject("Gone");
		ImportDT importPage = importFromRepository(imported, "Discount.gdst");
		assertTrue(new File(repository, "Discount/Discount.gdst").delete());
		finish();
		assertTrue(dialog.getShell() != null);
		assertEquals(Messages.importInvalidPathError, importPage.getErrorMessage());
		assertTrue(!imported.getFile("Discount.bre/Discount.dt").exists());
	}

	@Test
	public void rulesExportedAsDrlImportWithTheirImportsAndModel() throws Exception {
		exportTable(Messages.drlButtonText);
		assertTrue(new File(repository, "Discount/Discount_rules.drl").isFile());
		// a wildcard import of the package is no pattern of its own
		Files.write(new File(repository, "Discount/drools.package").toPath(), "import java.util.*\n".getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);

		IProject imported = TestProjects.createProject("ImportedRules");
		importFromRepository(imported, "Discount_rules.drl");
		finish();
		String rules = contents(imported.getFile("Discount_rules.bre/Discount_rules.drl"));
		assertTrue(rules, rules.startsWith("import bre.Customer;"));
		assertTrue(rules, rules.contains("rule \"Discount #2"));
		assertTrue(Arrays.asList(FieldFinder.findFields(imported.getName())).contains("bre.Customer.discount:Double"));
	}

	@Test
	public void localRulesFileImportsWithItsDeclaredFacts() throws Exception {
		File local = File.createTempFile("Local", ".drl");
		Files.write(local.toPath(), ("package Local;\ndeclare Shop\n  city: String\n  vendor: String\nend\n"
				+ "declare Stock\n  level: Integer\nend\n"
				+ "rule \"open\"\n\twhen\n\t\tshop:Shop( city == \"Rome\" )\n\tthen\nend\n").getBytes(StandardCharsets.UTF_8));
		IProject imported = TestProjects.createProject("ImportedLocal");
		ImportDT importPage = openImportWizard(imported);
		importFrom(importPage, 0);
		Dialogs.find((Control) importPage.getControl(), org.eclipse.swt.widgets.Text.class, null).setText(local.getPath());
		assertTrue(importPage.isPageComplete());
		finish();
		String name = local.getName().substring(0, local.getName().length() - ".drl".length());
		String rules = contents(imported.getFile(name + ".bre/" + name + ".drl"));
		assertTrue(rules, rules.contains("rule \"open\""));
		assertTrue(rules, !rules.contains("declare") && !rules.contains("level"));
		String[] facts = FieldFinder.findFields(imported.getName());
		Arrays.sort(facts);
		assertEquals(Arrays.asList("bre.Shop.city:String", "bre.Shop.vendor:String", "bre.Stock.level:Integer"), Arrays.asList(facts));
	}

	@Test
	public void modelTypeConflictIsReportedAndNothingImported() throws Exception {
		exportTable(Messages.gdstButtonText);
		IProject imported = TestProjects.createProject("Conflicting");
		new ModelDRLToDDMConvertor().createClassesFromModelDRL("declare Customer\n age: String\nend\n", imported.getName());
		importFromRepository(imported, "Discount.gdst");
		final StringBuilder reported = new StringBuilder();
		Dialogs.onNextDialog((Shell error) -> {
			collectTexts(error, reported);
			Dialogs.click(Dialogs.find(error, Button.class, IDialogConstants.OK_LABEL));
		});
		finish();
		assertTrue(reported.toString(), reported.toString().contains(
				Messages.bind(Messages.ddmRetTypeConflictErr, new Object[] { "String", "Customer.age", "Integer" })));
		assertTrue(!imported.getFile("Discount.bre/Discount.dt").exists());
	}

	private static void collectTexts(Control control, StringBuilder texts) {
		if (control instanceof org.eclipse.swt.widgets.Label) {
			texts.append(((org.eclipse.swt.widgets.Label) control).getText()).append('\n');
		}
		if (control instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				collectTexts(child, texts);
			}
		}
	}

	private static void setField(Object object, String name, Object value) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(object, value);
	}
}
