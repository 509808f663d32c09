package com.selnoto.bre.dtmodel.utils;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.utils.dtusedproperties.DTPropertiesException;
import com.selnoto.bre.dtmodel.utils.dtusedproperties.DTPropertiesFinder;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Finds the conflict between Header declarations of Decision Table and
 * header declarations within Java Objects/Classes
 *
 *
 */
public class DDMDTConflictFinder extends DDMConflictFinder {

	/** Decision Table object */
	private DecisionTable dt = null;

	private static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dtmodel");

	/**
	 * Enables import of facts from Decision Table
	 * @param projName
	 * @param dt
	 */
	public DDMDTConflictFinder(String projName, DecisionTable dt){
		super(projName);
		this.dt = dt;
		findConflict();
	}
	
	
	/**
	 * Finds conflict between Decision Table header declarations and declarations within Java Objects/Classes
	 */
	@Override
	public void findConflict(){
		try{
			Map<String, Integer> properties = DTPropertiesFinder.getProperties(dt);
			if (properties != null && !properties.isEmpty()) {
				Iterator<String> keySet = properties.keySet().iterator();
				while (keySet.hasNext()) {
					String currKey = keySet.next();
					//malformed key, expected Class.field:type
					if(currKey == null || "".equals(currKey) || (currKey.indexOf(':') == -1) || (currKey.indexOf('.') == -1)){
						this.conflictExists = true;
						break;
					}
					String exp = currKey.substring(0, currKey.indexOf(":"));
					String retType = currKey.substring(currKey.indexOf(':') + 1);
					//same
					if(ddmFieldVsType.containsKey(exp)) {
						if(!retType.equals(ddmFieldVsType.get(exp))){
							conflictExists = true;
							String[] retTypes = {retType, ddmFieldVsType.get(exp)};
							conflictMap.put(exp, retTypes);
						}
					}
					else{
						addNonConflictFlds(exp, retType);
					}
				}
			}
		}
		catch(DTPropertiesException ex){
			LOGGER.error(ex.getMessage(), ex);
		}
		populatePackageVsClass(dt);
	}

	/**
	 * <p>
	 * maps the class names of the Decision Table imports to their fully
	 * qualified names and populates the package vs class map
	 * </p>
	 */
	public void populatePackageVsClass(DecisionTable dt){
		List<String> imports = dt.getImports();
		for(int iCount = 0; iCount < imports.size(); iCount ++){
			String currImp = imports.get(iCount);
			String className = StringUtil.getClassNameFromFullyQualClassName(currImp);
			importMap.put(className, currImp);
		}
		super.populatePackageVsClass();
	}
}
