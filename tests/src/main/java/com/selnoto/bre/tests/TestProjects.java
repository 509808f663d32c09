package com.selnoto.bre.tests;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.FrameworkUtil;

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
	 * @return a file of the tests bundle, such as "data/Discount.dt"
	 */
	public static InputStream open(String path) throws IOException {
		return FrameworkUtil.getBundle(TestProjects.class).getEntry(path).openStream();
	}

	/**
	 * Refreshes the project from the file system
	 */
	public static void refresh(IProject project) throws CoreException {
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
	}
}
