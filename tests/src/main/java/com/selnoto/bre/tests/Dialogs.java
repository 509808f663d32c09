package com.selnoto.bre.tests;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Drives the modal dialogs that the pages under test open, and finds widgets
 */
public final class Dialogs {

	private Dialogs() {
	}

	/**
	 * Runs the action on the next dialog the UI thread opens, from within its event loop
	 */
	public static void onNextDialog(final Consumer<Shell> action) {
		final Display display = Display.getCurrent();
		display.asyncExec(new Runnable() {
			public void run() {
				Shell shell = display.getActiveShell();
				if (shell == null || !(shell.getData() instanceof org.eclipse.jface.dialogs.Dialog) || !shell.isVisible()) {
					display.asyncExec(this);
					return;
				}
				action.accept(shell);
			}
		});
	}

	/** Runs the posted UI work */
	public static void runEvents() {
		Display display = Display.getCurrent();
		for (int iCount = 0; iCount < 10; iCount++) {
			while (display.readAndDispatch()) {
				// run what is posted
			}
		}
	}

	/**
	 * @return the first control of the type (whose text is the given one, when not null) below the control
	 */
	public static <T extends Control> T find(Control control, Class<T> type, String text) {
		if (type.isInstance(control) && (text == null || text.equals(textOf(control)))) {
			return type.cast(control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String textOf(Control control) {
		try {
			return (String) control.getClass().getMethod("getText").invoke(control);
		} catch (ReflectiveOperationException ex) {
			return null;
		}
	}

	/** Selects a button (a push, a radio or a check) as a click does: a radio deselects the others of its group */
	public static void click(Button button) {
		if ((button.getStyle() & SWT.RADIO) != 0) {
			for (Control sibling : button.getParent().getChildren()) {
				if (sibling != button && sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0
						&& ((Button) sibling).getSelection()) {
					((Button) sibling).setSelection(false);
					sibling.notifyListeners(SWT.Selection, null);
				}
			}
		}
		if ((button.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0) {
			button.setSelection(true);
		}
		button.notifyListeners(SWT.Selection, null);
	}
}
