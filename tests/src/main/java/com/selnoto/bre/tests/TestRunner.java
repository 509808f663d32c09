package com.selnoto.bre.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs every *Test class of this bundle on the workbench's UI thread once the IDE has started, prints
 * "N passed, N failed" and closes the workbench. The test command starts the IDE with -Dbre.runTests=true.
 */
public class TestRunner implements IStartup {

	public void earlyStartup() {
		if (!Boolean.getBoolean("bre.runTests")) { //$NON-NLS-1$
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				runTests();
				PlatformUI.getWorkbench().close();
			}
		});
	}

	private void runTests() {
		Bundle bundle = FrameworkUtil.getBundle(TestRunner.class);
		List<Class<?>> testClasses = new ArrayList<Class<?>>();
		try {
			Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true); //$NON-NLS-1$ //$NON-NLS-2$
			while (entries != null && entries.hasMoreElements()) {
				String path = entries.nextElement().getPath();
				if (path.startsWith("/com/selnoto/") && !path.contains("$")) { //$NON-NLS-1$ //$NON-NLS-2$
					testClasses.add(bundle.loadClass(path.substring(1, path.length() - 6).replace('/', '.')));
				}
			}
			String only = System.getProperty("bre.test"); //$NON-NLS-1$
			if (only != null) {
				testClasses.removeIf(testClass -> !testClass.getSimpleName().equals(only));
			}
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
		JUnitCore core = new JUnitCore();
		core.addListener(new org.junit.internal.TextListener(System.out));
		Result result = core.run(testClasses.toArray(new Class<?>[testClasses.size()]));
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED: " + failure.getTestHeader()); //$NON-NLS-1$
		}
		System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, " //$NON-NLS-1$
				+ result.getFailureCount() + " failed"); //$NON-NLS-1$
	}
}
