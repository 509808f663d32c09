package com.selnoto.bre.tests.dtbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.FrameworkUtil;

import com.selnoto.bre.dtbuilder.Activator;
import com.selnoto.bre.dtmodel.io.DTReader;
import com.selnoto.bre.dtmodel.preferences.IDTPreferencesConstants;
import com.selnoto.bre.dtparser.DTParser;
import com.selnoto.bre.tests.TestProjects;

/**
 * Job: the project builder turns each table into a .drl with error and warning markers
 */
public class BuilderTest {

	private static final String MARKER = "com.selnoto.bpms.designer.bre.dtbuilder.dtmarker";

	private IProject project;

	private boolean autoBuilding;

	@Before
	public void createProject() throws Exception {
		IWorkspaceDescription workspace = ResourcesPlugin.getWorkspace().getDescription();
		autoBuilding = workspace.isAutoBuilding();
		workspace.setAutoBuilding(false);
		ResourcesPlugin.getWorkspace().setDescription(workspace);

		project = TestProjects.createBuiltProject("Rules");
		project.getFolder("rules").create(true, true, null);
		project.getFolder("rules/Discount.bre").create(true, true, null);
	}

	@After
	public void restoreAutoBuild() throws Exception {
		IWorkspaceDescription workspace = ResourcesPlugin.getWorkspace().getDescription();
		workspace.setAutoBuilding(autoBuilding);
		ResourcesPlugin.getWorkspace().setDescription(workspace);
	}

	/** Writes rules/Discount.bre/Discount.dt: the test table with texts replaced (text, replacement, ...) */
	private IFile writeTable(String... replacements) throws Exception {
		String table = TestProjects.discountTable(replacements);
		IFile file = project.getFile("rules/Discount.bre/Discount.dt");
		ByteArrayInputStream contents = new ByteArrayInputStream(table.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(contents, true, false, null);
		} else {
			file.create(contents, true, null);
		}
		return file;
	}

	private IFile drl() {
		return project.getFile("build/rules/Discount.bre/Discount.drl");
	}

	private static String contents(IFile file) throws Exception {
		try (InputStream in = file.getContents(true)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static List<IMarker> markers(IFile file, int severity) throws Exception {
		List<IMarker> found = new ArrayList<IMarker>();
		for (IMarker marker : file.findMarkers(MARKER, false, 0)) {
			if (marker.getAttribute(IMarker.SEVERITY, -1) == severity) {
				found.add(marker);
			}
		}
		return found;
	}

	@Test
	public void fullAndIncrementalBuildsWriteTheRules() throws Exception {
		IFile table = writeTable();
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertTrue(drl().exists());
		assertTrue(contents(drl()).contains("customer.setDiscount(new Double(\"10.5\"));"));
		assertEquals(0, table.findMarkers(MARKER, false, 0).length);

		writeTable("\"10.5\"", "\"12.5\"");
		project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		assertTrue(contents(drl()).contains("customer.setDiscount(new Double(\"12.5\"));"));
	}

	@Test
	public void verificationErrorMarksTheCellAndRemovesTheRules() throws Exception {
		writeTable();
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		IFile table = writeTable("&lt; 18", "&lt; abc");
		project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);

		List<IMarker> errors = markers(table, IMarker.SEVERITY_ERROR);
		assertEquals(1, errors.size());
		assertEquals(1, errors.get(0).getAttribute("rowNo", -1));
		assertEquals(1, errors.get(0).getAttribute("columnNo", -1));
		assertTrue(errors.get(0).getAttribute(IMarker.MESSAGE, ""), errors.get(0).getAttribute(IMarker.MESSAGE, "").contains("abc"));
		assertFalse(drl().exists());
	}

	@Test
	public void droolsCompileErrorIsMarked() throws Exception {
		// an import that the data model does not hold: verified, but not compiled by Drools
		IFile table = writeTable("<import>bre.Customer</import>", "<import>bre.Customer</import><import>bre.Missing</import>");
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);

		List<Integer> rows = new ArrayList<Integer>();
		for (IMarker error : markers(table, IMarker.SEVERITY_ERROR)) {
			assertTrue(error.getAttribute(IMarker.MESSAGE, ""), error.getAttribute(IMarker.MESSAGE, "").contains("bre.Missing"));
			rows.add(error.getAttribute("rowNo", -1));
		}
		assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList(1, 2, 3)));
		assertTrue(drl().exists());
	}

	@Test
	public void overlappingRowsAndUnsetActionsAreWarningsUntilClean() throws Exception {
		// rows 2 and 3 both "gold", of the same salience and no activation-group; row 3 without its action
		IFile table = writeTable("== &quot;silver&quot;", "== &quot;gold&quot;", "expression=\"5\"", "expression=\"10\"",
				"discounts", "", "expression=\"5.0\"", "expression=\"?\"");
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);

		List<IMarker> warnings = markers(table, IMarker.SEVERITY_WARNING);
		assertEquals(2, warnings.size());
		assertEquals("2:3:", warnings.get(1).getAttribute("overlappingRowNos", ""));
		assertEquals(0, markers(table, IMarker.SEVERITY_ERROR).size());
		assertTrue(drl().exists());

		project.build(IncrementalProjectBuilder.CLEAN_BUILD, null);
		assertEquals(0, table.findMarkers(MARKER, false, 0).length);
	}

	@Test
	public void dateCellsAreReadInTheDateFormatOfThePreferences() throws Exception {
		IPreferenceStore store = com.selnoto.bre.dtmodel.Activator.getDefault().getPreferenceStore();
		store.setValue(IDTPreferencesConstants.DATE_FORMAT, "dd.MM.yyyy");
		try {
			IFile table = writeTable("01/01/2020", "01.01.2020", "31/12/2030", "31.12.2030");
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			assertEquals(0, markers(table, IMarker.SEVERITY_ERROR).size());
			assertTrue(contents(drl()), contents(drl()).contains("\tdate-effective \"01-Jan-2020\"\n\tdate-expires \"31-Dec-2030\"\n"));
		} finally {
			store.setToDefault(IDTPreferencesConstants.DATE_FORMAT);
		}
	}

	@Test
	public void firstCompileOfASessionTakesAMatchesCell() throws Exception {
		IFile table = writeTable("== &quot;gold&quot;", "matches &quot;go.*&quot;");
		String drl = new DTParser().getDRL(DTReader.DTREADER.readDecisionTable(table.getContents()));
		assertTrue(drl, drl.contains("type matches \"go.*\""));

		Class<?> activatorClass = loadedAnew(Activator.class);
		Object drlInfo = activatorClass.getMethod("generateParsedResource", String.class, IFile.class, boolean.class)
				.invoke(activatorClass.getDeclaredConstructor().newInstance(), drl, table, true);
		assertEquals("[]", String.valueOf(drlInfo.getClass().getMethod("getParserErrors").invoke(drlInfo)));
		assertEquals(0, ((Object[]) drlInfo.getClass().getMethod("getBuilderErrors").invoke(drlInfo)).length);
	}

	/**
	 * @return the class of the builder plug-in loaded anew, with the Drools inside the plug-in's jar, as in a
	 *         session that has compiled nothing yet; the other classes come from the plug-in
	 */
	private static Class<?> loadedAnew(Class<?> pluginClass) throws Exception {
		File jar = FileLocator.getBundleFileLocation(FrameworkUtil.getBundle(pluginClass)).get();
		final ClassLoader pluginLoader = pluginClass.getClassLoader();
		ClassLoader anew = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					if (loaded != null) {
						return loaded;
					}
					try {
						return findClass(name);
					} catch (ClassNotFoundException ex) {
						return pluginLoader.loadClass(name);
					}
				}
			}
		};
		return anew.loadClass(pluginClass.getName());
	}
}
