/*
 * Gives each repository tree row its text and icon, and owns the icon images it creates. Packages
 * get a package icon and rule files get one of two icons chosen by name; each image is built once
 * per descriptor, reused from the cache, and freed when the provider is disposed.
 */
package com.selnoto.bre.dtwizard.repository;

import com.selnoto.bre.dteditor.Activator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;

public class RepLabelProvider extends LabelProvider {

	public final String getText(Object element) {
		if (element instanceof RepPackage) {
			RepPackage packageName = (RepPackage) element;
			return packageName.getName();
		}
		RepContent content = (RepContent) element;
		return content.getName();
	}

	protected final RuntimeException unknownElement(Object element) {
		return new SWTException("Unknown type of element in tree of type "
				+ element.getClass().getName());
	}
	private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>();
	@Override
	public Image getImage(Object element) {
		ImageDescriptor descriptor = null;
		if (element instanceof RepPackage) {
			descriptor = Activator.getImageDescriptor("icons/package_obj.gif");
		} else if (element instanceof RepContent) {
			// The test is on the last three letters, not on an extension, so "rules.drl" and
			// "xdrl" both get the drl icon, while any other name, such as "table.gdst", gets the
			// table icon.
			if (((RepContent)element).getName().endsWith("drl")){
				descriptor = Activator.getImageDescriptor("icons/drl.gif");
			}else{
				descriptor = Activator.getImageDescriptor("icons/dt_small.gif");
			}			
		} else {
			throw unknownElement(element);
		}

		Image image = imageCache.get(descriptor);
		if (image == null) {
			image = descriptor.createImage();
			imageCache.put(descriptor, image);
		}
		return image;
	}

	@Override
	public void dispose() {
		// the images made for the tree go with it
		for (Image image : imageCache.values()) {
			image.dispose();
		}
		imageCache.clear();
		super.dispose();
	}
}
