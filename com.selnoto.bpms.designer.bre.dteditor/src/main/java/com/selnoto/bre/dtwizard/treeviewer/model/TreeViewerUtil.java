/*
 * Static helpers that read a class model held as a PropertiesTreeViewer's input: the root Entity's
 * getClasses() gives the classes, and each class's getFields() gives its Attributes. Classes whose
 * isExtendsObj() is false are handled as enum entities, and their fields as enum values. Most
 * names are cut to the simple class name before they are returned or compared. getClassMap feeds
 * getHeaders and getAllFields, and getEnumNamesUsed feeds the deletable and editable checks, which
 * test a selected Model against sets of used names that the caller supplies.
 */
package com.selnoto.bre.dtwizard.treeviewer.model;

import com.selnoto.bre.dteditor.Constants;
import com.selnoto.bre.dtmodel.utils.StringUtil;
import com.selnoto.bre.dtwizard.model.ExpressionUtil;
import com.selnoto.bre.dtwizard.treeviewer.ui.PropertiesTreeViewer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;

public final class TreeViewerUtil {

	/**
	 * Private so the class is only used through its static methods.
	 */
	private TreeViewerUtil() {

	}
	/*
	 * Returns Entity Names as they show up in the Tree
	 */
	public static Set<String> getEntityNames(Entity root) {
		return getEntityNames(root,true);
	}
	/**
	 * With includeEnums true every class is added; with false only classes where isExtendsObj() is
	 * true are added. The TreeSet sorts the simple names and merges duplicates, so a.Order and
	 * b.Order give one "Order". A null root gives an empty set.
	 */
	public static Set<String> getEntityNames(Entity root,boolean includeEnums) {
		Set<String> entityNames = new TreeSet<String>();
		if (root != null) {
			boolean add = false;
			Set<Entity> entities = root.getClasses();
			Iterator<Entity> classIter = entities.iterator();			
			while (classIter.hasNext()) {
				add = false;
				Entity currEnt = classIter.next();
				if(includeEnums || currEnt.isExtendsObj()){
					add = true;
				}
				if (add) {
				entityNames.add(StringUtil.getClassNameFromFullyQualClassName(currEnt.getName()));
				}
			}
		}
		return entityNames;
	}

	/**
	 * Returns null rather than an empty set when the entity has no fields, so callers must check
	 * for null. The HashSet keeps no order.
	 */
	public static Set<String> getEnumVals(Entity enumEnt) {
		Set<Attribute> attrs = enumEnt.getFields();
		Set<String> enumVals = null;
		if (attrs != null && !attrs.isEmpty()) {
			enumVals = new HashSet<String>();
			Iterator<Attribute> enumIter = attrs.iterator();
			while (enumIter.hasNext()) {
				enumVals.add(enumIter.next().getFieldName());
			}
		}
		return enumVals;
	}
	
	/**
	 * Gives the parent's field names only when the parent is an enum-style entity (isExtendsObj()
	 * false). Otherwise, or with no parent, it returns null.
	 */
	public static Set<String> getEnumVals(Attribute enumAttr) {
		Entity enumEnt = enumAttr.getParent();
		if(enumEnt != null && !enumEnt.isExtendsObj()){
			return getEnumVals(enumEnt);
		}
		return null;
	}

	/**
	 * This is the counterpart of getEntityNames(root, false): only classes with isExtendsObj()
	 * false are kept, as sorted simple names. A null input gives an empty set.
	 */
	public static Set<String> getEnumEntityNames(PropertiesTreeViewer treeViewer) {
		Entity root = (Entity) treeViewer.getInput();
		Set<String> entityNames = new TreeSet<String>();
		if (root != null) {
			Set<Entity> entities = root.getClasses();
			Iterator<Entity> enumEntIter = entities.iterator();
			while (enumEntIter.hasNext()) {
				Entity currEnt = enumEntIter.next();
				if (!currEnt.isExtendsObj()) {
				entityNames.add(StringUtil.getClassNameFromFullyQualClassName(currEnt.getName()));
				}
			}
		}
		return entityNames;
	}
	
	/**
	 * includeFieldType picks getName() over getFieldName() for each entry. A null class gives an
	 * empty, non-null set.
	 */
	public static Set<String> getFieldNames(Entity currClass,boolean includeFieldType){
		Set<String> fieldNames = new HashSet<String>();
		if(currClass == null)
			return fieldNames;
		Set<Attribute> fields = currClass.getFields();
		Iterator<Attribute> fieldsIter = fields.iterator();
		while (fieldsIter.hasNext()) {
			Attribute currField = fieldsIter.next();
			String fieldName = "";
			if(includeFieldType){
				fieldName = currField.getName();	
			}else{
				fieldName = currField.getFieldName();
			}
			
			fieldNames.add(fieldName);
		}
		return fieldNames;
	}
	
	/**
	 * The key stays the full name only when includeCompClassName is true and the class has
	 * isExtendsObj() true; otherwise it is cut to the simple name. Classes that share a key
	 * overwrite each other, so the one iterated last wins. A null viewer gives an empty map, but a
	 * null input throws at getClasses().
	 */
	public static Map<String, Set<String>> getClassMap(PropertiesTreeViewer treeViewer,boolean includeFieldType,boolean includeCompClassName) {
		HashMap<String, Set<String>> classMap = new HashMap<String, Set<String>>();
		if (treeViewer == null)
			return classMap;
		
		Entity root = (Entity) treeViewer.getInput();
		Set<Entity> classes = root.getClasses();

		Iterator<Entity> classIter = classes.iterator();
		while (classIter.hasNext()) {
			Entity currClass = classIter.next();
			String entName = currClass.getName();
			if(!includeCompClassName || !currClass.isExtendsObj()){
				entName = StringUtil.getClassNameFromFullyQualClassName(entName);
			}
			
			Set<String> fieldNames = getFieldNames(currClass,includeFieldType);					
			
			classMap.put(entName, fieldNames);
		}
		return classMap;
	}
	
	/**
	 * Defaults to field entries from getName() and simple class names as keys.
	 */
	public static Map<String, Set<String>> getClassMap(PropertiesTreeViewer treeViewer) {
		return getClassMap(treeViewer, true);
	}
	
	public static Map<String, Set<String>> getClassMap(PropertiesTreeViewer treeViewer,boolean includeFieldType) {
		return getClassMap(treeViewer, includeFieldType,false);
	}

	
	/**
	 * A name with no dot gets the "bre." prefix, so "Customer" becomes "bre.Customer", and
	 * "x.Customer" is returned as is. If either argument is null, the result is the empty string.
	 */
	public static String getCompClassName(String parentClassName,String projectName){
		String compClassName = "";
		if(parentClassName != null && projectName != null){
			if(!parentClassName.contains(".") ){
				compClassName = "bre." + parentClassName;
			}else{
				compClassName = parentClassName;
			}
		}
		return compClassName;
	}

	/**
	 * Each class and field pair from the default getClassMap is turned into a header by
	 * ExpressionUtil.getHeaderName. A null viewer gives null, while a model with no fields gives
	 * an empty set.
	 */
	public static Set<String> getHeaders(PropertiesTreeViewer treeViewer){
		if(treeViewer == null)
			return null;
		Set<String> headers = new HashSet<String>();
		Map<String, Set<String>> classMap = getClassMap(treeViewer);
		if (classMap != null && !classMap.isEmpty()) {
			Iterator<Map.Entry<String, Set<String>>> iter = classMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Set<String>> currEntry = iter.next();
				String className = currEntry.getKey();
				Set<String> fieldNames = currEntry.getValue();
				if (fieldNames != null && !fieldNames.isEmpty()) {
					Iterator<String> fieldIter = fieldNames.iterator();
					while (fieldIter.hasNext()) {
						String currHeader = ExpressionUtil.getHeaderName(className,fieldIter.next());
						headers.add(currHeader);
					}
				}
			}
		}
		return headers;
	}
	
	/**
	 * Collects the field types of classes with isExtendsObj() true that are not in
	 * Constants.ATTRIBUTE_DATA_TYPES_LIST. Those types are the enum or object names that fields
	 * refer to. It returns null for a null root or when there are no classes.
	 */
	private static Set<String> getEnumNamesUsed(Entity root){
		if(root == null)
			return null;
		Set<String> enumsUsed = new HashSet<String>();
		
		Set<Entity> classes = root.getClasses();
		
		if(classes == null || classes.isEmpty()){
			return null;
		}
		Set<Attribute> fields;
		Iterator<Attribute> fieldsiter;
		Iterator<Entity> iter = classes.iterator();
		Entity currEnt;
		Attribute currAttrib;
		while(iter.hasNext()){
			currEnt = iter.next();
			if(currEnt.isExtendsObj()){
				fields = currEnt.getFields();
				if(fields ==null || fields.isEmpty()){
					continue;
				}
				fieldsiter = fields.iterator();
				while(fieldsiter.hasNext()){
					currAttrib = fieldsiter.next();
					String fieldType = currAttrib.getFieldType();
					if(!Constants.ATTRIBUTE_DATA_TYPES_LIST.contains(fieldType)){
						enumsUsed.add(fieldType);
					}
				}
			}
		}		
		return enumsUsed;
	}
	
	/**
	 * Works like getHeaders but joins the pair directly: key "Order" with field entry "amount"
	 * gives "Order.amount".
	 */
	public static Set<String> getAllFields(PropertiesTreeViewer treeViewer){
		if(treeViewer == null)
			return null;
		Set<String> headers = new HashSet<String>();
		Map<String, Set<String>> classMap = getClassMap(treeViewer);
		if (classMap != null && !classMap.isEmpty()) {
			Iterator<Map.Entry<String, Set<String>>> iter = classMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Set<String>> currEntry = iter.next();
				String className = currEntry.getKey();
				Set<String> fieldNames = currEntry.getValue();
				if (fieldNames != null && !fieldNames.isEmpty()) {
					Iterator<String> fieldIter = fieldNames.iterator();
					while (fieldIter.hasNext()) {
						String currHeader = className+"."+fieldIter.next();
						headers.add(currHeader);
					}
				}
			}
		}
		return headers;
	}

	public static Set<Entity> getEntities(Entity root) {
		if (root != null) {
			return root.getClasses();
		}
		return null;
	}
	
	public static Set<Attribute> getFields(Entity entity){
		if(entity != null){
			return entity.getFields();
		}
		return null;
	}

	//Not handling multiple selection, only the first element is returned
	public static Model getModelSelected(PropertiesTreeViewer treeViewer){
		if(treeViewer == null)
			return null;
		// Only the first selected element is used, and it must be a Model, or the cast fails.
		IStructuredSelection  selected = (IStructuredSelection)treeViewer.getSelection();
		if(selected !=null && !selected.isEmpty() ){
			Model model = (Model) selected.getFirstElement();
			model = (Model) selected.getFirstElement(); 
			return model;
		}else{
			return null;
		}
	}
	/**
	 * Each property needs a "." or substring(0, -1) throws. The part after the first ":" is the
	 * return type. For "Order.customer:Customer" it adds "Order", and also "Customer" when
	 * "Customer" is not a listed data type. With no ":", indexOf gives -1 + 1 = 0, so the whole
	 * string is used as the type.
	 */
	public static Set<String> getObjectNamesFromAttrNames(Set<String> properties){
		Set<String> objects = new HashSet<String>();
		
		if(properties != null){
			Iterator<String> propertiesIter = properties.iterator();
			String currProperty,returnType,objName;
			while(propertiesIter.hasNext()){
				currProperty = propertiesIter.next();
				objName = currProperty.substring(0, currProperty.indexOf("."));
				objects.add(objName);
				returnType = currProperty.substring(currProperty.indexOf(":")+1);
				if(!Constants.ATTRIBUTE_DATA_TYPES_LIST.contains(returnType)){  
					objects.add(returnType);
				}
			}
		}
		return objects;
	}
	

	/**
	 * The used entity names are the enum types referenced by fields plus the caller's usedObjects.
	 * If usedProperties or model is null, the check is skipped and the result is true.
	 */
	public static boolean isModelDeletable(Model model,PropertiesTreeViewer treeViewer,Set<String> usedProperties,Set<String> usedObjects){
		Set<String> usedEnums = getEnumNamesUsed((Entity) treeViewer.getInput());
		Set<String> usedEnt = new HashSet<String>();
		if(usedEnums != null)
			usedEnt.addAll(usedEnums);
		if(usedObjects != null)
			usedEnt.addAll(usedObjects);
		String propertyName;
		
		if(!(usedProperties == null || usedEnt == null ||model == null || treeViewer == null)){
			ILabelProvider labelProvider = (ILabelProvider)treeViewer.getLabelProvider();
			if(model instanceof Entity){
				//Check if this is being used in any:fact or in object model
				propertyName = StringUtil.getClassNameFromFullyQualClassName(model.getName());
				if(usedEnt.contains(propertyName)){
					return false;
				}
				
			}else if(model instanceof Attribute){
				
					Attribute attrib = (Attribute)model;
					if(attrib.isPrimitive()){
						String fieldName=model.getName(),parentEntName="";
						Entity parent = model.getParent();
						// The key is built from the label provider's text for the parent, so it
						// matches usedProperties only if those keys were formed from the same
						// labels. For example, label "Order" with name "amount" gives
						// "Order.amount".
						parentEntName = labelProvider.getText(parent);
						propertyName = parentEntName + "."+fieldName;
						if(usedProperties.contains(propertyName)){
							return false;
						}
						
					}else{
						// Any Attribute that is not primitive blocks deletion, whether or not it
						// is used.
						return false; //object type fields cannot be deleted
					}
			}			
		}
		return true;
	}
	
	/**
	 * Same rules as isModelDeletable, except that enum-style entities always pass before the
	 * used-name check.
	 */
	public static boolean isModelEditable(Model model,PropertiesTreeViewer treeViewer,Set<String> usedProperties,Set<String> usedObjects){
		Set<String> usedEnums = getEnumNamesUsed((Entity) treeViewer.getInput());
		Set<String> usedEnt = new HashSet<String>();
		if(usedEnums != null)
			usedEnt.addAll(usedEnums);
		if(usedObjects != null)
			usedEnt.addAll(usedObjects);
		String propertyName;
		
		// Non-Entity, non-Attribute models fall through to true.
		if(!(usedProperties == null || usedEnt == null ||model == null || treeViewer == null)){
			ILabelProvider labelProvider = (ILabelProvider)treeViewer.getLabelProvider();
			if(model instanceof Entity){
				//Check if this is being used in any:fact or in object model
				Entity ent = (Entity)model;
				if(!ent.isExtendsObj()){
					return true;  //enum entities are always editable
				}
				propertyName = StringUtil.getClassNameFromFullyQualClassName(model.getName());
				if(usedEnt.contains(propertyName)){
					return false;
				}
				
			}else if(model instanceof Attribute){
				
					Attribute attrib = (Attribute)model;
					if(attrib.isPrimitive()){
						String fieldName=model.getName(),parentEntName="";
						Entity parent = model.getParent();
						parentEntName = labelProvider.getText(parent);
						propertyName = parentEntName + "."+fieldName;
						if(usedProperties.contains(propertyName)){
							return false;
						}
						
					}else{
						return false; //object type fields are not editable
					}
				
			}			
		}
		return true;
	}
	
	public static Entity getClass(PropertiesTreeViewer treeViewer,String entityName){
		if(treeViewer == null){
			return null;
		}	
		Entity root = (Entity) treeViewer.getInput();
		return getClass(root,entityName);
	}
	
	/**
	 * Matches the text after the last "."; a name with no dot is compared whole, since lastIndexOf
	 * gives -1 + 1 = 0. The first match in iteration order is returned, or null if none matches. A
	 * null root throws.
	 */
	public static Entity getClass(Entity root,String entityName){
		Set<Entity> classes = root.getClasses();
		Iterator<Entity> classesIter = classes.iterator();
		Entity currEntity = null;
		String currEntName = null;
		while(classesIter.hasNext()){
			currEntity = classesIter.next();
			currEntName = currEntity.getName();
			if(currEntName.substring(currEntName.lastIndexOf(".")+1).equals(entityName)){
				return currEntity;
			}
		}
		return null;
	}
	
	/**
	 * Returns the parent's full name, not the simple one. It returns null when the field or its
	 * parent is null.
	 */
	public static String getParentEntityName(Attribute field){
		if(field == null){
			return null;
		}
		Entity parent = field.getParent();
		if(parent != null){
			return parent.getName();
		}
		return null;
	}	
	
}
