package com.selnoto.bre.dtmodel.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.selnoto.bre.dtmodel.Messages;

/**
 * Constants of the decision table model
 */
public final class Constants {

	private Constants() {
	}

	/**
	 * Allowed starts of the expressions in the options columns
	 */
	public static final List<String> EXPRESSIONS_ALLOWED = new ArrayList<String>(Arrays.asList("=", "!", "<", ">")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * Data types of the data model's attributes
	 */
	public static final List<String> ATTRIBUTE_DATA_TYPES_LIST = new ArrayList<String>(Arrays.asList("String", //$NON-NLS-1$
			"Integer", "Date", "Double", "Boolean")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * Date format that Drools 5 reads in date-effective, date-expires and date literals
	 */
	public static final SimpleDateFormat DROOLS_DATE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH); //$NON-NLS-1$

	/**
	 * Java key words, not allowed as names
	 */
	public static final List<String> JAVA_RESERVED_WORDS = Arrays.asList("abstract", "assert", "boolean", "break", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"byte", "case", "catch", "char", "class", "const", "continue", "default", "do", "double", "else", "enum", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
			"extends", "false", "final", "finally", "float", "for", "goto", "if", "implements", "import", "instanceof", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
			"int", "interface", "long", "native", "new", "null", "package", "private", "protected", "public", "return", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
			"short", "static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws", "transient", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			"true", "try", "void", "volatile", "while"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/**
	 * Drools 5 key words, not allowed as names
	 */
	public static final List<String> DROOLS_RESERVED_WORDS = Arrays.asList("package", "import", "global", "function", "query", "rule", "when", "then", "end", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"declare", "template", "attributes", "and", "or", "not", "exists", "forall", "eval", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"from", "collect", "accumulate", "contains", "matches", "memberof", "soundslike", "excludes"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	/** Header expression of the salience option column (its label) */
	public static final String salienceOption = Messages.salienceLabel;

	/** Header expression of the activation-group option column */
	public static final String actGroupOption = Messages.actGroupLabel;

	/** Header expression of the activation-group option column in tables of earlier versions */
	public static final String actGroupOptionOld = Messages.actGroupLabelold;

	/** Header expression of the date-effective option column */
	public static final String dateEffectiveOption = Messages.dateEffectiveLabel;

	/** Header expression of the date-expires option column */
	public static final String dateExpiresOption = Messages.dateExpiresLabel;

	/** Default value of the date option cells: no date */
	public static final String optionsDateDefExp = ""; //$NON-NLS-1$

	/** Default value of the activation-group option cells: no group */
	public static final String optionsDefActGroup = ""; //$NON-NLS-1$

	/**
	 * Option header expression -> the label shown for it
	 */
	public static final Map<String, String> optionNameVsDisplayName = new HashMap<String, String>();
	static {
		optionNameVsDisplayName.put(salienceOption, Messages.salienceLabel);
		optionNameVsDisplayName.put(actGroupOption, Messages.actGroupLabel);
		optionNameVsDisplayName.put(actGroupOptionOld, Messages.actGroupLabel);
		optionNameVsDisplayName.put(dateEffectiveOption, Messages.dateEffectiveLabel);
		optionNameVsDisplayName.put(dateExpiresOption, Messages.dateExpiresLabel);
	}

	/**
	 * Return type of a header -> the types of the fields that may stand in its expressions
	 */
	public static final Map<String, Set<String>> headerTypeVsVarType = new HashMap<String, Set<String>>();
	static {
		headerTypeVsVarType.put("String", new HashSet<String>(Arrays.asList("String"))); //$NON-NLS-1$ //$NON-NLS-2$
		headerTypeVsVarType.put("Integer", new HashSet<String>(Arrays.asList("Integer"))); //$NON-NLS-1$ //$NON-NLS-2$
		headerTypeVsVarType.put("Double", new HashSet<String>(Arrays.asList("Double", "Integer"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
