package com.selnoto.bpms.designer.dataobjects.core.objects;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

import com.selnoto.bpms.designer.dataobjects.core.IDataObject;
import com.selnoto.bpms.designer.dataobjects.core.IDataObjectPointer;

/**
 * Part of the stand-in for the designer host's data objects: a top-level element of an .xsd file of the
 * project, read with xmlbeans. It is its own pointer.
 */
public class SchemaElementObject implements ISchemaObject, IDataObject, IDataObjectPointer {

	private final IFile schemaFile;

	private final SchemaGlobalElement element;

	private SchemaElementObject(IFile schemaFile, SchemaGlobalElement element) {
		this.schemaFile = schemaFile;
		this.element = element;
	}

	/**
	 * @param schemaFile - an .xsd file
	 * @return its top-level elements, none when it is not a valid schema
	 */
	public static List<SchemaElementObject> readElements(IFile schemaFile) {
		List<SchemaElementObject> elements = new ArrayList<SchemaElementObject>();
		ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(XmlBeans.class.getClassLoader());
		try (InputStream contents = schemaFile.getContents(true)) {
			XmlObject schema = XmlObject.Factory.parse(contents, new XmlOptions().setLoadLineNumbers());
			SchemaTypeSystem typeSystem = XmlBeans.compileXsd(new XmlObject[] { schema }, XmlBeans.getBuiltinTypeSystem(),
					new XmlOptions().setErrorListener(new ArrayList<Object>()));
			for (SchemaGlobalElement element : typeSystem.globalElements()) {
				elements.add(new SchemaElementObject(schemaFile, element));
			}
		} catch (Exception ex) {
			// not a schema that compiles: it has no data objects
		} finally {
			Thread.currentThread().setContextClassLoader(contextLoader);
		}
		return elements;
	}

	public int getDataObjectType() {
		return ELEMENT;
	}

	public ISchemaComponentWrapper getSchemaComponentWrapper() {
		return new SchemaComponentWrapper(element);
	}

	public String getName() {
		return element.getName().getLocalPart();
	}

	public String getLocalPart() {
		return getName();
	}

	/**
	 * @return the element of this name in the project's schema file, read anew
	 */
	public IDataObject findDataObject(IResource project) {
		IFile file = project.getProject().getFile(schemaFile.getProjectRelativePath());
		for (SchemaElementObject found : readElements(file)) {
			if (found.getName().equals(getName())) {
				return found;
			}
		}
		return null;
	}

	/** @return the .xsd file */
	public IFile getSchemaFile() {
		return schemaFile;
	}

	/**
	 * @return true when the resource is an .xsd file
	 */
	public static boolean isSchemaFile(IResource resource) {
		return resource.getType() == IResource.FILE && "xsd".equals(resource.getFileExtension()); //$NON-NLS-1$
	}
}
