package org.eclipse.jface.util;

/**
 * Stand-in for the JFace Assert of Eclipse 3.2, which GEF 3.2 calls and today's JFace no longer has: it hands on
 * to org.eclipse.core.runtime.Assert.
 */
public final class Assert {

	private Assert() {
	}

	/**
	 * @throws org.eclipse.core.runtime.AssertionFailedException when the object is null
	 */
	public static void isNotNull(Object object) {
		org.eclipse.core.runtime.Assert.isNotNull(object);
	}

	/**
	 * @throws org.eclipse.core.runtime.AssertionFailedException with the message when the object is null
	 */
	public static void isNotNull(Object object, String message) {
		org.eclipse.core.runtime.Assert.isNotNull(object, message);
	}

	/**
	 * @return true
	 * @throws org.eclipse.core.runtime.AssertionFailedException when the expression is false
	 */
	public static boolean isTrue(boolean expression) {
		return org.eclipse.core.runtime.Assert.isTrue(expression);
	}

	/**
	 * @return true
	 * @throws org.eclipse.core.runtime.AssertionFailedException with the message when the expression is false
	 */
	public static boolean isTrue(boolean expression, String message) {
		return org.eclipse.core.runtime.Assert.isTrue(expression, message);
	}
}
