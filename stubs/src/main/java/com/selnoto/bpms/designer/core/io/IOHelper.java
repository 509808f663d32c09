package com.selnoto.bpms.designer.core.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for the designer host's workspace I/O helper (the product's own class is not to be had).
 */
public final class IOHelper {

	private IOHelper() {
	}

	/**
	 * Creates the missing parent folders of a folder (not the folder itself)
	 * @param folder - the folder
	 * @param monitor - progress monitor, may be null
	 * @throws CoreException when a folder cannot be created
	 */
	public static void lazyCreateParentFolders(IFolder folder, IProgressMonitor monitor) throws CoreException {
		IContainer parent = folder.getParent();
		if (parent instanceof IFolder && !parent.exists()) {
			lazyCreateParentFolders((IFolder) parent, monitor);
			((IFolder) parent).create(IResource.FORCE, true, monitor);
		}
	}

	/**
	 * A writer of a workspace file: the file is created, or its contents replaced, when the writer closes
	 * @param file - the file
	 * @param charset - the encoding of the contents
	 * @param monitor - progress monitor, may be null
	 * @return the writer
	 */
	public static Writer createWriter(final IFile file, String charset, final IProgressMonitor monitor) {
		final ByteArrayOutputStream contents = new ByteArrayOutputStream();
		return new OutputStreamWriter(contents, Charset.forName(charset)) {
			private boolean closed;

			public void close() throws IOException {
				super.close();
				if (closed) {
					return;
				}
				closed = true;
				try {
					if (file.exists()) {
						file.setContents(new ByteArrayInputStream(contents.toByteArray()), true, true, monitor);
					} else {
						file.create(new ByteArrayInputStream(contents.toByteArray()), true, monitor);
					}
				} catch (CoreException ex) {
					throw new IOException(ex.getMessage(), ex);
				}
			}
		};
	}
}
