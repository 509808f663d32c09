package com.selnoto.bre.dtwizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the container tree of the decision table wizard: the projects of the workspace (the closed ones
 * when asked), and the folders of each open project or folder
 */
public class ContainerContentProviderForBre implements ITreeContentProvider {
	private static final Object[] EMPTY_ARRAY = new Object[0];

	private boolean showClosedProjects = true;

	/**
	 * @param show - true to show the closed projects too
	 */
	public void showClosedProjects(boolean show) {
		showClosedProjects = show;
	}

	public Object[] getChildren(Object element) {
		if (element instanceof IWorkspace) {
			List<IProject> projects = new ArrayList<IProject>();
			for (IProject project : ((IWorkspace) element).getRoot().getProjects()) {
				if (showClosedProjects || project.isOpen()) {
					projects.add(project);
				}
			}
			return projects.toArray();
		}
		if (element instanceof IContainer && ((IContainer) element).isAccessible()) {
			List<IResource> containers = new ArrayList<IResource>();
			try {
				for (IResource member : ((IContainer) element).members()) {
					if (member instanceof IContainer) {
						containers.add(member);
					}
				}
			} catch (CoreException ex) {
				return EMPTY_ARRAY;
			}
			return containers.toArray();
		}
		return EMPTY_ARRAY;
	}

	public Object[] getElements(Object element) {
		return getChildren(element);
	}

	public Object getParent(Object element) {
		if (element instanceof IResource) {
			return ((IResource) element).getParent();
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
