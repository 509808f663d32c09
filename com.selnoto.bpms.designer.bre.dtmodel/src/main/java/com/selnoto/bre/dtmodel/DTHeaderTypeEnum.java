package com.selnoto.bre.dtmodel;

/**
 * Enumeration to represent the different headers of Drools DecisionTables
 * 
 * 
 */
public enum DTHeaderTypeEnum {
	
	/**
	 * Decision Table Header of the Condition type
	 */
	Condition, 
	
	/**
	 * Decision Table Header of the Action type
	 */
	Action, 
	
	/**
	 * Decision Table Header of the Options type
	 */
	Options;
}
