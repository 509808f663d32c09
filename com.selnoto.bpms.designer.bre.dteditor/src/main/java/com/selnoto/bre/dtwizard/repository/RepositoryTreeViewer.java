/*
 * Tree viewer that wires in the repository content and label providers, sizes its tree from
 * Constants, and turns a package-to-files map into RepPackage and RepContent nodes under a hidden
 * root.
 */
package com.selnoto.bre.dtwizard.repository;

import com.selnoto.bre.dteditor.Constants;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class RepositoryTreeViewer extends TreeViewer {

	public RepositoryTreeViewer(Composite parent, int style) {
		super(parent, style);
		setContentProvider(new RepContentProvider());
		setLabelProvider(new RepLabelProvider());

		getTree().setLayout(new GridLayout());

		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = Constants.IMPORT_DECTABLE_REPOSITORY_DIALOG_HEIGHT;
		data.widthHint = Constants.IMPORT_DECTABLE_REPOSITORY_DIALOG_WIDTH;
		getTree().setLayoutData(data);
	}

	/**
	 * Builds the tree input from the package to file names map.
	 * 
	 * @param repMap
	 */

	public void setInput(Map<String, List<String>> repMap) {
		// getInitialInput returns a RepObject, so this calls TreeViewer's setInput(Object) rather
		// than recursing into this overload.
		setInput(getInitialInput(repMap));
	}

	/**
	 * Creates a root package holding one package per map key.
	 * 
	 * @return
	 */

	public RepObject getInitialInput(Map<String, List<String>> repMap) {
		// The root's name is never displayed because the content provider shows only its children.
		RepPackage root = new RepPackage("guvnor_packages");

		Set<String> keySet = repMap.keySet();
		if (keySet != null) {
			Iterator<String> keyIterator = keySet.iterator();
			// Packages follow the map's iteration order; files keep their list order.
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				RepPackage packageName = new RepPackage(key);

				List<String> contents = repMap.get(key);
				// A null list still yields a package row with no files.
				if (contents != null) {
					Iterator<String> fieldIter = contents.iterator();
					while (fieldIter.hasNext()) {
						String fieldName = fieldIter.next();
						RepContent field = new RepContent(fieldName);
						packageName.addContent(field);
					}
				}
				root.addPackage(packageName);
			}
		}
		return root;
	}

}
