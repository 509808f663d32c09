/*
 * Builds a tree of Entity classes with Attribute fields from the top-level components of an XML
 * schema data object, using XMLBeans schema types to pick each field's type. getChildren is the
 * entry point: it resolves the data object, stores its top-level children, sorts root element
 * names into simple and complex sets, then turns each component into fields on a class named after
 * the schema and walks nested children recursively. All classes end up in the shared root Entity,
 * while exisClassNames keeps a class from being registered twice. rootElementName is overwritten
 * for each top-level component and read during the recursive walk, so each component must be
 * processed before its own children.
 */
package com.selnoto.bre.dtutils;

import com.selnoto.bpms.designer.dataobjects.core.DataObjectTreeContentHelper;
import com.selnoto.bpms.designer.dataobjects.core.IDataObject;
import com.selnoto.bpms.designer.dataobjects.core.IDataObjectPointer;
import com.selnoto.bpms.designer.dataobjects.core.objects.ISchemaAnyElement;
import com.selnoto.bpms.designer.dataobjects.core.objects.ISchemaComponentWrapper;
import com.selnoto.bre.dteditor.Constants;
import com.selnoto.bre.dtmodel.utils.StringUtil;
import com.selnoto.bre.dtwizard.treeviewer.model.Attribute;
import com.selnoto.bre.dtwizard.treeviewer.model.Entity;
import com.selnoto.bre.dtwizard.treeviewer.model.TreeViewerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaAnnotated;
import org.apache.xmlbeans.SchemaLocalAttribute;
import org.apache.xmlbeans.SchemaLocalElement;
import org.apache.xmlbeans.SchemaProperty;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlAnySimpleType;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class SchemaHelper {

	/**
	 * Top-level children of the data object, assigned by getChildren; getRootElementNamesArray
	 * reads it, so it must be set first.
	 */
	private Object[] dataDialogOutElem = null;
	/**
	 * Local names of top-level complex elements; together with the simple set,
	 * processWrapperChildren uses them to skip nested elements that are also declared at top
	 * level.
	 */
	private Set<String> rootElemsCompArray = new HashSet<String>();
	private Set<String> rootElemsSimpArray = new HashSet<String>();
	/**
	 * Local name of the top-level element most recently seen by processSchemaAnnotatedObject; used
	 * as the prefix when the current class has no name.
	 */
	private String rootElementName = null;
	/**
	 * Names of classes already added to root; each registration path checks and updates it so a
	 * name is added once.
	 */
	private Set<String> exisClassNames = new TreeSet<String>();
	/**
	 * Container whose classes are the result; in append mode it also stands in as the parent
	 * class.
	 */
	private Entity root = new Entity();
	private IProject project;
	/**
	 * Becomes true once mergeNewElementsOrAttributes copies a field into a class already held by
	 * root.
	 */
	private boolean attribsMerged = false;

	/**
	 * Sorts each top-level local element into the simple or the complex set; wrapped attributes
	 * and other components are ignored.
	 */
	private void getRootElementNamesArray() {

		for (int i = 0; i < dataDialogOutElem.length; i++) {
			Object objSchemaComponentWrapper = dataDialogOutElem[i];
			if (objSchemaComponentWrapper instanceof ISchemaComponentWrapper) {
				ISchemaComponentWrapper schemaComponentWrapper = (ISchemaComponentWrapper) objSchemaComponentWrapper;
				SchemaAnnotated schemaAnnotatedObj = schemaComponentWrapper
						.getSchemaComponent();
				if (schemaAnnotatedObj instanceof SchemaLocalElement) {
					SchemaLocalElement schemaLocalElement = (SchemaLocalElement) schemaAnnotatedObj;
					String elemName = schemaLocalElement.getName().getLocalPart();
					SchemaType schemaType = schemaLocalElement.getType();
					
					if (!schemaType.isSimpleType()) {
						int contentType = schemaType.getContentType();

						// A complex type counts as simple here only with simple content and no
						// attributes; one attribute is enough to place the element in the complex
						// set.
						if (contentType == SchemaType.SIMPLE_CONTENT && schemaType.getAttributeProperties().length == 0) {
							rootElemsSimpArray.add(elemName);
						} else {
							
							rootElemsCompArray.add(elemName);
						}
					} else {
						
						rootElemsSimpArray.add(elemName);
					}
					
					
				}
			}
		}

	}

	/**
	 * Returns a map with at most one entry, from a capitalised type name to the enumeration
	 * literals, or an empty map when the type has no enumeration facets.
	 */
	private Map<String, List<String>> getEnumVals(SchemaType schemaType,
			String anonEnumName) {
		
		 QName name = schemaType.getName(); 
		 String enumName = "";
		

		XmlAnySimpleType[] enumValueTypes = schemaType.getEnumerationValues();
		Map<String, List<String>> enumVals = new HashMap<String, List<String>>();
		if (enumValueTypes != null) {
			List<String> currEnumVals = new ArrayList<String>();
			for (int iCount = 0; iCount < enumValueTypes.length; iCount++) {
				XmlAnySimpleType currEnumType = enumValueTypes[iCount];
				currEnumVals.add(currEnumType.getStringValue());
			}
			
			// Named types use their own local name; anonymous enumerations fall back to the
			// element or attribute name passed in.
			if (name != null){
				enumName = name.getLocalPart();
				enumName = getJavaConvCompElemName(enumName, false);
			}
			else{
				enumName = getJavaConvCompElemName(anonEnumName, false);
			}
			enumVals.put(enumName, currEnumVals);
		}
		return enumVals;

	}

	/**
	 * Adds a "name:type" field to rootClassName for a top-level simple element or attribute and
	 * registers rootClassName in root once; complex elements add no field here and only set
	 * rootElementName.
	 */
	private void processSchemaAnnotatedObject(
			SchemaAnnotated schemaAnnotatedObj, Entity rootClassName) {

		// Field names are read before anything is added, so an identical "name:type" already on
		// the class is skipped.
		Set<String> exisFieldNames = TreeViewerUtil.getFieldNames(rootClassName, true);
		
		boolean isEnum = false;
		Map<String, List<String>> enumValues = null;
		
		
		if (schemaAnnotatedObj instanceof SchemaLocalElement) {

			SchemaLocalElement schemaLocalElement = (SchemaLocalElement) schemaAnnotatedObj;

			String schemaElemType = null;

			// Set even for complex elements, because getChildren reads it right after this call to
			// decide how to handle the children.
			rootElementName = schemaLocalElement.getName().getLocalPart();
			SchemaType schemaType = schemaLocalElement.getType();

			String javaConvName = getJavaConvCompElemName(rootElementName, true);

			if (isElemSimple(schemaType)) {
				schemaElemType = getSchemaType(schemaType);
				
		
				// Maps an XSD type name to the tool's datatype when it is in the supported set;
				// other names such as "Enum" pass through unchanged.
				schemaElemType = checkForElemOrAttrTypeInSimpleElementsSet(schemaElemType);
				
				if (schemaElemType.equals("Enum")) {
					isEnum = true;
					
					
					String enumName = rootElementName;
					enumValues = getEnumVals(schemaType, enumName);
					if (enumValues != null && !enumValues.isEmpty()) 
					{
						Iterator<Map.Entry<String, List<String>>> iter = enumValues.entrySet().iterator();
						// getEnumVals yields one entry at most, so the first entry holds the
						// enumeration's class name, which replaces "Enum" as the field type.
						Map.Entry<String, List<String>> currEntry = iter.next();
						
						String key = currEntry.getKey();
						
						schemaElemType = key;
					}

				}
				
				// Fields are stored as "fieldName:Type" strings; the same format is used for
				// duplicate checks here and in mergeNewElementsOrAttributes.
				String fieldContent = javaConvName + ":"
						+ schemaElemType;

				if (!exisFieldNames.contains(fieldContent)) {

					Attribute currField = null;

					currField = new Attribute(fieldContent);
					rootClassName.addField(currField);
					
					// Also copies the field into the class of the same name already held in root,
					// if that class lacks it.
					mergeNewElementsOrAttributes(rootClassName, currField,
							fieldContent);
				}
				
				
			
				

				String nameOfObject = rootClassName.getName();

				if (!exisClassNames.contains(nameOfObject)) {
					exisClassNames.add(nameOfObject);
					root.addClass(rootClassName);
				}

			}
			
			
			

		} else if (schemaAnnotatedObj instanceof SchemaLocalAttribute) {

			SchemaLocalAttribute schemaAttr = (SchemaLocalAttribute) schemaAnnotatedObj;
			String attrName = schemaAttr.getName().getLocalPart();

			String attrType = null;

			attrType = getSchemaType(schemaAttr.getType());

			attrType = checkForElemOrAttrTypeInSimpleElementsSet(attrType);
			
			if (attrType.equals("Enum")) {
				isEnum = true;
							
				enumValues = getEnumVals(schemaAttr.getType(), attrName);
				
				if (enumValues != null && !enumValues.isEmpty()) 
				{
					Iterator<Map.Entry<String, List<String>>> iter = enumValues.entrySet().iterator();
					Map.Entry<String, List<String>> currEntry = iter.next();
					
					String key = currEntry.getKey();
					
					attrType = key;
				}
			}

			String fieldContent = getJavaConvCompElemName(attrName, true) + ":"
					+ attrType;

			if (!exisFieldNames.contains(fieldContent)) {

				Attribute currField = null;

				currField = new Attribute(fieldContent);
				rootClassName.addField(currField);
				

				mergeNewElementsOrAttributes(rootClassName, currField,
						fieldContent);
			}

			String nameOfObject = rootClassName.getName();

			if (!exisClassNames.contains(nameOfObject)) {
				exisClassNames.add(nameOfObject);
				root.addClass(rootClassName);
			}
		}

		// The enum entity is added after the field, so the field's type names a class that root
		// will contain.
		if (isEnum) {
			addEnumEntity(enumValues);
		}
	}

	/**
	 * Turns the single map entry into an Entity named by the key with one String field per
	 * literal, e.g. {"Color": [RED, GREEN]} gives fields "RED:String" and "GREEN:String". The map
	 * must be non-empty, since iter.next() throws otherwise.
	 */
	private void addEnumEntity(Map<String, List<String>> enumValues) {
		Iterator<Map.Entry<String, List<String>>> iter = enumValues.entrySet().iterator();
		Map.Entry<String, List<String>> currEntry = iter.next();
		
		String key = currEntry.getKey();
		List<String> vals = currEntry.getValue();
		
		
		Entity enumEnt = new Entity(key, false);
		
		Attribute attr = null;
		for (int iCount = 0; iCount < vals.size(); iCount++){
			attr = new Attribute(vals.get(iCount) + ":" + "String", false);
			enumEnt.addField(attr);
		}
			
		// Added to root without consulting exisClassNames.
		root.addClass(enumEnt);
		
	}

	/**
	 * Returns false as soon as a child is an attribute or a simple element; wildcard and complex
	 * children leave it true, as does an empty array. True means the element gets no class of its
	 * own and its nested classes carry the parent name as a prefix.
	 */
	private boolean getIsAppend(Object[] wrapperChildren) {

		boolean isAppend = true;
		for (int j = 0; j < wrapperChildren.length; j++) {
			if (wrapperChildren[j] instanceof ISchemaAnyElement) {
				continue;
			} else if (wrapperChildren[j] instanceof ISchemaComponentWrapper) {
				ISchemaComponentWrapper childSchemaComponentWrapper = (ISchemaComponentWrapper) wrapperChildren[j];
				SchemaAnnotated childSchemaAnnotatedObj = childSchemaComponentWrapper
						.getSchemaComponent();
				if (childSchemaAnnotatedObj instanceof SchemaLocalAttribute) {
					return false;
				}

				else if (childSchemaAnnotatedObj instanceof SchemaLocalElement) {
					SchemaLocalElement schemaElement = (SchemaLocalElement) childSchemaAnnotatedObj;
					if (isElemSimple(schemaElement.getType())) {
						return false;
					}
				}

			}

		}

		return isAppend;
	}

	/**
	 * Finds the class in root with the same name; if it exists and has no field named
	 * fieldContent, adds the field and sets attribsMerged. Nothing happens when root has no such
	 * class.
	 */
	private void mergeNewElementsOrAttributes(Entity className,
			Attribute field, String fieldContent) {
		Entity existingClass = TreeViewerUtil
				.getClass(root, className.getName());

		if (existingClass != null)
		{
			Set<Attribute> fieldList = existingClass.getFields();
			Iterator<Attribute> fieldIter = fieldList.iterator();

			boolean alreadyExistsFlag = false;
			while (fieldIter.hasNext()) {
				Attribute currField = fieldIter.next();

				if (currField.getName().equals(fieldContent)) {

					alreadyExistsFlag = true;
					break;

				}
			}

			if (!alreadyExistsFlag)
			{
				existingClass.addField(field);
				attribsMerged = true;
			}
		}	
	}
	
	
	

	/**
	 * Recursive walk of one child: an attribute or simple element becomes a field on className,
	 * while a complex element becomes a new Entity whose own children are processed with a mode
	 * chosen by getIsAppend.
	 */
	private void processWrapperChildren(Object child, Entity className,
			boolean isAppend) {
		String fieldName = "";
		String fieldType = "";

		boolean addField = true;

		boolean isEnum = false;
		Map<String, List<String>> enumValues = null;
		if (child instanceof ISchemaComponentWrapper) {

			ISchemaComponentWrapper childSchemaComponentWrapper = (ISchemaComponentWrapper) child;
			SchemaAnnotated childSchemaAnnotatedObj = childSchemaComponentWrapper
					.getSchemaComponent();

			if (childSchemaAnnotatedObj instanceof SchemaLocalAttribute) {

				SchemaLocalAttribute schemaAttr = (SchemaLocalAttribute) childSchemaAnnotatedObj;
				fieldName = schemaAttr.getName().getLocalPart();

				fieldType = getSchemaType(schemaAttr.getType());
				
				if (fieldType.equals("Enum")) {
					isEnum = true;
					enumValues = getEnumVals(schemaAttr.getType(), fieldName);
					if (enumValues != null && !enumValues.isEmpty()) 
					{
						Iterator<Map.Entry<String, List<String>>> iter = enumValues.entrySet().iterator();
						Map.Entry<String, List<String>> currEntry = iter.next();
						
						String key = currEntry.getKey();
						
						fieldType = key;
					}
				}

			} else if (childSchemaAnnotatedObj instanceof SchemaLocalElement) {

				SchemaLocalElement schemaElement = (SchemaLocalElement) childSchemaAnnotatedObj;

				SchemaType schemaType = schemaElement.getType();

				// Complex children never add a field to the current class; they yield a class
				// instead.
				if (!isElemSimple(schemaType)) {

					addField = false;

					Object[] childElements = childSchemaComponentWrapper
							.getChildren();

					String elementName = schemaElement.getName().getLocalPart();
					
					// in case the element is repeated somewhere in the
					// composites, skip processing it
					if (rootElemsCompArray.contains(elementName)
							|| rootElemsSimpArray.contains(elementName)) {
						return;
					}

					elementName = getJavaConvCompElemName(elementName, false);

					// In append mode the class name is prefixed with the parent's name, e.g.
					// parent "Order" and element name "Item" give "OrderItem"; a nameless parent
					// such as root falls back to rootElementName.
					if (isAppend) {
						String currClassName = "";
						if (className.getName() == null) {
							currClassName = rootElementName;
						} else {
							currClassName = className.getName();
						}

						elementName = getJavaConvCompElemName(currClassName,
								false)
								+ elementName;
					}

					Entity childClassName = new Entity(elementName);

					// Chosen once for all children of this element, so every grandchild is handled
					// in the same mode.
					boolean isChildAppend = getIsAppend(childElements);

					for (int iCount = 0; iCount < childElements.length; iCount++) {
						processWrapperChildren(childElements[iCount],
								childClassName, isChildAppend);
					}

					// In append mode this element has no attribute or simple children and is not
					// registered itself; only its prefixed nested classes are.
					if (!isChildAppend && !exisClassNames.contains(elementName)) {
						exisClassNames.add(elementName);
						root.addClass(childClassName);
					}
				}

				else {

					fieldType = getSchemaType(schemaElement.getType());
					fieldName = schemaElement.getName().getLocalPart();
					
					if (fieldType.equals("Enum")) {
						isEnum = true;
						enumValues = getEnumVals(schemaElement.getType(), fieldName);
						if (enumValues != null && !enumValues.isEmpty()) 
						{
							Iterator<Map.Entry<String, List<String>>> iter = enumValues.entrySet().iterator();
							Map.Entry<String, List<String>> currEntry = iter.next();
							
							String key = currEntry.getKey();
							
							fieldType = key;
						}
					}
					
				}

			}
			// An empty name or type, as for a complex element or an unresolved type, keeps the
			// field from being added.
			if ("".equals(fieldType) || "".equals(fieldName)) {
				addField = false;

			}
			
			// The enum entity is added before and apart from the field check below.
			if (isEnum ){
				addEnumEntity(enumValues);	
			}
			
			if (addField) {
				// The enumeration class name is not in the supported set, so it passes through
				// this conversion unchanged.
				fieldType = checkForElemOrAttrTypeInSimpleElementsSet(fieldType);
				String fieldContent = getJavaConvCompElemName(fieldName, true)
						+ ":" + fieldType;

				Set<String> exisFieldNames = TreeViewerUtil.getFieldNames(
						className, true);

				if (!exisFieldNames.contains(fieldContent)) {

					Attribute field = null;

					field = new Attribute(fieldContent);

					className.addField(field);

					mergeNewElementsOrAttributes(className, field, fieldContent);
				}
			}

		}
	}

	/**
	 * Linear search of root for the first class with the same name; returns the type of the last
	 * field whose name matches, or "" when the class or the field is absent.
	 */
	public String getFieldType(Entity className, String fieldName) {
		String fieldType = "";
		Set<Entity> classes = getRoot().getClasses();
		Iterator<Entity> classesIter = classes.iterator();
		while (classesIter.hasNext()) {
			Entity currClass = classesIter.next();

			if (currClass.getName().equals(className.getName())) {
				Set<Attribute> currFields = currClass.getFields();
				Iterator<Attribute> fieldIter = currFields.iterator();

				while (fieldIter.hasNext()) {
					Attribute currField = fieldIter.next();

					if (currField.getFieldName().equals(fieldName)) {

						fieldType = currField.getFieldType();

					}
				}
				break;
			}
		}

		return fieldType;
	}

	/**
	 * Same lookup as getFieldType, but returns true at the first field whose name matches.
	 */
	public boolean classContainsElementOrAttribute(Entity className,
			String elementOrAttributeName) {
		boolean containsElementOrAttribute = false;
		Set<Entity> classes = getRoot().getClasses();
		Iterator<Entity> classesIter = classes.iterator();
		while (classesIter.hasNext()) {
			Entity currClass = classesIter.next();

			if (currClass.getName().equals(className.getName())) {
				Set<Attribute> currFields = currClass.getFields();
				Iterator<Attribute> fieldsIter = currFields.iterator();

				while (fieldsIter.hasNext()) {
					Attribute currField = fieldsIter.next();

					String fieldName = currField.getFieldName();

					if (fieldName.equals(elementOrAttributeName)) {
						containsElementOrAttribute = true;
						break;
					}
				}
				break;
			}
		}
		return containsElementOrAttribute;

	}

	/**
	 * The project parameter, not the project field, is used to resolve the data object.
	 */
	public void getChildren(IDataObjectPointer dataObjPtr, IResource project) {

		String schemaName = dataObjPtr.getLocalPart();
		// The schema's local name, capitalised, names the class that collects fields for the
		// top-level simple elements and attributes.
		schemaName = getJavaConvCompElemName(schemaName, false);
		Entity className = null;
		
		Entity rootClassName = new Entity(schemaName);
		
		
		DataObjectTreeContentHelper helper = new DataObjectTreeContentHelper();
		IDataObject dataObj = dataObjPtr.findDataObject(project);
		dataDialogOutElem = helper.getChildren(dataObj);

		getRootElementNamesArray();

		for (int i = 0; i < dataDialogOutElem.length; i++) {
			Object objSchemaComponentWrapper = dataDialogOutElem[i];

			if (objSchemaComponentWrapper instanceof ISchemaComponentWrapper) {
				ISchemaComponentWrapper schemaComponentWrapper = (ISchemaComponentWrapper) objSchemaComponentWrapper;
				SchemaAnnotated schemaAnnotatedObj = schemaComponentWrapper
						.getSchemaComponent();
				processSchemaAnnotatedObject(schemaAnnotatedObj, rootClassName);

				Object[] wrapperChildren = schemaComponentWrapper.getChildren();

				if (wrapperChildren.length > 0) {

					// Computed before the simple check, and used only when the root element is
					// complex.
					boolean isAppend = getIsAppend(wrapperChildren);
					
					
					// simple root elements have no child classes to build
					if (rootElemsSimpArray.contains(rootElementName)) {
						continue;
					}

					// When the element has attribute or simple children, its fields go on a class
					// named after it. If that name is already registered, the new Entity is not
					// added, but mergeNewElementsOrAttributes copies each new field into the
					// registered class with that name.
					if (!isAppend){
						String nameOfObject = getJavaConvCompElemName(rootElementName, false);
						className = new Entity(nameOfObject);
						if (!exisClassNames.contains(nameOfObject)) {
							exisClassNames.add(nameOfObject);
							root.addClass(className);
						}
					
					}else{
						// Append mode means there are no attribute or simple children, so root
						// receives only classes, named with the rootElementName prefix.
						className = root;//this is convention to cover the case when it is append
					}
					
					for (int iCount = 0; iCount < wrapperChildren.length; iCount++) {
						Object child = wrapperChildren[iCount];
						processWrapperChildren(child, className, isAppend);
					}

				}
			}
		}
	}

	// check if the attribute or element coming from the dialog is one of the
	// simple types suported by the tool
	public static String checkForElemOrAttrTypeInSimpleElementsSet(
			String elementOrAttributeType) {
		
		// Names outside the supported set are returned as given.
		String dataType = elementOrAttributeType;
		if (Constants.XSD_SIMPLE_ELEMENTS_SET.contains(elementOrAttributeType)) {
			dataType = Constants.XSD_DATATYPE_CONV.get(elementOrAttributeType);
		
		}
		return dataType;
	}

	/**
	 * Converts the name with StringUtil; for class names it also upper-cases the first character,
	 * which needs a non-empty converted name, since substring(0, 1) throws on an empty string. A
	 * null name gives "".
	 */
	public static String getJavaConvCompElemName(String name, boolean isField) {
		String javaConvName = "";
		if (name != null) {
			String compNameremHyphens = StringUtil.getJavaConvFieldName(name);
			if (!isField) {
				javaConvName = compNameremHyphens.substring(0, 1).toUpperCase() + compNameremHyphens.substring(1);
			} else {
				javaConvName = compNameremHyphens;
			}
		}

		return javaConvName;
	}

	/**
	 * Returns "" for complex types that isElemSimple rejects; otherwise the result of
	 * getSimpleSchemaType, which can be null.
	 */
	private String getSchemaType(SchemaType schemaType) {
		String compType = "";

		boolean findSimplType = false;
		if (schemaType.isSimpleType()) {
			findSimplType = true;

		} else if (isElemSimple(schemaType)) {
			findSimplType = true;
		}

		if (findSimplType) {
			compType = getSimpleSchemaType(schemaType);
		}

		return compType;

	}

	/**
	 * A type is simple when it is an XSD simple type, or a complex type with simple content and no
	 * element or attribute properties; a simpleContent type with one attribute returns false and
	 * becomes a class.
	 */
	private boolean isElemSimple(SchemaType schemaType) {

		if (schemaType.isSimpleType()) {
			return true;
		}

		else {
			SchemaProperty[] attrProperties = schemaType
					.getAttributeProperties();
			SchemaProperty[] elemProperties = schemaType.getElementProperties();
			int contentType = schemaType.getContentType();

			if ((elemProperties.length == 0) && (attrProperties.length == 0)
					&& (contentType == SchemaType.SIMPLE_CONTENT)) {
				return true;
			}
		}

		return false;
	}
	
	private boolean isSimpleTypeValid(String simpleType) {
		return Constants.XSD_SIMPLE_ELEMENTS_SET.contains(simpleType);
	}
	
	/**
	 * Resolves a type name to a supported type: its own name if supported, otherwise its base
	 * type's name. Unions take the first member that resolves to a non-empty name, atomic types
	 * with enumeration facets become "Enum", and unsupported decimal derivatives are mapped by
	 * size.
	 */
	private String getSimpleSchemaType(SchemaType schemaAttrType) {
		String simpleType = "";
		String decimalSize = "";
		QName typeName = schemaAttrType.getName();
		if(typeName!=null) {
			simpleType = typeName.getLocalPart();
		}

		if(!isSimpleTypeValid(simpleType)) {
			if(schemaAttrType.getBaseType() != null){
				simpleType = schemaAttrType.getBaseType().getName().getLocalPart();
			}
		}

		// An unnamed complex type with no base resolved returns null instead of a name.
		if(("".equals(simpleType)) && !(schemaAttrType.isSimpleType())) {
			return null;
		}

		if(schemaAttrType.getSimpleVariety() == SchemaType.UNION) {
			SchemaType[] unionMemTypes = schemaAttrType.getUnionMemberTypes();
			for(int iCount = 0; iCount < unionMemTypes.length; iCount++) {
				if (unionMemTypes[iCount].isSimpleType()){
					simpleType = getSimpleSchemaType(unionMemTypes[iCount]);

					if(!("".equals(simpleType))) {
						return simpleType;
					}
				}
			}
		} else if (schemaAttrType.getSimpleVariety() == SchemaType.ATOMIC){
			// Enumeration facets take precedence over any name resolved above.
			XmlAnySimpleType[] enumValueTypes = schemaAttrType.getEnumerationValues();
			if (enumValueTypes != null) {
				simpleType = "Enum";
			}
			
			if(!isSimpleTypeValid(simpleType)) {
				/*
				 * types derived from XSD:DECIMAL with a bounded size (e.g. XSD:INTEGER,
				 * XSD:LONG) are treated as integer, unbounded ones keep the primitive name
				 * */
				if( schemaAttrType.getPrimitiveType().getBuiltinTypeCode() == SchemaType.BTC_DECIMAL ){
					// A decimal-derived type whose size is anything other than SIZE_BIG_DECIMAL
					// becomes "integer", e.g. one sized SIZE_BIG_INTEGER; SIZE_BIG_DECIMAL keeps
					// the primitive's local name, "decimal".
					decimalSize = schemaAttrType.getDecimalSize() != SchemaType.SIZE_BIG_DECIMAL ? "integer" : schemaAttrType.getPrimitiveType().getName().getLocalPart();
					simpleType = decimalSize;
				}
			}
		}
		return simpleType;
	}

	

	/**
	 * Returns the set itself, so callers see later registrations and their changes affect the
	 * duplicate checks.
	 */
	public Set<String> getDuplicateClassNames() {
		return exisClassNames;
	}

	/**
	 * Replaces the set consulted before registering classes, so names already in the given set are
	 * never added to root again.
	 */
	public void setDuplicateClassNames(Set<String> duplicateClassNames) {
		this.exisClassNames = duplicateClassNames;
	}

	

	public Entity getRoot() {
		return root;
	}

	/**
	 * Replacing root redirects later class registration as well as the lookups in
	 * mergeNewElementsOrAttributes, getFieldType and classContainsElementOrAttribute.
	 */
	public void setRoot(Entity root) {
		this.root = root;
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	/**
	 * True once any field was merged into a class already held by root.
	 */
	public boolean isAttribsMerged() {
		return attribsMerged;
	}

	public Set<String> getRootElemsCompArray() {
		return rootElemsCompArray;
	}

	public Set<String> getRootElemsSimpArray() {
		return rootElemsSimpArray;
	}

	/**
	 * After getChildren this is the last top-level element processed, not necessarily the first.
	 */
	public String getRootElementName() {
		return rootElementName;
	}

}
