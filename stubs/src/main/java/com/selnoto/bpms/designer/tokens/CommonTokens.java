package com.selnoto.bpms.designer.tokens;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for the designer host's common tokens (the product's own class is not to be had): the one build
 * output folder of a project.
 */
public final class CommonTokens {

	/** Name of the build output folder at the top of a project */
	public static final String BUILD_FOLDER_NAME = "build"; //$NON-NLS-1$

	private CommonTokens() {
	}

	/**
	 * @param resource - any resource of the project
	 * @param monitor - progress monitor, may be null
	 * @return the build output folder of the resource's project (it may not exist yet)
	 */
	public static IFolder getBuildFolder(IResource resource, IProgressMonitor monitor) {
		return resource.getProject().getFolder(BUILD_FOLDER_NAME);
	}
}
