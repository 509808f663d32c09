package com.selnoto.bre.dtmodel.utils;

public final class EnumDisplayNameUtil {

	private EnumDisplayNameUtil() {
		
	}

	//appends (Enum) to display names of enum, hence differentiated from objects
	public static String getEnumDisplayNameFromName(String name) {
		String displayName = name;
		// Null or empty names come back unchanged, with no suffix.
		if(name != null && name.length() >0) {
			displayName = displayName + "(Enum)";
		}
		return displayName;
	}
	
	
	/**
	 * @param enumDisplayName 
	 * - display name could have "(Enum)" appended to it
	 * @return
	 * 		returns the enum name without the "(Enum)" suffix
	 */
	public static String getEnumNameFromDisplayName(String enumDisplayName) {
		
		String enumName = enumDisplayName;
		if(enumDisplayName != null && enumDisplayName.length() >0 && enumName.contains("(")) {
			// Cuts at the first "(", so "Color(Enum)" gives "Color", but any other bracketed name
			// is cut as well.
			int index = enumName.indexOf("(");
			enumName = enumName.substring(0, index);
		}
		return enumName;
	}
}
