/*
 * Reacts to workspace changes after they have been applied. For each POST_CHANGE event, a delta
 * visitor walks the changed resources. When a folder with extension "bre" is added, each ".dt"
 * member is read into a DecisionTable. The table is then either rewritten under the folder's base
 * name or has its facts imported into the project. When a ".dt" file is removed, open editors with
 * that file name are closed. The UI work is queued with Display.asyncExec as AddRunnable, AddDDM
 * or DeleteRunnable, each using getWorkBenchPage to find the page.
 */
package com.selnoto.bre.dtbuilder.builder;

import com.selnoto.bpms.designer.core.io.IOHelper;
import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dtbuilder.Messages;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.io.DTIOException;
import com.selnoto.bre.dtmodel.io.DTReader;
import com.selnoto.bre.dtmodel.io.DTWriter;
import com.selnoto.bre.dtmodel.utils.DDMDTImporter;
import com.selnoto.bre.dtmodel.utils.DDMImporter;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class DTResourceChangeListener implements IResourceChangeListener {

	public static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dtbuilder");

	public void resourceChanged(IResourceChangeEvent event) {
		try {
			// Other event types are ignored, so the visitor only sees deltas for changes already
			// made.
			if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
				event.getDelta().accept(new DTPostChangeVisitor());
			}
		} 
		catch (CoreException exception) {
			// A CoreException from the walk is logged, not rethrown.
			LOGGER.error(exception.getMessage(), exception);
		}
	}

	/**
	 * Returning true lets the delta walk descend into a resource's children, and returning false
	 * stops it there.
	 */
	class DTPostChangeVisitor implements IResourceDeltaVisitor {

		/* (non-Javadoc)
		 * @see org.eclipse.core.resources.IResourceDeltaVisitor#visit(org.eclipse.core.resources.IResourceDelta)
		 */
		public boolean visit(IResourceDelta delta) {			
			// Stays false for any added resource that is not a bre folder, so the children of an
			// ordinary added folder are never visited.
			boolean retValue = false;
			IResource res = delta.getResource();

			switch (delta.getKind()) {
			case IResourceDelta.ADDED:
				// handle added resource
				if ((delta.getFlags() & IResourceDelta.MOVED_TO) == 0) {
					if (res instanceof IFolder) {
						int type = res.getType();
						if (type == IResource.FOLDER) {
							IFolder breFolder = (IFolder) res;
							String extension = breFolder.getFileExtension();
							if("bre".equals(extension)){
								try {									
									String breFolderName = breFolder.getName();									
									// Takes the name up to the first dot: "Pricing.bre" gives
									// "Pricing", then "Pricing.dt" and "Pricing.drl" inside the
									// folder. The folder has a "bre" extension, so the name holds
									// a dot and indexOf is not -1.
									String breName = breFolderName.substring(0,breFolderName.indexOf('.'));									
									IFile dtFile = breFolder.getFile(breName+".dt");
									IFile drlFile = breFolder.getFile(breName+".drl");
									
									IResource[] members = breFolder.members();
									// An empty bre folder returns false, so the walk does not
									// descend into it.
									if (members == null || members.length == 0) {
										return retValue;
									}
									if(LOGGER.isDebugEnabled()){
										LOGGER.debug(breFolderName + " is added");
									}
									for (int iCount = 0; iCount < members.length; iCount++) {
										if ("dt".equals(members[iCount].getFileExtension())) {
											IFile existingDTFile = (IFile)members[iCount];
											if(existingDTFile != null && existingDTFile.exists()){
												InputStream dtStream = existingDTFile.getContents();
												DecisionTable table = DTReader.DTREADER
												.readDecisionTable(dtStream);
												// Without a dt file named after the folder, the
												// table is renamed and AddRunnable writes it under
												// the new name. If a file with that name already
												// exists, AddDDM imports the table's facts instead.
												if(!dtFile.exists()){
													// If the table already carries the folder's base
													// name, the method returns true at once, and any
													// later members of the folder are not examined.
													if(table.getName().equals(breName)){
														return true;
													}	
													else{
														table.setName(breName);
													}
													dtStream.close();
													// Writing, deleting and editor opening are queued to
													// run later on the UI thread rather than inside this
													// notification.
													Runnable runnable = new AddRunnable(dtFile,drlFile,existingDTFile,table);
													IWorkbench workbench = PlatformUI.getWorkbench();
													Display display = workbench.getDisplay();
													display.asyncExec(runnable);														
												}
												else{
													String projectName = dtFile.getProject().getName();
													Runnable runnable = new AddDDM(projectName, table,breFolder);
													IWorkbench workbench = PlatformUI.getWorkbench();
													Display display = workbench.getDisplay();
													display.asyncExec(runnable);														
												}																																				
											}
											else {
												// A dt member that no longer exists ends the scan
												// and returns false.
												return retValue;
											}
										}

									}
									return true;
								} catch (IOException exception) {
									LOGGER.error(exception.getMessage(), exception);
									return true;
								} catch (DTIOException exception) {
									LOGGER.error(exception.getMessage(), exception);
									return true;
								} catch (CoreException exception) {
									LOGGER.error(exception.getMessage(), exception);
									return true;
								}
								
							}
						}
					} 
				}				
				return retValue;
			case IResourceDelta.REMOVED:
				// Only removed files with extension "dt" are handled. Editors are matched by
				// comparing each editor reference's name with the file name.
				if (res instanceof IFile) {
					IFile dtFile = (IFile) res;
					String extension = dtFile.getFileExtension();
					if("dt".equals(extension)){
						if(LOGGER.isDebugEnabled()){
							LOGGER.debug("Deleted " + res.getName());
						}
						String fileName = dtFile.getName();
						IWorkbenchPage page = DTResourceChangeListener.getWorkBenchPage();
						if (page != null) {
						
						IEditorReference[] editorReferences = page.getEditorReferences();                            
						for(int iCount=0; iCount < editorReferences.length;iCount++){
							IEditorReference editorRef = editorReferences[iCount];
							if(editorRef.getName().equals(fileName)){
								if(LOGGER.isDebugEnabled()){
									LOGGER.debug("The Decision table being deleted is open");
								}
								// Passing false does not restore an editor that has not been
								// created yet.
								IEditorPart editor = editorRef.getEditor(false);							
								try {
									Runnable runnable = new DeleteRunnable(editor);
									IWorkbench workbench = PlatformUI.getWorkbench();																
									Display display = workbench.getDisplay();
									display.asyncExec(runnable);
								
								} catch (Exception exception) {
									LOGGER.error(exception.getMessage(), exception);
								}	
							}
						}
						} 
						else {                            	
							if(LOGGER.isDebugEnabled()){
								LOGGER.debug("Active workbench page is null");
							}
							// With no workbench page there are no editors to close, so the walk
							// stops here.
							return retValue;
						}
										
					}
	            }
				break;
			default:
				break;
			}
			// CHANGED and other kinds reach here and return true, so the walk descends to the
			// added or removed resources nested below them.
			return true;
		}
	}
	
	/**
	 * Writes the renamed table to the target dt file, refreshes its folder, deletes the source dt
	 * file and any existing drl file, then opens the new file in an editor. Writing comes before
	 * deleting, so the table is stored before its source is gone.
	 */
	class AddRunnable implements Runnable {
		
		private IFile dtFile;
		private IFile drlFile;
		private IFile existingDTFile;
		private DecisionTable table;
		
		AddRunnable(IFile dtFile,IFile drlFile,IFile exisdtFile,DecisionTable table){
			this.dtFile = dtFile;
			this.drlFile =drlFile;
			this.existingDTFile = exisdtFile;
			this.table = table;
		}
		
		
		public void run() {
			try {						
				// Checked again because this runs later than the visitor, so the file may have
				// been created in the meantime.
				if(!dtFile.exists()){	
					IProgressMonitor monitor = new NullProgressMonitor();
					Writer cWriter = IOHelper.createWriter(dtFile, "UTF-8" ,monitor); 
					DTWriter.DTWRITER.writeDecisionTable(table, cWriter);
					dtFile.getParent().refreshLocal(IResource.DEPTH_ONE, monitor);
					if(LOGGER.isDebugEnabled()){
						LOGGER.debug(dtFile.getName() + " is created");
					}
					// Deleting the source raises a REMOVED delta, so this listener then closes any
					// open editor with the source's name.
					existingDTFile.delete(true, monitor);
					if(LOGGER.isDebugEnabled()){
						LOGGER.debug(dtFile.getName() + " is deleted");
					}
					if(drlFile.exists()){
						drlFile.delete(true, monitor);
						if(LOGGER.isDebugEnabled()){
							LOGGER.debug(drlFile.getName() + " is deleted");
						}
					}
					IWorkbenchPage page = DTResourceChangeListener.getWorkBenchPage();
					if (page != null) {
						IDE.openEditor(page, dtFile, true);
					}
				}

			} catch (Exception exception) {
				LOGGER.error(exception.getMessage(), exception);
			}	            
		}
	}
	/**
	 * Imports the table's facts into the named project. If the import fails, it lists the
	 * conflicts in an error dialog and deletes the whole bre folder.
	 */
	class AddDDM implements Runnable {
		
		private DecisionTable table;	
		private String projectName;
		private IFolder breFolder;
		
		AddDDM(String projectName,DecisionTable table, IFolder breFolder){
			this.table = table;
			this.projectName = projectName;	
			this.breFolder = breFolder;
		}
		
		public void run() {
			try {						
				DDMImporter importer = new DDMDTImporter(table, projectName);
				boolean isImported = importer.importFacts();
				if(!isImported){
					// Conflicts come from a static map on DDMImporter rather than from this
					// importer instance.
					Map<String,String[]> confMap = DDMImporter.getConflictMap();
					StringBuffer errMsg = new StringBuffer();
					if(confMap != null && !confMap.isEmpty()){
						Iterator<Entry<String,String[]>> confIter = confMap.entrySet().iterator();
						while(confIter.hasNext()){
							Entry<String,String[]> conf = confIter.next();
							String attr = conf.getKey();
							String[] retTypes = conf.getValue();
							// Each value array needs at least two entries, and the message
							// arguments are its second entry, the key and its first entry, in that
							// order.
							Object[] messageArguments = new Object[] { retTypes[1], attr, retTypes[0]}; 
							String currErrMsg = Messages.bind(Messages.ddmRetTypeConflictErr, messageArguments); 
							errMsg.append(currErrMsg);
							errMsg.append("\n");
						}
					}
					// The dialog opens even when the conflict map is empty, in which case the
					// message is blank.
					MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
							Messages.ddmRetTypeConflictErrTitle, errMsg.toString());
					breFolder.delete(true, null);
				}

			} catch (Exception exception) {
				LOGGER.error(exception.getMessage(), exception);
			}	            
		}
	}

	
	/**
	 * Closes the editor of a deleted decision table.
	 */
	class DeleteRunnable implements Runnable {
		
		private IEditorPart editor = null;
		
		DeleteRunnable(IEditorPart editor){
			this.editor = editor;
		}
		
		public void run() {
			IWorkbenchPage page = DTResourceChangeListener.getWorkBenchPage();
			if (page != null) {
					try {
						if(LOGGER.isDebugEnabled()){
							LOGGER.debug("The decision table is deleted , closing the editor");
						}
						// Closes without saving, since the file behind the editor is gone.
						page.closeEditor(editor, false);											
					} catch (Exception ex) {
						ex.printStackTrace();
						LOGGER.error(ex.getMessage(), ex);
					}		
					if(LOGGER.isDebugEnabled()){									
						LOGGER.debug("The decision table is closed");
					}				
			}													
		}
	}
	// gets the active workbench page
    public static IWorkbenchPage getWorkBenchPage() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchPage page = null;
        if (workbench != null) {
            IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();            
            // Off the UI thread, or with no window active, getActiveWorkbenchWindow returns null,
            // so the first open window is used instead.
            if (window != null) {
                page = window.getActivePage();
            } 
            else {                
                IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
                if (windows.length > 0) {
                	window = windows[0];
                    if (window != null) {
                        page = window.getActivePage();
                    }
                }
            }
        }
        // Null when there is no workbench, no window, or no active page, so callers check for it.
        return page;
    }
	
}
