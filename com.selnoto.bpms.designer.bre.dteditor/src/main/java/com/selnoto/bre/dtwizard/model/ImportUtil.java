package com.selnoto.bre.dtwizard.model;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dteditor.guvnor.JarCreatorFromURL;
import com.selnoto.bre.dtmodel.utils.DDMImporter;
import com.selnoto.bre.dtmodel.utils.DDMJarImporter;
import com.selnoto.bre.dtmodel.utils.ModelDRLToDDMConvertor;
import com.selnoto.bre.dtmodel.utils.StringUtil;
import com.selnoto.bre.dtutils.UnJarUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;

public final class ImportUtil {

    private ImportUtil() {
        //cant create an instance of this class.
    }
    private static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dteditor");

    /**
     * This method is to retrieve the list of jars/models available at the given package URL.
     * @param client the HttpClient object to get the HTML page.
     * @param packageURL the URL containing the list of rules.
     * @return
     * @throws IOException in case of any problem.
     */
    public static Set<String> getJars(HttpClient client, String packageURL) throws IOException {
        HttpMethod getAllJars = null;
        String contents = null;
        Set<String> jars = new HashSet<String>();
        try {
            getAllJars = new GetMethod(packageURL);
            client.executeMethod(getAllJars);
            contents = getAllJars.getResponseBodyAsString();
        } finally {
            if (getAllJars != null) {
                getAllJars.releaseConnection();
            }
        }
        String[] allCont = contents.split("\r\n|\r|\n");
        for (int iCount = 1; iCount < allCont.length; iCount++) {
            String currFile = allCont[iCount];
            int indexOfDot = currFile.indexOf('.');
            if (indexOfDot != -1) {
                String ext = currFile.substring(indexOfDot + 1);
                if (ext.equals("jar") || ext.equals("model.drl")) {
                   jars.add(packageURL + "/" + currFile);
                }
            }
        }
        return jars;
    }

    /**
     * This is to read the model given in the contentsURL.
     * @param contentsURL the URL for the contents of the package from Guvnor.
     * @param projectName the name of the project where the factmodels need to be imported.
     * @param client HttpClient used to do retrieve the contents of the URL
     * @throws IOException in case of network or access problems.
     */
    public static void readModel(String contentsURL, String projectName, HttpClient client) throws IOException {
        HttpMethod getAllJars = null;
        String contents = null;
        String packageName = contentsURL.substring(contentsURL.lastIndexOf("/") + 1);
        try {
            getAllJars = new GetMethod(contentsURL);
            client.executeMethod(getAllJars);
            contents = getAllJars.getResponseBodyAsString();
        } finally {
            if (getAllJars != null) {
                getAllJars.releaseConnection();
            }
        }
        String[] allCont = contents.split("\r\n|\r|\n");
        for (int iCount = 1; iCount < allCont.length; iCount++) {
            String currFile = allCont[iCount];
            int indexOfDot = currFile.indexOf('.');
            if (indexOfDot != -1) {
                String ext = currFile.substring(indexOfDot + 1);
                String name = currFile.substring(0, indexOfDot);
                if (ext.equals("jar")) {
                    String destDir = createModel(contentsURL + "//" + currFile, packageName + "_" + name, client);
                    DDMImporter importer = new DDMJarImporter(destDir, projectName);
                    boolean isImported = importer.importFacts();
                    if (!isImported) {
                        importer.showErrMsg();
                    }
                } else if (ext.equals("model.drl")) {
                    GetMethod getModelDRL = null;
                    String declDRL = null;
                    try {
                        getModelDRL = new GetMethod(contentsURL + "//" + currFile);
                        client.executeMethod(getModelDRL);
                        declDRL = getModelDRL.getResponseBodyAsString();
                    } finally {
                        if (getModelDRL != null) {
                            getModelDRL.releaseConnection();
                        }
                    }
                    ModelDRLToDDMConvertor convertor = new ModelDRLToDDMConvertor();
                    convertor.createClassesFromModelDRL(declDRL, projectName);
                }
            }
        }
    }

    /**
     * This method is used to create the model in a specific location.
     * @param modelJarURL is used to get model from this location.
     * @param destDir is the model created in this location.
     * @param client the HttpClient object to do get.
     * @return the location of the extracted model after unjaring.
     *
     */
    public static String createModel(String modelJarURL, String destDir, HttpClient client) {
        File archiveFile = JarCreatorFromURL.getModelJarFromURL(modelJarURL, client);
        try {
            File destDirFile = new File(destDir);
            if (!destDirFile.exists()) {
                destDirFile.mkdir();
            }
            UnJarUtil.unJarArchive(archiveFile, destDir);
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
        return destDir;
    }

    /**
     * This checks whether u can actually access the given URL or not.
     * @param url the url to be tested for its availability.
     * @return true if accessible false otherwise.
     */
    public static boolean chkURLExists(String url) {
        HttpClient client = new HttpClient();
        String loginId = StringUtil.getDefaultLoginId();
        String password = StringUtil.getDefaultPassword();
        Credentials creds = new UsernamePasswordCredentials(loginId, password);
        client.getState().setCredentials(AuthScope.ANY, creds);
        HttpMethod getMethod = null;
        try {
            getMethod = new GetMethod(url);
            int statusCode = client.executeMethod(getMethod);
            if (statusCode == HttpStatus.SC_OK) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            LOGGER.error(ex.getMessage(), ex);
            return false;
        } finally {
            if (getMethod != null) {
                getMethod.releaseConnection();
            }
        }
    }
}
