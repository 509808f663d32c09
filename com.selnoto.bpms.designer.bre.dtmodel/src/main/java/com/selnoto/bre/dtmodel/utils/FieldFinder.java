/*
 * Collects header names from compiled class files, either in the project's ".dt_facts" workspace
 * folder through the Eclipse resources API or in plain file-system directories. Each class is
 * parsed with DTClassReader. Ordinary classes add their field names, or their class name when they
 * have none. Classes whose superclass is an enum are left out of those headers and gathered
 * separately as class name to field list. Results go into sets, so a name found in several classes
 * appears once and the order of the returned arrays is unspecified; read failures are logged and
 * the scan goes on.
 */
package com.selnoto.bre.dtmodel.utils;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dtmodel.utils.asm.DTClassReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public final class FieldFinder {

    /**
     * Only static helpers, so no instances are made.
     */
    private FieldFinder() {

    }
    private final static Logger LOGGER =
            LoggerFactory.getLogger("com.selnoto.bre.dteditor");

    /**
     * Depth-first walk that appends every file with the "class" extension, at any depth, to the
     * caller's list.
     */
    private static void getClassFiles(IFolder dtFactsFolder, List<IFile> classFiles) throws CoreException {

        IResource[] members = dtFactsFolder.members();
        IResource currRes = null;
        if (members == null || members.length == 0) {
            return;
        }
        for (int iCount = 0; iCount < members.length; iCount++) {
            currRes = members[iCount];
            if ((currRes instanceof IFile) && "class".equals(currRes.getFileExtension())) {
                classFiles.add((IFile) currRes);
            } else if (currRes instanceof IFolder) {
                getClassFiles((IFolder) currRes, classFiles);
            }
        }
    }

    /**
     * Depth-first search by simple file name only, so with "Policy" the first "Policy.class" met
     * in members() order wins, whichever subfolder (package) holds it; returns null when nothing
     * matches.
     */
    private static IFile getClassFile(IFolder dtFactsFolder, String classFile) throws CoreException {

        IResource[] members = dtFactsFolder.members();
        IResource currRes = null;
        if (members == null || members.length == 0) {
            return null;
        } else {
            IFile file = null;
            for (int iCount = 0; iCount < members.length; iCount++) {
                currRes = members[iCount];
                if ((currRes instanceof IFile) && "class".equals(currRes.getFileExtension())) {
                    if (currRes.getName().equals(classFile + ".class")) {
                        file = (IFile) currRes;
                    }
                } else if (currRes instanceof IFolder) {
                    // A subfolder search result replaces file, and the check below returns it at
                    // once, so the loop stops at the first hit.
                    file = getClassFile((IFolder) currRes, classFile);
                }
                if(file != null){
                    return file;
                }
            }
            return file;
        }
    }

    /**
     * Does not close the stream; each caller owns and closes it.
     */
    private static void getFieldsFromStream(InputStream inpStream, Set<String> headers) {

        try {
            DTClassReader classReader =
                    new DTClassReader(inpStream);

            String className = classReader.getClassName();
            // Enum classes are skipped here; getEnumClasses reports them instead.
            if (!classReader.isSuperClassEnum()) {
                List<String> fields = classReader.getFields();
                if (fields.isEmpty()) {
                    // Adding the class name if there are no fields
                    headers.add(className);
                } else {
                    headers.addAll(fields);
                }
            }
        } catch (IOException ex) {
            LOGGER.error(ex.getMessage(),ex);
        }
    }

    /**
     * Looks exactly one level down: class files inside each direct subfolder of tempFolder are
     * read, while class files lying directly in tempFolder or in deeper folders are not.
     */
    public static String[] findFieldsFromTemp(String tempFolder) {

        Set<String> headers = new HashSet<String>();
        File folder = new File(tempFolder);
        File[] files = folder.listFiles();
        List<File> classFilesList = new ArrayList<File>();
        for (int iCount = 0; iCount < files.length; iCount++) {
            File[] classFiles = files[iCount].listFiles();
            // Plain files directly inside the temp folder have no children
            if (classFiles == null) {
                continue;
            }
            for (int jCount = 0; jCount < classFiles.length; jCount++) {
                File classFile = classFiles[jCount];
                if (classFile.getName().endsWith(".class")) {
                    classFilesList.add(classFiles[jCount]);
                }
            }
        }
        for (int kCount = 0; kCount < classFilesList.size(); kCount++) {
            File currClass = classFilesList.get(kCount);
            InputStream fileCont;
            try {
                fileCont = new FileInputStream(currClass);
                getFieldsFromStream(fileCont, headers);
                // The stream is closed only after a successful read; on an IOException the error
                // is logged and the next file is tried.
                fileCont.close();
            } catch (IOException ex) {
                LOGGER.error(ex.getMessage(),ex);
            }
            
        }
        return headers.toArray(new String[0]);
    }

    /**
     * Unlike the temp-folder scan, this descends to any depth; a missing path or a plain file adds
     * nothing.
     */
    private static void getClassFilesRecursive(File dir, Set<File> classFiles) {

        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.getName().endsWith(".class")) {
                classFiles.add(file);
            }
            if (file.isDirectory()) {
                getClassFilesRecursive(file, classFiles);
            }
        }
    }

    /**
     * Collecting into a set first means a class file reached through two overlapping folders is
     * parsed once.
     */
    public static String[] findFieldsFromDir(List<File> folders) {

        Set<File> classFiles = new HashSet<File>();
        for (File folder : folders) {
            getClassFilesRecursive(folder, classFiles);
        }
        Set<String> headers = new HashSet<String>();
        for (File currClass : classFiles) {
            InputStream fileCont = null;
            try {
                fileCont = new FileInputStream(currClass);
                getFieldsFromStream(fileCont, headers);
            } catch (IOException ex) {
                LOGGER.error(ex.getMessage(),ex);
            } finally {
                // Runs whether or not parsing failed, so every opened file is closed; a failure to
                // close is only logged.
                try {
            	    if (null != fileCont) {
            	         fileCont.close();
            	    }
                } catch (IOException e) {
                    LOGGER.error("IOException when closing a FileInputStream", e);
                }
            }
        }
        return headers.toArray(new String[0]);
    }

    /**
     * @param projectName
     * @param className
     * @return stream of the class file contents, or null if not found
     */
    public static InputStream getStreamofClass(String projectName, String className) {

        // Looks the class up by simple name through getClassFile, then returns its contents;
        // getContents(true) reads even if the workspace is out of sync with the disk, and the
        // caller must close the returned stream.
        if (projectName == null) {
            return null;
        }

        IFolder dtFactsFolder =
                ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).getFolder(".dt_facts");
        try {


            IFile res = getClassFile(dtFactsFolder, className);
            if (res == null) {
                LOGGER.error(className + "class not found");
                return null;
            }

            return res.getContents(true);
        } catch (CoreException ex) {
            LOGGER.error(className + "class not found");
        }
        return null;
    }

    /**
     * @param projectName
     * @return String [] of properties
     */
    public static String[] findFields(String projectName) {

        // A null project gives null, while a missing or empty ".dt_facts" folder gives an empty
        // array, so callers must tell these two results apart.
        if (projectName == null) {
            return null;
        }

        IFolder dtFactsFolder =
                ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).getFolder(".dt_facts");
        Set<String> headers = new HashSet<String>();
        try {
            List<IFile> classFiles = new ArrayList<IFile>();

            if (!dtFactsFolder.exists()) {
                return headers.toArray(new String[0]);
            }

            getClassFiles(dtFactsFolder, classFiles);
            if (classFiles.isEmpty()) {
                return headers.toArray(new String[0]);
            }
            for (int iCount = 0; iCount < classFiles.size(); iCount++) {
                IFile currClass = classFiles.get(iCount);
                try {
                    InputStream fileCont = currClass.getContents(true);
                    getFieldsFromStream(fileCont, headers);
                    fileCont.close();
                } catch (IOException ex) {
                    LOGGER.error(ex.getMessage(),ex);
                }
            }
        } catch (CoreException ex) {
            LOGGER.error(ex.getMessage(),ex);
        }
        return headers.toArray(new String[0]);
    }

    /**
     * Every class file counts, enums included. There is no null check on projectName.
     */
    public static Set<String> getEntityNames(String projectName) {
        IFolder dtFactsFolder =
                ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).getFolder(".dt_facts");
        Set<String> entities = new HashSet<String>();
        try {
            List<IFile> classFiles = new ArrayList<IFile>();
            getClassFiles(dtFactsFolder, classFiles);
            for (int iCount = 0; iCount < classFiles.size(); iCount++) {
                IFile currClass = classFiles.get(iCount);
                // No catch here, so a failure on one file ends the whole loop in the outer catch,
                // and the names gathered up to then are returned.
                try (InputStream fileCont = currClass.getContents(true)) {
                    DTClassReader classReader =
                            new DTClassReader(fileCont);
                    entities.add(classReader.getClassName());
                }
            }

        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(),ex);
        }

        return entities;
    }

    /**
     * Maps each enum-derived class name to the field list its reader reports. A null project gives
     * null; otherwise the map is at worst empty.
     */
    public static Map<String, List<String>> getEnumClasses(String projectName) {

        Map<String, List<String>> enumClasses = new HashMap<String, List<String>>();
        if (projectName == null) {
            return null;
        }

        IFolder dtFactsFolder =
                ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).getFolder(".dt_facts");

        List<IFile> classFiles = new ArrayList<IFile>();
        try {
            getClassFiles(dtFactsFolder, classFiles);
            if (classFiles.isEmpty()) {
                return enumClasses;
            }
            enumClasses.clear();
            for (int iCount = 0; iCount < classFiles.size(); iCount++) {
                IFile currClass = classFiles.get(iCount);

                try (InputStream fileCont = currClass.getContents(true)) {

                    DTClassReader classReader =
                            new DTClassReader(fileCont);

                    String className = classReader.getClassName();

                    // If two files have the same class name, the later one replaces the earlier
                    // entry.
                    if (classReader.isSuperClassEnum()) {
                        enumClasses.put(className, classReader.getFields());
                    }
                } catch (IOException ex) {
                   // An unreadable file is logged and skipped, while a CoreException from the
                   // folder walk ends the scan with whatever was gathered.
                   LOGGER.error(ex.getMessage(),ex);
                }

            }
        } catch (CoreException ex) {
            LOGGER.error(ex.getMessage(),ex);
        }
        return enumClasses;
    }
}
