/*
 * Holds the plug-in's shared constants: operator and separator symbols, file extensions, data type
 * names, wizard page and layout numbers, regex patterns and an XSD-to-data-type lookup map. It has
 * no behaviour and cannot be instantiated, so every member is static and read directly from the
 * class. Static fields are set up in textual order, so an array must be declared above any list
 * built from it. String fields set from literals or from other constants are compile-time
 * constants and get their values at compile time, so they may refer to one another in any order.
 */
package com.selnoto.bre.dteditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * This is constants class
 *
 */
public final class Constants {

	static final long serialVersionUID = 100;
	
	/**
	 * The private constructor stops instantiation, because the class is only a holder for static
	 * members.
	 */
	private Constants() {
	}		
	
	/**
	 * This array is the source for EXPRESSIONS_ALLOWED below. It must stay declared above that
	 * list, or Arrays.asList would be given a null array during class initialisation and fail.
	 */
	private static String[] expArray = new String[] {
			"=", //$NON-NLS-1$
			"!", //$NON-NLS-1$
			"<", //$NON-NLS-1$
			">", //$NON-NLS-1$
		};

	/**
	 * Allowed expressions in options columns
	 */
	public static final List<String> EXPRESSIONS_ALLOWED = new ArrayList<String>(
			Arrays.asList(expArray));

	// Symbols
	/**
	 * Constant EMPTY_STRING.
	 */
	public static final String EMPTY_STRING = ""; //$NON-NLS-1$
	/**
	 * Constant DOT_STRING.
	 */
	public static final String DOT_STRING = "."; //$NON-NLS-1$

	/**
	 * Constant COLON_STRING.
	 */
	public static final String COLON_STRING = ":"; //$NON-NLS-1$

	/**
	 * Constant DBLCOLON_STRING.
	 */
	public static final String DBLCOLON_STRING = "::"; //$NON-NLS-1$

	/**
	 * Constant FORWARD_SLASH_STRING
	 */
	public static final String FORWARD_SLASH_STRING = "/"; //$NON-NLS-1$

	/**
	 * Constant SCHEMA_NAMESPACE_SEPARATOR.
	 */
	public static final String SCHEMA_NAMESPACE_SEPARATOR = DBLCOLON_STRING;

	/**
	 * Constant SCHEMA_CLASSES_SEPARATOR.
	 */
	public static final String SCHEMA_CLASSES_SEPARATOR = "#"; //$NON-NLS-1$

	/**
	 * Constant ATTRIBUTE_SEPARATOR.
	 */
	public static final String ATTRIBUTE_SEPARATOR = "@"; //$NON-NLS-1$

	/**
	 * Constant GET_STRING.
	 */
	public static final String GET_STRING = "get"; //$NON-NLS-1$

	/**
	 * Constant BRACES_STRING.
	 */
	public static final String BRACES_STRING = "()"; //$NON-NLS-1$

	/**
	 * These single-character forms match the two halves of BRACES_STRING, "()".
	 */
	public static final String OPEN_BRACE_STRING = "(";
	public static final String CLOSE_BRACE_STRING = ")";

	/**
	 * This is a char rather than a String, for character-level searches and comparisons.
	 */
	public static final char OPENBRACE_CHAR = '('; //$NON-NLS-1$

	/**
	 * Constant NULL_STRING.
	 */
	public static final String NULL_STRING = "null"; //$NON-NLS-1$

	/**
	 * Constant SET_STRING.
	 */
	public static final String SET_STRING = "set"; //$NON-NLS-1$

	/**
	 * Constant EQUAL_STRING.
	 */
	public static final String EQUAL_STRING = "="; //$NON-NLS-1$

	/**
	 * Constant SETTOR_SUFFIX.
	 */
	public static final String SETTOR_SUFFIX = Constants.SPACE_STRING
			+ EQUAL_STRING
			+ Constants.SPACE_STRING
			+ "{value}";//$NON-NLS-1$
		
	/**
	 * Constant WILD_CARD_STRING.
	 */
	public static final String WILD_CARD_STRING = "*"; //$NON-NLS-1$
	
	/**
	 * Constant CLASS_EXTENSION.
	 */
	public static final String CLASS_EXTENSION = ".class"; //$NON-NLS-1$ 
	
	
	/**
	 * Constant DTFACTS_PACKAGE_FOLDER_BRE.
	 */
	public static final String DTFACTS_PACKAGE_FOLDER_BRE = "bre"; //$NON-NLS-1$ 
	
	/**
	 * Constant DTFACTS_PACKAGE_FOLDER_PROJ.
	 */
	public static final String DTFACTS_PACKAGE_FOLDER_PROJ = "project"; //$NON-NLS-1$
	/**
	 * Unlike DT_FILE_EXT and CLASS_FILE_EXT, this extension keeps its leading dot.
	 */
	public static final String DTFACTS_EXTENSION = ".dt_facts";
	public static final String DTFACTS_FOLDER_NAME = EMPTY_STRING;

	/**
	 * This is the extension without a dot, "class"; CLASS_EXTENSION above holds the dotted form
	 * ".class".
	 */
	public static final String CLASS_FILE_EXT = "class";// File
	// type

	public static final String INITIAL_DT_NAME = "NewDecisionTable";

	// File extensions
	public static final String DT_FILE_EXT = "dt"; // File type of Decision
	// Table file,
	// without '.'
	public static final String BRE_EXTENSION = ".bre"; // BRE File extension
	/**
	 * These extensions keep their leading dot, so ".dt" here pairs with the undotted DT_FILE_EXT
	 * value "dt".
	 */
	public static final String DT_EXTENSION = ".dt"; // Drools DT Extension
	public static final String DRL_EXTENSION = ".drl"; // Drools DRL extension
	public static final String URL_STARTS_WITH_HTTP = "http://";
	public static final String GDST_EXTENSION = ".gdst";
	public static final String SETTINGS_EXTENSION = ".settings";

	public static final String ROW_NO = "rowNo";
	public static final String COLUMN_NO = "columnNo";
	public static final String COLUMN = "Column";
	public static final String KEYBOARD_ACCESSIBILITY_EDITPOLICY = "KeyBoardAccessibilityEditPolicy";// KeyBoardEdit
	// Policy

	public static final String BOOLEAN_DATATYPE = "Boolean";
	/**
	 * These five names are the target values of XSD_DATATYPE_CONV and the entries of
	 * ATTRIBUTE_DATA_TYPES.
	 */
	public static final String STRING_DATATYPE = "String";
	public static final String DATE_DATATYPE = "Date";
	public static final String INTEGER_DATATYPE = "Integer";
	public static final String DOUBLE_DATATYPE = "Double";
	public static final String ENUM_DATATYPE = "Enum";

	/**
	 * Each boolean has both a text form ("true"/"false") and a digit form ("1"/"0").
	 */
	public static final String BOOLEAN_TRUE = "true";
	public static final String BOOLEAN_TRUE_INT = "1";
	public static final String BOOLEAN_FALSE = "false";
	public static final String BOOLEAN_FALSE_INT = "0";

	public static final String DOUBLE_QUOTE_INSIDE_STRING = "\"";
	public static final String SINGLE_QUOTE_INSIDE_STRING = "'";

	/**
	 * This concatenates two double quotes into the two-character text "" (an empty quoted
	 * literal); DEFAULT_EXP_NONSTRING gives "0" instead.
	 */
	public static final String DEFAULT_EXP_STRING = DOUBLE_QUOTE_INSIDE_STRING
			+ DOUBLE_QUOTE_INSIDE_STRING;

	public static final String DEFAULT_EXP_NONSTRING = "0";

	/**
	 * SETTOR_SUFFIX refers to this constant before its declaration; it is still inlined, giving "
	 * = {value}".
	 */
	public static final String SPACE_STRING = " ";

	/**
	 * The operator text keeps a trailing space, so a value can be appended directly, as in "== 5".
	 */
	public static final String DEFUALT_OPERATOR_STRING = "== ";

	public static final int CLASS_DLG_NUMCOLUMNS = 1;
	public static final int CLASS_DLG_MARGIN_LEFT = 10;
	public static final int CLASS_DLG_MARGIN_RIGHT = 10;
	public static final int CLASS_DLG_MARGIN_TOP = 10;
	public static final int CLASS_DLG_HOR_SPACING = 15;

	public static final int DATAMODEL_NEW_MODE = 0;
	public static final int DATAMODEL_EDIT_MODE = 1;

	public static final String DT_PREVIEW_SIZE = "80%";

	public static final String DATAITEM_ENTITY = "Object";
	public static final String DATAITEM_ATTRIBUTE = "Attribute";
	public static final String DATAITEM_ENUM = "Enum";
	
	/**
	 * Each ampersand marks the mnemonic letter of a label (for example l in Decima&l). This array
	 * is index-aligned with ATTRIBUTE_DATA_TYPES, so "Decima&l" at index 3 pairs with Double, and
	 * the two arrays must keep the same order and length.
	 */
	public static final String [] ATTRIBUTE_DISP_NAMES = {"&String",
        "&Integer",
        "&Date",
        "Decima&l",
        "&Boolean"};

	public static final String[] ATTRIBUTE_DATA_TYPES = {STRING_DATATYPE,
			INTEGER_DATATYPE, DATE_DATATYPE, DOUBLE_DATATYPE, BOOLEAN_DATATYPE};

	/**
	 * Wrapping the result in a new ArrayList gives a resizable copy, unlike the fixed-size view
	 * from Arrays.asList. The array must be declared above this line so that it is set before
	 * being copied.
	 */
	public static final List<String> ATTRIBUTE_DATA_TYPES_LIST = new ArrayList<String>(
			Arrays.asList(ATTRIBUTE_DATA_TYPES));

	public static final int DECTABLE_NAME_PAGE_NUMCOLUMNS = 1;
	public static final int DECTABLE_NAME_PAGE_MARGIN_LEFT = 10;
	public static final int DECTABLE_NAME_PAGE_MARGIN_RIGHT = 10;
	public static final int DECTABLE_NAME_PAGE_MARGIN_TOP = 10;

	public static final int IMPORT_DECTABLE_REPOSITORY_DIALOG_WIDTH = 220;
	public static final int IMPORT_DECTABLE_REPOSITORY_DIALOG_HEIGHT = 300;

	public static final int DTMODELPG_LAYOUT_NO_OF_COLUMNS = 2;
	public static final int DTMODELPG_ERR_CONTAINER_HORIZONTAL_SPAN = 2;

	/**
	 * These weights sum to 100, so they read as shares of 40, 25 and 35 percent.
	 */
	public static final int[] HDRS_PAGE_SASH_WTS = { 40, 25, 35 };
	public static final int HDRS_PAGE_NUMCOLUMNS = 3;
	public static final int HDRS_PAGE_MARGIN_LEFT = 10;
	public static final int HDRS_PAGE_MARGIN_RIGHT = 10;
	public static final int HDRS_PAGE_MARGIN_TOP = 10;
	/**
	 * The page names run from wizardPage0 (DTNAME_PG) to wizardPage4 (ACT_HDR_WIZARD_PAGE); the
	 * digit gives each page's position in that sequence.
	 */
	public static final String COND_HDR_WIZARD_PAGE = "wizardPage2";
	public static final String ACT_HDR_WIZARD_PAGE = "wizardPage4";
	public static final String COND_NODES_WIZARD_PAGE = "wizardPage3";
	public static final String DTMODEL_WIZARD_PG = "wizardPage1";
	public static final String DTNAME_PG = "wizardPage0";

	public static final int COND_NODES_PAGE_NUMCOLUMNS = 1;
	public static final int COND_NODES_PAGE_MARGIN_LEFT = 10;
	public static final int COND_NODES_PAGE_MARGIN_RIGHT = 10;
	public static final int COND_NODES_PAGE_MARGIN_TOP = 10;
	public static final int COND_NODES_PAGE_HEADERS_MARGIN_TOP = 0;
	public static final int COND_NODES_PAGE_HEADERS_MARGIN_RIGHT = 25;
	public static final int COND_NODES_PAGE_SASH_WIDTH = 5;
	/**
	 * Each pair sums to 100: 60/40 splits horizontally and 45/55 splits vertically.
	 */
	public static final int[] COND_NODES_PAGE_HOR_SASH_WTS = { 60, 40 };
	public static final int[] COND_NODES_PAGE_VERT_SASH_WTS = { 45, 55 };

	public static final int WIZARD_PAGE_SHELL_WIDTH = 625;
	public static final int WIZARD_PAGE_SHELL_HEIGHT = 750;

	public static final int CONDNODES_PG_PREVIEW_WIDTH = 550;
	public static final int CONDNODES_PG_PREVIEW_HT = 220;

	public static final int BUTTONS_WIDTH = 170;
	public static final int BUTTONS_TOP_SPACING = 15;
	public static final int DTMODELPG_BUTTONS_TOP_SPACING = 12;
	public static final int HEADERS_LBL_WIDTH = 110;

	/**
	 * These are four move directions plus DT_REARR_NO (0), which means no rearrangement.
	 */
	public static final int DT_REARR_UP = 1;
	public static final int DT_REARR_DOWN = 2;
	public static final int DT_REARR_LEFT = 3;
	public static final int DT_REARR_RIGHT = 4;
	public static final int DT_REARR_NO = 0;

	// Maps XSD simple type names to the editor's data types
	public static final HashMap<String, String> XSD_DATATYPE_CONV = new HashMap<String, String>() {

		{
			// The map is an anonymous HashMap subclass whose instance initialiser fills it, and
			// keys are XSD type names with no namespace prefix. The lookup folds every XSD type
			// into five names: decimal, double and float give Double; date and dateTime give Date;
			// the integer, long, short, byte and unsigned families give Integer; boolean gives
			// Boolean; and the rest, including time and duration, give String. Looking up a name
			// that is not a key returns null, and putting a key again replaces its earlier value.
			put("string", "String");
			put("decimal", DOUBLE_DATATYPE);
			put("double", DOUBLE_DATATYPE);
			put("int", INTEGER_DATATYPE);
			put("dateTime", DATE_DATATYPE);
			put("integer", INTEGER_DATATYPE);
			put("NCName", STRING_DATATYPE);
			put("nonPositiveInteger", INTEGER_DATATYPE);
			put("long", INTEGER_DATATYPE);
			put("nonNegativeInteger", INTEGER_DATATYPE);
			put("negativeInteger", INTEGER_DATATYPE);
			put("unsignedLong", INTEGER_DATATYPE);
			put("positiveInteger", INTEGER_DATATYPE);
			put("short", INTEGER_DATATYPE);
			put("unsignedInt", INTEGER_DATATYPE);
			put("byte", INTEGER_DATATYPE);
			put("unsignedShort", INTEGER_DATATYPE);
			put("unsignedByte", INTEGER_DATATYPE);
			put("normalizedString", STRING_DATATYPE);
			put("token", STRING_DATATYPE);
			put("language", STRING_DATATYPE);
			put("Name", STRING_DATATYPE);
			put("NMTOKEN", STRING_DATATYPE);
			put("NMTOKENS", STRING_DATATYPE);
			put("ID", STRING_DATATYPE);
			put("IDREF", STRING_DATATYPE);
			put("ENTITY", STRING_DATATYPE);
			put("IDREFS", STRING_DATATYPE);
			put("ENTITIES", STRING_DATATYPE);
			put("boolean", BOOLEAN_DATATYPE);
			put("base64Binary", STRING_DATATYPE);
			put("hexBinary", STRING_DATATYPE);
			put("float", DOUBLE_DATATYPE);
			put("anyURI", STRING_DATATYPE);
			put("QName", STRING_DATATYPE);
			put("NOTATION", STRING_DATATYPE);
			put("duration", "String");
			put("time", STRING_DATATYPE);
			put("date", DATE_DATATYPE);
			put("gYearMonth", STRING_DATATYPE);
			put("gYear", STRING_DATATYPE);
			put("gMonthDay", STRING_DATATYPE);
			put("gDay", STRING_DATATYPE);
			put("gMonth", STRING_DATATYPE);
			put("anySimpleType", "String");
			put("anyType", "String");
			put("anyURI", "String");

		}
	};

	/**
	 * This array holds the same XSD type names as the keys of XSD_DATATYPE_CONV.
	 */
	public static final String[] XSD_SIMPL_ELEMS_ARR = { "string", "dateTime",
			"double", "decimal", "int", "integer", "NCName",
			"nonPositiveInteger", "long", "nonNegativeInteger",
			"negativeInteger", "unsignedLong", "positiveInteger", "short",
			"unsignedInt", "byte", "unsignedShort", "unsignedByte",
			"normalizedString", "token", "language", "Name", "NMTOKEN",
			"NMTOKENS", "ID", "IDREF", "ENTITY", "IDREFS", "ENTITIES",
			"boolean", "base64Binary", "hexBinary", "float", "anyURI", "QName",
			"NOTATION", "duration", "time", "date", "gYearMonth", "gYear",
			"gMonthDay", "gDay", "gMonth", "anySimpleType", "anyType",
			"anyURI" };

	/**
	 * Despite its name this is an ArrayList, so it keeps the array's order and a contains call
	 * scans it entry by entry.
	 */
	public static final List<String> XSD_SIMPLE_ELEMENTS_SET = new ArrayList<String>(
			Arrays.asList(XSD_SIMPL_ELEMS_ARR));

	public static final int DDM_ADD = 0;
	public static final int DDM_ADD_ALL = 1;

	/**
	 * A question mark stands for an expression that has not been set.
	 */
	public static final String EXP_UNSET = "?";
	
	public static final String VERIFIER_ERROR_START_STRING = "Column : ";
	
	public static final String SCHEMATYPE_DECIMAL_SIZE_NOT_EQUAL_TO_DECIMAL = "integer";
		
	public static final int OPTIONS_HEADER_COUNT = 4;
	
	public static final String MATCHES_STRING = "matches";  
	public static final String NOT_MATCHES_STRING = "not matches";
	public static final String BETWEEN_STRING = "between";
	
	public static final String OPTIONS_DATE_DEF_EXP ="";
	
	public static final boolean SHOW_ENUMS = false;
	
	public static final String OPEN_SQUARE_BRACKET_STRING = "[";

	public static final String REPOSITORY_PACKAGE_CONT_SEP = "/";
	
	/**
	 * This regex is an alternation in which "\r" is tried before "\r\n". Splitting "a\r\nb"
	 * therefore matches "\r" and then "\n" separately, giving "a", an empty string and "b".
	 */
	public static final String IMPORT_FACTS_SEPARATOR = "\r|\n|\r\n";
	
	public static final String JAR_EXTENSION = "jar";
	
	public static final String MODEL_DRL_EXTENSION = "model.drl";
	
	public static final String IMPORT_STRING = "import";
	
	/**
	 * This regex matches a colon followed by any run of whitespace, including none.
	 */
	public static final String IMPORT_SPACE_PATTERN = ":\\s*";
	
	public static final String IMPORT_NEWLINE_PATTERN = ";\n";
	
	public static final String DROOLS_PACKAGE = "//drools.package";
	
	public static final String UNDERSCORE_STRING = "_";	
	
	/**
	 * Only this one holds two forward slashes; FILE_SEPARATOR holds a single backslash, escaped in
	 * Java source as "\\".
	 */
	public static final String URL_SEPARATOR = "//";
	
	public static final String FILE_SEPARATOR = "\\";

	public static final String TEMP_STRING = "TEMP";
	
	public static final String URL_ENDSWITH_PACKAGES = "/packages/";
}
