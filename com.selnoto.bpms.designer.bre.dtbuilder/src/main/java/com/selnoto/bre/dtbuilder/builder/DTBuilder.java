package com.selnoto.bre.dtbuilder.builder;

import com.selnoto.bpms.designer.core.io.IOHelper;
import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bpms.designer.tokens.AbstractBuildAwareIncrementalBuilder;
import com.selnoto.bre.dtbuilder.Activator;
import com.selnoto.bre.dtbuilder.Messages;
import com.selnoto.bre.dtbuilder.marker.DTBuildMarker;
import com.selnoto.bre.dtbuilder.marker.DroolsErrors;
import com.selnoto.bre.dtbuilder.model.DRLInfo;
import com.selnoto.bre.dtbuilder.model.DTErrorLinesFinder;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.io.DTIOException;
import com.selnoto.bre.dtmodel.io.DTReader;
import com.selnoto.bre.dtparser.DTParser;
import com.selnoto.bre.dtverifier.DTError;
import com.selnoto.bre.dtverifier.DTVerifier;
import com.selnoto.bre.dtverifier.DTVerifierException;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.RecognitionException;
import org.apache.log4j.Logger;
import org.drools.commons.jci.problems.CompilationProblem;
import org.drools.compiler.DroolsError;
import org.drools.compiler.DroolsParserException;
import org.drools.compiler.FactTemplateError;
import org.drools.compiler.FieldTemplateError;
import org.drools.compiler.FunctionError;
import org.drools.compiler.GlobalError;
import org.drools.compiler.ImportError;
import org.drools.compiler.ParserError;
import org.drools.compiler.RuleBuildError;
import org.drools.lang.ExpanderException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * The Builder for the decision table.
 * 
 */
public class DTBuilder extends AbstractBuildAwareIncrementalBuilder {

	@Override
	public String getBuilderID() {
		return BUILDER_ID;
	}

	@Override
	public IResourceVisitor getResourceVisitor() {
		return new DTResourceVisitor();
	}

	@Override
	public IResourceDeltaVisitor getResourceDeltaVisitor() {
		return new DTDeltaVisitor();
	}

	@Override
	public void finishBuild() {

	}

	@Override
	public boolean setupBuild(int kind, @SuppressWarnings("rawtypes") Map args, IProgressMonitor monitor) {
		return true;
	}

	

	private static final Logger LOGGER = LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dtbuilder");


	public static final String BUILDER_ID = "com.selnoto.bpms.designer.bre.dtbuilder.decisiontablebuilder";

	private static final String MARKER_TYPE = "com.selnoto.bpms.designer.bre.dtbuilder.dtmarker";

	private final List<DroolsErrors> drlErrorList = new ArrayList<DroolsErrors>();
	
	private boolean allActionsSet = true;
	
	private List<DTError> overlapwarnings = null;
	/**
     * Default constructor 
     */
    public  DTBuilder(){
    	super(true);
    }

    public  DTBuilder(boolean mustDoACleanBuildAfterBuildIsCleaned){
    	super(mustDoACleanBuildAfterBuildIsCleaned);
    }
 
	/**
	 * Delta visitor part of builder
	 * 
	 */
	class DTDeltaVisitor implements IResourceDeltaVisitor {

		public boolean visit(IResourceDelta delta) throws CoreException {
			IResource resource = delta.getResource();
			return parseResource(resource, getCurrentProgressMonitor(), false);
		}

	}
	
	
	/**
	 * Visitor part of builder
	 * 
	 */
	class DTResourceVisitor implements IResourceVisitor {

	    public boolean visit(IResource resource) {
	        return parseResource(resource, getCurrentProgressMonitor(), true);
	    }
		
	}
	
	class DTCleanVisitor implements IResourceVisitor {

	    public boolean visit(IResource resource) {
	        return deleteMarkers(resource);
	    }
		
	}
	
	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException {
		getProject().accept(new DTCleanVisitor());
	}

    /**
     * When clean() is called, all markers of the .dt files are deleted
     * @param resource
     * @return  true, unless deleting the markers failed.
     */
    private boolean deleteMarkers(IResource resource) {
        boolean markersDeleted = true;
        try {
            if(resource instanceof IFile && "dt".equals(resource.getFileExtension())) {
                resource.deleteMarkers(null, true, IResource.DEPTH_INFINITE);
            }
        } catch (CoreException ex) {
            LOGGER.error(ex.getMessage(), ex);
            markersDeleted = false;
        }
        return markersDeleted;
    }


	private boolean parseResource(IResource resource, IProgressMonitor monitor, boolean isFullBuild) {

		if(resource.getType() == IResource.FILE && "dt".equals(resource.getFileExtension()) && resource.isAccessible()) {
			
			IFile ifile = (IFile) resource;
			IContainer folderCont = resource.getParent();
			IPath folderPath = folderCont.getProjectRelativePath();
			String currDRL = "";
			
			// remove eclipse error  markers
			removeProblemsFor(resource);
			try {
				
				if(isFullBuild){
					Activator.getDefault().invalidateResource(resource);
				}
				
				currDRL = parseDTFile(ifile);

				String dtFileName = resource.getName();

				IFolder breInsideBuild = getCurrentBuildFolder().getFolder(folderPath);

				if (!breInsideBuild.exists()) {
					IOHelper.lazyCreateParentFolders(breInsideBuild, monitor);	
				}
				
				breInsideBuild.refreshLocal(IResource.DEPTH_ONE, getCurrentProgressMonitor());
				
				String drlFileName = dtFileName.substring(0, dtFileName.lastIndexOf(".")) + ".drl";

			
				IFile drlFile = resource.getProject().getFile(
						breInsideBuild.getProjectRelativePath().addTrailingSeparator()
								.append(drlFileName));
				
				if (currDRL !=null) {
						
					if(!breInsideBuild.exists()){
						breInsideBuild.create(IResource.FORCE, true, null);
					}
				    
				    // Update the file if it exists, otherwise create it.
				    if (drlFile.exists()) {
				    	if(LOGGER.isDebugEnabled()) {
				    		LOGGER.debug(drlFileName + " exists");
						}
				    	drlFile.setContents(new ByteArrayInputStream(currDRL.getBytes("UTF-8")), true, true, null);
				    	if(LOGGER.isDebugEnabled()) {
				    		LOGGER.debug("The drl file is updated");
						}
				    } else {
				    	drlFile.create(new ByteArrayInputStream(currDRL.getBytes("UTF-8")), IResource.FORCE, null);			    	
				    	drlFile.getParent().refreshLocal(IResource.DEPTH_ONE, null);
				    	if(LOGGER.isDebugEnabled()) {
				    		LOGGER.debug(drlFileName + " drl file is created");
						}			    	
				    }
				} else {
					if(drlFile.exists()) {
						drlFile.delete(IResource.FORCE, null);
						if(LOGGER.isDebugEnabled()) {
							LOGGER.debug(drlFileName + " is deleted");
						}
					}
				}
				
				if(!allActionsSet){
					createMarker(resource, Messages.actionsNotSetWarning, -1, -1, IMarker.SEVERITY_WARNING);
				}
				
				if(overlapwarnings != null){
					for(int i=0;i<overlapwarnings.size();i++){
						DTError currErr = overlapwarnings.get(i);
						createMarker(resource, currErr.getErrorMsg(),currErr.getRowNo(),currErr.getOverlappingRowNos(),currErr.getColumnNo() , IMarker.SEVERITY_WARNING);
					}
				}

			} catch (Throwable throwable) {
				LOGGER.error(throwable.getMessage(), throwable);
				createMarker(resource, throwable.getMessage(), -1, -1, IMarker.SEVERITY_ERROR);
			}

			return true;
		} else {
			return true;
		}
	}

	private void removeProblemsFor(IResource resource) {
		try {
			if(resource != null && resource.exists()) { // Only remove markers, if the resource exists.
				resource.deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_INFINITE);
			}
		} catch (CoreException ex) {
			LOGGER.error(ex.getMessage(), ex);
		}
	}

    private String getLocationString(int columnNo, int lineNumber) {
        String locStr = "";
        //If both row number and the col number are not known.
        if(columnNo == -1 && lineNumber == -1) {
            locStr =  Messages.unknownLocationString;
        } else if (columnNo != -1 && lineNumber != -1) {
            Object[] messageArguments = {lineNumber,columnNo};
            locStr = Messages.bind(Messages.rowColLocationString, messageArguments);
        } else if(lineNumber == -1) {
            Object[] messageArguments = {columnNo};
            locStr = Messages.bind(Messages.colLocationString, messageArguments);
        } else {
            Object[] messageArguments = {lineNumber};
            locStr = Messages.bind(Messages.rowLocationString, messageArguments);
        }
        return locStr;
    }
	
	
    private void createMarker(IResource res, String message, int lineNumber, String overlappingRowNos, int columnNo,  int severity) throws CoreException {
        try {
            IMarker marker = res.createMarker(MARKER_TYPE);
            marker.setAttribute(IMarker.MESSAGE, message);
            marker.setAttribute(IMarker.SEVERITY, severity);
            marker.setAttribute("columnNo", columnNo);
            marker.setAttribute("overlappingRowNos", overlappingRowNos);
            String errLocation = getLocationString(columnNo, lineNumber);
            marker.setAttribute(IMarker.LOCATION, errLocation);
            marker.setAttribute("rowNo", lineNumber);
        } catch (CoreException ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
    }
	
	private void createMarker(IResource res, String message, int rowNumber, int columnNo,  int severity) {
        try {
            IMarker marker = res.createMarker(MARKER_TYPE);
            marker.setAttribute(IMarker.MESSAGE, message);
            marker.setAttribute(IMarker.SEVERITY, severity);
            String errLocation = getLocationString(columnNo, rowNumber);
            marker.setAttribute(IMarker.LOCATION, errLocation);
            marker.setAttribute("rowNo", rowNumber);
            marker.setAttribute("columnNo", columnNo);
        } catch (CoreException ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
	}
	

	

	private DroolsErrors[] parseDRLFile(IFile ifile, String drl ) {

		// a way to make sure it is cleared
		drlErrorList.clear();
		
		try {
		    DRLInfo drlInfo = Activator.getDefault().generateParsedResource(drl, ifile, true);
		    if(drlInfo !=null) {
		        markParseErrors(drlErrorList, drlInfo.getParserErrors());
		        markOtherErrors(drlErrorList, drlInfo.getBuilderErrors(), ifile.getName());
		    }
		    
		} catch (DroolsParserException parserException) {
		    drlErrorList.add(new DroolsErrors(parserException.getMessage()));
        	Throwable throwable = parserException.getCause();
        	if (throwable instanceof RecognitionException) {
        		RecognitionException recognitionException = (RecognitionException) throwable;
        		drlErrorList.add(new DroolsErrors(recognitionException.getMessage(), recognitionException.line));
        	}
		} catch (Exception exception) {
			String exMessage = exception.getMessage();
			if (exMessage == null || "".equals(exMessage.trim())) {
				exMessage = "Error: " + exception.getClass().getName();
			}
			drlErrorList.add(new DroolsErrors(exMessage));
		}
		return drlErrorList.toArray(new DroolsErrors[drlErrorList.size()]);
	}
	
	private String parseDTFile(IFile ifile) {
		String currDRL = null;
		boolean atLeastOneError = false;
	    DecisionTable newTable = null;
		// results of a previous file must not carry over
		overlapwarnings = null;
		allActionsSet = true;
		try {
            newTable = DTReader.DTREADER.readDecisionTable(ifile.getContents(true));
            
            // First verification
            DTVerifier verifier = new DTVerifier();
            String projName = ifile.getProject().getName();
            List<DTError> verifyErrors = verifier.verifyDT(newTable, projName);
            
            try {
            	overlapwarnings = verifier.chkAssertionsOverlap(newTable);
			} catch (DTVerifierException ex) {
				LOGGER.error(ex.getMessage(), ex);
			}
			
			allActionsSet = verifier.isAllActionsSet();
						
			
			
			if (verifyErrors != null && verifyErrors.size()>0) {
			    atLeastOneError = true;
			    for(int iCount=0; iCount<verifyErrors.size(); iCount++) {
			        DTError currErr = verifyErrors.get(iCount);
			        createMarker(ifile, currErr.getErrorMsg(), currErr.getRowNo(), currErr.getColumnNo(), IMarker.SEVERITY_ERROR);
			    }
			} else {
			    DTParser parser = new DTParser();
				String drl = parser.getDRL(newTable);
				if(LOGGER.isDebugEnabled()) {
					LOGGER.debug("The DRL is \n " + drl);
				}

				// check the DRL.
				this.parseDRLFile(ifile, drl);
				
				if (drlErrorList !=null && !drlErrorList.isEmpty()) {
				    DTErrorLinesFinder errorLinesFinder = new DTErrorLinesFinder(drl, drlErrorList);
				    List<DTBuildMarker> dtErrors = errorLinesFinder.convertDRLErrToDTErr(newTable.getName());
				    for (int i = 0; i < dtErrors.size(); i++) {
                        DTBuildMarker dtError = dtErrors.get(i);
                        createMarker(ifile, dtError.getText(), dtError.getRuleNo(), -1, IMarker.SEVERITY_ERROR);
					}
					
				} 
				currDRL = drl;
			}		    
		} catch (DTIOException ex) {
		    String exMessage = ex.getMessage();
		    if(exMessage == null || "".equals(exMessage.trim())) {
		        exMessage = ex.getClass().getName();
		    }
		    LOGGER.error("Unable to build " + ifile.getFullPath(), ex);
		    createMarker(ifile, exMessage, -1, -1, IMarker.SEVERITY_ERROR);
		} catch (Exception exception) {
			String exMessage = exception.getMessage();
			if(exMessage == null || "".equals(exMessage.trim())) {
				exMessage = exception.getClass().getName();
			}
			LOGGER.error("Unable to build " + ifile.getFullPath(), exception);
			createMarker(ifile, exMessage, -1, -1, IMarker.SEVERITY_ERROR);
		}
		return atLeastOneError? null :currDRL;
	}
	
	/**
	 * Adds all parser errors (syntax errors)
	 * 
	 * @param errors
	 * @param parserErrors
	 */
	private void markParseErrors(List<DroolsErrors> errors, List<Object> parserErrors) {
		for (Iterator<Object> iterator = parserErrors.iterator(); iterator.hasNext();) {
			Object obj = iterator.next();
			
			if (obj instanceof ParserError) {
				ParserError parserError = (ParserError) obj;
				errors.add(new DroolsErrors(parserError.getMessage(), parserError.getRow()));
			} else if(obj instanceof ExpanderException) {
				ExpanderException expanderException = (ExpanderException) obj;
				errors.add(new DroolsErrors(expanderException.getMessage(), -1));
			} else {
				errors.add(new DroolsErrors(obj.toString()));
			}
		}		
	}

	/**
	 * Adds all semantic errors (non syntax errors)
	 * 
	 * @param errors
	 * @param droolsErrors
	 * @param dtName
	 */
	private void markOtherErrors(List<DroolsErrors> errors, DroolsError[] droolsErrors, String dtName) {
		for (int i = 0; droolsErrors != null && i < droolsErrors.length; i++) {
			DroolsError droolsError = droolsErrors[i];
			
			if (droolsError instanceof GlobalError) {
				GlobalError globalError = (GlobalError) droolsError;
				errors.add(new DroolsErrors(globalError.getGlobal(), -1));
			} else if(droolsError instanceof  RuleBuildError) {
			    RuleBuildError ruleError = (RuleBuildError) droolsError;
			    String ruleName = ruleError.getRule().getName();
			    int ruleNo = DTErrorLinesFinder.getRuleNoFromName(ruleName, dtName);
			    
			    if(ruleError.getObject() instanceof CompilationProblem[]) {
			        CompilationProblem[] problems = (CompilationProblem[]) ruleError.getObject();
			        for (int j = 0; j < problems.length; j++) {
			            errors.add(new DroolsErrors(problems[j].getMessage(), ruleError.getLine(), ruleNo));
                    }
			    } else {
			        errors.add(new DroolsErrors(ruleError.getMessage(), ruleError.getLine(), ruleNo));
			    }
			} else if (droolsError instanceof ParserError) {
				ParserError parserError = (ParserError) droolsError;
				errors.add(new DroolsErrors(parserError.getMessage(), parserError.getRow()));
			} else if (droolsError instanceof FunctionError) {
				FunctionError functionError = (FunctionError) droolsError;
                if(functionError.getObject() instanceof CompilationProblem[]) {
                    CompilationProblem[] functionProblems = (CompilationProblem[]) functionError.getObject();
                    for (int k = 0; k < functionProblems.length; k++) {
                        errors.add(new DroolsErrors(functionProblems[k].getMessage(), functionError.getErrorLines()[k]));
                    }
                } else {
                    errors.add(new DroolsErrors(functionError.getFunctionDescr().getName() + 
                            ":" + functionError.getMessage(), -1));
                }
			} else if (droolsError instanceof FieldTemplateError) {
				errors.add(new DroolsErrors(droolsError.getMessage(), ((FieldTemplateError) droolsError).getLine()));
			} else if (droolsError instanceof FactTemplateError) {
				errors.add(new DroolsErrors(droolsError.getMessage(), ((FactTemplateError) droolsError).getLine()));
			} else if (droolsError instanceof ImportError) {
				Object[] messageArguments = {droolsError.getMessage()};
				String importError = Messages.bind(Messages.importError, messageArguments);
				errors.add(new DroolsErrors(importError));
			} else {
				Object[] messageArguments = {droolsError.getClass()+": "+droolsError};
				String unknownDroolsErr = Messages.bind(Messages.unknownDroolsErr, messageArguments);
				errors.add(new DroolsErrors(unknownDroolsErr));
			}
		}
		
	}

}
