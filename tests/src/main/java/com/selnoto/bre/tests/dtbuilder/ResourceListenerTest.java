package com.selnoto.bre.tests.dtbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.junit.Before;
import org.junit.Test;

import com.selnoto.bre.dtbuilder.Activator;
import com.selnoto.bre.dtmodel.io.DTReader;
import com.selnoto.bre.dtmodel.utils.FieldFinder;
import com.selnoto.bre.tests.TestProjects;

/**
 * Job: the resource listener of added decision table folders
 */
public class ResourceListenerTest {

	private IProject project;

	@Before
	public void createProject() throws Exception {
		Activator.getDefault(); // the bundle registers its listener when it starts
		project = TestProjects.createProject("Listened");
	}

	/** Adds folder/file with the test table in one workspace operation, then runs what the listener posted */
	private void addFolderWithTable(final String folder, final String file) throws Exception {
		ResourcesPlugin.getWorkspace().run(monitor -> {
			IFolder breFolder = project.getFolder(folder);
			breFolder.create(true, true, monitor);
			try {
				breFolder.getFile(file).create(new ByteArrayInputStream(
						TestProjects.discountTable().getBytes(StandardCharsets.UTF_8)), true, monitor);
			} catch (java.io.IOException ex) {
				throw new RuntimeException(ex);
			}
		}, null);
		Display display = Display.getCurrent();
		for (int iCount = 0; iCount < 20; iCount++) {
			while (display.readAndDispatch()) {
				// run the posted runnables
			}
		}
	}

	@Test
	public void tableInAFolderOfAnotherNameIsRenamedAfterIt() throws Exception {
		addFolderWithTable("Pricing.bre", "Discount.dt");
		assertTrue(project.getFile("Pricing.bre/Pricing.dt").exists());
		assertFalse(project.getFile("Pricing.bre/Discount.dt").exists());
		assertEquals("Pricing", DTReader.DTREADER.readDecisionTable(project.getFile("Pricing.bre/Pricing.dt").getContents()).getName());
	}

	@Test
	public void tableOfItsOwnFolderBringsItsFactsIntoTheDataModel() throws Exception {
		addFolderWithTable("Discount.bre", "Discount.dt");
		String[] fields = FieldFinder.findFields(project.getName());
		Arrays.sort(fields);
		assertEquals(Arrays.asList("bre.Customer.age:Integer", "bre.Customer.discount:Double", "bre.Customer.type:String"),
				Arrays.asList(fields));
	}
}
