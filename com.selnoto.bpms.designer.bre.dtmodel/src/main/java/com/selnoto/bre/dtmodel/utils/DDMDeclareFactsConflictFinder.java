package com.selnoto.bre.dtmodel.utils;

import java.util.Iterator;
import java.util.Map;

/**
 * Finds conflict between declarations from declare blocks and
 * declarations within Java Objects/Classes
 *
 *
 */
public class DDMDeclareFactsConflictFinder extends DDMConflictFinder{

	Map<String, String> repFldVsType = null;
	
	
	/**
	 * conversion of DDM to DTs
	 * @param projName
	 * @param repFldVsType
	 */
	public DDMDeclareFactsConflictFinder(String projName, Map<String, String> repFldVsType){
		super(projName);
		this.repFldVsType = repFldVsType;
		findConflict();
	}
	
	/**
	 * finds whether there are any conflict between sets of header, generates missing objects and fields
	 */
	@Override
	public void findConflict(){
		//check for conflicts, new objs and their fields and push it to the map
		if(repFldVsType != null && !repFldVsType.isEmpty()) {
			Iterator<Map.Entry<String,String>> iter = repFldVsType.entrySet().iterator();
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
	}
}
