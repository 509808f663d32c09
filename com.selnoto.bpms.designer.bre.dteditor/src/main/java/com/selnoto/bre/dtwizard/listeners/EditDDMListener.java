package com.selnoto.bre.dtwizard.listeners;

import com.selnoto.bre.dteditor.Constants;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtmodel.utils.EnumDisplayNameUtil;
import com.selnoto.bre.dtmodel.utils.StringUtil;
import com.selnoto.bre.dtwizard.ClassDialog;
import com.selnoto.bre.dtwizard.DTXSDPage;
import com.selnoto.bre.dtwizard.EnumClassDialog;
import com.selnoto.bre.dtwizard.treeviewer.model.Attribute;
import com.selnoto.bre.dtwizard.treeviewer.model.Entity;
import com.selnoto.bre.dtwizard.treeviewer.model.Model;
import com.selnoto.bre.dtwizard.treeviewer.model.TreeViewerUtil;
import com.selnoto.bre.dtwizard.treeviewer.ui.PropertiesTreeViewer;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class EditDDMListener extends SelectionAdapter implements IDoubleClickListener {
	
	public EditDDMListener(DTXSDPage dtXSDPage) {
		this.dtXSDPage = dtXSDPage;
	}

	private void getValuesFromPage() {
		
		ddmTreeViewer = dtXSDPage.getTreeViewer();
		usedProperties = dtXSDPage.getUsedProperties();
		usedObjects = dtXSDPage.getUsedObjects();
		container = (Composite)dtXSDPage.getControl();

	}
	
	private void editDDM() {
		Model model = TreeViewerUtil.getModelSelected(ddmTreeViewer);
		if(model == null){
			return;
		}
		if(TreeViewerUtil.isModelEditable(model, ddmTreeViewer, usedProperties, usedObjects) == true){
			dtXSDPage.setFactsChg(true);
			editSelected(container,model,ddmTreeViewer);
		}
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		getValuesFromPage();
		editDDM();
	}

	public void doubleClick(DoubleClickEvent e) {
		getValuesFromPage();
		Model model = TreeViewerUtil.getModelSelected(ddmTreeViewer);
		if(model == null){
			return;
		}
		if(TreeViewerUtil.isModelEditable(model, ddmTreeViewer, usedProperties, usedObjects) == false){
			dtXSDPage.setErrorMsg(Messages.ddmPageNoEditInfoMsg);
		}
		else {
			editDDM();
			dtXSDPage.clearErrMsg();
		}
	}
    
    private void editSelected(Composite container,Model model, PropertiesTreeViewer treeViewer) {
    	ILabelProvider labelProvider = (ILabelProvider)treeViewer.getLabelProvider();
    	String propertyName = "";
    	String propertyType = "";

		ClassDialog classDialog = null;
		classDialog = new EnumClassDialog(container.getShell());
	    classDialog.setClassMap(TreeViewerUtil.getClassMap(treeViewer, false));
		classDialog.setMode(Constants.DATAMODEL_EDIT_MODE);

		//determine if the model to be edited is an attribute/property or an objec (extends object/enumeration object)
		if(model instanceof Entity){//Object selected for editing
			Entity ent = (Entity)model;
			if(ent.isExtendsObj() == true){//editing impl object (the object selected might be a top level object e.g. Customer)
				propertyName = labelProvider.getText(model);
		    	propertyType = "Object";
				classDialog.setListSelItem("Object");

			}
			else{//editing enum object. Should display the list of enum vals currently associated with the entity
				propertyName = labelProvider.getText(model);
				propertyName = EnumDisplayNameUtil.getEnumNameFromDisplayName(propertyName);
		    	propertyType = "Enum";
				classDialog.setListSelItem("Enum");
				classDialog.setEnumValues(TreeViewerUtil.getEnumVals((Entity)model));
				classDialog.setEnumDataTypes(TreeViewerUtil.getEnumEntityNames(treeViewer)); //get the list of entities corresponding to enumerated datatypes
			}

		}
		else if(model instanceof Attribute){//Attribute as selected for editing
			Attribute attr = (Attribute)model;
			classDialog.setListSelItem("Attribute");
			String fieldName = attr.getName();
			propertyName = fieldName.substring(0,fieldName.indexOf(":"));
	    	classDialog.setEntities(TreeViewerUtil.getEntityNames((Entity)treeViewer.getInput(), false));  //get the list of model objects displayed in the tree
	    	classDialog.setModelSel(StringUtil.getClassNameFromFullyQualClassName(model.getParent().getName()));
	    	
		    classDialog.setEnumDataTypes(TreeViewerUtil.getEnumEntityNames(treeViewer)); //get the list of entities corresponding to enumerated datatypes
	    	if(attr.isPrimitive() == true){//editing an attribute
	    		propertyType = "Attribute";
	    		String dataTypeSel = fieldName.substring(fieldName.indexOf(":") + 1, fieldName.length());
	    		classDialog.setDataTypeSel(dataTypeSel);
	    	}
	    	else{//editing the enumerated datatype of an object
	    		classDialog.setEnumValues(TreeViewerUtil.getEnumVals((Attribute)model));
	    	}
		}

		classDialog.setValueToEdit(propertyName);
		classDialog.open();

		if(classDialog.getReturnCode()== 0){
	    	if(propertyType.equals("Object")){
	    		if(!classDialog.getTextEnt().equals("") && !propertyName.equals(classDialog.getTextEnt())){
		    		Entity addedClass = new Entity(classDialog.getTextEnt());
		    		Entity root = (Entity)treeViewer.getInput();
		    		//Get copy of properties of object( ObjectField)
		    		Entity selClass = (Entity)model;
		    		//get the properties of this class
		    		Set<Attribute> exisFields = selClass.getFields();
		    		addedClass.addAllFields(exisFields);
		    		root.removeClass(selClass);
		    		root.addClass(addedClass);
		    		treeViewer.refresh();


		    		//set the newly added class as the selection
			    	IStructuredSelection strucSel = new StructuredSelection(addedClass);
			   		treeViewer.setSelection(strucSel, true);
	    		}
	    	}
	    	else if(propertyType.equals("Attribute")){
	    		//get the parent entity of the edited attribute
	    		Entity className = model.getParent();
	    		//Attributes can have data type assigned to them.
	    		if(className != null){//the parent can be null coz an object/class can exist without a parent (an object ( extends obj) with fields e.g. linked entities)
	    			String dataTypeSel = classDialog.getDataTypeSel();
	    			String fieldName = classDialog.getTextEnt() + ":" + dataTypeSel;
	    			Attribute field = null;
	    			if(dataTypeSel.equals("Enum")){
	    				field = new Attribute(fieldName,false);
	    			}
	    			else {
	    				field = new Attribute(fieldName);
    				}
	    			className.removeField((Attribute)model);

	    			className.addField(field);
	    			treeViewer.refresh();

	    			//set the newly added field as the selection
	    			IStructuredSelection strucSel = new StructuredSelection(field);
	    			treeViewer.setSelection(strucSel, true);
	    		}
	    	}
	    	else{//editing enumeration value

	    		//create a new entity/class
	    		Entity addedClass = new Entity(classDialog.getTextEnt());
	    		addedClass.setExtendsObj(false);
	    		Entity root = (Entity)treeViewer.getInput();
	    		Entity selClass = (Entity)model;
	    		root.removeClass(selClass);
	    		root.addClass(addedClass);

	    		//add the modified enumeration value
	    		Set<String> enumVals = classDialog.getEnumValues();

	    		Iterator<String> iter = enumVals.iterator();
	    		while(iter.hasNext()){
	    			String enumValue = iter.next();
	    			//Add fields of datatype String to the treemodel
	    			Attribute attr = new Attribute(enumValue+":"+"String",false);
	    			addedClass.addField(attr);
	    		}

	    		treeViewer.refresh();


		    	IStructuredSelection strucSel = new StructuredSelection(addedClass);
		   		treeViewer.setSelection(strucSel, true);
	    	}
		}
		//revalidate the model
		dtXSDPage.validatePage();

    }
    
    private DTXSDPage dtXSDPage = null;
	private PropertiesTreeViewer ddmTreeViewer = null;
	private Set<String> usedProperties = null;
	private Set<String> usedObjects = null;
	private Composite container = null;

	
}
