/*
 * Workspace folder picker made of a label, an editable path field and a drill-down tree of
 * workspace containers. Selecting a tree node writes its workspace-relative path into the field
 * and sends an SWT.Selection event to the listener given at construction, and getContainerFullPath
 * turns the field text back into an absolute path. setTreeViewer attaches a filter that hides
 * internal folders, and the static factory can add a second filter that lists one project only.
 * The tree is built by createContents through createTreeViewer.
 */
package com.selnoto.bre.dtwizard;

import com.selnoto.bpms.designer.core.ui.wizards.ContainerSelectionGroupExtensible;
import com.selnoto.bpms.designer.dataobject.ui.DataObjectsUIPlugin;
import com.selnoto.bpms.designer.dataobject.ui.IDataObjectUIFolderTreeNode;
import com.selnoto.bpms.designer.tokens.CommonTokens;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.DrillDownComposite;

public class ContainerSelectionGroupForBre extends
		ContainerSelectionGroupExtensible {
	private Text containerNameField;

	private TreeViewer treeViewer;

	/**
	 * Preferred width of the tree pane in pixels, while the heightHint argument sets its height.
	 */
	private static final int SIZING_SELECTION_PANE_WIDTH = 320;

	private boolean allowNewContainerName = true;

	private boolean showClosedProjects = true;

	private Listener listener;

	/**
	 * With a non-null project, returns an anonymous subclass whose setTreeViewer adds one more
	 * filter, so that project is the only one listed; a null project gives a plain instance.
	 */
	public static ContainerSelectionGroupForBre createContainerThatDisplaysASingleProject(
			Composite parent, Listener listener, boolean allowNewContainerName,
			String message, boolean showClosedProjects, final int heightHint,
			int widthHint, IProject singleProjectToDisplay) {
		if (singleProjectToDisplay != null) {
		    return new ContainerSelectionGroupForBre(
		            parent, listener, allowNewContainerName, message,
		            showClosedProjects, heightHint, widthHint) {
		        @Override
		        protected void setTreeViewer(TreeViewer obj) {
		            super.setTreeViewer(obj);
		            obj.addFilter(new ViewerFilter() {
                        @Override
                        public boolean select(Viewer viewer, Object parentElement, Object element) {
                            // Only IProject nodes are tested, and folders and other elements pass,
                            // so the chosen project's contents still show.
                            if (element instanceof IProject
                                    && singleProjectToDisplay != null) {
                                return element.equals(singleProjectToDisplay);
                            }
                            return true;
                        }
                    });
                 }
             };
		}
		return new ContainerSelectionGroupForBre(
				parent, listener, allowNewContainerName, message,
				showClosedProjects, heightHint, widthHint);
	}

	public ContainerSelectionGroupForBre(Composite parent, Listener listener,
			boolean allowNewContainerName, String message,
			boolean showClosedProjects, int heightHint, int widthHint) {
		super(parent, listener, allowNewContainerName, message,
				showClosedProjects, heightHint, widthHint);
		// Kept for containerSelectionChanged, which uses the listener and the new-name flag, and
		// for createTreeViewer, which uses the closed-projects flag.
		this.listener = listener;
		this.allowNewContainerName = allowNewContainerName;
		this.showClosedProjects = showClosedProjects;
	}

	public Text getContainerNameField() {
		return containerNameField;
	}

	public void createContents(String message, int heightHint, int widthHint) {
		// Lays out the label, the path field and the tree in that order in one column with no side
		// margin, and the field stretches horizontally with widthHint as its preferred width.
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		setLayout(layout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label label = new Label(this, SWT.WRAP);
		label.setText(message);
		label.setFont(getFont());

		containerNameField = new Text(this, SWT.SINGLE | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = widthHint;
		containerNameField.setLayoutData(gd);
		containerNameField.setFont(getFont());

		createTreeViewer(heightHint);

		// Applied last so that the dialog font reaches every child just created.
		Dialog.applyDialogFont(this);
	}

	/*
	 * Hides data object, build, settings and facts folders
	 */
	protected boolean isHidden(IFolder folder) {
		// A folder that the data object UI plugin adapts to a tree node is hidden.
		IDataObjectUIFolderTreeNode node = DataObjectsUIPlugin.getDefault()
				.adaptsToFolderNode(folder);
		if (node != null) {
			return true;
		} else {
			// Hidden when the folder equals the one that CommonTokens.getBuildFolder returns for
			// it.
			IFolder buildFolder = CommonTokens.getBuildFolder(folder, null);
			if (buildFolder != null && buildFolder.equals(folder)) {
				return true;
			} else {
				// ".settings" and ".dt_facts" are hidden only as direct children of a project, and
				// a folder with either name deeper down stays visible.
				if ((folder.getParent().getType() == IResource.PROJECT)
						&& folder.getName().equals(".settings")) {
					return true;
				}
			}
            if ((folder.getParent().getType() == IResource.PROJECT)
                    && folder.getName().equals(".dt_facts")) {
                return true;
            }
		}
		return false;
	}

	@Override
	protected void setTreeViewer(TreeViewer treeViewer) {
		super.setTreeViewer(treeViewer);
		treeViewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				// Only IFolder elements go through isHidden, so this filter always keeps projects
				// and other elements.
				if (element instanceof IFolder) {
					if (isHidden((IFolder) element))
						return false;
				}
				return true;
			}
		});
	}

	public TreeViewer getTreeViewer() {
		return this.treeViewer;
	}

	public void setSelectedContainer(IContainer container) {
		// Inserts each ancestor at the front so the list runs from the workspace root down; for
		// example, for /P/a/b it is [root, P, a], and these are expanded before the container is
		// selected and revealed.
		List<IContainer> itemsToExpand = new ArrayList<IContainer>();
		IContainer parent = container.getParent();
		while (parent != null) {
			itemsToExpand.add(0, parent);
			parent = parent.getParent();
		}
		treeViewer.setExpandedElements(itemsToExpand.toArray());
		treeViewer.setSelection(new StructuredSelection(container), true);
	}

	public IPath getContainerFullPath() {
		String pathName = containerNameField.getText();
		// A null or empty field gives null, and otherwise the text is made absolute, so "P/rules"
		// becomes "/P/rules".
		if (pathName == null || pathName.length() < 1) {
			return null;
		}
		return new Path(pathName).makeAbsolute();
	}

	protected void createTreeViewer(int heightHint) {
		DrillDownComposite drillDown = new DrillDownComposite(this, SWT.BORDER);
		GridData spec = new GridData(SWT.FILL, SWT.FILL, true, true);
		spec.widthHint = SIZING_SELECTION_PANE_WIDTH;
		spec.heightHint = heightHint;
		drillDown.setLayoutData(spec);

		// The tree sits inside a DrillDownComposite, whose navigation buttons act on the tree
		// passed to setChildTree.
		treeViewer = new TreeViewer(drillDown, SWT.NONE);
		drillDown.setChildTree(treeViewer);

		ContainerContentProviderForBre cp = new ContainerContentProviderForBre();
		// Set before setInput below so that the first content fetch already respects the
		// closed-projects choice.
		cp.showClosedProjects(showClosedProjects);
		treeViewer.setContentProvider(cp);

		treeViewer.setLabelProvider(WorkbenchLabelProvider
				.getDecoratingWorkbenchLabelProvider());

		treeViewer.setComparator(new ViewerComparator());
		treeViewer.setUseHashlookup(true);

		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				// The first selected element is cast to IContainer, and an empty selection passes
				// null, which clears the path field.
				containerSelectionChanged((IContainer) selection
						.getFirstElement()); // allow null
			}
		});

		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof IStructuredSelection) {
					Object item = ((IStructuredSelection) selection)
							.getFirstElement();
					if (item == null) {
						return;
					}
					// A double-click expands or collapses the node by one level.
					if (treeViewer.getExpandedState(item)) {
						treeViewer.collapseToLevel(item, 1);
					} else {
						treeViewer.expandToLevel(item, 1);
					}
				}

			}
		});

		// The workspace is the tree input, so the top-level items are the content provider's
		// children of the workspace.
		treeViewer.setInput(ResourcesPlugin.getWorkspace());

		// Filters are added through the overridable setTreeViewer after the input is set, so the
		// single-project subclass adds its own filter here as well.
		setTreeViewer(treeViewer);
	}

	public void containerSelectionChanged(IContainer container) {
		// The path field follows the selection only when new container names are allowed, but the
		// listener is notified in both cases with a Selection event whose widget is this group.
		if (allowNewContainerName) {
			if (container == null) {
				containerNameField.setText(""); //$NON-NLS-1$
			} else {
				String text = container.getFullPath().makeRelative().toString();
				containerNameField.setText(text);
				containerNameField.setToolTipText(text);
			}
		}
		if (listener != null) {
			Event changeEvent = new Event();
			changeEvent.type = SWT.Selection;
			changeEvent.widget = this;
			listener.handleEvent(changeEvent);
		}
	}
}
