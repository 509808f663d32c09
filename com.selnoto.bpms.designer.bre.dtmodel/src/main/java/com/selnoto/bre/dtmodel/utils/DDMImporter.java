/*
 * Turns a conflict finder's results into generated fact classes. A subclass constructor sets
 * finder, whose own constructor has already run the conflict check. importFacts then either copies
 * the conflicts into the static conflictMap and returns false, or writes one class file per new or
 * extended class under the project's .dt_facts folder. New classes get only the collected fields,
 * while existing classes are rewritten with the new fields followed by those read from the current
 * class. showErrMsg reports whatever conflictMap holds, so it is meaningful after a failed
 * importFacts.
 */
package com.selnoto.bre.dtmodel.utils;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dtmodel.Messages;
import com.selnoto.bre.dtmodel.utils.asm.DTClassReader;
import com.selnoto.bre.dtmodel.utils.asm.DTClassWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class DDMImporter {

	/* logger */
	private static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bre.dteditor");
	
	/**
	 * Returns the shared map itself, so callers see the result of the latest importFacts call.
	 */
	public static Map<String, String[]> getConflictMap() {
		return conflictMap;
	}

	protected String projectName = "";
	
	protected DDMConflictFinder finder = null;
	
	DDMImporter(String projectName){
		this.projectName = projectName;
	}
	
	/**
	 * Static and shared by every importer instance; keys are the conflicting Class.field names and
	 * values hold the two clashing types.
	 */
	public static Map<String, String[]> conflictMap = new HashMap<String, String[]>();
	
	/**
	 * displays conflict messages in an error dialog
	 */
	public void showErrMsg(){
		StringBuffer errMsg = new StringBuffer("");
		if(conflictMap != null && !conflictMap.isEmpty()) { 
			Iterator<Map.Entry<String, String[]>> confIter = conflictMap.entrySet().iterator();
			while (confIter.hasNext()){
				Map.Entry<String, String[]> conf = confIter.next();
				String attr = conf.getKey();
				String[] retTypes = conf.getValue();
				// The message arguments are the second stored type, the attribute and the first
				// stored type, in that order.
				Object[] messageArguments = { retTypes[1], attr, retTypes[0]};
				String currErrMsg = Messages.bind(Messages.ddmRetTypeConflictErr, messageArguments);
				errMsg.append(currErrMsg);
				errMsg.append("\n");
			}
		}
		MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.ddmRetTypeConflictErrTitle
				, errMsg.toString());
	}
	
	/**
	 * writes facts to separate directory
	 */
	public boolean importFacts(){
		conflictMap.clear(); // the conflicts of this import only
		// Any conflict stops the import before a class is written, so a conflicted import writes
		// nothing.
		if(finder.isConflictExists()){
			conflictMap.putAll(finder.getConflictMap());
			return false;
		}
		Set<String> objectsToAdd = finder.getDdmObjsToAdd();
		DTClassWriter writer = null;
		// This is the finder's own map, so the removal below also changes what the finder holds.
		Map<String, Set<String>> ddObjstoEdit = finder.getDtFieldsToAdd();
		Map<String, String> ddmPackageVsClass = finder.getDdmPackageVsClass();
		if(objectsToAdd != null && !objectsToAdd.isEmpty()){
			Iterator<String> objIter = objectsToAdd.iterator();
			while(objIter.hasNext()) {
				String className = objIter.next();
				String completeClassName = "";
				// A class with no known import name goes in the bre package; otherwise the dotted
				// name becomes an internal path, e.g. pkg.sub.Order becomes pkg/sub/Order.
				if(!ddmPackageVsClass.containsKey(className) || ddmPackageVsClass.get(className) == null) {
					completeClassName = "bre/" + className;
				}
				else{
					completeClassName = ddmPackageVsClass.get(className);
					completeClassName = completeClassName.replaceAll("\\.", "/");
				}
				writer = new DTClassWriter(completeClassName);
				Set<String> flds = ddObjstoEdit.get(className);
				writer.generateClass();
				// addNonConflictFlds puts a class into both collections, so flds holds the
				// name:type entries gathered for it.
				for(Iterator<String> fldsIter=flds.iterator();fldsIter.hasNext();) {
					String fld = fldsIter.next();
					writeFlds(writer, fld);
				}
				
				//already written, so not handled again as an existing object
				ddObjstoEdit.remove(className);
				IPath packLoc = getPackLoc(projectName,completeClassName);
				createFile(writer, packLoc, className );
			}
		}
		//for existing objects
		if(ddObjstoEdit != null && !ddObjstoEdit.isEmpty()) {
			// Only classes that already exist are left here, since new ones were removed from this
			// map above.
			Iterator<Map.Entry<String, Set<String>>> iter = ddObjstoEdit.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<String, Set<String>> curEnt = iter.next();
				String className = curEnt.getKey();
				String completeClassName = "";
				
				if(ddmPackageVsClass.containsKey(className)) {
					completeClassName = ddmPackageVsClass.get(className); 
					completeClassName = completeClassName.replaceAll("\\.", "/");
				}
				else {
					completeClassName = "bre/" + className;
				}
				
				// The current class bytes are read so its existing fields can be carried into the
				// regenerated class.
				InputStream classStream = FieldFinder.getStreamofClass(projectName, className);
				try {
					DTClassReader reader = new DTClassReader(classStream);
					Set<String> flds = curEnt.getValue(); 
					writer = new DTClassWriter(completeClassName);
					writer.generateClass();
					for(Iterator<String> fldsIter=flds.iterator();fldsIter.hasNext();) {
						String fld = fldsIter.next();
						writeFlds(writer, fld);
					}
					List<String> exisflds = reader.getFields();
					//write prev fields
					for(int iLoop=0; iLoop < exisflds.size(); iLoop++) {
						String compfld = exisflds.get(iLoop);
						// Only entries with a dot are kept, and only the text after the last dot
						// goes to writeFlds, e.g. Order.qty:int gives qty:int; the result is
						// dropped there if it has no colon.
						if(compfld.contains(".")) {
							String fld = compfld.substring(compfld.lastIndexOf(".") + 1);
							writeFlds(writer, fld);
						}
					}
					IPath packLoc = getPackLoc(projectName,completeClassName);
					createFile(writer, packLoc, className);
				} catch (IOException ex) {
					LOGGER.error(ex.getMessage(), ex);
				}
			}
		}
		// True means no conflict was found; read and write errors are only logged, not reported in
		// the result.
		return true;
	}
	
	
	/**
	 * creates the package folders if they do not exist
	 * @return - path of the package folder
	 */
	private static IPath getPackLoc(String projectName, String className){
		try{
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			if(project == null)
				LOGGER.error("Facts folder cannot be created");
			IPath projPath = project.getFullPath();
			// All generated classes live under the project's .dt_facts folder, created on first
			// use.
			IPath folderPath = projPath.append(".dt_facts");
			IFolder factsFolder = ResourcesPlugin.getWorkspace().getRoot().getFolder(folderPath);
			if (!factsFolder.exists())
				factsFolder.create(1, true, null);
			IPath packLoc = folderPath;
			// Each slash segment but the last becomes a nested folder, so pkg/sub/Order yields
			// .dt_facts/pkg/sub; a name without slashes stays in .dt_facts.
			String[] packageStr = className.split("\\/");
			for(int iCount = 0 ; iCount < packageStr.length - 1; iCount++)
			{
				packLoc = packLoc.addTrailingSeparator().append(packageStr[iCount]);
				IFolder packFolder = factsFolder.getFolder(packageStr[iCount]);
				if(!packFolder.exists())
					packFolder.create(1, true, null);
				factsFolder = packFolder;
			}
			return packLoc;
		}
		catch (CoreException ex) {
			LOGGER.error(ex.getMessage(), ex);
			return null;
		}
	}
	
	/**
	 * writes class to the directory
	 * @param dtClassWriter - class generator
	 * @param packLoc 
	 */
	private static void createFile(ASMDTWriter dtClassWriter, IPath packLoc, String className ){
		// The writer must already have its class and fields generated, since its bytes are taken
		// as they stand.
		byte[] byteArr = dtClassWriter.toByteArray();
		IFile classFile = ResourcesPlugin.getWorkspace().getRoot().getFile(packLoc.append(className + ".class"));
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArr);
			// An existing class file is overwritten in place; otherwise a new file is created with
			// the same bytes.
			if(classFile.exists()){
				classFile.setContents(inputStream, true, true, null);
				inputStream.close();
			}
			else{
			    classFile.create(new ByteArrayInputStream(byteArr), 1, null);
			}
		} catch (CoreException ex) {
			LOGGER.error(ex.getMessage(), ex);
		} catch (IOException ex) {
			LOGGER.error(ex.getMessage(), ex);
		}

	}
	
	/**
	 * writes new file fields to existing one
	 * @param writer
	 * @param fld - field name:fields type
	 */
	private static void writeFlds(DTClassWriter writer, String fld){
		// Splits at the first colon, so qty:int gives name qty and type int; an entry without a
		// colon is skipped.
		int sepIndex = fld.indexOf(":");
		if(sepIndex == -1)
			return;
		String fldName = fld.substring(0, sepIndex);
		String fldType = fld.substring(sepIndex + 1);
		writer.generateFldsNMthds(fldName, fldType);
	}
}
