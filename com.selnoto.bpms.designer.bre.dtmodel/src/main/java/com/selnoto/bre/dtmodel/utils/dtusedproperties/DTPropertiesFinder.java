/*
 * Collects the property names that decision tables use, either from one DecisionTable in memory or
 * from every .dt file inside a project's .bre folders. The single-table path runs a
 * DTPropertiesVisitor and returns its name-to-count map. The project path first fills the static
 * foldersList by walking the project, then reads each .dt file, calls getProperties on it and
 * merges only the keys into one set. getExistingDTNames runs the same walk, because foldersList
 * holds the walk's result between the two steps of each method.
 */
package com.selnoto.bre.dtmodel.utils.dtusedproperties;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.io.DTIOException;
import com.selnoto.bre.dtmodel.io.DTReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * This finder can search all in-used properties in the dt model and workspace.
 * 
 */
public class DTPropertiesFinder {
	
	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private DTPropertiesFinder(){}

    private static final Logger LOGGER = LoggerFactory
            .getLogger("com.selnoto.bpms.designer.bre.dtmodel");

    /**
     * Get all in-used property names.
     * 
     * @param decisionTable
     *            decision table.
     * @return the in-used properties with their use counts.
     * @throws DTPropertiesException
     *             DTPropertiesException
     */
    public static Map<String, Integer> getProperties(DecisionTable decisionTable)
            throws DTPropertiesException {
        Map<String, Integer> properties = null;
        try {
            DTPropertiesVisitor visitor = new DTPropertiesVisitor();
            // handleVisitor drives the visitor over the table; any exception, checked or not, is
            // wrapped with its message so callers deal with a single type.
            decisionTable.handleVisitor(visitor);
            properties = visitor.getProperties();
        } catch (Exception anye) {
            throw new DTPropertiesException(
                    "Error getting the properties already defined in the decision table: "
                            + anye.getMessage(), anye);
        }
        return properties;
    }
    
    public static Set<String> getDTUsedProperties(String projectName) throws CoreException{
    	Set<String> properties = new HashSet<String>();
    	
    	// Get the project resources.
    	IWorkspaceRoot currentWorkspace = ResourcesPlugin.getWorkspace().getRoot();	
    	IProject currProject = currentWorkspace.getProject(projectName);
    	
    	// Get the folders with type bre.
    	getFolderswithBreExt(currProject);
    	// Only the direct members of each .bre folder are read, so .dt files in subfolders of a
    	// .bre folder are not included.
    	for(int iCount=0; iCount<foldersList.size(); iCount++) {
    		IFolder breFolder = foldersList.get(iCount);
    		IResource[] breFiles = breFolder.members();
    		for(int idtFileCnt=0; idtFileCnt<breFiles.length; idtFileCnt++) {
    			IResource dtResource = breFiles[idtFileCnt];
    			String fileExtension = dtResource.getFileExtension();
    			// getFileExtension gives null for names without a dot, hence the check; the
    			// comparison with "dt" is case-sensitive.
    			if(fileExtension != null){
    				if(fileExtension.equals("dt")){
    					IFile dtFile = (IFile)dtResource;
    					// A file that cannot be opened, parsed or visited is logged and skipped,
    					// so one bad table does not stop the scan.
    					try {
							DecisionTable decisionTable = DTReader.DTREADER.readDecisionTable(dtFile.getContents());
							Map<String, Integer> dtProperties = getProperties(decisionTable);
							if(dtProperties != null){
								properties.addAll(dtProperties.keySet());
							}
						} catch (CoreException ex2) {
							LOGGER.error(ex2.getMessage(),ex2);
						} catch (DTIOException ex) {
							 LOGGER.error(ex.getMessage(),ex);
						} catch(DTPropertiesException ex1){
							LOGGER.error(ex1.getMessage(),ex1);
						}
    				}
    			}
    		}
    	}
    	
    	return properties;
    }
    
    /** 
     * The folders found with the ".bre" extension. 
     */
    private static List<IFolder> foldersList = new ArrayList<IFolder>();
   
    /**
     * Clears foldersList, then walks the project's top-level folders: a folder whose name ends in
     * .bre is recorded and not descended into, and any other folder is searched by the IFolder
     * overload.
     */
    private static void getFolderswithBreExt(IProject currProj) throws CoreException{
    	
    	// Clear the data
    	foldersList.clear();
    	IResource[] projContents = currProj.members();
		for(int iCount=0; iCount<projContents.length; iCount++){
			IResource breResource = projContents[iCount];		 
			if(breResource instanceof IFolder){
				if(breResource.getName().endsWith(".bre")){
					foldersList.add((IFolder)breResource);
				}
				else {
					getFolderswithBreExt((IFolder)breResource);
		   		}
			}		
		}
    }
    
	/**
	 * Same rule as the project overload but without clearing, so matches accumulate in foldersList
	 * through the recursion.
	 */
	private static void getFolderswithBreExt(IFolder currFolder) throws CoreException {
		IResource[] projContents = currFolder.members();
		for (int iCount = 0; iCount < projContents.length; iCount++) {
			IResource breResource = projContents[iCount];
			if (breResource instanceof IFolder) {
				if (breResource.getName().endsWith(".bre")) {
					foldersList.add((IFolder) breResource);
				} else
					getFolderswithBreExt((IFolder) breResource);
			}
		}
	 }
	  
    /**
     * gets the existing dt names (from the ".bre" folders).
     * @return list of existing names.
     */
    public static List<String> getExistingDTNames(IProject currProj)  throws CoreException{       
    	 List<String> dtNames = new ArrayList<String>();
    	 // Clear the data
    	 getFolderswithBreExt(currProj);	
    	 for(int iCount=0; iCount<foldersList.size(); iCount++){
 			IFolder currFolder = foldersList.get(iCount);
 			String currName = currFolder.getName();
 			if(currName.endsWith(".bre")){
               // Removes the four characters of ".bre", so a folder named Pricing.bre yields
               // Pricing.
               dtNames.add(currName.substring(0, currName.length() - 4));
 			}
    	 }
    	 return dtNames;
      }
}
