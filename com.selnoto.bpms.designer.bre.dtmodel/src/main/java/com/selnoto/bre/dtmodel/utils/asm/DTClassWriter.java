package com.selnoto.bre.dtmodel.utils.asm;

import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;

import com.selnoto.bre.dtmodel.utils.ASMDTWriter;

/**
 * Generates a fact class of the decision data model: a public class with a default constructor, and a
 * protected field with its getter and setter for each attribute
 */
public class DTClassWriter extends ASMDTWriter {

	/* data model types -> field descriptors */
	private static final Map<String, String> TYPE_DESCRIPTORS = new HashMap<String, String>();
	static {
		TYPE_DESCRIPTORS.put("String", "Ljava/lang/String;"); //$NON-NLS-1$ //$NON-NLS-2$
		TYPE_DESCRIPTORS.put("Integer", "Ljava/lang/Integer;"); //$NON-NLS-1$ //$NON-NLS-2$
		TYPE_DESCRIPTORS.put("Date", "Ljava/util/Date;"); //$NON-NLS-1$ //$NON-NLS-2$
		TYPE_DESCRIPTORS.put("Double", "Ljava/lang/Double;"); //$NON-NLS-1$ //$NON-NLS-2$
		TYPE_DESCRIPTORS.put("Boolean", "Ljava/lang/Boolean;"); //$NON-NLS-1$ //$NON-NLS-2$
		for (Type primitive : new Type[] { Type.BOOLEAN_TYPE, Type.CHAR_TYPE, Type.BYTE_TYPE, Type.SHORT_TYPE,
				Type.INT_TYPE, Type.FLOAT_TYPE, Type.LONG_TYPE, Type.DOUBLE_TYPE }) {
			TYPE_DESCRIPTORS.put(primitive.getClassName(), primitive.getDescriptor());
		}
	}

	/**
	 * Constructor
	 * @param className - internal name of the class (pkg/Class)
	 */
	public DTClassWriter(String className) {
		super(className);
	}

	/*
	 * (non-Javadoc)
	 * @see com.selnoto.bre.dtmodel.utils.ASMDTWriter#generateClass()
	 */
	public void generateClass() {
		visit(V1_5, ACC_PUBLIC + ACC_SUPER, name, null, "java/lang/Object", null); //$NON-NLS-1$
		MethodVisitor constructor = visitMethod(ACC_PUBLIC, "<init>", "()V", null, null); //$NON-NLS-1$ //$NON-NLS-2$
		constructor.visitCode();
		constructor.visitVarInsn(ALOAD, 0);
		constructor.visitMethodInsn(INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		constructor.visitInsn(RETURN);
		constructor.visitMaxs(0, 0);
		constructor.visitEnd();
	}

	/*
	 * (non-Javadoc)
	 * @see com.selnoto.bre.dtmodel.utils.ASMDTWriter#generateFldsNMthds(java.lang.String, java.lang.String)
	 */
	public void generateFldsNMthds(String fldName, String fldType) {
		String descriptor = getDescriptor(fldType);
		Type type = Type.getType(descriptor);
		visitField(ACC_PROTECTED, fldName, descriptor, null, null).visitEnd();
		String propertyName = Character.toUpperCase(fldName.charAt(0)) + fldName.substring(1);

		MethodVisitor getter = visitMethod(ACC_PUBLIC, "get" + propertyName, "()" + descriptor, null, null); //$NON-NLS-1$ //$NON-NLS-2$
		getter.visitCode();
		getter.visitVarInsn(ALOAD, 0);
		getter.visitFieldInsn(GETFIELD, name, fldName, descriptor);
		getter.visitInsn(type.getOpcode(IRETURN));
		getter.visitMaxs(0, 0);
		getter.visitEnd();

		MethodVisitor setter = visitMethod(ACC_PUBLIC, "set" + propertyName, "(" + descriptor + ")V", null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		setter.visitCode();
		setter.visitVarInsn(ALOAD, 0);
		setter.visitVarInsn(type.getOpcode(ILOAD), 1);
		setter.visitFieldInsn(PUTFIELD, name, fldName, descriptor);
		setter.visitInsn(RETURN);
		setter.visitMaxs(0, 0);
		setter.visitEnd();
	}

	/**
	 * The descriptor of a field type: a data model type (String, Integer, ...), a primitive, a descriptor, a
	 * dotted class name, or the simple name of a class in the package of this class (an enum of the model)
	 */
	private String getDescriptor(String fldType) {
		if (TYPE_DESCRIPTORS.containsKey(fldType)) {
			return TYPE_DESCRIPTORS.get(fldType);
		}
		if (fldType.startsWith("[") || (fldType.startsWith("L") && fldType.endsWith(";"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return fldType;
		}
		if (fldType.contains(".")) { //$NON-NLS-1$
			return "L" + fldType.replace('.', '/') + ";"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return "L" + name.substring(0, name.lastIndexOf('/') + 1) + fldType + ";"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
