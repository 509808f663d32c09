/*
 * Reads declare blocks from DRL text line by line, recording each field's type under a
 * "Class.field" key and each class's set of field names, then hands the type map and project name
 * to DDMDeclareFactsImporter. When its importFacts call returns false, that importer's showErrMsg
 * is called.
 */
package com.selnoto.bre.dtmodel.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Convert DRL file (Model.drl) to Eclipse project to create entities using DDM
 *
 */

public class ModelDRLToDDMConvertor {

    /**
     * Keys look like "Policy.premium" and values are the declared type text; entries build up
     * across calls because the map lives on the instance.
     */
    private Map<String, String> fieldNameVsType = new HashMap<String, String>();
    private Map<String, Set<String>> classVsFields = new HashMap<String, Set<String>>();

    public ModelDRLToDDMConvertor() {
        fieldNameVsType = new HashMap<String, String>();
        classVsFields = new HashMap<String, Set<String>>();

    }

    /**
     * method to parse drl file and populate map<String,String> fieldNameVsType
     *
     * @param declDRL
     * @return Map<String,String>
     */
    public Map<String, String> populateFldVsType(String declDRL) {

        // For example, lines "declare Policy", "premium : Double" and "end" give "Policy.premium"
        // mapped to "Double", and classVsFields maps "Policy" to {"premium"}.
        String[] lines = declDRL.split("\r\n|\r|\n");
        String className = "";
        Set<String> fields = null;

        for (int iCount = 0; iCount < lines.length; iCount++) {

            String currLine = lines[iCount].trim();
            if (currLine.length() != 0) {

                if (currLine.startsWith("declare")) {
                    // The class name is all text after the first space, trimmed; a bare "declare"
                    // with no space yields "declare" itself, since indexOf returns -1.
                    className = currLine.substring(currLine.indexOf(" ") + 1).trim();
                    fields = new HashSet<String>();
                } else if (fields != null && currLine.contains(":")) {
                    String fieldName = currLine.substring(0, currLine.indexOf(":")).trim();
                    String fieldType = currLine.substring(currLine.indexOf(":") + 1).trim();
                    String classNFieldName = className + "." + fieldName;
                    fieldNameVsType.put(classNFieldName, fieldType);
                    fields.add(fieldName);
                } else if (currLine.equals("end")) {
                    // A block without a closing "end" never reaches classVsFields, though its
                    // field types are already in fieldNameVsType.
                    classVsFields.put(className, fields);

                }
            }
        }

        return fieldNameVsType;
    }

    /** method for DDM import
     * @param declDRL
     * @param projectName
     */
    public void createClassesFromModelDRL(String declDRL, String projectName) {

        // Fills fieldNameVsType before the importer is built, since the importer is given that
        // map.
        this.populateFldVsType(declDRL);
        DDMImporter importer = new DDMDeclareFactsImporter(this.fieldNameVsType, projectName);

        boolean imp = importer.importFacts();

        if (!imp) {
            importer.showErrMsg();
        }

    }

}
