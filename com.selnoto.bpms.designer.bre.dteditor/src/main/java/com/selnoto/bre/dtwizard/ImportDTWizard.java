/*
 * Imports a decision table into a workspace project through a workbench import wizard, from a
 * remote .drl rule file, a local .drl file or a remote .gdst table. addPages adds either a license
 * page or the ImportDT page. performFinish reads the address and choices from that page, fetches
 * content with the page's HttpClient, splits declare blocks from rules, turns the declared facts
 * into model classes, and writes the result into the file the page creates. It then refreshes that
 * file and opens it. The ifile and client fields carry state from performFinish to refreshDT,
 * readModel, createModel and openFile, so ifile must be set before a refresh or open, and client
 * before readModel or createModel.
 */
package com.selnoto.bre.dtwizard;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bpms.designer.core.ui.DesignerUIPlugin;
import com.selnoto.bpms.designer.core.ui.IDesignerCommunity;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dteditor.guvnor.CreateDTFromGDST;
import com.selnoto.bre.dteditor.guvnor.JarCreatorFromURL;
import com.selnoto.bre.dtmodel.utils.DDMImporter;
import com.selnoto.bre.dtmodel.utils.DDMJarImporter;
import com.selnoto.bre.dtmodel.utils.ModelDRLToDDMConvertor;
import com.selnoto.bre.dtutils.UnJarUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public class ImportDTWizard extends Wizard implements IImportWizard {

	private ImportDT importDTPage;
	private IWorkbench workbench;
	private IStructuredSelection selection;
	/** The line that ends a declare block */
	private static final Pattern END_LINE = Pattern.compile("(?m)^\\s*(end)\\s*$");
	private static final Logger LOGGER = LoggerFactory
			.getLogger("com.selnoto.bpms.designer.bre.dteditor");
	/**
	 * Set only in the .gdst branch of performFinish.
	 */
	private CreateDTFromGDST createDTFromGDST = null;
	/**
	 * Target file returned by the page's performFinishOperOnPage in each branch; refreshDT and the
	 * queued openFile task read it later.
	 */
	private IFile ifile;

	/**
	 * Assigned only in the remote .drl branch, then reused by readModel and createModel for every
	 * further request.
	 */
	private HttpClient client;// HTTP client used to fetch resources from the remote repository

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(Messages.importDTWizardTitle);
		// Needed because refreshFile and refreshFactsFolder run their work through
		// getContainer().run with progress.
		setNeedsProgressMonitor(true);
		this.selection = selection;
		this.workbench = workbench;
	}

	public ImportDTWizard(boolean forcePrevAndNextButtons) {
		super();
		setForcePreviousAndNextButtons(forcePrevAndNextButtons);

	}

	public ImportDTWizard() {
		this(true);
		setWindowTitle(Messages.dtwizardTitle);
	}

	public void addPage(IWizardPage wizPage) {
		super.addPage(wizPage);
	}

	/**
	 * Filled by addPages from the selection and used by the model converters, the jar importer and
	 * refreshFactsFolder; when it stays empty, no import page is added.
	 */
	String projectName = "";

	public final void addPages() {
		IDesignerCommunity idesignerCommunity = DesignerUIPlugin.getIDesignerCommunity();
		// When no community object is available, no page is added at all.
		if (DesignerUIPlugin.getIDesignerCommunity() != null) {
			int optStatus = idesignerCommunity.getOptionStatus("bre");
			// A "bre" option status of 0 or 1 leads to the import page; any other value shows a
			// page that only carries the license control.
			if( optStatus != 1 &&
				optStatus != 0	) {
			    	WizardPage noLicensePage = new BaseDTWizardPage(Messages.licenceForBRERequired, workbench) {
	    				@Override
	    				public void createControl(Composite parent) {
	    					super.createControl(parent);
	    					Composite container = new Composite(parent, SWT.NULL);
	    					container.setLayout(new GridLayout());
	    					GridData layoutData = new GridData(GridData.FILL_BOTH);
	    					container.setLayoutData(layoutData);
			    			idesignerCommunity.createNoLicenseControl(container, Messages.breFeature);
	    					setControl(container);
	    				}
	    				// Returning false keeps the user on the license page.
	    				public final boolean canFlipToNextPage() {
						return false;
					}
	    			};
	    			noLicensePage.setTitle(Messages.breFeatureLicenseRequired);
	    			addPage(noLicensePage);
			} else {
				projectName = WizardUtil.getProjSel(selection, getShell());
				// An empty project name leaves importDTPage null, and performFinish depends on
				// that page.
				if (projectName.length() > 0) {
					importDTPage = new ImportDT(selection, workbench, projectName);
					addPage(importDTPage);
				}
			}
		}
	}

	/**
	 * Refreshes the imported decision table file in the workspace.
	 * 
	 * @param monitor
	 */
	public final boolean refreshDT(IProgressMonitor monitor) {
		try {
			// Refreshes the file and everything below it, passing no progress monitor; a
			// CoreException is logged and reported as false.
			this.ifile.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException ex) {
			LOGGER.error(ex.getMessage(), ex);
			return false;
		}
		return true;

	}

	private boolean refreshFile() {
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException {
				refreshDT(monitor);
			}
		};
		try {
			// Forks a non-cancelable task; refreshDT catches its own CoreException, so its
			// failures are only logged and this still returns true.
			getContainer().run(true, false, op);
			return true;
		} catch (InterruptedException e) {
			LOGGER.error(e.getMessage(), e);
			return false;
		} catch (InvocationTargetException e) {
			LOGGER.error(e.getMessage(), e);
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), "Error", realException
					.getMessage());
			return false;
		}
	}

	/**
	 * Collects every declare block up to its end line. For "declare P\n n : String\nend\nrule
	 * \"r\"\nend\n", "declare" is found at 0 and the first end line at 24, so the text "declare
	 * P\n n : String\nend\n" is returned; the rule's end is not taken because no later "declare"
	 * follows.
	 */
	private String getDeclFactsFromDRL(String drlStr) {
		StringBuffer declFacts = new StringBuffer();
		boolean complete = false;
		int starIndex = 0;
		while (!complete) {
			int declind = drlStr.indexOf("declare", starIndex);
			if (declind == -1) {
				complete = true;
				break;
			}
			// the "end" line of the block, not an "end" inside a word such as extends
			Matcher endMatch = END_LINE.matcher(drlStr);
			// find(declind) resets the matcher and searches from the declare offset; start(1) is
			// the offset of "end" itself, after any leading blanks.
			int endInd = endMatch.find(declind) ? endMatch.start(1) : -1;
			// A declare with no later end line stops the scan, and that block is not collected.
			if (endInd == -1) {
				complete = true;
				break;
			}
			declFacts.append(drlStr.substring(declind, endInd
					+ "end".length()));
			declFacts.append("\n");
			// The next search starts at this block's end line, which cannot contain "declare", so
			// scanning moves on past the block.
			starIndex = endInd;
		}
		return declFacts.toString();
	}
	
	/**
	 * Keeps the lines outside declare blocks, joined by the platform line separator. Any line
	 * containing "declare" turns copying off, and the next line whose trimmed text is "end" turns
	 * it back on without being copied. For example, lines "declare P", "end", "rule r", "end" give
	 * "rule r" and "end".
	 */
	private String getRulesFromDRL(String drlStr) {
		
		String contArr[] = drlStr.split("\r|\n|\r\n");
		StringBuffer ruleFacts = new StringBuffer();

		boolean isAdd = true;
		for (int iCount = 0; iCount < contArr.length; iCount++) {
			if (contArr[iCount].contains("declare")) {
				isAdd = false;
			} else if (isAdd) {
				ruleFacts.append(contArr[iCount]);
				ruleFacts.append(System.getProperty("line.separator"));
			} else if (contArr[iCount].trim().equals("end")) {
				isAdd = true;
			}
		}
		return ruleFacts.toString();
	}

	public final boolean performFinish() {
		try {
			// Holds the remote URL or the local file path, depending on the branch taken below.
			String drlAddress = importDTPage.getGdstAddress();
			String selectedResource = importDTPage.getSelectedFile();
			
			// Returning false when the URL check fails keeps the wizard open.
			if(importDTPage.isImport()) {
				boolean isValid = WizardUtil.chkURLExists(importDTPage.getClient(), drlAddress) ;
				if(!isValid) {
					LOGGER.debug("DRL does not exist");
					return false;
				}
			}
			
			HttpMethod getMethod = null;
			GetMethod packageMeth = null;
			
			try {
				// A selected resource ending in .drl means a remote rule file; otherwise the
				// local-file flag picks between a local .drl and a .gdst table.
				if (selectedResource != null && selectedResource.endsWith(".drl")) {
					String drlStr = null;
					
					try {
						getMethod = new GetMethod(drlAddress);
						client = importDTPage.getClient();
						client.executeMethod(getMethod);
						drlStr = getMethod.getResponseBodyAsString();
					} finally {
						if (getMethod != null) {
							getMethod.releaseConnection();
						}
					}
					
					ifile = importDTPage.performFinishOperOnPage();
					// Parent folder of the rule URL, e.g. "a/pkg/r.drl" gives "a/pkg"; both the
					// package resource and readModel use it.
					String contentsURL = drlAddress.substring(0, drlAddress
							.lastIndexOf("/"));
					
					String importstr = null;
					try {
						packageMeth = new GetMethod(contentsURL + "//drools.package");
						client.executeMethod(packageMeth);
						importstr = packageMeth.getResponseBodyAsString();
					} finally {
						if (packageMeth != null) {
							packageMeth.releaseConnection();
						}
					}
					
					StringBuffer validImp = new StringBuffer();
					String facts = getDeclFactsFromDRL(drlStr);
					
					// Only when declare blocks exist are they stripped from the rules and turned
					// into classes in the project.
					if (facts.length() > 0) {
						drlStr = getRulesFromDRL(drlStr);
						ModelDRLToDDMConvertor convertor = new ModelDRLToDDMConvertor();
						convertor.createClassesFromModelDRL(facts, projectName);
					}
					
					String[] imports = importstr.split("\r|\n|\r\n");

					// keep only the package imports whose class is referenced in the rules
					for (int iCount = 0; iCount < imports.length; iCount++) {
						String currImp = imports[iCount];
						// For "import x.y.Person", className is "Person" and the pattern
						// ":\s*Person" matches a binding such as "p : Person(", so that import is
						// kept with ";\n" appended.
						if (currImp.contains("import") && currImp.contains(".")) {
							String className = currImp
									.substring(currImp.lastIndexOf(".") + 1);
							String pattern = ":\\s*" + Pattern.quote(className); //$NON-NLS-1$
							Pattern quotePattern = Pattern.compile(pattern);
							Matcher quoteMatch = quotePattern.matcher(drlStr);
							if (quoteMatch.find()) {
								validImp.append(currImp);
								validImp.append(";\n");
							}
						}
					}
					// The kept imports go in front of the rule text before it replaces the file
					// contents, with force and local history on.
					String fileCont = validImp + drlStr;
					ifile.setContents(new ByteArrayInputStream(fileCont
							.getBytes("UTF-8")), true, true, null);
					// Rules are written first; the package's model jars and model DRL files are
					// then imported as facts.
					readModel(contentsURL);

				} else if (importDTPage.isImportDRLFromFile()) {
					
					// An unreadable file throws IOException from getContents; the catch below logs
					// it and returns false.
					String filePath = importDTPage.getGdstAddress();
					File file = new File(filePath);
					
					String drlStr = getContents(file);

					String facts = getDeclFactsFromDRL(drlStr);
					if (facts.length() > 0) {
						drlStr = getRulesFromDRL(drlStr);
						ModelDRLToDDMConvertor convertor = new ModelDRLToDDMConvertor();
						convertor.createClassesFromModelDRL(facts, projectName);
					}

					ifile = importDTPage.performFinishOperOnPage();
					ifile.setContents(new ByteArrayInputStream(drlStr.getBytes("UTF-8")), true, true, null);

				} else {

					String gdstFileName = importDTPage.getGdstAddress();
					importDTPage.setProjectProps();
					String decisionTableName = importDTPage.getTableName();

					createDTFromGDST = new CreateDTFromGDST(gdstFileName, projectName,
							decisionTableName);

					// A missing table sets an error message on the page and returns false, so the
					// user can correct the path.
					boolean isValid = createDTFromGDST.chkURLExists();
					if (isValid == false) {
						LOGGER.error("The gdst doesnt exist in the remote repository");
						importDTPage.setErrorMessage(Messages.importInvalidPathError);
						return false;
					} else {
						createDTFromGDST.createModel();
						// Conflicts are checked only after the model is created, and the facts
						// folder is refreshed before the error check, so generated fact files
						// appear even when the import stops here.
						String errStr = createDTFromGDST.chkModelConflicts();

						refreshFactsFolder();

						if (errStr != null && errStr.length() != 0) {
							MessageDialog.openError(getShell(), "Error", errStr);
							return false;
						}
						ifile = importDTPage.performFinishOperOnPage();
						createDTFromGDST.setIfile(ifile);
						createDTFromGDST.createDTFileFromGDST(false);
						refreshFile();
						// Now open the file
						openFile();
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("Created Decision Table \n");
						}

					}
				}
			} catch (Exception ex) {
				LOGGER.error(ex.getMessage(), ex);
				return false;
			} finally {
				if (getMethod != null) {
					getMethod.releaseConnection();
				}
				if (packageMeth != null) {
					packageMeth.releaseConnection();
				}
			}

			// For the .drl branches, the file is refreshed in the workspace and then opened in an
			// editor.
			refreshFile();
			// Now open the file
			openFile();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Created Decision Table \n");
			}
			
		} catch (Exception ex) {

			LOGGER.error(ex.getMessage(), ex);
			return false;
		}

		return true;
	}
	
	/**
	 * Reads the file with the platform default charset and puts the platform line separator after
	 * every line, the last line included.
	 */
	static String getContents(File aFile) throws IOException {
		StringBuilder contents = new StringBuilder();

		try {
			// use buffering, reading one line at a time
			// FileReader always assumes default encoding is OK!
			BufferedReader input = new BufferedReader(new FileReader(aFile));
			try {
				String line = null; // not declared within while loop
				/*
				 * readLine is a bit quirky : it returns the content of a line
				 * MINUS the newline. it returns null only for the END of the
				 * stream. it returns an empty String if two newlines appear in
				 * a row.
				 */
				while ((line = input.readLine()) != null) {
					contents.append(line);
					contents.append(System.getProperty("line.separator"));
				}
			} finally {
				input.close();
			}
		} catch (IOException ex) {
			// The stack trace is printed and the exception is thrown again, so the caller can stop
			// the import.
			ex.printStackTrace();
			// an unread file is no empty rule file
			throw ex;
		}
		return contents.toString();
	}

	/**
	 * Reads the model files of the package from the Guvnor repository:
	 * model jars are imported as facts, and :modelName.model.drl files are
	 * converted to DDM.
	 * 
	 * @throws IOException 
	 */
	private void readModel(String contentsURL) throws IOException {
		HttpMethod getAllJars = null;
		String contents = null;
		// Last path segment of the folder URL, e.g. "a/pkg" gives "pkg"; it prefixes the temp
		// folder names for the jars.
		String packageName = contentsURL.substring(contentsURL.lastIndexOf("/") + 1);

		try {
			getAllJars = new GetMethod(contentsURL);
			client.executeMethod(getAllJars);
			contents = getAllJars.getResponseBodyAsString();
		} finally {
			if (getAllJars != null) {
				getAllJars.releaseConnection();
			}
		}

		String[] allCont = contents.split("\r|\n|\r\n");

		// The listing is read one entry per line, and its first line is skipped.
		for (int iCount = 1; iCount < allCont.length; iCount++) {
			String currFile = allCont[iCount];
			int indexOfDot = currFile.indexOf(".");
			if (indexOfDot != -1) {

				// The extension starts at the first dot, so "m.model.drl" gives "model.drl" and
				// "lib.jar" gives "jar", while "a.b.jar" gives "b.jar" and matches neither case.
				String ext = currFile.substring(indexOfDot + 1);
				String name = currFile.substring(0, indexOfDot);

				if (ext.equals("jar")) {

					// Each jar is extracted into its own temp folder, e.g. "pkg_lib" for lib.jar
					// in package pkg, and its facts are imported from there.
					String destDir = createModel(contentsURL + "//" + currFile, packageName + "_" + name);
					DDMImporter importer = new DDMJarImporter(destDir,
							projectName);
					boolean isImported = importer.importFacts();
					// A failed jar import shows the importer's message, and the loop goes on with
					// the next entry.
					if (!isImported) {
						importer.showErrMsg();
					}

				} else if (ext.equals("model.drl")) {
					GetMethod getModelDRL = null;
					String declDRL = null;

					try {
						getModelDRL = new GetMethod(contentsURL + "//" + currFile);
						client.executeMethod(getModelDRL);
						declDRL = getModelDRL.getResponseBodyAsString();
					} finally {
						if (getModelDRL != null) {
							getModelDRL.releaseConnection();
						}
					}

					//Convertor to covert the :modelName.model.drl to DDM
					ModelDRLToDDMConvertor convertor = new ModelDRLToDDMConvertor();
					convertor.createClassesFromModelDRL(declDRL, projectName);
				}
			}
		}
	}

	/**
	 * This method will download the jar and extract it
	 * @param modelJarURL
	 * @param tempFolderName
	 * @return the directory the jar was extracted to
	 */
	public String createModel(String modelJarURL, String tempFolderName) {
		
		File archiveFile = JarCreatorFromURL.getModelJarFromURL(modelJarURL, client);

		String destDir = "";
		try {
			// Only the last folder level is created; extraction errors are logged, and the path is
			// returned even if nothing was extracted.
			destDir = System.getProperty("java.io.tmpdir") + File.separator + tempFolderName;
			File destDirFile = new File(destDir);
			if (!destDirFile.exists()) {
				destDirFile.mkdir();
			}
			UnJarUtil.unJarArchive(archiveFile, destDir);
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
		}

		return destDir;
	}

	/**
	 * This method is to get the project in which the dt will reside
	 * 
	 * @param selElement
	 * @return the open project containing the resource, or null
	 */
	public final IProject getProject(IResource selElement) {
		IResource selResource = selElement;
		boolean parProjectFound = false;
		IProject projSel = null;
		if (selResource instanceof IProject) {
			projSel = (IProject) selResource;
		} else {
			// Walks up the parent chain until a project is found; reaching a resource with no
			// parent, or a null argument, ends the walk with no project.
			while (parProjectFound == false && selResource != null) {
				IResource resSel = selResource;
				IContainer selCont = resSel.getParent();
				if (selCont instanceof IProject) {
					parProjectFound = true;
					projSel = (IProject) selCont;
					break;
				} else {
					selResource = selCont;
				}
			}
		}
		// A missing or closed project is reported as null, the same as no project.
		if (projSel == null || !projSel.exists() || !projSel.isOpen()) {
			return null;
		}

		return projSel;
	}

	/**
	 * This method is called to refresh the facts folder after a dt has been created
	 * @return
	 */
	public final boolean refreshFactsFolder(IProgressMonitor monitor) {
		try {
			// Looks up the project by the stored projectName and refreshes its ".dt_facts" folder
			// and all its contents.
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			IFolder folder = project.getFolder(".dt_facts");
			folder.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException ex) {
			LOGGER.error(ex.getMessage(), ex);
			return false;
		}
		return true;

	}

	public boolean refreshFactsFolder() {
		// Same pattern as refreshFile: a non-cancelable forked task whose own CoreException is
		// only logged.
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException {
				refreshFactsFolder(monitor);
			}
		};
		try {
			getContainer().run(true, false, op);
			return true;
		} catch (InterruptedException e) {
			LOGGER.error(e.getMessage(), e);
			return false;
		} catch (InvocationTargetException e) {
			LOGGER.error(e.getMessage(), e);
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), "Error", realException
					.getMessage());
			return false;
		}
	}

	public final void openFile() {
		// Queued on the UI thread, so it runs after performFinish returns and reads ifile as it is
		// at that moment; with no active page nothing is opened.
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
					IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
					if (workbenchPage != null) {
						IDE.openEditor(workbenchPage, ifile, true);
					}
				} catch (PartInitException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		});
	}
}
