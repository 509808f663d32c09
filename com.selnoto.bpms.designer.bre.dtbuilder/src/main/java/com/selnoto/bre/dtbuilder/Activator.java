package com.selnoto.bre.dtbuilder;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.drools.compiler.DrlParser;
import org.drools.compiler.DroolsError;
import org.drools.compiler.DroolsParserException;
import org.drools.compiler.PackageBuilder;
import org.drools.compiler.PackageBuilderConfiguration;
import org.drools.lang.descr.PackageDescr;
import org.drools.rule.builder.dialect.java.JavaDialectConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dtbuilder.builder.DTResourceChangeListener;
import com.selnoto.bre.dtbuilder.model.DRLInfo;

/**
 * The activator class controls the plug-in life cycle: it registers the listener of the decision table
 * folders and parses and compiles the DRL of the tables
 */
public class Activator extends AbstractUIPlugin {

	/** The plug-in ID */
	public static final String PLUGIN_ID = "com.selnoto.bpms.designer.bre.dtbuilder"; //$NON-NLS-1$

	private static final Logger LOGGER = LoggerFactory.getLogger(PLUGIN_ID);

	/* The shared instance */
	private static Activator plugin;

	/* listener of the added .bre folders and the removed tables */
	private DTResourceChangeListener resourceChangeListener;

	/* the last parse of each resource, until the resource is invalidated */
	private final Map<IResource, DRLInfo> parsedResources = new HashMap<IResource, DRLInfo>();

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		resourceChangeListener = new DTResourceChangeListener();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener, IResourceChangeEvent.POST_CHANGE);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Forgets the last parse of a resource
	 * @param resource - the decision table
	 */
	public void invalidateResource(IResource resource) {
		parsedResources.remove(resource);
	}

	/**
	 * Parses the DRL of a decision table and, when asked and it has no syntax errors, compiles it with the
	 * classes of the project's decision data model (.dt_facts). The same DRL of the same resource is parsed
	 * once until the resource is invalidated.
	 * 
	 * @param drl - the DRL
	 * @param resource - the decision table it comes from
	 * @param compile - true to compile it as well
	 * @return the errors of the parser and of the package builder
	 * @throws DroolsParserException when the DRL cannot be parsed at all
	 */
	@SuppressWarnings("unchecked")
	public DRLInfo generateParsedResource(String drl, IFile resource, boolean compile) throws DroolsParserException {
		DRLInfo parsed = parsedResources.get(resource);
		if (parsed != null && drl.equals(parsed.getDRL()) && (!compile || parsed.getBuilderErrors() != null)) {
			return parsed;
		}
		// the configuration registers the pluggable operators (matches, contains, ...) that the parser looks up
		PackageBuilderConfiguration configuration = new PackageBuilderConfiguration(getFactsClassLoader(resource));
		DrlParser parser = new DrlParser();
		PackageDescr packageDescr = parser.parse(drl);
		List<Object> parserErrors = parser.getErrors();
		DroolsError[] builderErrors = null;
		if (compile && !parser.hasErrors()) {
			JavaDialectConfiguration javaConfiguration = (JavaDialectConfiguration) configuration.getDialectConfiguration("java"); //$NON-NLS-1$
			javaConfiguration.setCompiler(JavaDialectConfiguration.ECLIPSE);
			PackageBuilder builder = new PackageBuilder(configuration);
			builder.addPackage(packageDescr);
			builderErrors = builder.getErrors().getErrors();
		}
		parsed = new DRLInfo(drl, parserErrors, builderErrors);
		parsedResources.put(resource, parsed);
		return parsed;
	}

	/**
	 * @return a class loader of the project's .dt_facts classes, over the classes of this plug-in
	 */
	private ClassLoader getFactsClassLoader(IResource resource) {
		ClassLoader parent = Activator.class.getClassLoader();
		IResource factsFolder = resource.getProject().getFolder(".dt_facts"); //$NON-NLS-1$
		if (factsFolder.getLocation() == null) {
			return parent;
		}
		try {
			URL factsUrl = factsFolder.getLocation().toFile().toURI().toURL();
			return new URLClassLoader(new URL[] { factsUrl }, parent);
		} catch (MalformedURLException ex) {
			LOGGER.error(ex.getMessage(), ex);
			return parent;
		}
	}
}
