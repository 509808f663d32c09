package com.selnoto.bre.dtwizard;

import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtmodel.utils.StringUtil;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;

/**
 * This class contains project selection and URL check helpers used in bre wizard
 */
public final class WizardUtil {
    /**
     * Private Constructor, the class only has static helpers
     */
    private WizardUtil() {
        super();
    }

    /**
     * Gets the name of the project holding the current selection
     * @param projSel Selection of the project from the wizard
     * @param shell parent of the current project is helpful to display the message dailog in the right place
     * @return returns the current project selected by user
     */
	public static String getProjSel(IStructuredSelection projSel, Shell shell) {
        // Every error path shows a dialog and returns this empty string, so callers must treat ""
        // as no project.
        String projectName = "";// NOSONAR
		if (projSel == null || projSel.isEmpty()) {
			MessageDialog.openError(shell, Messages.dtwizardNoSelErrTitle,
					Messages.dtwizardNoSelErrMsg);
		} else if (projSel.size() > 1) {
			MessageDialog.openError(shell, Messages.dtwizardMultSelErrTitle,
					Messages.dtwizardMultSelErrInfo);
		} else {
            Object selElement = projSel.getFirstElement();
            // Selected elements that are not workspace resources are rejected with their own
            // dialog.
            if (selElement instanceof IResource) {
                IProject selProj = getProject((IResource) selElement);
				if (selProj != null) {
		            projectName = selProj.getName();
				} else {
					MessageDialog
						.openError(shell,
								Messages.dtwizardProjNullErrTitle,
								Messages.dtwizardProjNullErrMsg);
				}
            } else {
                MessageDialog.openError(shell,
                    Messages.dtwizardNodesSelErrTitle,
                    Messages.dtwizardNodesSelErrInfo);
            }
		}
        return projectName;
	}

    /**
     * Gets the project details based on selected resource directly or from its parent
     * @param selElement Parent of selElement will be IProject only
     * @return project which is selected or having the currently selected resource
     */
    public static IProject getProject(IResource selElement) {
        // Walks up the parents until it finds a project, so /P/a/b.dt gives P. Reaching the
        // workspace root, whose parent is null, ends the loop with no project.
        IResource selResource = selElement;
        boolean parProjectFound = false;
        IProject projSel = null;
        if (selResource instanceof IProject) {
            projSel = (IProject) selResource;
        } else {
            while (!parProjectFound && selResource != null) {
                IResource resSel = selResource;
                IContainer selCont = resSel.getParent();
                if (selCont instanceof IProject) {
                    parProjectFound = true;
                    projSel = (IProject) selCont;
                } else {
                    selResource = selCont;
                }
            }
        }

        // A project that is missing or closed is returned as null, which callers handle the same
        // way as no project.
        if (projSel != null && projSel.exists() && projSel.isOpen()) {
            return projSel;
        } else {
            return null;
        }
    }

    /**
     * Verifies if the URL is pointing to accessible and valid URL
     * @param client Client of the Http connection
     * @param urlStr URL to be verified
     * @return boolean return true if the URL is pointing a valid location
     */
	public static boolean chkURLExists(HttpClient client, String urlStr) {
        boolean isURLExists = false;//NOSONAR
        String defaultUName = StringUtil.getDefaultLoginId();
        String defaultPswd = StringUtil.getDefaultPassword();
        
        Credentials creds = new UsernamePasswordCredentials(defaultUName, defaultPswd);
        // AuthScope.ANY sends the default login to whatever host or realm asks for it during this
        // check.
        client.getState().setCredentials(AuthScope.ANY, creds);

        HttpMethod getMethod = null;
        try {
            getMethod = new GetMethod(urlStr);
            int statusCode = client.executeMethod(getMethod);
            // Only 200 counts as existing; any other status, such as 401 or 404, gives false.
            if (statusCode == HttpStatus.SC_OK) {
                isURLExists = true;
            }
        } catch (Exception ex) {
            // cannot let exceptions to propagate here.
            isURLExists = false;
        } finally {
            // Stays null if the GetMethod constructor throws on a bad URL. Otherwise the
            // connection is released on every path so the client can reuse it.
            if (getMethod != null) {
                getMethod.releaseConnection();
            }
        }
        return isURLExists;
    }
}
