package com.selnoto.bpms.designer.tokens;

import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for the designer host's base of the project builders that write into the build folder (the
 * product's own class is not to be had): a full build visits the whole project, an incremental build the
 * changed resources; a build whose output folder was removed is a full build when the builder asks for it.
 */
public abstract class AbstractBuildAwareIncrementalBuilder extends IncrementalProjectBuilder {

	/* a full build follows when the build folder is gone */
	private final boolean mustDoACleanBuildAfterBuildIsCleaned;

	private IProgressMonitor currentProgressMonitor;

	private IFolder currentBuildFolder;

	/**
	 * @param mustDoACleanBuildAfterBuildIsCleaned - true for a full build when the build folder is gone
	 */
	public AbstractBuildAwareIncrementalBuilder(boolean mustDoACleanBuildAfterBuildIsCleaned) {
		this.mustDoACleanBuildAfterBuildIsCleaned = mustDoACleanBuildAfterBuildIsCleaned;
	}

	/** @return the id of the builder */
	public abstract String getBuilderID();

	/** @return the visitor of a full build */
	public abstract IResourceVisitor getResourceVisitor();

	/** @return the visitor of an incremental build */
	public abstract IResourceDeltaVisitor getResourceDeltaVisitor();

	/** Called when a build ends */
	public abstract void finishBuild();

	/**
	 * Called before a build
	 * @return false to skip the build
	 */
	public abstract boolean setupBuild(int kind, @SuppressWarnings("rawtypes") Map args, IProgressMonitor monitor);

	/** @return the progress monitor of the running build */
	public IProgressMonitor getCurrentProgressMonitor() {
		return currentProgressMonitor;
	}

	/** @return the build folder of the project of the running build */
	public IFolder getCurrentBuildFolder() {
		return currentBuildFolder;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.resources.IncrementalProjectBuilder#build(int, java.util.Map, org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		currentProgressMonitor = monitor;
		currentBuildFolder = CommonTokens.getBuildFolder(getProject(), monitor);
		try {
			if (!setupBuild(kind, args, monitor)) {
				return null;
			}
			IResourceDelta delta = kind == FULL_BUILD ? null : getDelta(getProject());
			if (delta == null || (mustDoACleanBuildAfterBuildIsCleaned && !currentBuildFolder.exists())) {
				getProject().accept(getResourceVisitor());
			} else {
				delta.accept(getResourceDeltaVisitor());
			}
			finishBuild();
		} finally {
			currentProgressMonitor = null;
		}
		return null;
	}
}
