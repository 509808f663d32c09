/*
 * Packs files into a jar whose manifest carries a version and a Created-By attribute, naming each
 * entry by its path below a .dt_facts folder.
 */
package com.selnoto.bre.dtutils;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

public class JarCreator 
{

	public static int BUFFER_SIZE = 10240;
	
	private static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dteditor");
	
	/**
	 * Writes the given files into a jar; entry names are the paths below ".dt_facts\".
	 */
	public static void createJarArchive(File archiveFile, File[] tobeJared) 
	{
		try
		{
			// The same buffer is reused for every file copied.
			byte buffer[] = new byte[BUFFER_SIZE];
			// Open archive file
			
			FileOutputStream stream = new FileOutputStream(archiveFile);
		    
		    Manifest manfire = new Manifest();
		    Attributes mnfattribute = manfire.getMainAttributes();
		    
		    mnfattribute.putValue("Created-By", "Acme Tools");
		    mnfattribute.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		    JarOutputStream out = new JarOutputStream(stream, manfire);
	    
			for (int i = 0; i < tobeJared.length; i++) 
			{

				// Null, missing and directory entries are skipped, so only existing regular files
				// are written.
				if (tobeJared[i] == null || !tobeJared[i].exists() || tobeJared[i].isDirectory()) // Skip
					continue; // directory
				
				if(LOGGER.isDebugEnabled())
                  LOGGER.debug("Adding " + tobeJared[i].getPath());
	
				String outPath = tobeJared[i].getPath();
				// The entry name is the text after the first ".dt_facts" plus separator, so
				// proj/.dt_facts/com/x/Fact.class gives com/x/Fact.class.
				int startIndex = outPath.indexOf(".dt_facts" + File.separator) + (".dt_facts" + File.separator).length();
				
				String jarEntry = outPath.substring(startIndex,outPath.length());
				// Escaping the separator makes the regex match it literally, so on a backslash
				// system com\x\Fact.class becomes com/x/Fact.class.
				jarEntry = jarEntry.replaceAll("\\"+System.getProperty("file.separator"), "/");
				if(LOGGER.isDebugEnabled())
					LOGGER.debug("jarentry:"+jarEntry);
				JarEntry jarAdd = new JarEntry(jarEntry);
			    jarAdd.setTime(tobeJared[i].lastModified());
				
				out.putNextEntry(jarAdd);
	
				// Write file to archive
				int nRead;
				try (FileInputStream in = new FileInputStream(tobeJared[i])) {
					while (true) 
					{
						// Copies the file in buffer-sized chunks until read reports end of stream.
						nRead = in.read(buffer, 0, buffer.length);
						if (nRead <= 0)
							break;
						out.write(buffer, 0, nRead);
					}
				}
			}
	
			out.close();
			stream.close();
			
			if(LOGGER.isDebugEnabled())
                LOGGER.debug("Adding completed");
		}
		catch (Exception ex) 
		{
			// Failures are only logged, and the caller receives no exception.
			LOGGER.error( ex.getMessage(), ex);
		}
	}
	
	
}
