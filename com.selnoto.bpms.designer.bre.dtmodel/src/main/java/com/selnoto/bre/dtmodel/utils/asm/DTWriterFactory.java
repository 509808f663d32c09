package com.selnoto.bre.dtmodel.utils.asm;

import com.selnoto.bre.dtmodel.utils.ASMDTWriter;

/**
 * Hands out the generator for a fact class or an enum of the decision data model
 */
public final class DTWriterFactory {

	private DTWriterFactory() {
	}

	/**
	 * @param isEnum - true for an enum
	 * @param className - internal name of the class (pkg/Class)
	 * @return the generator
	 */
	public static ASMDTWriter getWriter(boolean isEnum, String className) {
		if (isEnum) {
			return new DTEnumWriter(className);
		}
		return new DTClassWriter(className);
	}
}
