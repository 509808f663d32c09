/*
 * Provides the first page of a decision-table wizard, where the user picks a target container and
 * a name. createControl builds the container and name fields, seeds the container from the
 * workbench selection and picks a free default name. Every edit runs validatePage. validatePage
 * checks the name's characters and uniqueness, resolves the project, and on success writes the
 * name and project into the shared DTProperties. When the project differs from the one recorded
 * through setDtProjName, the header pages and the properties are cleared and a fresh XSD page is
 * built on Next. performFinishOperOnPage then creates an empty file at container/name.bre/name.dt.
 */
package com.selnoto.bre.dtwizard;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bpms.designer.dataobject.ui.DataObjectsUIPlugin;
import com.selnoto.bre.dteditor.Constants;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtmodel.utils.dtusedproperties.DTPropertiesFinder;
import com.selnoto.bre.dtwizard.model.DTProperties;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

public class DecisionTableNamePage extends BaseDTWizardPage implements Listener {

	private IStructuredSelection selection = null;

	/**
	 * Shared wizard model that validatePage fills in and that a project change clears; it must be
	 * set before validation can succeed or detect a project change.
	 */
	private DTProperties dtProperties = null;

	@Override
	public void setDtProperties(DTProperties dtProperties) {
		this.dtProperties = dtProperties;
	}

	private static final Logger LOGGER = LoggerFactory
	        .getLogger("com.selnoto.bpms.designer.bre.dteditor");

	private IWorkbench workbench = null;

	/**
	 * Set when the container's project differs from dtProjName; getNextPage then replaces the XSD
	 * page.
	 */
	private boolean projectChgd = false;

	/**
	 * First segment of the container path, refreshed on each name check; null when no container is
	 * chosen.
	 */
	private String projectName = null;

	/**
	 * Starts true so the page counts as invalid until validatePage accepts a name and project.
	 */
	private boolean inValid = true;

	private ResourceAndContainerGroupForBre resourceGroup;

	private Composite composite;

	/**
	 * Holds a name given through setFileName before createControl has built the name field.
	 */
	private String initialFileName;

	public boolean isInValid() {
		return inValid;
	}

	public DecisionTableNamePage(ISelection selection, IWorkbench workbench) {
		super(Constants.DTNAME_PG, workbench);
		setTitle(Messages.dtNamePageTitle);
		setDescription(Messages.dtNamePageDesc);
		this.selection = (IStructuredSelection) selection;
		this.workbench = workbench;
	}

	protected String getNewFileLabel() {
		return Messages.decisionTableName;
	}

	@Override
	public void createControl(Composite parent) {
		// Fixes the wizard shell size each time this page's controls are built.
		parent.getShell().setSize(Constants.WIZARD_PAGE_SHELL_WIDTH, Constants.WIZARD_PAGE_SHELL_HEIGHT);
		composite = new Composite(parent, SWT.BORDER);
		composite.setFont(parent.getFont());

		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		resourceGroup = new ResourceAndContainerGroupForBre(composite, this,
				Messages.decisionTableName, "", false);
		ContainerSelectionGroupForBre container = resourceGroup
				.getContainerGroupForBre();

		// Both the container field and the name field revalidate on every keystroke, so a project
		// change is detected as soon as the path is edited.
		Text projectField = container.getContainerNameField();
		projectField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});

		Text nameField = resourceGroup.getResourceNameField();
		nameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});

		initializePage();
		// validateInput always returns true, so the page briefly counts as complete; the
		// validatePage call reached through initFileName then sets the real state.
		setPageComplete(validateInput());
		setControl(composite);
		initFileName();
	}

	/**
	 * Clears any error and reports the input as acceptable; the container path it builds is not
	 * used for the result.
	 */
	private boolean validateInput() {
		if (resourceGroup != null) {
			IPath path = resourceGroup.getContainerFullPath();
			if (resourceGroup.getResource() != null
					&& resourceGroup.getResource().length() > 0)
				path = path.append(resourceGroup.getResource());
		}
		setErrorMessage(null);
		return true;
	}

	public void handleEvent(Event event) {
	}

	/**
	 * With an empty selection no container is preset, and the name check later reports that no
	 * project is specified.
	 */
	private void initializePage() {
		// Only the first selected element determines the initial container
		Iterator i = selection.iterator();
		if (i.hasNext()) {
			Object element = i.next();
			IResource selectedResource = null;
			if (element instanceof IResource) {
				selectedResource = (IResource) element;
			} else if (element instanceof IAdaptable) {
				selectedResource = ((IAdaptable) element)
						.getAdapter(IResource.class);
			}
			if (selectedResource != null) {
				project = selectedResource.getProject();
				// A file, or a folder that the data-object plugin treats as a folder node, is
				// replaced by its parent so the new table lands beside it rather than inside it.
				if (selectedResource.getType() == IResource.FILE
						|| (selectedResource.getType() == IResource.FOLDER && DataObjectsUIPlugin
								.getDefault().adaptsToFolderNode(
										selectedResource) != null))
					selectedResource = selectedResource.getParent();
				// An inaccessible resource, such as one in a closed project, leaves the container
				// field unset.
				if (selectedResource.isAccessible())
					resourceGroup.setContainerFullPath(selectedResource
							.getFullPath());
			}
		}
	}

	/**
	 * @see WizardPage#setVisible
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible && resourceGroup != null) {
			resourceGroup.setFocus();
		}
	}

	/**
	 * Each decision table occupies a folder named name.bre, so the loop probes folders. For a base
	 * name N it tries N.bre, then N1.bre, N2.bre and so on, stopping at the first that does not
	 * exist. Without a container the base name is used unchanged.
	 */
	private void initFileName() {
		String originalFileName = Constants.INITIAL_DT_NAME;
		String fileName = originalFileName;
		IPath parentFolder = getContainerFullPath();
		if (parentFolder != null) {
			IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace()
					.getRoot();
			int i = 1;
			while (workspaceRoot.getFolder(
					parentFolder.append(fileName + ".bre")).exists()) {
				fileName = originalFileName + i;
				i++;
			}
		}
		// setFileName also runs validatePage once the controls exist.
		setFileName(fileName);
	}

	/**
	 * Reuses the wizard's XSD page unless none exists yet or the project changed; otherwise a new
	 * page is created and registered with the wizard.
	 */
	public IWizardPage getNextPage() {
		DTWizard dtWizard = (DTWizard) this.getWizard();
		DTXSDPage xsdPage = dtWizard.getXsdPage();
		if (xsdPage == null || this.projectChgd) {
			xsdPage = new DTXSDPage(selection, workbench);
			((DTWizard) this.getWizard()).addPage(xsdPage);
			((DTWizard) this.getWizard()).setXsdPage(xsdPage);
		}
		return xsdPage;
	}

	private boolean canDoNext = true;

	public boolean isCanDoNext() {
		return canDoNext;
	}

	public void setCanDoNext(boolean canDoNext) {
		this.canDoNext = canDoNext;
	}

	/**
	 * The checks run in order and the first failure wins: empty name, non-letter first character,
	 * a disallowed character, a name already in use, no project, and an inaccessible project. The
	 * uniqueness check must come before the project checks because it sets projectName and may
	 * clear state after a project change.
	 */
	public boolean validatePage() {
		canDoNext = true;
		String fileName = getFileName();

		if ((fileName != null) && !("".equals(fileName))) {
			Pattern namePattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]*");
			Matcher operMatch = namePattern.matcher(fileName);
			// Character.isLetter accepts any Unicode letter while the pattern accepts only ASCII
			// letters. A first character such as 'é' therefore passes here and fails the pattern
			// in the next branch.
			if (!Character.isLetter(fileName.charAt(0))) {
				setErrorMessage(Messages.dtNamePageInvalidName);
				inValid = true;
			} else if (!operMatch.matches()) {
				// Finds the first rejected character. For "Loan-1", lookingAt matches "Loan", so
				// end() is 4 and '-' is reported. If not even the first character matches, endChar
				// stays 0 and that first character is reported.
				int endChar = 0;
				if (operMatch.lookingAt()) {
					endChar = operMatch.end();
				}
				Object[] messageArguments = new Object[] {
						new Character(fileName.charAt(endChar)) };
				String charError = Messages.bind(Messages.dtNamePageSplChars,
						messageArguments);
				setErrorMessage(charError);
				inValid = true;
			} else if (isDTNameAlreadyUsed(fileName)) {
				setErrorMessage(Messages.dtNamePageNameExists);
				inValid = true;
			} else if (projectName == null || projectName.length() == 0) {
				// A missing project is shown through setMessage rather than setErrorMessage, but
				// it still marks the page invalid.
				setMessage(Messages.dtwizardNoProjSpecifiedErrMsg);
				inValid = true;
			} else {
				project = ResourcesPlugin.getWorkspace().getRoot()
						.getProject(projectName);
				if (project == null || !project.isAccessible()) {
					setErrorMessage(Messages.dtwizardSpecifiedProjDoesNotExistErrMsg);
					inValid = true;
				} else {
					setErrorMessage(null);
					// Only a fully valid name and project reach the shared model.
					dtProperties.setDecisionTableName(fileName);
					dtProperties.setProjectName(projectName);
					inValid = false;
				}
			}
		} else {
			setErrorMessage(Messages.dtNamePageErrNoName); // empty
															// name
			inValid = true;
		}
		if (!inValid) {
			setPageComplete(true);
		} else {
			setPageComplete(false);
		}
		return !inValid;
	}

	private String dtProjName = null;

	/**
	 * Next is enabled only by page completeness, which validatePage sets.
	 */
	public boolean canFlipToNextPage() {
		return isPageComplete();
	}

	private IProject project = null;

	public IProject getProject() {
		return project;
	}

	/**
	 * Besides the uniqueness check, this method sets projectName and project and handles a project
	 * switch. A container of null gives false and a null projectName. A name counts as used if it
	 * is in the project's existing decision-table names or if a name.bre folder already exists in
	 * the chosen container.
	 */
	private boolean isDTNameAlreadyUsed(String fileName) {
		boolean isAlreadyUsed = false;
		IPath containerPath = this.getContainerFullPath();
		project = null;
		if (containerPath != null) {
			projectName = containerPath.segment(0);
			// Comparing with dtProjName detects that the user moved to another project. The
			// condition and action header lists and the shared properties are emptied because they
			// were built for the old project.
			if (dtProjName != null && !dtProjName.equals(projectName)) {
				projectChgd = true;
				DTWizard dtWizard = (DTWizard) this.getWizard();
				dtWizard.setProjectChgd(true);
				DTHeadersPage condHeadersPage = dtWizard
						.getConditionHeadersPage();
				if (condHeadersPage != null) {
					condHeadersPage.headersList.removeAll();
				}
				condHeadersPage = dtWizard.getActionHeadersPage();
				if (condHeadersPage != null) {
					condHeadersPage.headersList.removeAll();
				}
				dtProperties.clear();

			} else if (projectChgd) {
				projectChgd = false;
				((DTWizard)this.getWizard()).setProjectChgd(false);
				
			}
			project = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(projectName);
			try {
				if (project != null && project.isAccessible()) {
					List<String> exisNames = DTPropertiesFinder.getExistingDTNames(project);
					isAlreadyUsed = exisNames.contains(fileName);
				}
			} catch (CoreException ex) {
				LOGGER.error(ex);
			}

			IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace()
					.getRoot();
			isAlreadyUsed = isAlreadyUsed || workspaceRoot.getFolder(
					containerPath.append(fileName + ".bre")).exists();
		} else {
			projectName = null;
		}
		return isAlreadyUsed;
	}

	public String getFileExtension() {
		return ".dt";
	}

	private IFile ifile;

	/**
	 * Builds the path container/name.bre/name.dt. For container /P/rules and name Loan that is
	 * /P/rules/Loan.bre/Loan.dt. The file is created in a forked, non-cancelable operation. The
	 * created file, or null after any failure, is returned.
	 */
	public IFile performFinishOperOnPage() {
		String fileName = this.getFileName();
		String dtName = this.getFileName() + this.getFileExtension();
		IPath containerPath = this.getContainerFullPath();
		final IPath dtFolderPath = containerPath.addTrailingSeparator().append(
				fileName + ".bre");
		final IPath dtFilePath = dtFolderPath.addTrailingSeparator().append(
				dtName);

		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException {
				try {
					// Assigned to a field because the anonymous runnable cannot write a local of
					// the enclosing method.
					ifile = createFileHandle(dtFilePath);
					createFile(ifile, null, monitor); // just create an empty
														// file
					ifile.refreshLocal(IResource.DEPTH_ZERO, null);
				} catch (CoreException ex) {
					LOGGER.error(ex.getMessage(), ex);
					throw new InvocationTargetException(ex, ex.getMessage());
				}
			}
		};
		try {
			getContainer().run(true, false, op);
		} catch (InterruptedException e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		} catch (InvocationTargetException e) {
			LOGGER.error(e.getMessage(), e);
			// Show the error in a dialog
			Throwable realException = e.getTargetException();
			// The dialog shows the underlying CoreException message, not the wrapper's.
			MessageDialog.openError(getShell(), "Error", realException.getMessage());
			return null;
		}
		return ifile;
	}

	public boolean isProjectChgd() {
		return projectChgd;
	}

	public void setProjectChgd(boolean projectChgd) {
		this.projectChgd = projectChgd;
	}

	public void setDtProjName(String dtProjName) {
		this.dtProjName = dtProjName;
	}

	/**
	 * Before createControl the value is only stored for later; afterwards it is put into the name
	 * field and the page is revalidated.
	 */
	public void setFileName(String value) {
		if (resourceGroup == null) {
			initialFileName = value;
		} else {
			resourceGroup.setResource(value);
			validatePage();
		}
	}

	/**
	 * Reads the live field text once the controls exist, so the result can be empty while the user
	 * is typing.
	 */
	public String getFileName() {
		if (resourceGroup == null) {
			return initialFileName;
		}

		return this.resourceGroup.getResourceNameField().getText();
	}

	/**
	 * Null until createControl has built the resource group.
	 */
	public IPath getContainerFullPath() {
		if (resourceGroup != null) {
			return resourceGroup.getContainerFullPath();
		}
		return null;
	}

	/**
	 * Creates a file resource handle for the file with the given workspace path.
	 * This method does not create the file resource; this is the responsibility
	 * of <code>createFile</code>.
	 * 
	 * @param filePath
	 *            the path of the file resource to create a handle for
	 * @return the new file resource handle
	 * @see #createFile
	 */
	protected IFile createFileHandle(IPath filePath) {
		return ResourcesPlugin.getWorkspace().getRoot().getFile(filePath);
	}

	/**
	 * Creates a new file resource in the selected container and with the
	 * selected name. Creates any missing resource containers along the path;
	 * does nothing if the container resource already exists.
	 * <p>
	 * Note that this method does not attempt to save the file; no editor is
	 * opened.
	 * </p>
	 * 
	 * @param fileHandle
	 *            the file handle to create a file resource for
	 * @param contents
	 *            the initial contents of the new file resource, or
	 *            <code>null</code> if none (the initial contents are never
	 *            <code>null</code>)
	 * @param monitor
	 *            the progress monitor to show visual progress with
	 * @exception CoreException
	 *                if the operation fails
	 * @exception OperationCanceledException
	 *                if the operation is canceled
	 */
	protected void createFile(IFile fileHandle, InputStream contents,
			IProgressMonitor monitor) throws CoreException {
  	  	// With null contents the file is created with a zero-length stream.
  	  	if (contents == null) {
			contents = new ByteArrayInputStream(new byte[0]);
		}

		try {
			// Create a new file resource in the workspace
			IPath path = fileHandle.getFullPath();
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

			int numSegments = path.segmentCount();
			// With two segments the parent is the project itself, so folders are created only for
			// deeper paths. For /P/a/b/c.dt (4 segments) the loop creates /P/a and then /P/a/b,
			// outermost first, and never the project.
			if (numSegments > 2
					&& !root.getFolder(path.removeLastSegments(1)).exists()) {
				// If the direct parent of the path doesn't exist, try to create
				// the
				// necessary directories.
				for (int i = numSegments - 2; i > 0; i--) {
					IFolder folder = root.getFolder(path
							.removeLastSegments(i));
					if (!folder.exists()) {
						folder.create(false, true, monitor);
					}
				}
			}
			fileHandle.create(contents, false, monitor);
		} catch (CoreException e) {
			// If the file already existed locally, just refresh to get contents
			if (e.getStatus().getCode() == IResourceStatus.PATH_OCCUPIED) {
				fileHandle.refreshLocal(IResource.DEPTH_ZERO, null);
			} else {
				throw e;
			}
		}

		// Cancellation is checked only after creation finishes, so a canceled run still leaves the
		// file in place.
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}

	}

}
