/*
 * Branch of the model tree: a named class holding attributes and nested entities, plus schema,
 * namespace and an extends flag. Both child sets are TreeSets, so children are kept sorted and
 * deduplicated by each type's compareTo. Add methods set the child's parent, and every add or
 * remove is reported to this entity's listener. copyClassFromXSDTree makes a flat copy with
 * renamed fields, while clone makes a deep copy of the whole subtree.
 */
package com.selnoto.bre.dtwizard.treeviewer.model;

import com.selnoto.bre.dtmodel.utils.StringUtil;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class Entity extends Model {

	/**
	 * Ordered by attribute name; a second attribute with an equal name is not stored.
	 */
	protected Set<Attribute> fields;

	/**
	 * Ordered and deduplicated by the simple names that compareTo derives.
	 */
	protected Set<Entity> classes;

	private String schemaName = "";

	private String namespaceName = "";

	protected boolean extendsObj=true;

	public Entity() {
		super();
		fields = new TreeSet<Attribute>();
		classes = new TreeSet<Entity>();
	}

	public Entity(String name) {
		this();
		this.name = name;
	}

	public Entity(String name, boolean extendsObj) {
		this();
		this.name = name;
		this.extendsObj=extendsObj;
	}

	public final void addClass(Entity className) {
		classes.add(className);
		className.parent=this;
		fireAdd(className);
	}

	public final void addField(Attribute field) {
		fields.add(field);
		field.parent=this;
		fireAdd(field);
	}

	public final void addAllFields(Set<Attribute> newFields) {
		// Null or empty input adds nothing.
		if (newFields != null && !newFields.isEmpty()) {
			Iterator<Attribute> fieldsIter = newFields.iterator();
			while (fieldsIter.hasNext()) {
				Attribute field = fieldsIter.next();
				fields.add(field);
				field.parent=this;
				fireAdd(field);
			}
		}
	}

	/**
	 * @return fields
	 */

	public final Set<Attribute> getFields() {
		return fields;
	}

	/**
	 * @return classes
	 */

	public final Set<Entity> getClasses() {
		return classes;
	}

	/**
	 * @param field
	 */

	public final void removeField(Attribute field){
		fields.remove(field);
		// The detached field's listener is reset so later changes to it reach no one; its parent
		// link is left as is.
		field.addListener(NullDeltaListener.getSoleInstance());
		fireRemove(field);
	}

	/**
	 * @param className
	 */
	public final void removeClass(Entity className){
		classes.remove(className);
		// Same reset as in removeField, for a nested entity.
		className.addListener(NullDeltaListener.getSoleInstance());
		fireRemove(className);
	}

	/**
	 * <p>
	 * Overridden to get parent.
	 * </p>
	 * 
	 * @return parent
	 */
	public final Entity getParent() {
		return parent;
	}

	/**
	 * <p>
	 * Overridden to get name.
	 * </p>
	 * 
	 * @return name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @return number of fields and classes
	 */

	public final int size() {
		// Counts direct children only, not nested ones.
		return getFields().size() + getClasses().size();
	}

	public final Entity copyClassFromXSDTree() {
		// Nested entities and the extends flag are not copied, so the copy's flag is true; each
		// field passes through createFieldWithNewName, e.g. "@id" becomes "id".
		Entity cloneClassName = new Entity();
		cloneClassName.setName(this.name);
		cloneClassName.setSchemaName(this.schemaName);
		cloneClassName.setNamespaceName(this.namespaceName);
		if (this.fields != null && !this.fields.isEmpty()) {
			Iterator<Attribute> fieldsIter = fields.iterator();
			while (fieldsIter.hasNext()) {
				Attribute field = fieldsIter.next();
				cloneClassName.addField(field.createFieldWithNewName());
			}
		}
		return cloneClassName;

	}

	public final String getSchemaName() {
		return schemaName;
	}

	public final void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public final String getNamespaceName() {
		return namespaceName;
	}

	public final void setNamespaceName(String namespaceName) {
		this.namespaceName = namespaceName;
	}

	public Object clone() throws CloneNotSupportedException {
		// Nested entities and fields are cloned recursively; schema and namespace are not copied
		// and stay empty.
		Entity clone = new Entity(name, this.extendsObj);
		if (classes != null && !classes.isEmpty()) {
			Iterator<Entity> classIter = classes.iterator();
			while (classIter.hasNext()) {
				Entity currClass = classIter.next();
				clone.addClass((Entity) currClass.clone());
			}
		}
		if (fields != null && !fields.isEmpty()) {
			Iterator<Attribute> fieldsIter = fields.iterator();
			while (fieldsIter.hasNext()) {
				Attribute currField = fieldsIter.next();
				clone.addField((Attribute) currField.clone());
			}
		}
		return clone;
	}

	/**
	 * Compares by simple class name.
	 * 
	 * @param o
	 * @return
	 */

	public int compareTo(Model o) {
		// Only the parts that StringUtil.getClassNameFromFullyQualClassName returns are compared.
		Model toCompare = this;
		String firstName = toCompare.getName();
		String secondName = o.getName();
		String firstEntName = StringUtil.getClassNameFromFullyQualClassName(firstName);
		String secEntName = StringUtil.getClassNameFromFullyQualClassName(secondName);
		return firstEntName.compareTo(secEntName);
	}
	/**
	 * @return the extendsObj
	 */
	public boolean isExtendsObj() {
		return extendsObj;
	}
	/**
	 * @param extendsObj the extendsObj to set
	 */
	public void setExtendsObj(boolean extendsObj) {
		this.extendsObj = extendsObj;
	}
}
