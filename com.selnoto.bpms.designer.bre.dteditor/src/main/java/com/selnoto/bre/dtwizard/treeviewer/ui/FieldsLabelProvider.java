/*
 * Supplies icons, text and foreground colours for a tree whose nodes are Entity and Attribute
 * objects, and any other element type raises the SWTException built by unknownElement. Images are
 * created lazily, one per descriptor, and kept in a cache until dispose releases them. Entity text
 * is the converted class name, with "(Enum)" appended when the entity does not extend object.
 * Attribute text comes from getName or getFieldName depending on the attribute and its parent.
 */
package com.selnoto.bre.dtwizard.treeviewer.ui;

import com.selnoto.bre.dteditor.Activator;
import com.selnoto.bre.dtmodel.utils.StringUtil;
import com.selnoto.bre.dtwizard.treeviewer.model.Attribute;
import com.selnoto.bre.dtwizard.treeviewer.model.Entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class FieldsLabelProvider extends LabelProvider implements IColorProvider {
	/**
	 * Owns every Image made by getImage; keyed by descriptor so each icon path yields one Image
	 * however many nodes show it.
	 */
	private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>();

	public Image getImage(Object element) {
		ImageDescriptor descriptor = null;
		if (element instanceof Entity){
			descriptor = Activator.getImageDescriptor("icons/ddm-obj.gif");
		}
		else if (element instanceof Attribute){
			descriptor = Activator.getImageDescriptor("icons/ddm-attribute.gif");
		}
		else{
			throw unknownElement(element);
		}

		// Reuses the cached Image so repeated label requests do not allocate new OS image handles.
		Image image = imageCache.get(descriptor);
		if(image == null) {
			image = descriptor.createImage();
			imageCache.put(descriptor, image);
		}
		return image;
	}

	public String getText(Object element) {
		if (element instanceof Entity) {
			Entity ent = (Entity) element;
			// A nameless entity shows as empty text instead of passing null to the name
			// conversion.
			if(ent.getName() == null){
				return "";
			}

			String name = ent.getName();
			String displayName = StringUtil.getClassNameFromFullyQualClassName(name);
			// Entities built with the false flag, such as those from
			// PropertiesTreeViewer.addEnums, get the "(Enum)" suffix.
			if(!ent.isExtendsObj()){
				displayName += "(Enum)";
			}
			return displayName;
		}
		else if (element instanceof Attribute) {
			Attribute attrib = (Attribute) element;
			Entity parent = attrib.getParent();
			// Primitive attributes and attributes of object entities show getName; the rest, such
			// as enum values, show getFieldName.
			if(attrib.isPrimitive() || parent.isExtendsObj()){
				return attrib.getName();
			}
			return attrib.getFieldName();
		}
		else{
			throw unknownElement(element);
		}
	}

	public void dispose() {
		for (Iterator<?> i = imageCache.values().iterator(); i.hasNext();) {
			((Image) i.next()).dispose();
		}
		// Clearing after disposal stops a later getImage from handing out an already disposed
		// Image.
		imageCache.clear();
	}

	protected RuntimeException unknownElement(Object element) {
		return new SWTException("Unknown type of element in tree of type "
				+ element.getClass().getName());
	}

	public Color getBackground(Object element) {
		return null;
	}

	public Color getForeground(Object element) {
		Color color = null;
		if((element instanceof Attribute)){
			Attribute field = (Attribute) element;
			if(field.isSelected()){
				// Must run on the UI thread, since Display.getCurrent() is used. Only selected
				// attributes get this system colour; everything else returns null so the tree
				// keeps its default.
				color = Display.getCurrent().getSystemColor(15);
			}
		}
		return color;
	}

}
