package com.selnoto.bre.dtwizard;

import com.selnoto.bre.dteditor.Constants;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtmodel.utils.FieldFinder;
import com.selnoto.bre.dtmodel.utils.dtusedproperties.DTPropertiesFinder;
import com.selnoto.bre.dtwizard.listeners.CreateDataItemListener;
import com.selnoto.bre.dtwizard.listeners.DeleteFromDDMListener;
import com.selnoto.bre.dtwizard.listeners.EditDDMListener;
import com.selnoto.bre.dtwizard.listeners.ImportXSDListener;
import com.selnoto.bre.dtwizard.model.DTWizardClassGenerator;
import com.selnoto.bre.dtwizard.treeviewer.model.Attribute;
import com.selnoto.bre.dtwizard.treeviewer.model.Entity;
import com.selnoto.bre.dtwizard.treeviewer.model.Model;
import com.selnoto.bre.dtwizard.treeviewer.model.TreeViewerUtil;
import com.selnoto.bre.dtwizard.treeviewer.ui.PropertiesTreeViewer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

/**
 * The Wizard's first page used for imoprting and creating the XML Schema File for the Decision
 * Table.
 * <p>
 * The DTXSDPage is a WizardPage. It has a tree view listing of the defines properties for the user
 * to create xml schema definition that represents the input/outputs for the rule editor.
 * </p>
 * <p>
 * It listens for events and do the following:<br>
 * <li>createDataItemListener: listen for <b>New</b> button click event and launches the
 * {@link DataItemDialog} to create a property to be added into the tree view.</li>
 * <li>importXSDListener: listen for <b>Import XSD</b> button click event and launches the file
 * browser dialog for user to select the <b>XSD</b> file to import.</li>
 * <li>editDDMListener: listen for <b>Edit</b> buton click event and launches the
 * {@link DataItemDialog} to edit the selected property in the tree view.</li>
 * <li>deleteFromDDMListener: listen for <b>Delete</b> button click event and remove the selected
 * property in the tree.</li>
 * </p>
 * 
 */
public class DTXSDPage extends BaseDTWizardPage {

	/**
	 * the duplicate error label.
	 */
	private Label errorDupsLabel = null;
	
	/**
	 * the spacing between the buttons in the dialog box.
	 */
	public static final int XSDPAGE_SPACING_BUTTONS = 10;
	
	/**
	 * the tree viewer.
	 */
	private PropertiesTreeViewer treeViewer = null;
	
	/**
	 * name of the decision table project.
	 */
	private String projectName = "";
	
	/**
	 * the path to the file.
	 */
	private IPath fileLoc;
	
	/**
	 * flag to notify if the facts is changed.
	 */
	private boolean factsChg = false;
	
	/**
	 * the delete button.
	 */
	private Button deleteButton = null;
	
	/**
	 * the edit button.
	 */
	private Button editButton = null;
	
	/**
	 * the new button.
	 */
	private Button newButton = null;
	
	/**
	 * the import button.
	 */
	private Button importButton = null;

	/**
	 * the schema file.
	 */
	private Text schemaFile;
	
	/**
	 * duplicate exists.
	 */
	private boolean dupsExists = false;
	
	/**
	 * used list of properties.
	 */
	private Set<String> usedProperties = null;
	
	/**
	 * used Objects.
	 */
	private Set<String> usedObjects = null;
	
	/**
	 * the wizard container.
	 */
	private IWizardContainer wizardContainer = null;
	
	/**
	 * used for delete.
	 */
	private boolean delEnabled = false;
	
	/**
	 * the selection.
	 */
	private ISelection selection = null;
	
	
	/**
	 * @see org.eclipse.jface.wizard.WizardPage#getPreviousPage().
	 * @return IWizardPage the previous wizard page.
	 */
	public final IWizardPage getPreviousPage() {
		DTWizard dtWizard = (DTWizard)getWizard();
		DecisionTableNamePage dtNamePg = dtWizard.getDtNamePage();
		dtNamePg.setDtProjName(projectName);
		return dtNamePg;
	}


    /**
     * Create the classes that reflects the changes in the DDM.
     * @see org.eclipse.jface.wizard.WizardPage#getNextPage().
     * @return IWizardPage the next wizard page.
     */
    public final IWizardPage getNextPage() {
    	
      generateClasses();
      DTWizard dtWizard = (DTWizard) getWizard();
      DTConditionHeadersPage conditionHeadersPage = dtWizard.getConditionHeadersPage();
      Object root = treeViewer.getInput();
      dtProperties.setTreeInput(root);
      if (conditionHeadersPage == null) {
          conditionHeadersPage = new DTConditionHeadersPage(dtProperties, workbench,
		          (IStructuredSelection) selection);
          ((DTWizard) getWizard()).addPage(conditionHeadersPage);
          ((DTWizard) getWizard()).setConditionHeadersPage(conditionHeadersPage);
      } else {
          PropertiesTreeViewer headersTreeViewer = conditionHeadersPage.getTreeViewer();
          try {
              headersTreeViewer.setInput(((Entity) root).clone());
              headersTreeViewer.setConditionHeaders(dtProperties.getConditionHeaders());
              headersTreeViewer.refreshSelFields();
          } catch (CloneNotSupportedException ex) {
              LOGGER.error(ex);
          }
          conditionHeadersPage.removeObseleteHeaders();
      }
      return conditionHeadersPage;
    }
    
  /**
     * get the Deleted classes.
     * 
     * @param classMap
     *            The classMap that contains all the classes that exist.
     * @return Set<String> list of all the deleted classes.
     */
    private Set<String> getDeletedClasses(Map<String, Set<String>> classMap) {
        if (classMap == null) {
            return null;
        }
        Set<String> deletedClasses = new HashSet<String>();
        Set<String> startEntityNames = FieldFinder.getEntityNames(projectName);
        Set<String> endEntityNames = classMap.keySet();

        // search for the names that exist in startEntityNames, and not found in EndEntityNames
        Iterator<String> startEntIter = startEntityNames.iterator();
        while (startEntIter.hasNext()) {
            String entityName = startEntIter.next();
            if (!endEntityNames.contains(entityName)) {
                deletedClasses.add(entityName);
            }
        }
        return deletedClasses;
    }
    
    /**
     * create the class. for each entity (property).
     */
    public final void generateClasses() {
        if (factsChg) {
            try {
                DTWizardClassGenerator classWriter = new DTWizardClassGenerator(fileLoc);
                Map<String, Set<String>> classMap = new HashMap<String, Set<String>>();
                classMap = TreeViewerUtil.getClassMap(treeViewer, true, true);
                if (classMap != null) {
                	// get the deleted classes
                    Set<String> deletedClasses = getDeletedClasses(classMap);
                    if (deletedClasses != null) {
                        classWriter.deleteClasses(deletedClasses);
                    }
                    // generate the newly created classes.
                    Set<String> enumEnt = TreeViewerUtil.getEnumEntityNames(treeViewer);
                    classWriter.generateClasses(classMap, enumEnt);
                }
            } catch (Exception ex) {
                LOGGER.error("Error Generating the dt_facts Classes: " + ex.getMessage(), ex);
            }
        }
    }
	
	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite).
	 * @param parent the parent container
	 */
	public final void createControl(Composite parent) {
        if (!getWizard().needsPreviousAndNextButtons()) {
            parent.getShell().setSize(Constants.WIZARD_PAGE_SHELL_WIDTH, Constants.WIZARD_PAGE_SHELL_HEIGHT);
        }//end if
        Composite container = new Composite(parent, SWT.NULL);
		GridLayout tableLayout = new GridLayout();
		tableLayout.numColumns = Constants.DTMODELPG_LAYOUT_NO_OF_COLUMNS;
		container.setLayout(tableLayout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		/** help system. */
        workbench.getHelpSystem().setHelp(container,
		        "com.selnoto.bpms.designer.bre.dteditor.xsdPageContext");
		
		Composite ddmGroup = new Composite(container, SWT.NULL);
		GridLayout listLayout = new GridLayout();
		listLayout.marginHeight = 0;
		listLayout.marginWidth = 0;
		ddmGroup.setLayout(listLayout);
		GridData tableLayData = new GridData(GridData.FILL_BOTH);
		ddmGroup.setLayoutData(tableLayData);
		Label ddmLabel = new Label(ddmGroup, SWT.NONE);
		ddmLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		ddmLabel.setText(Messages.ddmPageDDMTitle);

		/** read the initial selection. */
        String initialSel = null;
        if (selection instanceof IStructuredSelection) {
            if (((IStructuredSelection) selection).getFirstElement() instanceof String) {
                initialSel = (String) ((IStructuredSelection) selection).getFirstElement();
            }
        }
        treeViewer = new PropertiesTreeViewer(ddmGroup, SWT.BORDER | SWT.SINGLE);

		/** add the buttons. */
		addDDMButtons(container);

		Composite errContainer = new Composite(container, SWT.NULL);
		addDuplicateErrorContainer(parent, errContainer);

        String[] headersList = new String[0];
        headersList = FieldFinder.findFields(dtProperties.getProjectName());
        if (headersList == null || headersList.length == 0) {
            setPageComplete(false);
        }
        Map<String, List<String>> enumMap = FieldFinder.getEnumClasses(dtProperties.getProjectName());
        treeViewer.setUsedProperties(usedProperties);
        treeViewer.setUsedObjects(usedObjects);
        treeViewer.setInput(headersList, enumMap);
        treeViewer.expandAll();

        treeViewer.addDoubleClickListener(new EditDDMListener(this));
        container.getDisplay().addFilter(SWT.KeyDown, new CreateDataItemListener(this));
		container.getDisplay().addFilter(SWT.KeyDown, new DeleteFromDDMListener(this));
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent chgEvent) {
				Model model = TreeViewerUtil.getModelSelected(treeViewer);
				if (model == null) {
					deleteButton.setEnabled(false);
					editButton.setEnabled(false);
				} else {
				    if (model instanceof Attribute) {
				        DTWizard dtWizard = (DTWizard) getWizard();
				        Attribute field = (Attribute) model;
				        String parentClassName = TreeViewerUtil.getParentEntityName(field);
				        if (parentClassName != null) {
				            if (!parentClassName.contains(".")) {
				                parentClassName = "bre" + "." 
				                        + parentClassName;
				            }//end if
                            dtWizard.setAttrSelected(parentClassName + "." 
                                    + field.getName());
				        }//end if
				    }
					errorDupsLabel.setVisible(false);
					/** can only delete certain model. */
					if (TreeViewerUtil.isModelDeletable(model, treeViewer, usedProperties, usedObjects)) {
						delEnabled = true;
						deleteButton.setEnabled(true);
					} else {
						delEnabled = false;
						deleteButton.setEnabled(false);
					}//end if

					/** can only edit certain model. */
					if (TreeViewerUtil.isModelEditable(model, treeViewer, usedProperties, usedObjects)) {
						editButton.setEnabled(true);
					} else {
						editButton.setEnabled(false);
					}//end if
				}
			}
		});
		
		setControl(container);
		wizardContainer = getContainer();
		if (selection != null) {
			treeViewer.setSelection(selection, true);
		}
	}//end createControl


	/**
	 * set the add buttons in the properties table.
	 * 
	 * @param container
	 *            the main container.
	 */
	private void addDDMButtons(Composite container) {
		Composite propButtonGroup = new Composite(container, SWT.NULL);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginTop = Constants.DTMODELPG_BUTTONS_TOP_SPACING;
		buttonLayout.marginWidth = 0;
		buttonLayout.marginHeight = 0;
		propButtonGroup.setLayout(buttonLayout);
		propButtonGroup.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		GridData layoutData = new GridData();
		layoutData.widthHint = Constants.BUTTONS_WIDTH;
		layoutData.grabExcessHorizontalSpace = false;

		Composite dataItemGrp = new Composite(propButtonGroup, SWT.NULL);
		GridLayout emptyLayout = new GridLayout();
		buttonLayout.marginWidth = 0;
		buttonLayout.marginHeight = 0;
		dataItemGrp.setLayout(emptyLayout);
		
		newButton = new Button(dataItemGrp, SWT.PUSH);
		newButton.setText(Messages.ddmPageNewButton);
		newButton.setLayoutData(layoutData);
		
		editButton = new Button(dataItemGrp, SWT.PUSH);
		editButton.setText(Messages.ddmPageRenameButton);
		editButton.setEnabled(false);
		editButton.setLayoutData(layoutData);
		
		deleteButton = new Button(dataItemGrp, SWT.PUSH);
		deleteButton.setText(Messages.ddmPageDelButton);
		deleteButton.setEnabled(false);
		deleteButton.setLayoutData(layoutData);

		Composite importGrp = new Composite(propButtonGroup, SWT.NULL);
		importGrp.setLayout(emptyLayout);
		
		importButton = new Button(importGrp, SWT.PUSH);
		importButton.setText(Messages.ddmPageXSDImportButton);
		importButton.addSelectionListener(new ImportXSDListener(this));
		importButton.setLayoutData(layoutData);

		newButton.addSelectionListener(new CreateDataItemListener(this));
		editButton.addSelectionListener(new EditDDMListener(this));
		deleteButton.addSelectionListener(new DeleteFromDDMListener(this));
	}//end addDDMButtons
	

	/**
	 * set the duplicate container.
	 * 
	 * @param parent
	 *            the parent container.
	 * @param errContainer
	 *            the error container.
	 */
	private void addDuplicateErrorContainer(Composite parent, Composite errContainer) {
		GridLayout listLayout = new GridLayout();
		listLayout.marginHeight = 0;
		listLayout.marginWidth = 0;
		errContainer.setLayout(listLayout);
		GridData errData = new GridData();
		errData.horizontalSpan = Constants.DTMODELPG_ERR_CONTAINER_HORIZONTAL_SPAN;
		errContainer.setLayoutData(errData);
		errorDupsLabel = new Label(errContainer, SWT.NONE);
		errorDupsLabel.setText(Messages.ddmPageDuplicatesErr);
		errorDupsLabel.setForeground(parent.getShell().getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));
		errorDupsLabel.setVisible(false);
	}
	
	/**
	 * set the error message.
	 * @param msg the message to display.
	 */
	public void setErrorMsg(String msg) {
		errorDupsLabel.setText(msg);
		errorDupsLabel.setVisible(true);
	}
	
	/**
	 * set the clear message.
	 */
	public void clearErrMsg() {
	    errorDupsLabel.setVisible(false);
    }

	/**
	 * validate the page to be sure that classes and fields exist.
	 */
	public final void validatePage() {
		boolean isValid = false;
		Object root = treeViewer.getInput();
		if (root == null) {
			isValid = false;
		} else {
			Entity rootClass = (Entity) root;
			Set<Entity> entities = rootClass.getClasses();
			if (entities.size() == 0) {
				isValid = false;
			} else {
				// check that one class has properties
				for (Entity currEnt : entities) {
					if (currEnt.getFields().size() != 0) {
						isValid = true;
						break;
					}//end if
				}//end for
			}//end if
			setPageComplete(isValid);
		}//end if
	}//end validate page
	
	/**
	 * create the .dt_facts folder.
	 */
	private void createFolders() {
		try {
		    String projectName = dtProperties.getProjectName();
		    if (projectName == null || "".equals(projectName)) {
		        return;
		    }
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			if (project == null) {
				LOGGER.error("Facts folder cannot be created");
			}
			IPath  projPath = project.getFullPath();
			IPath folderPath = projPath.append(".dt_facts");
			IFolder factsFolder = ResourcesPlugin.getWorkspace().getRoot().getFolder(folderPath);
			if (!factsFolder.exists()) {
				factsFolder.create(IResource.FORCE, true, null);
			}//end if
			fileLoc = folderPath;
		} catch (CoreException ex) {
		    LOGGER.error(ex.getMessage(), ex);
		}//end try
	}//end createFolders()


    /**
     * Get the list of fields and set them in the treeviewer.
     */
    protected void constDTProperties() {
        projectName = dtProperties.getProjectName();
        setPageComplete(true);
        createFolders();
        String[] fields = FieldFinder.findFields(projectName);
        Map<String, List<String>> enumMap = FieldFinder.getEnumClasses(projectName);

        if (treeViewer != null) {
            treeViewer.setInput(fields, enumMap);
            dtProperties.setTreeInput(treeViewer.getInput());
        }//end if
        try {
            if (projectName != null && !"".equals(projectName)) {
                usedProperties = DTPropertiesFinder.getDTUsedProperties(projectName);
                usedObjects = TreeViewerUtil.getObjectNamesFromAttrNames(usedProperties);
            }
        } catch (CoreException ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
    }

	/**
	 * the constructor.
	 * @param selection the selection.
	 * @param workbench the workbench.
	 */
	public DTXSDPage(ISelection selection, IWorkbench workbench) {
		super(Constants.DTMODEL_WIZARD_PG, workbench);
		setTitle(Messages.ddmPageTitle);
		setDescription(Messages.ddmPageDesc);
		this.selection = selection;
	}

	/**
	 * set the title and the description.
	 */
	public final void setDDMTitle() {
		DTWizard dtWizard = (DTWizard) getWizard();	
		setTitle(dtWizard.getWizardTitle());
		setDescription(dtWizard.getWizardDesc());
	}
	

	/**
	 * @see com.selnoto.bre.dtwizard.BaseDTWizardPage.canFlipToNextPage
	 * @return boolean, true if can flip to next page.
	 */
	public final boolean canFlipToNextPage() {
		if (isPageComplete()) {
			return true;
		}//end if
		return false;
	}
	
	/**
	 * @return the properties tree viewer.
	 */
	public PropertiesTreeViewer getTreeViewer() {
		return treeViewer;
	}
	
	/**
	 * @param factsChg is the facts changed.
	 */
	public void setFactsChg(boolean factsChg) {
		this.factsChg = factsChg;
	}

	/**
	 * @see usedProperties.
	 * @return the usedProperties
	 */
	public Set<String> getUsedProperties() {
		return usedProperties;
	}

	/**
	 * @see usedObjects.
	 * @return the usedObjects
	 */
	public Set<String> getUsedObjects() {
		return usedObjects;
	}

	/**
	 * @see schemaFile.
	 * @return the schemaFile
	 */
	public Text getSchemaFile() {
		return schemaFile;
	}

	/**
	 * @see dupsExists.
	 * @return the dupsExists
	 */
	public boolean isDupsExists() {
		return dupsExists;
	}

	/**
	 * @see wizardContainer.
	 * @return the wizardContainer
	 */
	public IWizardContainer getWizardContainer() {
		return wizardContainer;
	}
	
	/**
	 * @return the delEnabled
	 */
	public boolean isDelEnabled() {
		return delEnabled;
	}

	/**
	 * @see selection.
	 * @return the selection
	 */
	public ISelection getSelection() {
		return selection;
	}

	/**
	 * @see projectName.
	 * @return the projectName
	 */
	public String getProjectName() {
		return projectName;
	}
	
}//end class
