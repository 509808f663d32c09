/*
 * Abstract JFace dialog contract for choosing a class or entity together with a data type, a
 * model, a mode and a list item, given a class map and an entity set from the caller.
 */
package com.selnoto.bre.dtwizard;

import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

public abstract class ClassDialog extends Dialog {
	public ClassDialog(Shell parent) {
	    super(parent);
	}
	public abstract void setListSelItem(String listSel); 
	
	public abstract String getListSelItem();
	
	public abstract String getTextEnt();
	
	public abstract Set<String> getEntities();
	
	public abstract void setEntities(Set<String> entities);
	
	public abstract int getEntitySel();
	
	public abstract void setEntitySel(int value);
	
	public abstract String getDataTypeSel();
	
	public abstract void setDataTypeSel(String value);
	
	public abstract int getMode();
	
	public abstract void setMode(int mode);
	
	public abstract void setClassMap(Map<String, Set<String>> classMap);

	public abstract void setValueToEdit(String valueToEdit);
	
	public abstract String getModelSel();
	
	public abstract void setModelSel(String mod);
	
	/**
	 * Enum support is optional: by default both enum setters ignore their input and getEnumValues
	 * returns null, so callers must handle a null set unless a subclass overrides them.
	 */
	public void setEnumDataTypes(Set<String> items) {
		
	}
	
	public void setEnumValues(Set<String> items) {
		
	}
	
	public Set<String> getEnumValues(){
        return null;
	    
	}
	
}
