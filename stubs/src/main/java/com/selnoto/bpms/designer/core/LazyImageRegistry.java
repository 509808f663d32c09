package com.selnoto.bpms.designer.core;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Stand-in for the designer host's image registry (the product's own class is not to be had): a key it does not
 * hold yet is the plug-in relative path of an image, loaded on its first use.
 */
public class LazyImageRegistry extends ImageRegistry {

	private final String pluginId;

	/**
	 * @param display - the display of the images
	 * @param pluginId - the plug-in whose images they are
	 */
	public LazyImageRegistry(Display display, String pluginId) {
		super(display);
		this.pluginId = pluginId;
	}

	private void lazyLoad(String key) {
		if (super.getDescriptor(key) == null) {
			ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, key);
			if (descriptor != null) {
				put(key, descriptor);
			}
		}
	}

	public Image get(String key) {
		lazyLoad(key);
		return super.get(key);
	}

	public ImageDescriptor getDescriptor(String key) {
		lazyLoad(key);
		return super.getDescriptor(key);
	}
}
