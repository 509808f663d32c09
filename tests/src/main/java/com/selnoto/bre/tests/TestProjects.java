package com.selnoto.bre.tests;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.FrameworkUtil;

import com.selnoto.bre.dtbuilder.builder.DTBuilder;
import com.selnoto.bre.dtmodel.utils.ASMDTWriter;
import com.selnoto.bre.dtmodel.utils.ModelDRLToDDMConvertor;
import com.selnoto.bre.dtmodel.utils.asm.DTWriterFactory;

/**
 * Workspace projects and data files of the tests
 */
public final class TestProjects {

	private TestProjects() {
	}

	/**
	 * @return a new, open, empty project of the workspace (an older one of the same name is deleted)
	 */
	public static IProject createProject(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		return project;
	}

	/**
	 * @return a new project, as createProject, whose .project names the decision table builder and whose data
	 *         model holds the Customer of the test table
	 */
	public static IProject createBuiltProject(String name) throws CoreException {
		IProject project = createProject(name);
		IProjectDescription description = project.getDescription();
		ICommand command = description.newCommand();
		command.setBuilderName(DTBuilder.BUILDER_ID);
		description.setBuildSpec(new ICommand[] { command });
		project.setDescription(description, null);
		new ModelDRLToDDMConvertor().createClassesFromModelDRL(
				"declare Customer\n age: Integer\n type: String\n discount: Double\nend\n", project.getName());
		return project;
	}

	/**
	 * @return a file of the tests bundle, such as "data/Discount.dt"
	 */
	public static InputStream open(String path) throws IOException {
		return FrameworkUtil.getBundle(TestProjects.class).getEntry(path).openStream();
	}

	/**
	 * @return data/Discount.dt with texts replaced: text, replacement, text, replacement, ...
	 */
	public static String discountTable(String... replacements) throws IOException {
		String table;
		try (InputStream in = open("data/Discount.dt")) {
			table = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		for (int iCount = 0; iCount < replacements.length; iCount += 2) {
			table = table.replace(replacements[iCount], replacements[iCount + 1]);
		}
		return table;
	}

	/**
	 * Refreshes the project from the file system
	 */
	public static void refresh(IProject project) throws CoreException {
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
	}

	/**
	 * Writes the enum bre.NAME with its constants into the project's data model (.dt_facts), as the data model
	 * wizard writes one
	 */
	public static void writeEnum(IProject project, String name, String... constants) throws CoreException {
		ASMDTWriter writer = DTWriterFactory.getWriter(true, "bre/" + name);
		for (String constant : constants) {
			writer.generateFldsNMthds(constant, name);
		}
		writer.generateClass();
		writer.generateClassMethods();
		writer.visitEnd();
		IFolder folder = project.getFolder(".dt_facts/bre");
		if (!folder.exists()) {
			if (!folder.getParent().exists()) {
				project.getFolder(".dt_facts").create(true, true, null);
			}
			folder.create(true, true, null);
		}
		folder.getFile(name + ".class").create(new ByteArrayInputStream(writer.toByteArray()), IResource.FORCE, null);
	}
}
