/*
 * Tree leaf for one repository rule file, named by its file name.
 */
package com.selnoto.bre.dtwizard.repository;

public class RepContent extends RepObject {
	
	public RepContent(String theContentName) {
		super(theContentName);
		
	}

}
