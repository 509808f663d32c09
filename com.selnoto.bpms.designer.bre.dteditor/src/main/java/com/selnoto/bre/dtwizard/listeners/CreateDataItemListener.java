package com.selnoto.bre.dtwizard.listeners;

import com.selnoto.bre.dteditor.Constants;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtmodel.utils.StringUtil;
import com.selnoto.bre.dtwizard.ClassDialog;
import com.selnoto.bre.dtwizard.DTWizard;
import com.selnoto.bre.dtwizard.DTXSDPage;
import com.selnoto.bre.dtwizard.EnumClassDialog;
import com.selnoto.bre.dtwizard.treeviewer.model.Attribute;
import com.selnoto.bre.dtwizard.treeviewer.model.Entity;
import com.selnoto.bre.dtwizard.treeviewer.model.Model;
import com.selnoto.bre.dtwizard.treeviewer.model.TreeViewerUtil;
import com.selnoto.bre.dtwizard.treeviewer.ui.PropertiesTreeViewer;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class CreateDataItemListener extends SelectionAdapter implements Listener {

	public CreateDataItemListener(DTXSDPage dtXSDPage) {
		this.dtXSDPage = dtXSDPage;
	}


	private void getValuesFromPage() {
		ddmTreeViewer = dtXSDPage.getTreeViewer();
		container = (Composite)dtXSDPage.getControl();
		wizardContainer = dtXSDPage.getWizardContainer();

	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		getValuesFromPage();
		openClassDialog(container,ddmTreeViewer);
	    dtXSDPage.validatePage();
	}

	@Override
	public void handleEvent(Event e) {
		getValuesFromPage();
		if(container == null || container.isDisposed()){
			return;
		}
		//The event should be handled by the active shell, if any of the other shell(dialogs) intercept it, then event is dropped.
		if(container.getShell().getShells().length != 0){
			return;
		}
		if(e.keyCode == SWT.INSERT){
			String titlePage = "";
			if(wizardContainer != null){
				IWizardPage currPage = wizardContainer.getCurrentPage();
				if(currPage != null){
					titlePage = wizardContainer.getCurrentPage().getTitle();
				}
			}
			DTWizard dtWizard = (DTWizard)dtXSDPage.getWizard();
			if(titlePage.equals(Messages.ddmPageTitle) || titlePage.equals(dtWizard.getWizardTitle())){
				openClassDialog(container,ddmTreeViewer);
			    dtXSDPage.validatePage();
			}
		}
	}


	public void openClassDialog(Composite container,PropertiesTreeViewer treeViewer){
		ClassDialog classDialog = null;
		classDialog = new EnumClassDialog(container.getShell());
		classDialog.setMode(Constants.DATAMODEL_NEW_MODE);
		Model modelSel = TreeViewerUtil.getModelSelected(treeViewer);
	    classDialog.setEntities(TreeViewerUtil.getEntityNames((Entity)treeViewer.getInput(), false));  //get the list of model objects displayed in the tree

	    classDialog.setEnumDataTypes(TreeViewerUtil.getEnumEntityNames(treeViewer)); //get the list of model objects corresponding to enumerated datatypes

	    classDialog.setClassMap(TreeViewerUtil.getClassMap(treeViewer, false));  //get the HashMap of Classes and their fields //no inheritance model is defined in DDM

	    if(modelSel == null){
	    	classDialog.setListSelItem("Object");
	    }
	    else{
	    	classDialog.setListSelItem("Attribute");
	    	String entityName = "";
	    	if(modelSel instanceof Entity){
	    		entityName = modelSel.getName();
	    	}
	    	else{
	    		entityName = TreeViewerUtil.getParentEntityName((Attribute)modelSel);
	    	}
	    	classDialog.setModelSel(StringUtil.getClassNameFromFullyQualClassName(entityName));
	    }
	    classDialog.open();

	    if(classDialog.getReturnCode()== 0){
	    	dtXSDPage.setFactsChg(true);
	    	if(!classDialog.getTextEnt().equals("") && classDialog.getListSelItem().equals("Object")){
	    		Entity sel = new Entity(classDialog.getTextEnt()); //Add the new class to the same level as the top-level-class
	    		Entity root = (Entity)treeViewer.getInput();
	    		root.addClass(sel);
	    		treeViewer.refresh();


	    		//set the newly added class as the selection
		    	IStructuredSelection strucSel = new StructuredSelection(sel);
		   		treeViewer.setSelection(strucSel, true);
	    	}
	    	else if(classDialog.getListSelItem().equals("Attribute")){
	    		String entName = classDialog.getModelSel();   //get the name of the entity to be associated with the class
	    		//Extract the Entity name of the selected item in the classCombo
	    		Entity parent = TreeViewerUtil.getClass(treeViewer,entName);
	    		if( parent != null){
			    	String dataTypeSel = classDialog.getDataTypeSel();
				   	//Attributes can have data type assigned to them.
				   	Attribute field = null;
				   	String fieldName = classDialog.getTextEnt() + ":" + dataTypeSel;
				   	field = new Attribute(fieldName);
					parent.addField(field);
					treeViewer.refresh();

			    	IStructuredSelection strucSel = new StructuredSelection(field);
			   		treeViewer.setSelection(strucSel, true);
	    		}
	    	}
	    	else{//create Enum Datatype
	    		String enumName = classDialog.getTextEnt();
	    		Entity sel = new Entity(enumName,false); //Add the new class to the same level as the top-level-class
	    		//get the set of enumerated values of the entity
	    		Set<String> enumVals = classDialog.getEnumValues();
	    		Entity root = (Entity)treeViewer.getInput();
	    		root.addClass(sel);

	    		//populate the fields of this new Entity using the enumerated values
	    		Set<Attribute> newFields = new TreeSet<Attribute>();
	    		Iterator<String> enumIter = enumVals.iterator();
	    		while(enumIter.hasNext()){
	    			String enumVal = enumIter.next();
	    			//Add fields of datatype String to the treemodel
	    			Attribute enumAttr = new Attribute(enumVal +":"+"String",false);
	    			newFields.add(enumAttr);
	    		}
	    		sel.addAllFields(newFields);
	    		treeViewer.refresh();

		    	IStructuredSelection strucSel = new StructuredSelection(sel);
		   		treeViewer.setSelection(strucSel, true);
	    	}
	    }
	}

	private Composite container = null;
	private DTXSDPage dtXSDPage = null;
	private PropertiesTreeViewer ddmTreeViewer = null;
	private IWizardContainer wizardContainer = null;
}
