package com.selnoto.bre.tests.dtmodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.junit.Before;
import org.junit.Test;

import com.selnoto.bre.dtmodel.utils.DDMDeclareFactsImporter;
import com.selnoto.bre.dtmodel.utils.DDMImporter;
import com.selnoto.bre.dtmodel.utils.DDMJarImporter;
import com.selnoto.bre.dtmodel.utils.FieldFinder;
import com.selnoto.bre.dtmodel.utils.ModelDRLToDDMConvertor;
import com.selnoto.bre.tests.TestProjects;

/**
 * Job: the decision data model, fact classes in the project's .dt_facts
 */
public class DataModelTest {

	private IProject project;

	@Before
	public void createProject() throws Exception {
		project = TestProjects.createProject("DataModel");
	}

	private List<String> fields() {
		String[] fields = FieldFinder.findFields(project.getName());
		Arrays.sort(fields);
		return Arrays.asList(fields);
	}

	private Class<?> loadFact(String className) throws Exception {
		URL facts = project.getFolder(".dt_facts").getLocation().toFile().toURI().toURL();
		return new URLClassLoader(new URL[] { facts }, getClass().getClassLoader()).loadClass(className);
	}

	@Test
	public void declaredFactsBecomeClassesWithGettersAndSetters() throws Exception {
		new ModelDRLToDDMConvertor().createClassesFromModelDRL("declare Customer\n  age: Integer\n  name: String\nend\n",
				project.getName());
		assertTrue(project.getFile(".dt_facts/bre/Customer.class").exists());
		assertEquals(Arrays.asList("bre.Customer.age:Integer", "bre.Customer.name:String"), fields());

		Class<?> customer = loadFact("bre.Customer");
		Object fact = customer.getConstructor().newInstance();
		customer.getMethod("setAge", Integer.class).invoke(fact, 42);
		assertEquals(42, customer.getMethod("getAge").invoke(fact));

		// a new field of an existing object keeps the old ones
		Map<String, String> moreFields = new HashMap<String, String>();
		moreFields.put("Customer.vip", "Boolean");
		assertTrue(new DDMDeclareFactsImporter(moreFields, project.getName()).importFacts());
		assertEquals(Arrays.asList("bre.Customer.age:Integer", "bre.Customer.name:String", "bre.Customer.vip:Boolean"),
				fields());
	}

	@Test
	public void conflictingTypeIsReportedAndNotWritten() throws Exception {
		new ModelDRLToDDMConvertor().createClassesFromModelDRL(
				"declare Customer\n  age: Integer\nend\ndeclare Voucher\n  worth: Double\nend\n", project.getName());
		Map<String, String> conflicting = new ModelDRLToDDMConvertor()
				.populateFldVsType("declare Customer\n  age: String\n  city: String\nend\n");
		DDMImporter importer = new DDMDeclareFactsImporter(conflicting, project.getName());

		assertFalse(importer.importFacts());
		assertArrayEquals(new String[] { "Integer", "String" }, DDMImporter.getConflictMap().get("Customer.age"));
		assertEquals(Arrays.asList("bre.Customer.age:Integer", "bre.Voucher.worth:Double"), fields());

		// the next refused import reports its own conflict only (the message is made of the conflict map)
		conflicting = new ModelDRLToDDMConvertor().populateFldVsType("declare Voucher\n  worth: Integer\nend\n");
		assertFalse(new DDMDeclareFactsImporter(conflicting, project.getName()).importFacts());
		assertEquals("[Voucher.worth]", DDMImporter.getConflictMap().keySet().toString());
	}

	@Test
	public void classesOfAModelJarAreImported() throws Exception {
		File jarFolder = Files.createTempDirectory("modeljar").toFile();
		File classFile = new File(jarFolder, "model/Order.class");
		classFile.getParentFile().mkdirs();
		try (InputStream in = TestProjects.open("model/Order.class")) {
			Files.copy(in, classFile.toPath());
		}

		assertTrue(new DDMJarImporter(jarFolder.getPath(), project.getName()).importFacts());
		assertEquals(Arrays.asList("model.Order.item:String", "model.Order.quantity:Integer"), fields());
		assertEquals(String.class, loadFact("model.Order").getMethod("getItem").getReturnType());
	}

	@Test
	public void enumOfTheModelLoadsWithItsConstants() throws Exception {
		TestProjects.writeEnum(project, "Color", "RED", "GREEN");

		assertEquals(Arrays.asList("RED:String", "GREEN:String"), FieldFinder.getEnumClasses(project.getName()).get("bre.Color"));
		Object[] constants = loadFact("bre.Color").getEnumConstants();
		assertEquals("GREEN", ((Enum<?>) constants[1]).name());
	}

	/** @return the number of the files of this process that are open on a file of the folder */
	private static int openFilesBelow(File folder) throws Exception {
		int open = 0;
		for (File descriptor : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(descriptor.toPath()).startsWith(folder.toPath())) {
					open++;
				}
			} catch (IOException ex) {
				// closed meanwhile
			}
		}
		return open;
	}

	@Test
	public void readingTheEntitiesLeavesNoClassFileOpen() throws Exception {
		new ModelDRLToDDMConvertor().createClassesFromModelDRL("declare Customer\n  age: Integer\nend\n", project.getName());
		File facts = project.getFolder(".dt_facts").getLocation().toFile();

		assertEquals("[bre.Customer]", FieldFinder.getEntityNames(project.getName()).toString());
		assertEquals(0, openFilesBelow(facts));
	}
}
