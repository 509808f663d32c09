package com.selnoto.bre.dtmodel.utils;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

/**
 * Base class for ASM based generators of DT fact classes
 */
public abstract class ASMDTWriter extends ClassWriter implements Opcodes{
	
	
	/* class name */
	protected String name = "";

	/**
	 * Default constructor
	 * @param className - name of the class
	 */
	public ASMDTWriter(String className){
		super(COMPUTE_MAXS); //let ASM compute the max stack and locals
		name = className;
	}
	
	/**
	 * Generates Constructor for the DT WorkingMemory Fact Object
	 */
	public abstract void generateClass();

	/**
	 * Generates Default Constructor and add other methods for the DT WorkingMemory Fact Object
	 */
	public void generateClassMethods(){
		//override in the extending class
	}
	
	/**
	 * Generates the fields and methods in the generated object. Fields would be made protected and 
	 * getters, setters is provided.
	 * @param fldName - name of the field
	 * @param fldType - field type
	 */
	public abstract void generateFldsNMthds(String fldName, String fldType);

}
