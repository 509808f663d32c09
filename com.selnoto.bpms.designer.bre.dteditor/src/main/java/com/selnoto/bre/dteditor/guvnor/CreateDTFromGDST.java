/*
 * Fetches a guided decision table (GDST) from a Guvnor server over HTTP and turns it into the
 * project's DecisionTable model. The result can be returned, checked for model conflicts, or
 * written to an Eclipse IFile. One HttpClient, built in the constructor, is shared by every
 * request. createModel fetches the package's model entries: jars go to ImportUtil with this
 * instance's temp directory, and other entries are read as DRL and merged into returnTypeMap.
 * createDTFromGDST then reads field types from that temp directory and passes both maps, with the
 * unmarshalled GDST, to GDSTToDTConvertor.
 */
package com.selnoto.bre.dteditor.guvnor;

import com.selnoto.bpms.designer.core.io.IOHelper;
import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.io.DTIOException;
import com.selnoto.bre.dtmodel.io.DTWriter;
import com.selnoto.bre.dtmodel.utils.DDMDTImporter;
import com.selnoto.bre.dtmodel.utils.DDMImporter;
import com.selnoto.bre.dtmodel.utils.FieldFinder;
import com.selnoto.bre.dtmodel.utils.ModelDRLToDDMConvertor;
import com.selnoto.bre.dtmodel.utils.StringUtil;
import com.selnoto.bre.dtwizard.model.ImportUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.drools.guvnor.client.modeldriven.dt.GuidedDecisionTable;
import org.drools.guvnor.server.util.GuidedDTXMLPersistence;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class CreateDTFromGDST {

	private String finalUrl = "";
	private String projectName = "";
	private IFile ifile = null;
	private HttpClient client = null;
	private String gdstFileName = "";
	private String tempDir = "";
	private String packageUrl = "";

	public void setIfile(IFile i) {
		ifile = i;
	}

	private static final Logger LOGGER = LoggerFactory
			.getLogger("com.selnoto.bpms.designer.bre.dteditor");

	private String dtName;

	public CreateDTFromGDST(String gdstFileName, String projectName,
			String dtName) {
		this.finalUrl = gdstFileName;
		// The package URL is everything before the last "/", e.g. "a/b/t.gdst" gives "a/b"; a name
		// with no "/" makes substring throw here.
		this.packageUrl = gdstFileName.substring(0, gdstFileName
				.lastIndexOf("/"));
		this.projectName = projectName;
		this.gdstFileName = gdstFileName;
		this.dtName = dtName;
		// The millisecond timestamp makes the directory name differ per instance, e.g.
		// <tmp>/Loans_Rates_<millis>.
		this.tempDir = System.getProperty("java.io.tmpdir") + java.io.File.separator + projectName + "_" + dtName + "_"
				+ Calendar.getInstance().getTimeInMillis();
		client = new HttpClient();
		String loginId = StringUtil.getDefaultLoginId();
		String password = StringUtil.getDefaultPassword();
		Credentials creds = new UsernamePasswordCredentials(loginId, password);
		// The default login id and password apply to any host, realm and scheme, so every later
		// request through client authenticates the same way.
		client.getState().setCredentials(AuthScope.ANY, creds);
	}

	/**
	 * Returns true only when a GET on the GDST URL answers 200; any other status, or a logged
	 * exception, gives false. The connection is released in every case.
	 */
	public boolean chkURLExists() {
		HttpMethod gdstGetMethod = null;
		try {
			gdstGetMethod = new GetMethod(this.finalUrl);
			int statusCode = this.client.executeMethod(gdstGetMethod);
			if (statusCode == HttpStatus.SC_OK) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
		} finally {
			if (gdstGetMethod != null) {
				gdstGetMethod.releaseConnection();
			}
		}
		return false;
	}

	/**
	 * Creates the DT associated with the GDST
	 */
	public DecisionTable createDTFromGDST() {
		/** Create DT handler for GDST Convertor */
		GDSTToDTConvertor guvnorUtil = new GDSTToDTConvertor();

		/** Get XML GDST from guvnor server */
		String xmlString = guvnorUtil.getXMLGDSTString(gdstFileName, client);

		/** Create GDST object model from the XML */
		GuidedDecisionTable dt = GuidedDTXMLPersistence.getInstance()
				.unmarshal(xmlString);

		/** Get Return types from the temp folder */
		getReturnTypesFromTemp();

		/**
		 * Create a DT model from the GDST model
		 */
		guvnorUtil.setReturnTypeMap(returnTypeMap);
		guvnorUtil.setImportMap(importMap);
		DecisionTable table = guvnorUtil.createDecisionTable(dt, client,
				dtName);

		return table;

	}

	/**
	 * Check for Model Conflicts while creating the DT. This is just to point
	 * out the issues if any.
	 */
	public String chkModelConflicts() {
		// Runs the whole conversion, so the GDST is fetched again on each call.
		DecisionTable table = createDTFromGDST();

		/** Import the DT into the Project */
		DDMImporter importer = new DDMDTImporter(table, projectName);
		// False from importFacts signals conflicts, which are then read from DDMImporter's static
		// map. Each value needs at least two types: index 1 and index 0 go around the attribute
		// name in the message.
		boolean conf = importer.importFacts();
		StringBuilder errMsg = new StringBuilder();
		if (!conf) {
			Map<String, String[]> confMap = DDMImporter.getConflictMap();
			if (confMap != null && !confMap.isEmpty()) {
				Iterator<Entry<String, String[]>> confIter = confMap.entrySet()
						.iterator();
				while (confIter.hasNext()) {
					Entry<String, String[]> currEnt = confIter.next();
					String attr = currEnt.getKey();
					String[] retTypes = currEnt.getValue();

					Object[] messageArguments = { retTypes[1], attr,
							retTypes[0] };
					String currErrMsg = Messages.bind(
							Messages.ddmRetTypeConflictErr, messageArguments);

					errMsg.append(currErrMsg);
					errMsg.append("\n");
				}
			}
		}

		// One newline-ended line per conflict; empty when importFacts succeeds or the map is
		// empty.
		return errMsg.toString();
	}

	/**
	 * Creates the DT file associated with the GDST file
	 */
	public void createDTFileFromGDST(boolean useModelFromProject)
			throws DTIOException, FileNotFoundException, CoreException {
		/** Create and Get DT from GDST */
		DecisionTable table = createDTFromGDST();

		/** Serialize the DT into a file */
		IProgressMonitor monitor = new NullProgressMonitor();
		// Targets the IFile given to setIfile, so that must be called first.
		Writer cWriter = IOHelper.createWriter(ifile, "UTF-8", monitor);
		DTWriter.DTWRITER.writeDecisionTable(table, cWriter);

	}

	// ===========================get return types from the temp
	// folder==========================================
	private Map<String, String> returnTypeMap = new HashMap<String, String>();
	/**
	 * importMap maps a simple class name to its fully qualified import name. returnTypeMap maps
	 * "Class.field" to its type and also takes DRL types from createModel. Neither map is cleared,
	 * so entries pile up across calls.
	 */
	private Map<String, String> importMap = new HashMap<String, String>();

	/**
	 * Extract the return types and populate the map
	 */
	private void getReturnTypesFromTemp() {
		// Reads the same directory that createModel hands to ImportUtil.createModel for jar
		// entries.
		String[] fields = FieldFinder.findFieldsFromTemp(tempDir);
		populateReturnTypes(fields);
	}

	/**
	 * This populate the map with the fields and their return types
	 * 
	 * @param fields
	 *            String array of fields with ":" seperated return types
	 */
	private void populateReturnTypes(String[] fields) {
		for (int iCount = 0; iCount < fields.length; iCount++) {
			String completeName = fields[iCount];
			// Entries without ":" carry no type and are skipped; a later entry for the same class
			// and field overwrites the earlier one.
			if (completeName.contains(":")) {
				String importName = StringUtil.getImportName(completeName);
				String returnType = StringUtil.getFieldType(completeName, true);
				String fieldName = StringUtil.getFieldName(completeName, true);
				String className = StringUtil
						.getClassNameFromFullyQualClassName(importName);
				// Keys use the simple class name, so same-named classes from different packages
				// share keys in both maps.
				String classNFieldName = className + "." + fieldName;
				returnTypeMap.put(classNFieldName, returnType);
				importMap.put(className, importName);
			}
		}
	}

	public void createModel() throws IOException {
		// Each listed entry is either a jar or a model DRL URL; a null or empty set does nothing.
		Set<String> jars = ImportUtil.getJars(this.client, this.packageUrl);
		if (jars != null && !jars.isEmpty()) {
			Iterator<String> jarsIter = jars.iterator();
			while (jarsIter.hasNext()) {
				String currJar = jarsIter.next();
				if (currJar.endsWith(".jar")) {
					ImportUtil.createModel(currJar, tempDir, this.client);
				} else {
					GetMethod getModelDRL = null;
					String declDRL = null;
					try {
						getModelDRL = new GetMethod(currJar);
						client.executeMethod(getModelDRL);
						// The body is read before the finally block releases the connection.
						declDRL = getModelDRL.getResponseBodyAsString();
					} finally {
						if (getModelDRL != null) {
							getModelDRL.releaseConnection();
						}
					}

					ModelDRLToDDMConvertor convertor = new ModelDRLToDDMConvertor();
					// Field-to-type pairs parsed from the DRL go straight into returnTypeMap and
					// replace matching keys.
					returnTypeMap.putAll(convertor.populateFldVsType(declDRL));
				}
			}
		}
	}
}
