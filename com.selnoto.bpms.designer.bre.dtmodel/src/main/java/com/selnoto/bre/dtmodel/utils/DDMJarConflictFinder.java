package com.selnoto.bre.dtmodel.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Finds conflict between Jar file declarations and
 * declarations within Java Objects/Classes
 *
 *
 */
public class DDMJarConflictFinder extends DDMConflictFinder{

	/**** DECL ****/
	private String jarLoc = "";
	private Map<String, String> fldVsType = new HashMap<String, String>();
	
	
	public DDMJarConflictFinder(String projName, String jarFolLoc){
		super(projName);
		this.jarLoc = jarFolLoc;
		findConflict();
	}
	
	/**
	 * finds whether there are any conflict between sets of header, generates missing objects and fields
	 */
	@Override
	public void findConflict(){
		//convert folder to string array
		String[] fields = FieldFinder.findFieldsFromTemp(jarLoc);
		populateReturnTypes(fields);
		
		//check for conflicts, new objs and their fields and push it to the map
		if(fldVsType != null && !fldVsType.isEmpty()) {
			Iterator<Map.Entry<String,String>> iter = fldVsType.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<String, String> curr = iter.next();
				String fld = curr.getKey();
				String fldType = curr.getValue();
				if(ddmFieldVsType.containsKey(fld)) {
					String returnType = ddmFieldVsType.get(fld);
					if(!fldType.equals(returnType)){
						conflictExists = true;
						String[] retTypes = {returnType, fldType};
						conflictMap.put(fld, retTypes);
					}
				}
				else
				//not present - add it to the list
				addNonConflictFlds(fld, fldType);
			}
		}
		populatePackageVsClass();
	}
	
	/**
	 * <p> 
	 * Gets all the fields of the classes in a jar, separates field and their return types
	 * <p>
	 * Gets the class name of the underlying classes of a field 
	 * (coz the child class cud be used by one of the fields)
	 * @param fields - all the fields of the classes in a jar
	 */
	private void populateReturnTypes(String[] fields){
		for(int iCount = 0; iCount < fields.length; iCount++){
			String completeName = fields[iCount];
			if(!completeName.contains(":")) {
				//className, ignored
				continue;
			}
			//fully qual classname:fldName:returnType
			String importName  = StringUtil.getImportName(completeName);
			String returnType = StringUtil.getFieldType(completeName, true);
			String fieldName = StringUtil.getFieldName(completeName, true);
			String className = StringUtil.getClassNameFromFullyQualClassName(importName);
			//header as class name form
			String classNFieldName = className + "." + fieldName;
			fldVsType.put(classNFieldName, returnType);
			importMap.put(className, importName);
		}
	}
}
