package com.selnoto.bre.dtmodel.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class DDMConflictFinder {
	/**
	 * if there is any conflict between existing object and conflict map is populated
	 */
	protected boolean conflictExists = false;

	protected Map<String, String[]> conflictMap = new HashMap<String, String[]>();
	
	public boolean isConflictExists() {
		return conflictExists;
	}

	public Set<String> getDdmObjsToAdd() {
		return ddmObjsToAdd;
	}


	public Map<String, Set<String>> getDtFieldsToAdd() {
		return dtFieldsToAdd;
	}

	public Map<String, String[]> getConflictMap() {
		return conflictMap;
	}
	
	public Map<String, String> getDdmPackageVsClass() {
		return ddmPackageVsClass;
	}

	public void setDdmPackageVsClass(Map<String, String> ddmPackageVsClass) {
		this.ddmPackageVsClass = ddmPackageVsClass;
	}
	
	
	/** className and fldDet existing before import
	 * 
	 */
	protected Set<String> ddmObjs = null;

	/** className to be added, excluding objs already there , 
	 * 
	 */
	protected Set<String> ddmObjsToAdd = null;

	/** objects with their fields and methods to be added
	 * 
	 */
	protected Map<String, Set<String>> dtFieldsToAdd = null;

	/** class name vs fully qualified import name
	 * 
	 */
	protected Map<String, String> ddmPackageVsClass = null;

	/**  
	 * Each entry consists of a className.fieldName and the field type
	 */
	protected Map<String, String> ddmFieldVsType = null;

	/** each entry consists of a className and import name
	 */
	protected Map<String, String> importMap = new HashMap<String, String>();

	public DDMConflictFinder(String projectName){
		ddmObjs = new HashSet<String>();
		ddmObjsToAdd = new HashSet<String>();
		dtFieldsToAdd = new HashMap<String, Set<String>>();
		ddmPackageVsClass = new HashMap<String, String>();
		String[] ddmFields = FieldFinder.findFields(projectName);
		if(ddmFields == null)
			ddmFieldVsType = new HashMap<String, String>();
		else
			ddmFieldVsType = populateHeaders(ddmFields);
	}

	/**** Header Categorisation Start ****/
	
	protected void addNonConflictFlds(String exp, String retType){
		String className = exp.substring(0, exp.indexOf('.'));
		String fieldName = exp.substring(exp.indexOf('.') + 1);
		String field = fieldName + ":" + retType;
		//className not there, could be there but object exists
		if(!ddmObjs.contains(className))
			ddmObjsToAdd.add(className);
		Set<String> fldList = new HashSet<String>();
		if(dtFieldsToAdd.containsKey(className)) {
			fldList.addAll(dtFieldsToAdd.get(className));
		}
		fldList.add(field);
		dtFieldsToAdd.put(className, fldList);
	}
	
	/**
	 * finds whether there are any conflict between sets of header, generates missing objects and fields
	 */
	protected abstract void findConflict();
	
	
	/**
	 * Populates the set of headers passed
	 * @param fields - headers
	 */
	protected Map<String, String> populateHeaders(String[] fields){
		Map<String, String> ddmFieldVsType = new HashMap<String, String>();
		for(int iCount = 0; iCount < fields.length; iCount++) {
			String completeName = fields[iCount];
		
			if(!completeName.contains(":")) {
				ddmObjs.add(completeName);
				continue;
				// classname
			}
			String importName  = StringUtil.getImportName(completeName);
			String fieldName = StringUtil.getFieldName(completeName, true);
			String fieldType = StringUtil.getFieldType(completeName, true);
			String className = StringUtil.getClassNameFromFullyQualClassName(importName);
		
			//header as class name form
			String classNFieldName = className + "." + fieldName;
			ddmFieldVsType.put(classNFieldName, fieldType);
			ddmObjs.add(className);
			ddmPackageVsClass.put(className, importName);
		}
		return ddmFieldVsType;
	}
	
	protected  void populatePackageVsClass(){
		
		//objects to be created
		if(ddmObjsToAdd != null && !ddmObjsToAdd.isEmpty()) {
			Iterator<String> iter = ddmObjsToAdd.iterator();
			while(iter.hasNext()){
				String className = iter.next();
				while(!ddmPackageVsClass.containsKey(className)){
					ddmPackageVsClass.put(className, importMap.get(className));
				}
			}
		
		}
		//objects getting new fields
		if(dtFieldsToAdd != null && !dtFieldsToAdd.isEmpty()) {
			Iterator<String> iter = dtFieldsToAdd.keySet().iterator();
			while(iter.hasNext()){
				String className = iter.next();
				while(!ddmPackageVsClass.containsKey(className)){
					ddmPackageVsClass.put(className, importMap.get(className));
				}
			}
		}
	}
	
	/*****Header Categorisation End****/
}
