package com.selnoto.bre.tests;

import java.lang.reflect.Method;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.EditDomain;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;

import com.selnoto.bre.dteditor.DecisionTableEditor;

/**
 * Opens decision tables in their editor behind its licence check
 */
public final class Editors {

	private Editors() {
	}

	private static Object call(DecisionTableEditor editor, String method) throws Exception {
		Method protectedMethod = DecisionTableEditor.class.getDeclaredMethod(method);
		protectedMethod.setAccessible(true);
		return protectedMethod.invoke(editor);
	}

	/**
	 * Opens the table in its editor, then creates what the licensed branch of createPartControl creates, with
	 * the editor's own methods, in a shell of its own (the caller disposes it)
	 */
	public static DecisionTableEditor openBehindTheLicenceCheck(IWorkbenchPage page, IFile file) throws Exception {
		return behindTheLicenceCheck((DecisionTableEditor) IDE.openEditor(page, file));
	}

	/**
	 * Creates, for the opened editor, what the licensed branch of createPartControl creates, as
	 * openBehindTheLicenceCheck does
	 */
	public static DecisionTableEditor behindTheLicenceCheck(DecisionTableEditor editor) throws Exception {
		Shell shell = new Shell(Display.getCurrent());
		shell.setLayout(new FillLayout());
		shell.setSize(1200, 700);
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayout(new FillLayout());
		editor.getViewer().createControl(composite);
		((EditDomain) call(editor, "getEditDomain")).addViewer(editor.getViewer());
		call(editor, "configureGraphicalViewer");
		call(editor, "buildAndSetModel");
		call(editor, "initializeGraphicalViewer");
		shell.open();
		Dialogs.runEvents();
		return editor;
	}
}
