package com.selnoto.bre.dtwizard;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bpms.designer.core.ui.DesignerUIPlugin;
import com.selnoto.bpms.designer.core.ui.IDesignerCommunity;
import com.selnoto.bre.dteditor.Activator;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtmodel.DTException;
import com.selnoto.bre.dtwizard.model.CreateDT;
import com.selnoto.bre.dtwizard.model.DTProperties;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * <p>
 * Decision Table Wizard, this a frame to traverse between different wizards.
 * This has references to xsd, dt name, dt cdn headers, dt cdn nodes, dt action headers page.
 * This class has the main method to create the decision table. 
 * </p>
 */

public class DTWizard extends BasicNewResourceWizard implements INewWizard {

	private DTXSDPage xsdPage;
	private DTConditionHeadersPage conditionHeadersPage;
	private DTActionHeadersPage actionHeadersPage;
	private DTConditionNodesPage conditionNodesPage;
	private DecisionTableNamePage dtNamePage;
	private IStructuredSelection selection;
	private IWorkbench workbench;
	private DTProperties dtProperties = new DTProperties();
	public DTProperties getDtProperties() {
		return dtProperties;
	}

	private IFile ifile;
	private Map<String, Integer> condHeadersNamesIDMap = new HashMap<String, Integer>();
	private static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dteditor");

	private String wizardTitle = "";
	private String wizardDesc = "";
	private String attrSelected = "";
	
	private boolean projSel = false; 
	private boolean projectChgd = false;
	
	
	/**
	 * Constructor of Decision Tables with the given title and description and
	 * whether to enforce previous, next buttons.
	 */
	public DTWizard(boolean forcePrevAndNextButtons, String wizardTitle, String wizardDesc) {
		super();
		setNeedsProgressMonitor(true);
		
		this.wizardDesc = wizardDesc;
		this.wizardTitle = wizardTitle;
		setForcePreviousAndNextButtons(forcePrevAndNextButtons);
		
		setWindowTitle(wizardTitle);
	}

	/**
	 * Private constructor of Decision Tables with boolean parameter to indicate
	 * whether to enforce previous, next buttons.
	 */
	private DTWizard(boolean forcePrevAndNextButtons) {
		super();
		setNeedsProgressMonitor(true);
		setForcePreviousAndNextButtons(forcePrevAndNextButtons);
		
	}

	/**
	 * Constructor which will give a hint to enforce next and previous buttons.
	 */
	public DTWizard() {
		this(true);
		setWindowTitle(Messages.dtwizardTitle);
	}

	/**
	 * Add page to the array
	 */
	@Override
    public void addPage(IWizardPage wizPage) {
		super.addPage(wizPage);
		if (wizPage instanceof BaseDTWizardPage) {
			((BaseDTWizardPage) wizPage).setDtProperties(dtProperties);
			((BaseDTWizardPage) wizPage).constDTProperties();
		} else if (wizPage instanceof DecisionTableNamePage) {
			((DecisionTableNamePage) wizPage).setDtProperties(dtProperties);
		}
	}

	/**
	 * Method addPages
	 *
	 * Adds the name page or the XSD page when the BRE feature is available,
	 * otherwise a page telling that a licence is required.
	 *
	 */
	@Override
    public void addPages() {
		boolean breFeatureEnable = false;

		IDesignerCommunity idesignerCommunity = DesignerUIPlugin.getIDesignerCommunity();
		if (DesignerUIPlugin.getIDesignerCommunity() != null) {
			int optStatus = idesignerCommunity.getOptionStatus("bre");
			if (optStatus == 1
					|| optStatus == 0) {
				breFeatureEnable = true;
			}
		}
		if (breFeatureEnable) {
			if (this.needsPreviousAndNextButtons()) {
				dtNamePage = new DecisionTableNamePage(selection, workbench);
				addPage(dtNamePage);
			} else {
				if(projSel){
					xsdPage = new DTXSDPage(selection, workbench);					
					addPage(xsdPage);
					
					if(!"".equals(wizardTitle))
						xsdPage.setDDMTitle();
				}				
			}
		} else {
			WizardPage noLicensePage = new BaseDTWizardPage(Messages.licenceForBRERequired, workbench) {

				public void createControl(Composite composite) {
					super.createControl(composite);
					Composite container = new Composite(composite, SWT.NONE);
					container.setLayout(new GridLayout());
					container.setLayoutData(new GridData(GridData.FILL_BOTH));
					idesignerCommunity.createNoLicenseControl(container, Messages.breFeature);
					setControl(container);
				}

				public boolean canFlipToNextPage() {
					return false;
				}
			};
			noLicensePage.setTitle(Messages.breFeatureLicenseRequired);
			addPage(noLicensePage);
		}
	}

	public boolean performFinishForCreate(IProgressMonitor monitor) {
		try {
			if (dtNamePage != null) {
				ifile = dtNamePage.performFinishOperOnPage();
				if (ifile == null) {
					// the name page has shown why the file was not created
					return false;
				}
				dtProperties.setDtFile(ifile.getLocation().toFile());
			}
			if (xsdPage != null) {
				xsdPage.generateClasses();
			}
			if(conditionHeadersPage != null){
				conditionHeadersPage.setCondHeaders();
				conditionHeadersPage.removeObseleteHeaders(xsdPage.getTreeViewer());
				populateCondHeaderIDMap();
				dtProperties.setCondHeadersNamesIDMap(condHeadersNamesIDMap);				
			}
			if(conditionNodesPage != null){
				conditionNodesPage.saveLastSelValue();
			}

			if (actionHeadersPage != null) {
				actionHeadersPage.removeObseleteHeaders(xsdPage.getTreeViewer());
				actionHeadersPage.populateActHeaderIDMap();
			}

			populateHeaderIDNamesMap();


			CreateDT createDT = new CreateDT(dtProperties);
			createDT.createDecisionTable(monitor);
			refreshFile();
			openFile();

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Created Decision Table \n");
			}
			return true;
		} catch (IOException ex) {
			LOGGER.error(ex.getMessage(), ex);
			return false;
		} catch (DTException ex) {
			LOGGER.error(ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * Checks whether previous and next buttons are to be displayed, if yes means
	 * its coming form create decision table otherwise from create data model
	 * wizard.
	 */
	public boolean performFinish() {
		if (!this.needsPreviousAndNextButtons()) {

			xsdPage.generateClasses();
			return true;
		} else {
			return performFinishForCreate(new NullProgressMonitor());
		}

	}


	/**
	 * This is to populate the condition headers names and ID. Headers not yet
	 * in the map get IDs in sequence.
	 *
	 */
	public void populateCondHeaderIDMap() {
		List<String> conditionHeaders = dtProperties.getConditionHeaders();

		if (conditionHeaders == null || conditionHeaders.size() == 0) {
			return;
		}

		for (Iterator<String> cdnIterator = conditionHeaders.iterator(); cdnIterator
				.hasNext();) {
			String headerName = cdnIterator.next();
			if (!condHeadersNamesIDMap.containsKey(headerName)) {
				condHeadersNamesIDMap.put(headerName,
						condHeadersNamesIDMap.size());
			}
		}

	}

	/**
	 * This is to refresh the DT file.
	 *
	 */
	private boolean refreshFile() {
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				refreshDT(monitor);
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
			MessageDialog.openError(getShell(), "Error", realException.getMessage());
			return false;
		}
	}

	/**
	 * This is to refresh the resources in the facts folder
	 *
	 *
	 */
	public boolean refreshFactsFolder(IProgressMonitor monitor) {
		try {
			IFolder folder = dtNamePage.getProject().getFolder(".dt_facts");
			folder.refreshLocal(IResource.DEPTH_INFINITE, null);

			return true;
		} catch (CoreException ex) {
			LOGGER.error(ex.getMessage(), ex);
			return false;
		}
	}
	/**
	 * This is to refresh the resources in the facts folder
	 *
	 *
	 */
	public boolean refreshFactsFolder() {
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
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
			MessageDialog.openError(getShell(), "Error", realException.getMessage());
			return false;
		}
	}

	/**
	 * This is to populate the condition and action header names with their
	 * respective IDs
	 *
	 */
	private void populateHeaderIDNamesMap() {
		Map<String, Integer> condHeaderNamesIDMap = dtProperties.getCondHeadersNamesIDMap();
		Map<String, Integer> actHeaderNamesIDMap = dtProperties.getActHeadersNamesIDMap();
		SortedMap<Integer, String> condHeaderIDNamesMap = new TreeMap<Integer, String>();
		SortedMap<Integer, String> actHeaderIDNamesMap = new TreeMap<Integer, String>();


		if (condHeaderNamesIDMap != null) {
			Set<Entry<String, Integer>> entrySet = condHeaderNamesIDMap.entrySet();
			Iterator<Entry<String, Integer>> entryIter = entrySet.iterator();
			Entry<String, Integer> eachVal = null;
			while (entryIter.hasNext()) {
				eachVal = entryIter.next();
				condHeaderIDNamesMap.put(eachVal.getValue(), eachVal.getKey());
			}
		}
		if (actHeaderNamesIDMap != null) {
			Set<Entry<String, Integer>> entrySet = actHeaderNamesIDMap.entrySet();
			Iterator<Entry<String, Integer>> entryIter = entrySet.iterator();
			Entry<String, Integer> eachVal = null;
			while (entryIter.hasNext()) {
				eachVal = entryIter.next();
				actHeaderIDNamesMap.put(eachVal.getValue(), eachVal.getKey());
			}
		}

		dtProperties.setCondHeadersIDNamesMap(condHeaderIDNamesMap);
		dtProperties.setActHeadersIDNamesMap(actHeaderIDNamesMap);

	}

	@Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		this.workbench = workbench;
		setDefaultPageImageDescriptor(Activator.getImageDescriptor("/images/decision-table64.gif")); //$NON-NLS-1$

		// the project is taken from the selection only in the data model flow
		if(!needsPreviousAndNextButtons()) {
			String projectName = WizardUtil.getProjSel(selection, getShell());
			if(projectName.length() > 0){
				dtProperties.setProjectName(projectName);
				projSel = true;
			}
		}

	}


	/**
	 * This method is to refresh the file once it is created or updated.
	 */
	public boolean refreshDT (IProgressMonitor monitor) {
        try {
            ifile.refreshLocal(IResource.DEPTH_INFINITE, null);
            return true;
        } catch (CoreException ex) {
            LOGGER.error(ex.getMessage(), ex);
            return false;
        }
    }

	/**
	 * This method is to open the file in the editor after creation or update the file.
	 */
	public void openFile() {
		// opening the editor must run in the UI thread
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
	            try {
	                IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
	                IWorkbenchPage page = window.getActivePage();
	                if (page != null) {
	                    IDE.openEditor(page, ifile, true);
	                }
	            } catch (PartInitException e) {
	                LOGGER.error(e.getMessage(), e);
	            }
			}
		});
    }

	public DTActionHeadersPage getActionHeadersPage() {
		return actionHeadersPage;
	}

	public void setActionHeadersPage(DTActionHeadersPage actionHeadersPage) {
		this.actionHeadersPage = actionHeadersPage;
	}

	public DTConditionHeadersPage getConditionHeadersPage() {
		return conditionHeadersPage;
	}

	public void setConditionHeadersPage(DTConditionHeadersPage conditionHeadersPage) {
		this.conditionHeadersPage = conditionHeadersPage;
	}

	public DTConditionNodesPage getConditionNodesPage() {
		return conditionNodesPage;
	}

	public void setConditionNodesPage(DTConditionNodesPage conditionNodesPage) {
		this.conditionNodesPage = conditionNodesPage;
	}

	public DTXSDPage getXsdPage() {
		return xsdPage;
	}

	public void setXsdPage(DTXSDPage xsdPage) {
		this.xsdPage = xsdPage;
	}

	public DecisionTableNamePage getDtNamePage() {
		return dtNamePage;
	}

	public void setDtNamePage(DecisionTableNamePage dtNamePage) {
		this.dtNamePage = dtNamePage;
	}

	
	@Override
	public boolean canFinish(){
		IWizardPage currentPage = getContainer().getCurrentPage();
		String titlePage = currentPage.getTitle();
		if(Messages.actHdrsPageTitle.equals(titlePage) || Messages.editDataModel.equals(titlePage))
			return true;		
		
		return false;
	}
	
	public String getWizardTitle() {
		return wizardTitle;
	}

	public String getWizardDesc() {
		return wizardDesc;
	}

	public String getAttrSelected() {
		return attrSelected;
	}

	public void setAttrSelected(String attrSelected) {
		this.attrSelected = attrSelected;
	}

	public boolean isProjectChgd() {
		return projectChgd;
	}

	public void setProjectChgd(boolean projectChgd) {
		this.projectChgd = projectChgd;
		
	}
	
}
