package com.selnoto.bre.dteditor.guvnor;

import java.util.HashMap;

/**
 * Shared string constants and lookup tables for converting between guided decision table and
 * decision table forms. Values are compared with equals, so they must match exactly.
 */
public final class Constants {
	/**
	 * Constant for serial version ID of the class.
	 */
	static final long serialVersionUID = 100L;

	/**
	 * Constant for a dot String value.
	 */
	public static final String DOT_STRING = ".";

	/**
	 * Constant for an empty String value.
	 */
	public static final String EMPTY_STRING = "";

	/**
	 * Constant for an equal String value.
	 */
	public static final String EQUAL_STRING = "=";

	/**
	 * Constant for number of option header columns.
	 */
	public static final int OPTIONS_HEADER_COUNT = 4;

	/**
	 * This constant is used to specify the initial number of columns that are
	 * added for the fact expressions, remaining additional columns after that
	 * are added dynamically based on the dropdown's selection.
	 */
	public static final int NUM_ADDITIONAL_COLS = 2;

	/**
	 * Constant that has ":" string value.
	 */
	public static final String COLON_STRING = ":";

	/**
	 * Constant for braces with space string.
	 */
	public static final String BRACES_WITH_SPACE_STRING = "( )";

	/**
	 * Constant for between string.
	 */
	public static final String BETWEEN_STRING = "between";

	/**
	 * This constant defining the ">=" string.
	 */
	public static final String GREATER_THAN_EQUAL_TO_STRING = ">=";

	/**
	 * This constant defining the "<=" string.
	 */
	public static final String LESS_THAN_EQUAL_TO_STRING = "<=";

	/**
	 * This constant defining the '/' string.
	 */
	public static final String FORWARD_SLASH_STRING = "/";

	/**
	 * This constant defining the "import" string.
	 */
	public static final String IMPORT_STRING = "import";

	/**
	 * This constant defining the file extension used for facts files.
	 */
	public static final String DTFACTS_EXTENSION = ".dt_facts";

	/**
	 * This constant defines the name of the folder that contain the facts file.
	 */
	public static final String DTFACTS_FOLDER_NAME = "";

	/**
	 * This constant defines the Java String string.
	 */
	public static final String STRING_DATATYPE = "String";

	/**
	 * Prevents instantiation of this class.
	 */
	private Constants() {
	}

	/**
	 * The hash map that maps the decision table header options to the
	 * corresponding guided decision table attribute names.<br>
	 */
	public static final HashMap<String, String> DT_GDST_CONV;
	static {
		// Both the current and the old activation-group options map to the same attribute name.
		DT_GDST_CONV = new HashMap<String, String>() {
			{
				put(com.selnoto.bre.dtmodel.utils.Constants.salienceOption, "salience");
				put(com.selnoto.bre.dtmodel.utils.Constants.actGroupOption, "activation-group");
				put(com.selnoto.bre.dtmodel.utils.Constants.actGroupOptionOld, "activation-group");
				put(com.selnoto.bre.dtmodel.utils.Constants.dateEffectiveOption, "date-effective");
				put(com.selnoto.bre.dtmodel.utils.Constants.dateExpiresOption, "date-expires");
			}
		};
	}

	/**
	 * The hash map that maps the guided decision table attribute names to the
	 * corresponding decision table header options.<br>
	 */
	public static final HashMap<String, String> GDST_DT_CONV;
	static {
		// Accepts two names for each date attribute. "activation-group" maps back only to the
		// current option, so the old option does not round-trip through the two maps.
		GDST_DT_CONV = new HashMap<String, String>() {
			{
				put("salience", com.selnoto.bre.dtmodel.utils.Constants.salienceOption);
				put("activation-group", com.selnoto.bre.dtmodel.utils.Constants.actGroupOption);
				put("effective-date", com.selnoto.bre.dtmodel.utils.Constants.dateEffectiveOption);
				put("expiration-date", com.selnoto.bre.dtmodel.utils.Constants.dateExpiresOption);
				put("date-effective", com.selnoto.bre.dtmodel.utils.Constants.dateEffectiveOption);
				put("date-expires", com.selnoto.bre.dtmodel.utils.Constants.dateExpiresOption);
			}
		};
	}

	/**
	 * The hash map that maps the decision table header options to their
	 * return types.<br>
	 */
	public static final HashMap<String, String> DT_HEADER_RETURNTYPES;
	static {
		// "Date" and "String" here are the exact return-type strings CompExpGDSTToDTConvertor
		// compares against. The old activation-group option has no entry, so looking it up gives
		// null.
		DT_HEADER_RETURNTYPES = new HashMap<String, String>() {
			{
				put(com.selnoto.bre.dtmodel.utils.Constants.salienceOption, "Integer");
				put(com.selnoto.bre.dtmodel.utils.Constants.actGroupOption, "String");
				put(com.selnoto.bre.dtmodel.utils.Constants.dateEffectiveOption, "Date");
				put(com.selnoto.bre.dtmodel.utils.Constants.dateExpiresOption, "Date");
			}
		};
	}
}
