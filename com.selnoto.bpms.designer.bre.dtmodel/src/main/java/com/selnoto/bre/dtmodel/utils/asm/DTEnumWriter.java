package com.selnoto.bre.dtmodel.utils.asm;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;

import com.selnoto.bre.dtmodel.utils.ASMDTWriter;

/**
 * Generates an enum of the decision data model: one constant for each field, and the methods
 * (values, valueOf, the static initializer) that a Java compiler gives an enum
 */
public class DTEnumWriter extends ASMDTWriter {

	private static final String VALUES_FIELD = "$VALUES"; //$NON-NLS-1$

	/* the enum constants, in their order */
	private List<String> constants = new ArrayList<String>();

	/**
	 * Constructor
	 * @param className - internal name of the enum (pkg/Enum)
	 */
	public DTEnumWriter(String className) {
		super(className);
	}

	/*
	 * (non-Javadoc)
	 * @see com.selnoto.bre.dtmodel.utils.ASMDTWriter#generateClass()
	 */
	public void generateClass() {
		visit(V1_5, ACC_PUBLIC + ACC_FINAL + ACC_SUPER + ACC_ENUM, name, "Ljava/lang/Enum<L" + name + ";>;", //$NON-NLS-1$ //$NON-NLS-2$
				"java/lang/Enum", null); //$NON-NLS-1$
		MethodVisitor constructor = visitMethod(ACC_PRIVATE, "<init>", "(Ljava/lang/String;I)V", null, null); //$NON-NLS-1$ //$NON-NLS-2$
		constructor.visitCode();
		constructor.visitVarInsn(ALOAD, 0);
		constructor.visitVarInsn(ALOAD, 1);
		constructor.visitVarInsn(ILOAD, 2);
		constructor.visitMethodInsn(INVOKESPECIAL, "java/lang/Enum", "<init>", "(Ljava/lang/String;I)V", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		constructor.visitInsn(RETURN);
		constructor.visitMaxs(0, 0);
		constructor.visitEnd();
	}

	/**
	 * Generates the static initializer of the constants, values() and valueOf(String)
	 */
	public void generateClassMethods() {
		String descriptor = "L" + name + ";"; //$NON-NLS-1$ //$NON-NLS-2$
		String arrayDescriptor = "[" + descriptor; //$NON-NLS-1$
		visitField(ACC_PRIVATE + ACC_STATIC + ACC_FINAL + ACC_SYNTHETIC, VALUES_FIELD, arrayDescriptor, null, null).visitEnd();

		MethodVisitor initializer = visitMethod(ACC_STATIC, "<clinit>", "()V", null, null); //$NON-NLS-1$ //$NON-NLS-2$
		initializer.visitCode();
		for (int iCount = 0; iCount < constants.size(); iCount++) {
			initializer.visitTypeInsn(NEW, name);
			initializer.visitInsn(DUP);
			initializer.visitLdcInsn(constants.get(iCount));
			initializer.visitLdcInsn(Integer.valueOf(iCount));
			initializer.visitMethodInsn(INVOKESPECIAL, name, "<init>", "(Ljava/lang/String;I)V", false); //$NON-NLS-1$ //$NON-NLS-2$
			initializer.visitFieldInsn(PUTSTATIC, name, constants.get(iCount), descriptor);
		}
		initializer.visitLdcInsn(Integer.valueOf(constants.size()));
		initializer.visitTypeInsn(ANEWARRAY, name);
		for (int iCount = 0; iCount < constants.size(); iCount++) {
			initializer.visitInsn(DUP);
			initializer.visitLdcInsn(Integer.valueOf(iCount));
			initializer.visitFieldInsn(GETSTATIC, name, constants.get(iCount), descriptor);
			initializer.visitInsn(AASTORE);
		}
		initializer.visitFieldInsn(PUTSTATIC, name, VALUES_FIELD, arrayDescriptor);
		initializer.visitInsn(RETURN);
		initializer.visitMaxs(0, 0);
		initializer.visitEnd();

		MethodVisitor values = visitMethod(ACC_PUBLIC + ACC_STATIC, "values", "()" + arrayDescriptor, null, null); //$NON-NLS-1$ //$NON-NLS-2$
		values.visitCode();
		values.visitFieldInsn(GETSTATIC, name, VALUES_FIELD, arrayDescriptor);
		values.visitMethodInsn(INVOKEVIRTUAL, arrayDescriptor, "clone", "()Ljava/lang/Object;", false); //$NON-NLS-1$ //$NON-NLS-2$
		values.visitTypeInsn(CHECKCAST, arrayDescriptor);
		values.visitInsn(ARETURN);
		values.visitMaxs(0, 0);
		values.visitEnd();

		MethodVisitor valueOf = visitMethod(ACC_PUBLIC + ACC_STATIC, "valueOf", "(Ljava/lang/String;)" + descriptor, null, null); //$NON-NLS-1$ //$NON-NLS-2$
		valueOf.visitCode();
		valueOf.visitLdcInsn(Type.getType(descriptor));
		valueOf.visitVarInsn(ALOAD, 0);
		valueOf.visitMethodInsn(INVOKESTATIC, "java/lang/Enum", "valueOf", "(Ljava/lang/Class;Ljava/lang/String;)Ljava/lang/Enum;", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		valueOf.visitTypeInsn(CHECKCAST, name);
		valueOf.visitInsn(ARETURN);
		valueOf.visitMaxs(0, 0);
		valueOf.visitEnd();
	}

	/**
	 * Adds an enum constant
	 * @param fldName - name of the constant
	 * @param fldType - not used: a constant has the type of its enum
	 */
	public void generateFldsNMthds(String fldName, String fldType) {
		constants.add(fldName);
		visitField(ACC_PUBLIC + ACC_STATIC + ACC_FINAL + ACC_ENUM, fldName, "L" + name + ";", null, null).visitEnd(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
