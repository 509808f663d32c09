/*
 * Repository tree branch holding child packages and rule files, linking each child added through
 * its methods back to it as parent.
 */
package com.selnoto.bre.dtwizard.repository;

import java.util.ArrayList;
import java.util.List;

public class RepPackage extends RepObject {
	protected List<RepContent> contents;

	public List<RepContent> getContents() {
		// Returns the live list; adding through it skips setting the child's parent.
		return contents;
	}

	protected List<RepPackage> packages;

	public List<RepPackage> getPackages() {
		return packages;
	}

	public RepPackage(String theName) {
		super(theName);
		contents = new ArrayList<RepContent>();
		packages = new ArrayList<RepPackage>();
	}

	public final void addPackage(RepPackage childPackage) {
		packages.add(childPackage);
		childPackage.parent = this;
	}

	public final void addContent(RepContent content) {
		contents.add(content);
		content.parent = this;
	}

}
