/*
 * Imports decision table declarations by keeping the table and building a DT conflict finder,
 * which runs its check at once.
 */
package com.selnoto.bre.dtmodel.utils;

import com.selnoto.bre.dtmodel.DecisionTable;

/**
 * Used to import declarations from Decision Table
 *
 *
 */
public class DDMDTImporter extends DDMImporter{

	DecisionTable table = null;
	
	public DDMDTImporter(DecisionTable dt, String projectName){
		super(projectName);
		this.table = dt;
		finder = new DDMDTConflictFinder(projectName, dt);
	}
	
}
