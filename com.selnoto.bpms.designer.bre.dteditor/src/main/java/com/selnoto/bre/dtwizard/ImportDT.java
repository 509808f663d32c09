/*
 * Wizard page that imports a decision table from a local .drl file or from a file in a remote
 * rules repository reached over HTTP, then creates an empty workspace file named after it.
 * createControl builds a mode combo, an address field and a browse button, and their listeners
 * keep gdstAddress, selectedFile and page completion in step with the address. On finish,
 * performFinishOperOnPage takes tableName from setProjectProps and the extension from
 * getFileExtension, then creates project/table.bre/table plus extension inside the wizard
 * container, adding missing folders. The HttpClient built in the constructor carries default
 * credentials for every repository check, and createControl must run before any method that reads
 * importCombo.
 */
package com.selnoto.bre.dtwizard;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtmodel.Activator;
import com.selnoto.bre.dtmodel.preferences.IDTPreferencesConstants;
import com.selnoto.bre.dtmodel.utils.StringUtil;
import com.selnoto.bre.dtwizard.repository.RepositoryDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

/**
 * The Wizard page class that imports a table from the Rules Repository or
 * from a local file.
 */
public class ImportDT extends BaseDTWizardPage implements Listener {

    /**
     * The selection the wizard was opened with.
     */
    private IStructuredSelection selection = null;

    /**
     *GDST file address.
     */
    private String gdstAddress;

    /**
     * The Wizard Container for this dialog.
     */
    private IWizardContainer wizardContainer = null;

    /**
     * {@link org.eclipse.core.resources.IFile} object.
     */
    private IFile ifile;

    /**
     * The {@link org.apache.log4j.Logger} object.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dteditor");

    /**
     * The name of the Table.
     */
    private String tableName;

    /** The {@link org.apache.commons.httpclient.HttpClient} object. */
    private HttpClient client;

	/**
	 * Mode selector whose text, compared with FILE or REPOSITORY, steers the listeners and the
	 * finish-time methods; it is null until createControl runs.
	 */
	private Combo importCombo;

    /**
     * @return the client
     */
    public HttpClient getClient() {
        // Returns the client the constructor set up with the default login for any auth scope, so
        // callers reuse that authentication.
        return client;
    }

    /**
     * Private field used for storing the Project name to which we would like to
     * move the file to.
     */
    private String projectName;

    /**
     * Returns the Name of the Table.
     * 
     * @return String TableName.
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Returns the GDST Path.
     * 
     * @return String gdstAddress.
     */
    public String getGdstAddress() {
        return gdstAddress;
    }

    /**
     * Mirrors the address field after every modification and is read only by the modify listener.
     */
    private String remoteRepositoryAddress = "";

    public boolean isInValid() {
        return inValid;
    }

    private boolean inValid = true;

    /**
     * String for selected file.
     */
    private String selectedFile = null;

    /**
     * Plugin preference store, read in createControl for the SHOW_RULES_REPOSITORY flag.
     */
    private IPreferenceStore prefStore;

    public String getSelectedFile() {
        return selectedFile;
    }
    
	public boolean isImportDRLFromFile() {
		// Compares with FILE, which equals the first combo item, so this is true in local-file
		// mode.
		return importCombo.getText().equals(FILE);
	}

    public boolean isImport() {
    	// Relies on selectedFile having been set, which happens only in repository mode after a
    	// browse returns OK or a typed address passes the URL check.
    	return importCombo.getText().equals(REPOSITORY) && selectedFile.endsWith(".drl");
    }

    /**
     * These equal the two items given to the combo, so comparing the combo text with them
     * identifies the mode.
     */
    public static final String FILE = Messages.importDRLFromLocal;
    public static final String REPOSITORY = Messages.importFromBusinessRulesRep;

    /**
     * Constructor to initialize the Wizard Page.
     * 
     * @param selection
     *            IStructuredSelection - This is the selection object (right
     *            click on a resource)
     * @param workbench
     *            IWorkbench - Workbench object.
     * @param projectName
     *            String - The name of the project.
     */
    public ImportDT(IStructuredSelection selection, IWorkbench workbench, String projectName) {
        super("wizardPage1", workbench);
        setTitle(Messages.importDTPageTitle);
        setDescription(Messages.importDTPageDescription);
        this.selection = selection;
        this.projectName = projectName;
        prefStore = Activator.getDefault().getPreferenceStore();
        // One client per page, with credentials registered for AuthScope.ANY, so the same default
        // login is offered to whatever host and realm the repository address points at.
        client = new HttpClient();
        String loginId = StringUtil.getDefaultLoginId();
        String password = StringUtil.getDefaultPassword();
        Credentials creds = new UsernamePasswordCredentials(loginId, password);
        client.getState().setCredentials(AuthScope.ANY, creds);
    }

    /**
     * Private non-used Eclipse dependency method.
     * 
     * @param event
     *            Event object that is triggered from this page.
     */
    public void handleEvent(Event event) {
    }

    /*
     * This method is responsible for creating the Wizard Page in the UI.
     * 
     * @see
     * org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.
     * widgets.Composite)
     */
    public void createControl(Composite parent) {
        // Creates a composite and sets the general layout for the wizard
        // page.
        Composite composite = new Composite(parent, SWT.NONE);
        // Three columns hold the label, the address field and the browse button, and the combo
        // spans all three.
        composite.setLayout(new GridLayout(3, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // importCombo
        importCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Item order matters: index 0 is local file and index 1 is repository, and the select
		// calls below depend on it.
		importCombo.setItems(new String[]{ Messages.importDRLFromLocal, Messages.importFromBusinessRulesRep });
		
		GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        gd.horizontalSpan = 3;
        importCombo.setLayoutData(gd);
                
        // showRulesRepository
		boolean useRepoEnabled = prefStore.getBoolean(IDTPreferencesConstants.SHOW_RULES_REPOSITORY);
		importCombo.setSize(100, 20);
		
		// create input
        Label remoteRepositoryLabel = new Label(composite, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        remoteRepositoryLabel.setLayoutData(gd);
        remoteRepositoryLabel.setText(Messages.remoteRepositoryAdd);

        final Text remoteRepositoryAddressText = new Text(composite, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        remoteRepositoryAddressText.setLayoutData(gd);

        final Button browseButton = new Button(composite, SWT.PUSH);
        browseButton.setText(Messages.browseButton);
        gd = new GridData();
        gd.verticalAlignment = SWT.FILL;
        gd.widthHint = 100;
        gd.grabExcessHorizontalSpace = false;
        browseButton.setLayoutData(gd);
        browseButton.setEnabled(true);
        
        // Captured once at page creation; the combo listener writes it back when the user switches
        // to repository mode.
        final String repoUrl = StringUtil.getDefaultURLString();
        // The field is still empty here, so gdstAddress starts as an empty string until the modify
        // listener updates it.
        gdstAddress = remoteRepositoryAddressText.getText();
        // With the preference off the page is locked to local-file mode; with it on, repository
        // mode is preselected and the default URL is filled in.
        if (!useRepoEnabled) {
            importCombo.select(0);
            importCombo.setEnabled(false);
        } else {
            importCombo.select(1);
            importCombo.setEnabled(true);
            String defURL = StringUtil.getDefaultURLString();
            // This setText runs before the modify listener is added further down, so it does not
            // update gdstAddress or page completion.
            remoteRepositoryAddressText.setText(defURL);
            // If the default URL fails the check, browsing is disabled; switching to file mode or
            // finishing a repository browse enables it again.
            if (!WizardUtil.chkURLExists(client, defURL)) {
                setErrorMessage(Messages.repoStoreFailure);
                browseButton.setEnabled(false);
            }
        }
        remoteRepositoryAddressText.setFocus();
        importCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Setting the address text in either branch fires the modify listener
                // synchronously, which validates the new text before this method continues.
                setErrorMessage(null);
                if (importCombo.getText().equals(REPOSITORY)) {
                    setMessage(Messages.browseFromRepo);
                    // remoteRepositoryAdd
                    remoteRepositoryAddressText.setText(repoUrl);
                    remoteRepositoryAddressText.setSelection(repoUrl.length());
                    remoteRepositoryAddressText.setFocus();
                } else if (importCombo.getText().equals(FILE)) {
                    setMessage(Messages.browseFromFile);
                    // remoteRepositoryAdd
                    remoteRepositoryAddressText.setText("");
                    // Button browse
                    if (!browseButton.isEnabled()) {
                        browseButton.setEnabled(true);
                    }
                }
                // Runs after that validation, so a mode switch always leaves Finish disabled until
                // the address is edited again.
                setPageComplete(false);
            }
        }); // importCombo addSelectionListener

        browseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	if (importCombo.getText().equals(REPOSITORY)) {
	            	// Repository branch opens the repository browser at the packages root and
	            	// copies its result into the address field.
	            	final String locText = remoteRepositoryAddressText.getText();
	                String packLoc = locText;
	                // Cut the address back to the packages root for the repository browser
	                if (!locText.endsWith("/packages/")) {
	                    if (locText.contains("/packages/")) {
	                        // For example "a/packages/pkg/Rates.gdst" becomes "a/packages/"; text
	                        // without "/packages/" is passed unchanged.
	                        int index = locText.indexOf("/packages/");
	                        packLoc = locText.substring(0, index + "/packages/".length());
	                    }
	                }
	                RepositoryDialog dialog;
	                dialog = new RepositoryDialog(getShell(), packLoc);
	                dialog.open();
	                browseButton.setEnabled(true);
	                // A return code of 0 is the JFace OK code; on cancel selectedFile keeps its
	                // earlier value.
	                if (dialog.getReturnCode() == 0) {
	                    selectedFile = dialog.getSelectedDRLorGDST();
	                }
	                final String repoUrl = StringUtil.getDefaultURLString();
	                // The browser's result is appended to the default URL; setting the field then
	                // fires the modify listener, which on a passing check replaces selectedFile
	                // with this full address.
	                final String httpURL = repoUrl + selectedFile;
	                if (selectedFile != null) {
	                    remoteRepositoryAddressText.setText(httpURL);
	                    remoteRepositoryAddressText.setSelection(httpURL.length());
	                    remoteRepositoryAddressText.setFocus();
	                }
            	} else if (importCombo.getText().equals(FILE)) {
					// Local chooser starts in the user's home directory and shows only .drl files.
					FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
					fileDialog.setFilterPath(System.getProperty("user.home"));
					String[] ext = { "*.drl" };
					fileDialog.setFilterExtensions(ext);
					String[] filterNames = { "*.drl" };
					fileDialog.setFilterNames(filterNames);
					// This local variable shadows the field, so file mode only fills the address
					// field and never sets the selectedFile field.
					String selectedFile = fileDialog.open();
					if (selectedFile != null) {
						remoteRepositoryAddressText.setText(selectedFile);
					}
            	}
            }
        });
        remoteRepositoryAddressText.addModifyListener(new ModifyListener() {
            // Central validator: keeps the address fields in sync and decides the error message
            // and whether Finish is allowed for the current mode.
            public void modifyText(ModifyEvent e) {
                remoteRepositoryAddress = remoteRepositoryAddressText.getText();
                gdstAddress = remoteRepositoryAddressText.getText();
                if (importCombo.getText().equals(FILE)) {
                    // An empty address in file mode leaves the error message and page completion
                    // as they were.
                    if (remoteRepositoryAddress.length() > 0) {
	                	File drlFile = new File(remoteRepositoryAddress);
	                    if (!drlFile.exists()) {
	                        setPageComplete(false);
	                        setErrorMessage(Messages.importInvalidPathError);
	                    } else {
	                        setPageComplete(true);
	                        setErrorMessage(null);
	                    }
                	}
                }  else if (importCombo.getText().equals(REPOSITORY)) {
                	// A repository address must end in .drl or .gdst and pass the URL check with
                	// the shared client before the page can complete.
                	if (remoteRepositoryAddress.length() > 0 && (remoteRepositoryAddress.endsWith(".drl") || remoteRepositoryAddress.endsWith(".gdst"))) {
	                    if (WizardUtil.chkURLExists(client, remoteRepositoryAddress)) {
	                        // also an address typed without the repository browser
	                        selectedFile = remoteRepositoryAddress;
	                        setPageComplete(true);
	                        setErrorMessage(null);
	                    }else {
	                        setErrorMessage(Messages.importInvalidPathError);
	                        setPageComplete(false);
	                    }
	                } else if (remoteRepositoryAddress.endsWith("/packages/")) {
	                	if (!WizardUtil.chkURLExists(client, remoteRepositoryAddress)) {
	                        setPageComplete(false);
	                        setErrorMessage(Messages.repoStoreFailure);
	                    } else {
	                        setErrorMessage(null);
	                        setPageComplete(false);
	                    }
	                } else {
		                setErrorMessage(Messages.importInvalidPathError);
		                setPageComplete(false);
	                }
                }
            }

        });
        composite.layout();

        // Sets the page complete false to disable the finish button
        setPageComplete(false);
        setControl(composite);
        // performFinishOperOnPage calls getContainer directly instead of using this stored value.
        wizardContainer = getContainer();
    }

    /**
     * This method is responsible for setting the Class level project properties required as to
     * create the Decisiontable
     */
    public void setProjectProps() {
        // Repository mode takes the name after the last "/", for example "pkg/Rates.gdst" gives
        // "Rates"; if selectedFile ends in neither extension, tableName keeps its previous value.
        if (importCombo.getText().equals(REPOSITORY)) {
            if (selectedFile.endsWith(".gdst")) {
                if (gdstAddress != null) {
                    tableName = gdstAddress.substring(gdstAddress.lastIndexOf("/") + 1);
                    if (tableName.endsWith(".drl")) {
                        tableName = tableName.substring(0, tableName.indexOf(".drl"));
                    } else if (tableName.endsWith(".gdst")) {
                        tableName = tableName.substring(0, tableName.indexOf(".gdst"));
                    }
                }
            } else if (selectedFile.endsWith(".drl")) {
                if (gdstAddress != null) {
                    tableName = gdstAddress.substring(gdstAddress.lastIndexOf("/") + 1);
                    // indexOf cuts at the first ".drl", so "x.drl.v2.drl" gives "x".
                    tableName = tableName.substring(0, tableName.indexOf(".drl"));
                }
            }
		} else if (importCombo.getText().equals(FILE)) {
            if (gdstAddress != null) {
                // File mode splits on the platform separator, so with "/" the path
                // "rules/Loan.drl" gives "Loan".
                final int lastIndex = gdstAddress.lastIndexOf(File.separator);
                tableName = gdstAddress.substring(lastIndex + 1);
                tableName = tableName.substring(0, tableName.indexOf(".drl"));
            }
        }
    }

    /**
     * This method finds and return the extension of the file selected from
     * the RulesRepository. 
     * @return file extension for the file selected from RulesRepository.
     */
    public final String getFileExtension() {
        // A repository .gdst file maps to ".dt" and .drl keeps ".drl"; the result is null in
        // repository mode while selectedFile is unset.
        String fileExtension = null;
        if (importCombo.getText().equals(REPOSITORY)) {
	        if (selectedFile != null) {
	            if (selectedFile.endsWith(".drl")) {
	                fileExtension = ".drl";
	            } else if (selectedFile.endsWith(".gdst")) {
	                fileExtension = ".dt";
	            }
	        }
		} else if (importCombo.getText().equals(FILE)) {
			fileExtension = ".drl";
		}
        return fileExtension;
    }

    /**
     * This is the core method responsible for creating the DecisionTable
     * 
     * @return IFile ifile
     */
    public final IFile performFinishOperOnPage() {
        // Must run first because both the file name and the folder name are built from tableName;
        // for example project "P", table "Loan" and ".drl" give "P/Loan.bre/Loan.drl".
        this.setProjectProps();
        final String dtName = tableName + this.getFileExtension();

        final IPath containerPath = new Path(projectName);
        final IPath dtFolderPath = containerPath.addTrailingSeparator().append(this.getTableName() + ".bre");
        final IPath dtFilePath = dtFolderPath.addTrailingSeparator().append(dtName);

        IRunnableWithProgress op = new IRunnableWithProgress() {
            // CoreException is logged and wrapped in InvocationTargetException because that is the
            // only checked exception run may pass back through the container.
            public void run(IProgressMonitor monitor) throws InvocationTargetException {
                try {
                    ifile = createFileHandle(dtFilePath);
                    createFile(ifile, null, monitor);
                    ifile.refreshLocal(IResource.DEPTH_ZERO, null);
                } catch (CoreException ex) {
                    LOGGER.error(ex.getMessage(), ex);
                    throw new InvocationTargetException(ex, ex.getMessage());
                }
            }
        };

        try {
            // fork true runs the operation outside the UI thread and cancelable false gives the
            // user no cancel control.
            getContainer().run(true, false, op);
        } catch (InterruptedException e) {
            // Both failure paths return null, and only an invocation failure shows an error dialog
            // with the cause's message, so callers must handle a null result.
            LOGGER.error(e.getMessage(), e);
            return null;
        } catch (InvocationTargetException e) {
            LOGGER.error(e.getMessage(), e);
            Throwable realException = e.getTargetException();
            MessageDialog.openError(getShell(), "Error", realException.getMessage());
            return null;
        }

        // Holds the handle assigned inside the runnable, which has finished by the time run
        // returns.
        return ifile;
    }

    /**
     * @param filePath
     *            The Path of the File that we wish to create.
     * @return IFile The {@link org.eclipse.core.resources.IFile} object.
     */
    protected IFile createFileHandle(IPath filePath) {
        // Returns only a workspace handle; the resource need not exist until createFile creates
        // it.
        return ResourcesPlugin.getWorkspace().getRoot().getFile(filePath);
    }

    /**
     * Creates the file.
     * 
     * @param fileHandle The
     *            {@link org.eclipse.core.resources.IFile} object.
     * @param contents
     *            InputStream object.
     * @param monitor
     *            IProgressMonitor object.
     * @throws org.eclipse.core.runtime.CoreException CoreException
     */
    protected void createFile(IFile fileHandle, InputStream contents, IProgressMonitor monitor) throws CoreException {
        // Create a dummy input stream if one is not supplied.
        if (contents == null) {
            // Without supplied contents the new file is created with zero bytes.
            contents = new ByteArrayInputStream(new byte[0]);
        }
        // Create the file.
        try {
            // Check for the intervening folders
            IPath path = fileHandle.getFullPath();
            IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
            int numSegments = path.segmentCount();
            // Folders are checked only when the path has more than two segments and the parent
            // folder is missing; the project itself is never created here.
            if (numSegments > 2 && !root.getFolder(path.removeLastSegments(1)).exists()) {
                // If the intervening folders don't exist, create them in a
                // top-down manner
                for (int i = numSegments - 2; i > 0; i--) {
                    IFolder folder = root.getFolder(path.removeLastSegments(i));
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
        // Cancellation is checked only after the file step, so a cancelled monitor still leaves
        // the created file in place.
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
    }
}
