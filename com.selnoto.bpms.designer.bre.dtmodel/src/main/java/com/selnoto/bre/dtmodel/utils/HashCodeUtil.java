package com.selnoto.bre.dtmodel.utils;

import java.util.List;

/**
 * Collects the hash codes of the fields of the decision table elements
 */
public final class HashCodeUtil {

	private static final int ODD_PRIME_NUMBER = 37;

	private HashCodeUtil() {
	}

	/**
	 * Adds the hash of an object to the hash computed so far. Enums hash by their name, lists by their
	 * elements in order, anything else by its own hashCode; null adds nothing.
	 * 
	 * @param seed - the hash computed so far
	 * @param object - the field value
	 * @return the new hash
	 */
	public static int hash(int seed, Object object) {
		int result = ODD_PRIME_NUMBER * seed;
		if (object == null) {
			return result;
		}
		if (object instanceof List<?>) {
			for (Object item : (List<?>) object) {
				result = hash(result, item);
			}
			return result;
		}
		if (object instanceof Enum<?>) {
			return result + ((Enum<?>) object).name().hashCode();
		}
		return result + object.hashCode();
	}
}
