package com.selnoto.bpms.designer.dataobjects.core.objects;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.SchemaAnnotated;
import org.apache.xmlbeans.SchemaLocalAttribute;
import org.apache.xmlbeans.SchemaLocalElement;
import org.apache.xmlbeans.SchemaParticle;
import org.apache.xmlbeans.SchemaType;

/**
 * Part of the stand-in for the designer host's data objects: wraps an xmlbeans element or attribute.
 */
public class SchemaComponentWrapper implements ISchemaComponentWrapper {

	private static final ISchemaAnyElement ANY_ELEMENT = new ISchemaAnyElement() {
	};

	private final SchemaAnnotated component;

	/**
	 * @param component - a SchemaLocalElement or a SchemaLocalAttribute
	 */
	public SchemaComponentWrapper(SchemaAnnotated component) {
		this.component = component;
	}

	public SchemaAnnotated getSchemaComponent() {
		return component;
	}

	private SchemaType getType() {
		if (component instanceof SchemaLocalElement) {
			return ((SchemaLocalElement) component).getType();
		}
		return ((SchemaLocalAttribute) component).getType();
	}

	public Object[] getChildren() {
		return getChildren(getType());
	}

	public boolean isComplexTypeOrComplexContentSometimes() {
		SchemaType type = getType();
		return !type.isSimpleType() && type.getContentType() != SchemaType.SIMPLE_CONTENT;
	}

	/**
	 * @return the wrappers of the attributes and the elements of a type's content, and a wildcard for xs:any
	 */
	public static Object[] getChildren(SchemaType type) {
		List<Object> children = new ArrayList<Object>();
		if (type != null && !type.isSimpleType()) {
			if (type.getAttributeModel() != null) {
				for (SchemaLocalAttribute attribute : type.getAttributeModel().getAttributes()) {
					children.add(new SchemaComponentWrapper(attribute));
				}
			}
			addParticles(type.getContentModel(), children);
		}
		return children.toArray();
	}

	private static void addParticles(SchemaParticle particle, List<Object> children) {
		if (particle == null) {
			return;
		}
		if (particle.getParticleType() == SchemaParticle.ELEMENT) {
			children.add(new SchemaComponentWrapper((SchemaLocalElement) particle));
		} else if (particle.getParticleType() == SchemaParticle.WILDCARD) {
			children.add(ANY_ELEMENT);
		} else {
			for (SchemaParticle child : particle.getParticleChildren()) {
				addParticles(child, children);
			}
		}
	}
}
