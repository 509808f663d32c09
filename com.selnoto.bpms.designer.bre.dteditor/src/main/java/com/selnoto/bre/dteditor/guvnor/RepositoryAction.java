/*
 * Uploads the decision table open in the editor to a Guvnor repository over HTTP and WebDAV. It
 * sends the table's import list, the table itself (as guided decision table XML or as DRL rules)
 * and a jar of the table's generated fact classes. doRun asks RepositoryDialog for the URL and
 * format, then importDT runs the upload as a forked, non-cancelable workbench operation whose
 * outcome comes back through the importDTFlag field. The upload first makes sure the package and
 * its directory exist, then reads the built DRL, sends the imports, the table entry and finally
 * the jar. It returns false as soon as the table or jar upload answers with a status of 300 or
 * more.
 */
package com.selnoto.bre.dteditor.guvnor;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bpms.designer.tokens.CommonTokens;
import com.selnoto.bre.dteditor.Activator;
import com.selnoto.bre.dteditor.DecisionTableEditor;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dteditor.actions.BaseSelectionAction;
import com.selnoto.bre.dtmodel.DTException;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.preferences.IDTPreferencesConstants;
import com.selnoto.bre.dtmodel.utils.StringUtil;
import com.selnoto.bre.dtutils.JarCreator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.jackrabbit.webdav.client.methods.MkColMethod;
import org.apache.jackrabbit.webdav.client.methods.PutMethod;
import org.apache.log4j.Logger;
import org.drools.guvnor.client.modeldriven.dt.GuidedDecisionTable;
import org.drools.guvnor.server.util.GuidedDTXMLPersistence;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

public class RepositoryAction extends BaseSelectionAction {

	private static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dteditor");

	public static final String ID = "RepositoryAction";

	/**
	 * Preference store of the decision table model plugin; doCalculateEnabled reads it to decide
	 * whether the action is offered.
	 */
	private IPreferenceStore prefStore;

	/**
	 * Outcome of the last upload; the runnable writes it on the worker thread and importDT reads
	 * it once window.run has returned.
	 */
	private boolean importDTFlag = false;

	private static final String MODEL_NAME_SUFFIX = "_model";

	public RepositoryAction(IWorkbenchPart part) {
		super(part);
		setId(ID);
		setText(Messages.uiActionRepo);
		setImageDescriptor(Activator.getImageDescriptor("icons/repo_save.gif"));
		prefStore = com.selnoto.bre.dtmodel.Activator.getDefault().getPreferenceStore();
	}

	/**
	 * Method to validate if package name already exist in guvnor repository
	 * 
	 * @param packageName
	 * @param url
	 * @param client
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	private boolean isPackageNameExists(String packageName, String url, HttpClient client) throws HttpException,
	        IOException {
		// Treats the GET response body as one package name per line. A line matches only when its
		// trimmed, lower-cased text equals packageName exactly, so a line " Loans " matches
		// "loans" but not "Loans".
		boolean packageExists = false;
		GetMethod get = new GetMethod(url);
		client.executeMethod(get);
		String packList = get.getResponseBodyAsString();
		String packagesArray[] = packList.split("\n");
		for (int iCount = 0; iCount < packagesArray.length; iCount++) {
			if (packagesArray[iCount].trim().toLowerCase().equals(packageName)) {
				packageExists = true;
				break;
			}
		}
		return packageExists;
	}

	/**
	 * Method to store decision table in guvnor repository
	 * 
	 * @param repoDialog
	 * @param editor
	 * @return
	 */
	private boolean importDTFromRepository(RepositoryDialog repoDialog, final DecisionTableEditor editor) {

		// get the default login details
		String loginId = StringUtil.getDefaultLoginId();
		String password = StringUtil.getDefaultPassword();

		// create the HttpClient
		HttpClient client = new HttpClient();
		// The default login from StringUtil is offered for any host and realm, since AuthScope.ANY
		// is used.
		Credentials creds = new UsernamePasswordCredentials(loginId, password);
		client.getState().setCredentials(AuthScope.ANY, creds);

		// get the base URL from the repoDialog object
		String repoStorage = repoDialog.getRepositoryURL();

		// The trailing slash makes the table name a child segment: a base ending in "packages"
		// becomes "packages/Loans" rather than "packagesLoans".
		if (!repoStorage.endsWith("/")) {
			repoStorage = repoStorage + "/";
		}

		int exportFormat = repoDialog.getExportFormat();

		// create the transient dir resource
		String dtName = decisionTable.getName();
		// repoStorage is now the table's package directory, and every later upload goes beneath
		// it.
		repoStorage = repoStorage + dtName;

		InputStream is = null;
		RequestEntity re = null;
		InputStream jar = null;
		try {
			// Check whether the package already exists in the repository
			if (!isPackageNameExists(dtName, repoDialog.getRepositoryURL(), client)) {
				// create package.
				String packageUrl = repoStorage;
				// For a base ending in /webdav/packages and a table named Loans, the package is
				// created by POSTing to /api/packages/Loans/.package. Only the first "webdav" is
				// replaced.
				if (repoStorage.indexOf("webdav") != -1) {
					packageUrl = repoStorage.replaceFirst("webdav", "api");
				}
				PostMethod createPackage = new PostMethod(packageUrl + "/.package");
				client.executeMethod(createPackage);
			}

			// We need to manage existing same name DT in Guvnor
			HeadMethod headM = new HeadMethod(repoStorage);

			client.executeMethod(headM);
			// Any status other than 200 on the HEAD leads to a MKCOL that creates the directory.
			// On 200 the existing directory is reused and the PUTs below overwrite its entries.
			if (headM.getStatusCode() != HttpStatus.SC_OK) {
				// create the transient directory on repository.
				// 1. create a MkColMethod from the URL to save
				// 2. create the directory.
				MkColMethod mkDir = new MkColMethod(repoStorage);
				client.executeMethod(mkDir);
			} else if (headM.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
				return false;
			}

			is = getDRLInputStream(editor, dtName + ".drl");
			// now, store the existing drl rules content.
			// 1. identify rules portion. get the import statements. store it
			// to drools package.
			String rules = handleImportFacts(is, client, repoStorage);

			// 2. create GDSTS document
			if (exportFormat == RepositoryDialog.GDST) {
				// The GDST entry is named <table>.gdst. If conversion fails, re is null and the
				// table entry is skipped, but the jar below is still built and uploaded.
				dtName = dtName + ".gdst";
				re = this.getGDSTRequestEntity(editor, dtName);
			} else {
				// In DRL mode only the rule portion is uploaded, as <table>_rules.drl, because
				// handleImportFacts has already sent the imports as drools.package.
				dtName = dtName + "_rules.drl";
				re = new StringRequestEntity(rules);
			}

			// 3. upload as an entry.
			if (re != null) {
				PutMethod putM = new PutMethod(repoStorage + "/" + dtName);
				putM.setRequestEntity(re);
				// executeMethod returns the HTTP status, so any redirect, client error or server
				// error counts as a failed store.
				if (client.executeMethod(putM) >= HttpStatus.SC_MULTIPLE_CHOICES) {
					return false;
				}
			}

			// 4. jar and upload jar file to the drools package.
			String jarFileLoc = System.getProperty("java.io.tmpdir") + File.separator + decisionTable.getName() + ".jar";
			// The jar is written to the system temp directory as <table>.jar but stored in the
			// repository as <table>_model.jar.
			File jarFile = new File(jarFileLoc);
			File[] facts = getClassFiles(editor);
			JarCreator.createJarArchive(jarFile, facts);

			// now, send to repository.
			PutMethod putM = new PutMethod(repoStorage + "/" + decisionTable.getName() + MODEL_NAME_SUFFIX + ".jar");
			jar = new FileInputStream(jarFile);
			RequestEntity jarEntity = new InputStreamRequestEntity(jar);
			putM.setRequestEntity(jarEntity);
			if (client.executeMethod(putM) >= HttpStatus.SC_MULTIPLE_CHOICES) {
				return false;
			}
		} catch (IOException e) {
			// By this point dtName may already carry the .gdst or _rules.drl suffix, so the
			// message shows the entry name being uploaded.
			showMessage(Messages.bind(Messages.repoStoreError, new String[] { dtName, repoStorage }), true);
			return false;
		} catch (CoreException ex) {
			showMessage(Messages.bind(Messages.repoStoreError, new String[] { dtName, repoStorage }), true);
			return false;
		} finally {
			// Closing in finally releases the DRL stream and the temp jar handle on every path,
			// including the early false returns.
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioex) {
					LOGGER.error("Error to close file " + dtName, ioex);
				}
			}
			if (jar != null) {
				try {
					jar.close();
				} catch (IOException ioex) {
					LOGGER.error("Error to close file " + dtName, ioex);
				}
			}
		}

		return true;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.selnoto.bre.dteditor.actions.BaseSelectionAction#doRun(com.selnoto
	 * .bre.dteditor.DecisionTableEditor)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final void doRun(DecisionTableEditor editor) {
		// Nothing is uploaded unless the dialog closes with OK. The success or failure dialog
		// opens only after the background operation has finished.
		int result;

		RepositoryDialog repoDialog = new RepositoryDialog(editor.getSite().getShell());
		result = repoDialog.open();
		if (result != Dialog.OK)
			return;

		boolean exportStatus = importDT(repoDialog, editor);
		if (exportStatus) {
			MessageDialog.openInformation(editor.getSite().getShell(), Messages.repoStoreSuccessTitle,
			        Messages.repoStoreSuccess);
		} else {
			MessageDialog.openError(editor.getSite().getShell(), Messages.repoStoreSuccessTitle, Messages.repoStoreFailure);
		}

	}

	/**
	 * Splits the drl content into imports and rules, uploads the imports as
	 * the drools package descriptor and returns the rules.
	 * 
	 * @param is
	 *            the InputStream of Drl file
	 * @param client
	 *            the Http client to connect to server
	 * @param repoStorage
	 *            the transient directory that contains drl.
	 * 
	 * @throws IOException
	 */
	private String handleImportFacts(InputStream is, HttpClient client, String repoStorage) throws IOException {
		// Reads the DRL line by line. Trimmed lines starting "import " go to imports with each ';'
		// turned into a newline, so "import a.B;" becomes "import a.B" and a newline. Lines
		// starting '#' go to the rules. From the first line starting "rule ", that line and every
		// later one go to the rules with tabs turned into newlines. Any other line before the
		// first rule is dropped.
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringWriter imports = new StringWriter();
		StringWriter rules = new StringWriter();

		String line = br.readLine();
		while (line != null) {
			line = line.trim();
			if (line.startsWith("import ")) {
				imports.append(line.trim().replace(";", "\n"));
			} else if (line.startsWith("#")) {
				// keep comment lines with the rules
				rules.append(line).append("\n");
			} else if (line.startsWith("rule ")) {
				// This inner loop consumes the rest of the file, so the outer readLine that
				// follows returns null and ends the scan.
				do {
					rules.append(line.replace("\t", "\n")).append("\n");
					line = br.readLine();
				} while (line != null);
			}
			line = br.readLine();
		}

		// The reader is closed here, and the caller closes the same stream again in its finally
		// block.
		br.close();

		// now, write imports list to drools package.
		PutMethod putPkgDesc = new PutMethod(repoStorage + "/" + "drools.package");
		// The import list is stored as the package's drools.package entry, and the status of this
		// PUT is not checked.
		putPkgDesc.setRequestEntity(new StringRequestEntity(imports.toString()));
		client.executeMethod(putPkgDesc);

		return rules.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.selnoto.bre.dteditor.actions.BaseSelectionAction#doCalculateEnabled
	 * ()
	 */
	@Override
	public final boolean doCalculateEnabled() {
		// The action is enabled only while the SHOW_RULES_REPOSITORY preference is true.
		return prefStore.getBoolean(IDTPreferencesConstants.SHOW_RULES_REPOSITORY);
	}

	private RequestEntity getGDSTRequestEntity(DecisionTableEditor editor, String dtName) throws IOException {
		// Walks the table model with a GDSTConvertVisitor to build a GuidedDecisionTable, then
		// marshals it to XML. On a DTException it shows the error and returns null, which the
		// caller takes as "skip the table entry".
		DecisionTable table = (DecisionTable) editor.getModel();

		GDSTConvertVisitor visitor = new GDSTConvertVisitor();
		try {
			table.handleVisitor(visitor);
		} catch (DTException dte) {
			dte.printStackTrace();
			showMessage(Messages.bind(Messages.repoConversionToGDSTError, new String[] { dtName, dte.getMessage() }), true);
			return null;
		}

		GuidedDecisionTable gdsTable = visitor.getGDSTable();
		String xml = GuidedDTXMLPersistence.getInstance().marshal(gdsTable);

		return new StringRequestEntity(xml);
	}

	/*
	 * select model class files from specific directory (if they are generated).
	 */
	private File[] getClassFiles(DecisionTableEditor editor) throws CoreException {
		// Only a workspace file has a project, so only then are .class files collected from the
		// project's .dt_facts folder. Any other input gives an empty array.
		IEditorInput editorInput = editor.getEditorInput();
		IFile dtFile = null;

		if (editorInput instanceof FileEditorInput) {
			dtFile = ((FileEditorInput) editorInput).getFile();
		} else {
			// a table outside the workspace has no project, so no data model
			return new File[0];
		}
		IProject dtProj = dtFile.getProject();
		IFolder factsFolder = dtProj.getFolder(".dt_facts");
		List<File> classFiles = new ArrayList<File>();
		getClassFiles(factsFolder, classFiles);
		return classFiles.toArray(new File[0]);
	}

	/**
	 * Descends depth-first through subfolders, adding each file whose extension is exactly "class"
	 * by its local file system location.
	 */
	private static void getClassFiles(IFolder dtFactsFolder, List<File> classFiles) throws CoreException {
		IResource[] members = dtFactsFolder.members();
		if (members == null || members.length == 0) {
			return;
		}

		for (int iCount = 0; iCount < members.length; iCount++) {
			IResource currRes = members[iCount];
			if (currRes instanceof IFile && "class".equals(currRes.getFileExtension())) {
				File classFile = ((IFile) currRes).getLocation().toFile();
				classFiles.add(classFile);
			} else if (currRes instanceof IFolder) {
				getClassFiles((IFolder) currRes, classFiles);
			}
		}
	}

	/**
	 * Runs the upload directly on the calling thread and returns its result.
	 */
	public final boolean importDT(IProgressMonitor monitor, RepositoryDialog repoDialog, DecisionTableEditor editor) {
		return importDTFromRepository(repoDialog, editor);
	}

	private boolean importDT(final RepositoryDialog repoDialog, final DecisionTableEditor editor) {
		// The runnable stores its result in importDTFlag because the boolean cannot be returned
		// through window.run.
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				importDTFlag = importDT(monitor, repoDialog, editor);
			}
		};
		try {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// fork=true runs the upload off the UI thread, and cancelable=false means the progress
			// dialog offers no cancel.
			window.run(true, false, op);
		} catch (InterruptedException e) {
			LOGGER.error(e.getMessage(), e);
			importDTFlag = false;
		} catch (InvocationTargetException e) {
			LOGGER.error(e.getMessage(), e);

			// The dialog shows the wrapped cause's message, not the wrapper's. Every catch here
			// resets importDTFlag to false.
			Throwable realException = e.getTargetException();
			MessageDialog.openError(editor.getSite().getShell(), Messages.repositoryAction_error_popup_title,
			        realException.getMessage());

			importDTFlag = false;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			importDTFlag = false;
		}

		return importDTFlag;

	}

	/**
	 * For a file-store input, the DRL is resolved as a sibling of the table file, so a Loans.dt
	 * URI with Loans.drl gives Loans.drl in the same directory. For a workspace input, the DRL is
	 * read from the project's build folder at the same project-relative folder path as the table.
	 * Any other input or a CoreException falls through to the generic message and returns null.
	 */
	private InputStream getDRLInputStream(DecisionTableEditor editor, String drlName) {
		URI path = null;

		IEditorInput editorInput = editor.getEditorInput();
		try {

			if (editorInput instanceof FileStoreEditorInput) {
				path = ((FileStoreEditorInput) editorInput).getURI();
				path = path.resolve(drlName);
				return new FileInputStream(new File(path));
			} else if (editorInput instanceof FileEditorInput) {
				// build folder
				IResource breFolder = ((FileEditorInput) editorInput).getFile().getParent();
				IPath relativePath = breFolder.getProjectRelativePath();
				IFile drlFile = CommonTokens.getBuildFolder(breFolder.getProject(), null).getFolder(relativePath)
						.getFile(drlName);
				return drlFile.getContents();
			}
		} catch (FileNotFoundException e) {
			// A FileNotFoundException can arise only in the file-store branch, so path is set in
			// this message.
			showMessage(
					Messages.bind(Messages.repoFileReadError, new String[] { drlName, String.valueOf(path) }),
					true);
			return null;
		} catch (CoreException e) {
			e.printStackTrace();
		}

		showMessage(
				Messages.bind(Messages.repositoryAction_cant_read_rules_descriptor, new String[] { drlName, String.valueOf(path) }),
				true);
		return null;

	}

}
