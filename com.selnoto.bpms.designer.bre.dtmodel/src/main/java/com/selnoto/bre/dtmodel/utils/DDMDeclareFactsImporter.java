package com.selnoto.bre.dtmodel.utils;

import java.util.Map;

/**
 * Used to import declarations from declare blocks
 *
 *
 */
public class DDMDeclareFactsImporter extends DDMImporter{

	/**
	 * Enables import of facts from declare blocks
	 * @param repFlds
	 * @param projectName
	 */
	public DDMDeclareFactsImporter(Map<String, String> repFlds, String projectName){
		super(projectName);
		finder = new DDMDeclareFactsConflictFinder(projectName, repFlds);
	}
}
