package com.selnoto.bre.dteditor;

import com.selnoto.bpms.designer.core.LazyImageRegistry;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.selnoto.bpms.designer.bre.dteditor";
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public final void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start returns, so getDefault stays null until the bundle has fully
		// started.
		plugin = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public final void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null for the whole shutdown.
		plugin = null;
		super.stop(context);
	}

	// The shared instance
	private static Activator plugin;
	
	/**
	 * Returns the shared instance
	 *
	 * @return Returns the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// Throws NullPointerException when called before start or after stop, because getDefault
		// is null then.
		return getDefault().getImageRegistry().getDescriptor(path);
	}
	
	/**
	 * Uses the calling thread's display if it has one, otherwise the workbench display. With
	 * neither, the registry has no display to create images on.
	 */
	@Override
	protected ImageRegistry createImageRegistry() {
		// If we are in the UI Thread use that
		if(Display.getCurrent() != null) {
			return new LazyImageRegistry(Display.getCurrent(),PLUGIN_ID); 
		}

		if(PlatformUI.isWorkbenchRunning()) {
			return new LazyImageRegistry(PlatformUI.getWorkbench().getDisplay(),PLUGIN_ID);
		}
		
		// Invalid thread access if it is not the UI Thread 
		// and the workbench is not created.
		throw new SWTError(SWT.ERROR_THREAD_INVALID_ACCESS);
	}
}
