/*
 * Turns a map of class names to field signatures into compiled class files inside the workspace
 * folder given at construction, and deletes such class files by name. For each class,
 * generateClasses picks a writer from DTWriterFactory, feeds every field through genFldsnMthds,
 * finishes the writer and hands its bytes to createFile. The current writer lives in the
 * dtClassWriter field, so genFldsnMthds works only while generateClasses has set it for the class
 * in progress. Generation and deletion both map a dotted name to nested folders under the root and
 * place names without a dot under its bre folder.
 */
package com.selnoto.bre.dtwizard.model;

import com.selnoto.bpms.designer.core.io.IOHelper;
import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dteditor.Constants;
import com.selnoto.bre.dtmodel.utils.ASMDTWriter;
import com.selnoto.bre.dtmodel.utils.StringUtil;
import com.selnoto.bre.dtmodel.utils.asm.DTWriterFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * This class is used to handle the creation of class and writing fields
 * using ASM Class Writers
 */
public class DTWizardClassGenerator {
    private static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bre.dteditor");

    /**
     * Makes sure the bre folder under fileLoc exists up front, since classes without a package are
     * written there; a CoreException from creating it goes to the caller.
     */
    public DTWizardClassGenerator(IPath fileLoc) throws CoreException {
        this.fileLoc = fileLoc;
        IPath currPath = fileLoc.addTrailingSeparator().append("bre");
        IFolder currFolder = ResourcesPlugin.getWorkspace().getRoot().getFolder(currPath);
        if (!currFolder.exists()) {
            currFolder.create(IResource.FORCE, true, null);
        }
    }

    /**
     * Writer for the class being generated; replaced for each class in generateClasses and read by
     * genFldsnMthds.
     */
    private ASMDTWriter dtClassWriter = null;

    private IPath fileLoc;

    public final void deleteClasses(Set<String> deletedClasses) {
        Iterator<String> delIter = deletedClasses.iterator();
        while (delIter.hasNext()) {
            // Starts from the root for each class so folders added for an earlier class do not
            // carry over.
            IPath packLoc = fileLoc;
            String currKey = delIter.next();
            String className = StringUtil.getClassNameFromFullyQualClassName(currKey) + ".class";
            // Every segment but the last becomes a folder, so "com.acme.Order" resolves to
            // fileLoc/com/acme/Order.class.
            if (currKey.contains(".")) {
                String[] packageStr =  currKey.split("\\.");
                //Form the folder structure for the given class
                for (int iCount = 0; iCount < packageStr.length - 1; iCount++) {
                    packLoc = packLoc.addTrailingSeparator().append(packageStr[iCount]);
                }
            } else {
                //Classes without a package are generated under the bre folder
                packLoc = packLoc.addTrailingSeparator().append("bre");
            }

            IFile classFile = ResourcesPlugin.getWorkspace().getRoot().getFile(packLoc.append(className));
            try {
                // A failure is logged and the loop moves on, so one failed delete does not stop
                // the rest.
                classFile.delete(true, null);
            } catch (CoreException ex) {
                LOGGER.error(ex.getMessage(), ex);
            }
        }
    }

    /**
     * This method generates the classes.
     */
    public final void generateClasses(Map<String, Set<String>> classMap, Set<String> enumClasses) throws IOException {
        Set<Entry<String, Set<String>>> entrySet = classMap.entrySet();
        boolean isEnum = false;
        if (entrySet != null && !entrySet.isEmpty()) {
            Iterator<Entry<String, Set<String>>> entrySetiter = entrySet.iterator();
            //Iterate through each class to create a new Class, generate getters, setters and
            //Logic to create class accordingly
            while (entrySetiter.hasNext()) {
                // Reset for each class so an enum flag does not leak into the next entry.
                isEnum = false;
                Entry<String, Set<String>> currEntry = entrySetiter.next();
                String currKey = currEntry.getKey();
                String className = StringUtil.getClassNameFromFullyQualClassName(currKey);
                // The enum set is matched by simple name, so "a.Status" and "b.Status" are both
                // enums if "Status" is listed.
                if (enumClasses.contains(className)) {
                    isEnum = true;
                }
                String writerClassName = "";
                IPath packLoc = fileLoc;
                if (currKey.contains(".")) {
                    String[] packageStr =  currKey.split("\\.");
                      //Form the folder structure for the given class
                    for (int iCount = 0; iCount < packageStr.length - 1; iCount++) {
                        packLoc = packLoc.addTrailingSeparator().append(packageStr[iCount]);
                    }
                    // The writer takes a slash-separated name, e.g. "com.acme.Order" becomes
                    // "com/acme/Order"; an unqualified "Order" becomes "bre/Order" below.
                    writerClassName = currKey.replaceAll("\\.", "/");
                } else {
                    packLoc = packLoc.addTrailingSeparator().append("bre");
                    writerClassName = "bre/" + className;
                }
                dtClassWriter = DTWriterFactory.getWriter(isEnum, writerClassName);
                Set<String> fields = currEntry.getValue();
                // A null field set still yields a class, just one with no fields.
                if (fields != null) {
                    Iterator<String> fieldsIter = fields.iterator();
                    while (fieldsIter.hasNext()) {
                        String currField = fieldsIter.next();
                        genFldsnMthds(currField, className, packLoc);
                    }
                }
                // Fields must be written before the class is finished, and visitEnd closes the
                // writer before createFile reads its bytes.
                dtClassWriter.generateClass();
                dtClassWriter.generateClassMethods();
                dtClassWriter.visitEnd();
                createFile(dtClassWriter, packLoc, className);
            }
        }
    }

    /**
     * This is used to create class file with given parameter
     */
    private void createFile(ASMDTWriter dtClassWriter, IPath packLoc, String className) throws IOException {
        byte[] byteArr = dtClassWriter.toByteArray();
        IFile classFile = ResourcesPlugin.getWorkspace().getRoot().getFile(packLoc.append(className + ".class"));
       
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArr);
           // An existing file is overwritten with force and local history kept; otherwise the file
           // is created after its folder.
           if (classFile.exists()) {
               classFile.setContents(inputStream, true, true, null);
               inputStream.close();
           } else {
                // the folders of a package that is new to the data model
                IFolder packFolder = ResourcesPlugin.getWorkspace().getRoot().getFolder(packLoc);
                // Parent folders are created before the package folder itself.
                if (!packFolder.exists()) {
                    IOHelper.lazyCreateParentFolders(packFolder, null);
                    packFolder.create(IResource.FORCE, true, null);
                }
                classFile.create(new ByteArrayInputStream(byteArr), IResource.FORCE, null);
           }
        } catch (CoreException ex) {
            // Errors are logged rather than thrown, so callers of generateClasses see only an
            // IOException.
            LOGGER.error(ex.getMessage(), ex);
        }
    }

   /**
    * This API is used to write the fields and methods of the class created
    */
    private void genFldsnMthds(String fieldSig, String className, IPath packLoc) throws IOException {
        String separator = "";
        // "::" is tested first because any "a::b" also contains ":", and cutting at ":" would
        // leave ":b" as the type; "status::Status" gives name "status" and type "Status".
        if (fieldSig.contains("::")) {
            separator = "::";
        } else if (fieldSig.contains(":")) {
            separator = ":";
        } else {
            // A signature with neither separator adds nothing to the class.
            return;
        }
        // get fieldName
        String fieldName = fieldSig.substring(0, fieldSig.indexOf(separator));
        // get fieldType
        String fieldType = fieldSig.substring(fieldSig.indexOf(separator) + separator.length(), fieldSig.length());
        // Types outside Constants.ATTRIBUTE_DATA_TYPES_LIST become an object descriptor in the bre
        // package, e.g. "Status" becomes "Lbre/Status;".
        if (!Constants.ATTRIBUTE_DATA_TYPES_LIST.contains(fieldType)) {
            fieldType = "Lbre/" + fieldType + ";";
        }
        dtClassWriter.generateFldsNMthds(fieldName, fieldType);
    }
}
