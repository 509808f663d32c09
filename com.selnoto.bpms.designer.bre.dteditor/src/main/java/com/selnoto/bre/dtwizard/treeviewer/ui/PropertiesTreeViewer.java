/*
 * A TreeViewer that turns a flat array of header strings, plus an optional map of enum names to
 * values, into a root Entity holding class entities and their Attribute fields. It marks which
 * classes and fields are in use, based on four sources: used properties, used objects, action
 * headers and condition headers. getInitialInput reads those sources while building the tree, so
 * their setters must be called before setInput. refreshSelFields later re-marks fields on the tree
 * that is already the input.
 */
package com.selnoto.bre.dtwizard.treeviewer.ui;

import com.selnoto.bre.dtmodel.utils.StringUtil;
import com.selnoto.bre.dtwizard.model.ExpressionUtil;
import com.selnoto.bre.dtwizard.treeviewer.model.Attribute;
import com.selnoto.bre.dtwizard.treeviewer.model.Entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class PropertiesTreeViewer extends TreeViewer {

	public PropertiesTreeViewer(Composite parent, int style) {
		super(parent, style);
		setContentProvider(new FieldsContentProvider());
		setLabelProvider(new FieldsLabelProvider());
		getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	/**
	 * Uses the enum map currently held: the empty default, or whatever an earlier two-argument
	 * call stored.
	 */
	public void setInput(String[] headersList){
		setInput(getInitialInput(headersList));
	}

	private void addEnums(Entity root,Map<String,List<String>> enumMap) {

		// A null or empty map adds no enum entities.
		if(enumMap ==null || enumMap.isEmpty()){
			return;
		}

		Set<Map.Entry<String,List<String>>> keyset=enumMap.entrySet();
		Iterator<Map.Entry<String,List<String>>> iter=keyset.iterator();
		while(iter.hasNext()){
			Map.Entry<String, List<String>> entry=iter.next();
			String key=entry.getKey();
			// The false flag marks the entity as non-object, so the label provider shows it with
			// "(Enum)". Each value becomes one field.
			Entity enumEnt = new Entity(key,false);
			List<String> enumVals=entry.getValue();
			for(int iCount=0;iCount <enumVals.size();iCount++){
				Attribute enumAttr = new Attribute(enumVals.get(iCount),false);
				enumEnt.addField(enumAttr);
			}
			root.addClass(enumEnt);
		}
	}

	/**
	 * Starts empty so the one-argument setInput adds no enums; the two-argument setInput replaces
	 * it, null included, which addEnums tolerates.
	 */
	private Map<String,List<String>> enumMap=new HashMap<String,List<String>>();

	public void setInput(String[] headersList,Map<String,List<String>> enumMap){
		this.enumMap=enumMap;
		setInput(getInitialInput(headersList));
	}

	private Set<String> usedProperties = null;
	public void setUsedProperties(Set<String> usedProperties){
		this.usedProperties = usedProperties;
	}
	private Set<String> usedObjects = null;
	public void setUsedObjects(Set<String> usedObjects){
		this.usedObjects = usedObjects;
	}

	public void refreshSelFields(){
		// Requires that setInput has already installed an Entity root; with no input, root is null
		// and getClasses throws.
		Entity root = (Entity) this.getInput();
		Set<Entity> entities = root.getClasses();
		if(entities != null){
			Iterator<Entity> entitiesIter = entities.iterator();
			while(entitiesIter.hasNext()){
				Entity currEntity = entitiesIter.next();
				// Only object entities are deselected; enum entities keep their state.
				if(currEntity.isExtendsObj()){
					currEntity.setSelected(false);
				}
				Set<Attribute> fields = currEntity.getFields();
				Iterator<Attribute> fieldsIter = fields.iterator();
				while(fieldsIter.hasNext()){
					Attribute currField = fieldsIter.next();
					// Fields are only ever set to selected here, never cleared, so a refresh
					// cannot unmark a field. Non-primitive fields are always marked.
					if(isFieldUsed(currEntity.getName(), currField.getName()) || !currField.isPrimitive()){
						currField.setSelected(true);
					}
				}
			}
		}
	}

	public Entity getInitialInput(String[] headerList){
		Entity root = new Entity();
		// A TreeMap, so entities are added in sorted class-name order.
		Map<String,Set<String>> classVsFields = new TreeMap<String,Set<String>>();

		for(int iHeaderCnt=0; iHeaderCnt<headerList.length; iHeaderCnt++){
			String header = headerList[iHeaderCnt];
			// A header without ":" becomes a class with a null field set and therefore no
			// Attribute children.
			if(!header.contains(":")){
				classVsFields.put(header, null);
				continue;
			}

			// Takes the text after the first ":" as the type, e.g. "x.Y.amount:double" gives
			// "double", which is appended to the field name as "name:double".
			String fieldType = header.substring(header.indexOf(":") + 1, header.length());
			String className = StringUtil.getImportName(header);
			String fieldName = StringUtil.getFieldName(header,true) + ":" + fieldType;

			Set<String> fieldNames = null;
			if(classVsFields.containsKey(className)){
				fieldNames = classVsFields.get(className);
			}
			else{
				// A TreeSet drops duplicate headers for the same field and keeps the fields
				// sorted.
				fieldNames = new TreeSet<String>();
			}
			fieldNames.add(fieldName);
			classVsFields.put(className,fieldNames);
		}
		Set<String> keySet = classVsFields.keySet();
		if(keySet != null){
			Iterator<String> keyIterator = keySet.iterator();
			while(keyIterator.hasNext()){
				String key = keyIterator.next();
				Entity ent = new Entity(key);
				// Class selection depends only on usedObjects.
				if(isClassUsedinDT(key)){
					ent.setSelected(true);
				}
				Set<String> fieldNames = classVsFields.get(key);
				if(fieldNames!=null){
					Iterator<String> fieldIter = fieldNames.iterator();
					while(fieldIter.hasNext()){
						String fieldName = fieldIter.next();
						Attribute field = new Attribute(fieldName);
						ent.addField(field);
						if(isFieldUsed(key, fieldName)){
							field.setSelected(true);
						}
					}
				}
				root.addClass(ent);
			}
		}
		// Enum entities are added after all parsed classes.
		addEnums(root,enumMap);
		return root;
	}

	public boolean isFieldUsed(String compClassName,String fieldName){
		// A field counts as used if any of the three sources reports it.
		if(isFieldUsedInDT(compClassName,fieldName)||isFieldUsedinActHeaders(compClassName,fieldName)|| (isFieldUsedinCondHeaders(compClassName,fieldName))){
			return true;
		}
		return false;
	}

	private boolean isFieldUsedInDT(String compClassName,String fieldName){
		boolean isPropertyUsed = false;

		if(usedProperties == null || usedProperties.isEmpty()){
			return isPropertyUsed;
		}

		String className = StringUtil.getClassNameFromFullyQualClassName(compClassName);
		// Expects the "name:type" form built in getInitialInput; "amount:double" becomes "amount",
		// then the check looks for the converted class name plus ".amount". A name with no ":"
		// makes substring throw.
		String propertyName = fieldName.substring(0,fieldName.indexOf(":"));
		if(usedProperties.contains(className + "." + propertyName)){
			isPropertyUsed = true;
		}

		return isPropertyUsed;
	}

	private boolean isClassUsedinDT(String compClassName){
		boolean isClassUsed = false;

		if(usedObjects == null || usedObjects.isEmpty()){
			return isClassUsed;
		}

		String className = StringUtil.getClassNameFromFullyQualClassName(compClassName);
		if(usedObjects.contains(className)){
			isClassUsed=true;
		}
		return isClassUsed;
	}

	private List<String> actionHeaders=null;
	private List<String> conditionHeaders=null;

	public void setActionHeaders(List<String> actionHeaders){
		this.actionHeaders=actionHeaders;
	}
	public void setConditionHeaders(List<String> conditionHeaders){
		this.conditionHeaders=conditionHeaders;
	}

	private boolean isFieldUsedinActHeaders(String fullClassName,String fieldName){
		boolean isFieldUsed=false;
		if(actionHeaders==null||(actionHeaders!=null&&actionHeaders.isEmpty()))
			return isFieldUsed;
		// The header name built by ExpressionUtil must equal an entry exactly; a null or empty
		// list means the field is not used.
		String headerName=ExpressionUtil.getHeaderName(fullClassName, fieldName);
		if(actionHeaders.contains(headerName)){
			isFieldUsed=true;
		}
		return isFieldUsed;
	}

	private boolean isFieldUsedinCondHeaders(String fullClassName,String fieldName){

		boolean isFieldUsed=false;
		if(conditionHeaders==null||(conditionHeaders!=null&&conditionHeaders.isEmpty()))
			return isFieldUsed;
		// Same matching as for action headers, against the condition header list.
		String headerName=ExpressionUtil.getHeaderName(fullClassName, fieldName);
		if(conditionHeaders.contains(headerName)){
			isFieldUsed=true;
		}
		return isFieldUsed;
	}
}
