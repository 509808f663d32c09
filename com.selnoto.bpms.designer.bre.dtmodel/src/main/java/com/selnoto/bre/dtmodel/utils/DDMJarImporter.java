/*
 * Imports jar declarations through a jar conflict finder built for the given project.
 */
package com.selnoto.bre.dtmodel.utils;

public class DDMJarImporter extends DDMImporter {
	
	public DDMJarImporter(String jarLoc, String projectName){
		super(projectName);
		finder = new DDMJarConflictFinder(projectName, jarLoc);
	}
	
}
