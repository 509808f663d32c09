package com.selnoto.bre.dtmodel.utils.asm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Reads a fact class of the decision data model: its name, whether it is an enum, and its fields
 */
public class DTClassReader extends ClassVisitor {

	private static final String ENUM_SUPER_CLASS = "java/lang/Enum"; //$NON-NLS-1$

	/* dotted name of the class */
	private String className;

	/* internal name of the super class */
	private String superName;

	/* fields: "pkg.Class.field:SimpleType" for classes */
	private List<String> fields = new ArrayList<String>();

	/* enum constants of the class as "NAME:String", the form of the data model wizard's enum values, kept apart
	 * until the super class is known */
	private List<String> enumConstants = new ArrayList<String>();

	/**
	 * Reads the class from the stream
	 * @param classStream - the bytes of the .class file
	 * @throws IOException when the stream cannot be read
	 */
	public DTClassReader(InputStream classStream) throws IOException {
		super(Opcodes.ASM9);
		new ClassReader(classStream).accept(this, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG);
	}

	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
		this.className = name.replace('/', '.');
		this.superName = superName;
	}

	public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
		if ((access & Opcodes.ACC_ENUM) != 0) {
			enumConstants.add(name + ":String"); //$NON-NLS-1$
		} else if ((access & (Opcodes.ACC_STATIC | Opcodes.ACC_SYNTHETIC)) == 0) {
			String typeName = Type.getType(desc).getClassName();
			fields.add(className + "." + name + ":" + typeName.substring(typeName.lastIndexOf('.') + 1)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return null;
	}

	/**
	 * @return the dotted name of the class
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @return true when the class is an enum
	 */
	public boolean isSuperClassEnum() {
		return ENUM_SUPER_CLASS.equals(superName);
	}

	/**
	 * @return "pkg.Class.field:SimpleType" of each field of a class, "NAME:String" of each constant of an enum
	 */
	public List<String> getFields() {
		return isSuperClassEnum() ? enumConstants : fields;
	}
}
