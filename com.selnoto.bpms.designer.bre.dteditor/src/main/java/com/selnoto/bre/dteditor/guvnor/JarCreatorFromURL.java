package com.selnoto.bre.dteditor.guvnor;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;

/**
 * Fetches the model jar of a repository package
 */
public final class JarCreatorFromURL {

	private static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dteditor");

	private JarCreatorFromURL() {
	}

	/**
	 * GETs the jar into a temporary file
	 * @param url - the URL of the jar
	 * @param client - the HTTP client, with the repository's credentials
	 * @return the temporary .jar file, or null when it cannot be had
	 */
	public static File getModelJarFromURL(String url, HttpClient client) {
		GetMethod get = new GetMethod(url);
		try {
			int status = client.executeMethod(get);
			if (status != HttpStatus.SC_OK) {
				LOGGER.error("Unable to get " + url + ": HTTP " + status);
				return null;
			}
			File jarFile = File.createTempFile("model", ".jar");
			jarFile.deleteOnExit();
			InputStream in = get.getResponseBodyAsStream();
			try {
				Files.copy(in, jarFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				in.close();
			}
			return jarFile;
		} catch (IOException ex) {
			LOGGER.error(ex.getMessage(), ex);
			return null;
		} finally {
			get.releaseConnection();
		}
	}
}
