package com.selnoto.bpms.designer.dataobject.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.xmlbeans.SchemaAnnotated;
import org.apache.xmlbeans.SchemaLocalAttribute;
import org.apache.xmlbeans.SchemaLocalElement;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import com.selnoto.bpms.designer.dataobjects.core.IDataObjectPointer;
import com.selnoto.bpms.designer.dataobjects.core.objects.ISchemaComponentWrapper;
import com.selnoto.bpms.designer.dataobjects.core.objects.ISchemaObject;
import com.selnoto.bpms.designer.dataobjects.core.objects.SchemaComponentWrapper;
import com.selnoto.bpms.designer.dataobjects.core.objects.SchemaElementObject;

/**
 * Stand-in for the designer host's dialog that picks data objects (the product's own class is not to be had):
 * a tree of the project's folders, its .xsd files, their top-level elements and the elements' children.
 */
public class BrowseDataObjectDialog extends TitleAreaDialog {

	private final IProject project;

	private final String title;

	private final String message;

	private final Object input;

	private final boolean multipleSelection;

	private TreeViewer treeViewer;

	private List<IDataObjectPointer> result;

	/**
	 * @param shell - the parent shell
	 * @param project - the project whose data objects are shown
	 * @param initialSelection - the data objects selected first
	 * @param title - the title
	 * @param input - the root of the tree, null for the project
	 * @param message - the message under the title
	 * @param multipleSelection - true to pick several data objects
	 */
	public BrowseDataObjectDialog(Shell shell, IProject project, List<IDataObjectPointer> initialSelection, String title,
			Object input, String message, boolean multipleSelection) {
		super(shell);
		this.project = project;
		this.title = title;
		this.input = input;
		this.message = message;
		this.multipleSelection = multipleSelection;
		this.result = new ArrayList<IDataObjectPointer>(initialSelection);
	}

	/**
	 * A filter showing containers, files of the given extensions and data objects of the given types
	 * @param root - the resource whose content is shown, null for any
	 * @param showContainers - true to show folders and projects
	 * @param fileExtensions - extensions of the files shown
	 * @param dataObjectTypes - types of the data objects shown
	 * @param showChildren - true to show the children of the data objects
	 * @return the filter
	 */
	public static ViewerFilter createIResourceAndDataObjectsFilter(final IResource root, final boolean showContainers,
			final Set<String> fileExtensions, final Set<Integer> dataObjectTypes, final boolean showChildren) {
		return new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (element instanceof IContainer) {
					return showContainers && (root == null || root.getFullPath().isPrefixOf(((IContainer) element).getFullPath())
							|| ((IContainer) element).getFullPath().isPrefixOf(root.getFullPath()));
				}
				if (element instanceof IFile) {
					return fileExtensions.contains(((IFile) element).getFileExtension());
				}
				if (element instanceof ISchemaObject) {
					return dataObjectTypes.contains(((ISchemaObject) element).getDataObjectType());
				}
				return showChildren;
			}
		};
	}

	/**
	 * Hook: configures the tree, e.g. with filters
	 */
	protected void configureTreeviewer(TreeViewer viewer) {
	}

	/**
	 * Hook: tells whether an element may be picked, and sets the message that says why not
	 * @return true when it may be picked
	 */
	public boolean validateSelection(Object element) {
		return true;
	}

	/**
	 * @param validationMessage - the message, null for the dialog's own
	 * @param type - IMessageProvider's NONE, INFORMATION, WARNING or ERROR
	 */
	public void setValidationMessage(String validationMessage, int type) {
		setMessage(validationMessage == null ? message : validationMessage, validationMessage == null ? IMessageProvider.NONE : type);
	}

	/**
	 * @return the picked data objects
	 */
	public List<IDataObjectPointer> getResult() {
		return result;
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(title);
		setMessage(message);
		treeViewer = new TreeViewer(area, SWT.BORDER | (multipleSelection ? SWT.MULTI : SWT.SINGLE));
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.heightHint = 300;
		treeViewer.getTree().setLayoutData(layoutData);
		treeViewer.setContentProvider(new DataObjectsContentProvider());
		treeViewer.setLabelProvider(new DataObjectsLabelProvider());
		configureTreeviewer(treeViewer);
		treeViewer.setInput(input != null ? input : project);
		treeViewer.addSelectionChangedListener(event -> updateOkButton());
		return area;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		updateOkButton();
	}

	private void updateOkButton() {
		IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
		boolean valid = !selection.isEmpty();
		for (Object element : selection.toList()) {
			valid &= validateSelection(element);
		}
		if (getButton(IDialogConstants.OK_ID) != null) {
			getButton(IDialogConstants.OK_ID).setEnabled(valid);
		}
	}

	protected void okPressed() {
		result = new ArrayList<IDataObjectPointer>();
		for (Object element : ((IStructuredSelection) treeViewer.getSelection()).toList()) {
			if (element instanceof IDataObjectPointer) {
				result.add((IDataObjectPointer) element);
			}
		}
		super.okPressed();
	}

	/**
	 * Folders, .xsd files, their top-level elements and the elements' children
	 */
	private static class DataObjectsContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		public Object[] getChildren(Object parentElement) {
			try {
				if (parentElement instanceof IContainer && ((IContainer) parentElement).isAccessible()) {
					return ((IContainer) parentElement).members();
				}
				if (parentElement instanceof IFile && SchemaElementObject.isSchemaFile((IFile) parentElement)) {
					return SchemaElementObject.readElements((IFile) parentElement).toArray();
				}
			} catch (CoreException ex) {
				return new Object[0];
			}
			if (parentElement instanceof ISchemaObject) {
				return ((ISchemaObject) parentElement).getSchemaComponentWrapper().getChildren();
			}
			if (parentElement instanceof ISchemaComponentWrapper) {
				return ((ISchemaComponentWrapper) parentElement).getChildren();
			}
			return new Object[0];
		}

		public Object getParent(Object element) {
			return element instanceof IResource ? ((IResource) element).getParent() : null;
		}

		public boolean hasChildren(Object element) {
			return !(element instanceof IFile) || getChildren(element).length > 0;
		}
	}

	/**
	 * Names of the resources and of the schema components
	 */
	private static class DataObjectsLabelProvider extends LabelProvider {

		private final WorkbenchLabelProvider resourceLabels = new WorkbenchLabelProvider();

		public String getText(Object element) {
			if (element instanceof ISchemaObject) {
				return ((ISchemaObject) element).getName();
			}
			if (element instanceof SchemaComponentWrapper) {
				SchemaAnnotated component = ((SchemaComponentWrapper) element).getSchemaComponent();
				if (component instanceof SchemaLocalElement) {
					return ((SchemaLocalElement) component).getName().getLocalPart();
				}
				return "@" + ((SchemaLocalAttribute) component).getName().getLocalPart(); //$NON-NLS-1$
			}
			if (element instanceof IResource) {
				return resourceLabels.getText(element);
			}
			return "*"; //$NON-NLS-1$
		}

		public Image getImage(Object element) {
			return element instanceof IResource ? resourceLabels.getImage(element) : null;
		}

		public void dispose() {
			resourceLabels.dispose();
			super.dispose();
		}
	}
}
