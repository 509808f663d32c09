package com.selnoto.bre.dtutils;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

/**
 * Extracts a jar archive, such as the model jar of a repository package, into a folder
 */
public final class UnJarUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dteditor");

	private UnJarUtil() {
	}

	/**
	 * Writes every entry of the archive below the destination folder
	 * @param archiveFile - the jar
	 * @param destDir - the destination folder
	 * @throws IOException when the archive cannot be read or an entry cannot be written
	 */
	public static void unJarArchive(File archiveFile, String destDir) throws IOException {
		File destination = new File(destDir);
		JarFile jar = new JarFile(archiveFile);
		try {
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				File entryFile = new File(destination, entry.getName());
				if (!entryFile.getCanonicalPath().startsWith(destination.getCanonicalPath() + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					entryFile.mkdirs();
					continue;
				}
				entryFile.getParentFile().mkdirs();
				InputStream in = jar.getInputStream(entry);
				try {
					Files.copy(in, entryFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} finally {
					in.close();
				}
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Extracted " + entryFile.getPath());
				}
			}
		} finally {
			jar.close();
		}
	}
}
