/*
 * Builds a map from remote package name to the rule files it holds by reading plain-text listings
 * over HTTP. One GET on packageLoc lists the packages, then one GET per package, at packageLoc
 * with the package name appended, lists its files. Both kinds of request go through the same
 * client, with the login id and password from StringUtil applied to any auth scope.
 */
package com.selnoto.bre.dtwizard.repository;

import com.selnoto.bre.dtmodel.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;

public class RepositoryTree {

	public static Map<String, List<String>> getTreeMap(String packageLoc) throws HttpException, IOException{
		Map<String, List<String>> repTree = new HashMap<String, List<String>>();
		HttpClient client = new HttpClient();

		String loginId = StringUtil.getDefaultLoginId();
		String password = StringUtil.getDefaultPassword();

		Credentials creds = new UsernamePasswordCredentials(
				loginId, password);
		client.getState().setCredentials(AuthScope.ANY, creds);

		HttpMethod getAllPackages = null;
		String contents = null;
		try {
			getAllPackages = new GetMethod(packageLoc);
			client.executeMethod(getAllPackages);
			contents = getAllPackages.getResponseBodyAsString();
		} finally {
			// Releasing in finally frees the connection even when the request throws.
			if (getAllPackages != null)
				getAllPackages.releaseConnection();
		}

		String[] allCont = contents.split("\r\n|\r|\n");

		// Index 0 of each listing is skipped; for the body "head\npkgA\npkgB" the packages read
		// are pkgA and pkgB.
		for (int iCount = 1; iCount < allCont.length; iCount++) {
			String currPack = allCont[iCount];
			List<String> drlAndGdstFiles = new ArrayList<String>();
			// The name is appended as is, so any separator must already end packageLoc.
			String currPackLoc = packageLoc + currPack;
			GetMethod currPackCont = null;
			String packcontents = null;
			try {
				currPackCont = new GetMethod(currPackLoc);
				client.executeMethod(currPackCont);
				packcontents = currPackCont.getResponseBodyAsString();
			} finally {
				if (currPackCont != null)
					currPackCont.releaseConnection();
			}
			String[] packCont = packcontents.split("\r\n|\r|\n");
			for (int iLoop = 1; iLoop < packCont.length; iLoop++) {
				String currFile = packCont[iLoop];
				int indexOfDot = currFile.lastIndexOf('.');
				if (indexOfDot != -1) {
					String ext = currFile.substring(indexOfDot + 1);
					// Keeps "rules.drl" and "table.gdst" but drops "types.model.drl"; names with
					// no dot were skipped above.
					if ((ext.equals("drl") && !currFile.endsWith(".model.drl"))
							|| ext.equals("gdst")) {
						drlAndGdstFiles.add(currFile);
					}
				}
			}
			// Packages with no matching file are left out of the map.
			if (!drlAndGdstFiles.isEmpty())
				repTree.put(currPack, drlAndGdstFiles);
		}
		return repTree;
	}
}
