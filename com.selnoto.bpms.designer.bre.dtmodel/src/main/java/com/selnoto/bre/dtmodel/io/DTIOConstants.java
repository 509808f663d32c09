/*
 * Holds the XML element and attribute names shared by DTReader and DTWriter, so that a decision
 * table written by one can be read back by the other.
 */
package com.selnoto.bre.dtmodel.io;

public final class DTIOConstants {

    private DTIOConstants() {
        /**
         * Private constructor to prevent instantiation
         */
    }
    
    // decisiontable
    public static final String COMMENTS_ATTRIBNAME = "comments";
    public static final String DECISIONTABLE_ELEMNAME = "decisiontable";
    public static final String DT_NAME_ATTRIBNAME = "name";
    
    // import
    public static final String DT_IMPORT_ELEMNAME = "import";
    
    // decision header
    public static final String DECISIONHEADER_ELEMNAME = "decisionheader";
    /**
     * The value is passed to DTHeaderTypeEnum.valueOf on read, so it must exactly match an enum
     * constant name.
     */
    public static final String DH_NODETYPE_ATTRIBNAME = "nodetype";
    public static final String DH_EXPRESSION_ATTRIBNAME = "expression";
    public static final String DH_RETURNTYPE_ATTRIBNAME = "returntype";
    
    // decision node
    public static final String DECISIONNODE_ELEMNAME = "decisionnode";
    public static final String OPTIONNODE_ELEMNAME = "optionnode";
    /**
     * Parsed with Integer.parseInt on read, so the value must be a decimal integer.
     */
    public static final String DN_HEADERID_ATTRIBNAME = "headerid";
    public static final String DN_EXPRESSION_ATTRIBNAME = "expression";
}
