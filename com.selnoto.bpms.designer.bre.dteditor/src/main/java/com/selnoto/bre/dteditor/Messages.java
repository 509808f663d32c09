/*
 * Holds the decision table editor's localized UI strings as public static String fields that
 * Eclipse NLS fills in by reflection. The static initializer runs once, when the class is first
 * loaded, so every field has its text before any caller reads it. Each field is matched to the
 * bundle entry whose key equals the field name exactly. A rename therefore has to be made in both
 * this class and the properties bundle.
 */
package com.selnoto.bre.dteditor;

import org.eclipse.osgi.util.NLS;

/** 
 * Localized strings of the decision table editor.
 */
public final class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved on the classpath as
	 * com/selnoto/bre/dteditor/messages.properties plus any locale-specific variants NLS finds
	 * next to it.
	 */
	private static final String BUNDLE_NAME = "com.selnoto.bre.dteditor.messages"; //$NON-NLS-1$

	/**
	 * Private and empty because the class is used only through its static fields and is never
	 * instantiated.
	 */
	private Messages() {	
	}

	/**
	 * The three add labels are read by the constructors of DTAddConditionAction, DTAddActionAction
	 * and DTAddRowAction as their menu and toolbar text. The fields must stay non-final and
	 * without initial values, because NLS assigns them during class initialization.
	 */
	public static String uiActionAddCondition;
	public static String uiActionAddAction;
	public static String uiActionAddRow;
	public static String uiActionDelete;
	
	public static String uiActionRepo;
	/**
	 * Label that the DTAdvancedEditAction constructor passes to setText.
	 */
	public static String uiActionAdvancedEdit;
	
	public static String decisionTableName;
	public static String dtNamePageTitle;
	public static String dtNamePageDesc;
	public static String importGDST;
	public static String browseButton;
	public static String remoteRepositoryAdd;
	public static String packageLabel;
	public static String dtNamePageInvalidName;
	public static String dtNamePageSplChars;
	public static String dtNamePageErrNoName;
	public static String dtNamePageNameExists;
	public static String importGDSTErr;
	public static String ddmRetTypeConflictErr;
	public static String ddmRetTypeConflictErrTitle;
	public static String importDTWizardTitle;
	public static String importDTPageTitle;
	public static String importDTPageDescription;
	public static String importDTBaseFolderError;
	public static String importDTSelectAFolderTitle;
	public static String importDTBaseFolder;
	public static String browseFromRepo;
	public static String browseFromFile;
	public static String importDRLWizardTitle;
	public static String importDRLPageTitle;
	public static String importDRLPageDescription;
	public static String importDRLBaseFolderError;
	public static String importDRLSelectAFolderTitle;
	public static String importDRLBaseFolder;
	public static String importDRLFromRep;
	public static String importDRLFromLocal;
	public static String importDRLErr;
	public static String importGDSTFromRep;
	public static String importInvalidPathError;
	public static String importFromBusinessRulesRep;
	public static String localAdd;
	public static String importDTSelectGDSTDRLTitle;
	public static String hdrsAddAll;
	public static String hdrsAdd;
	public static String hdrsRemove;
	public static String hdrsRemoveAll;
	public static String hdrsTreeTitle;
	public static String condHdrsPageTitle;
	public static String condHdrsPageDesc;
	public static String condListTitle;
	public static String actHdrsPageTitle;
	public static String actHdrsPageDesc;
	public static String actHdtsListTitle;
	public static String condNodesPageDesc;
	public static String condNodesPageTitle;
	public static String condNodesPageCondGrpTitle;
	public static String condNodesPageAssertGrpTitle;
	public static String condNodesPagePreviewGrpTitle;
	public static String condNodesPageDupsWarningMsg;
	public static String ddmPageTitle;
	public static String ddmPageDesc;
	public static String ddmPageTreeToolTip;	
	public static String ddmPageNoEditInfoMsg;
	public static String ddmPageNoDelInfoMsg;
	public static String ddmPageDuplicatesErr;
	public static String ddmPageNewButton;
	public static String ddmPageRenameButton;
	public static String ddmPageDelButton;
	public static String ddmPageXSDImportButton;
	public static String ddmPageDDMTitle;
	public static String dtwizardTitle;
	public static String dtwizardNoSelErrTitle;
	public static String dtwizardNoSelErrMsg;
	public static String dtwizardMultSelErrTitle;
	public static String dtwizardMultSelErrInfo;
	public static String dtwizardNodesSelErrTitle;
	public static String dtwizardNodesSelErrInfo;
	public static String dtwizardProjNullErrTitle;
	public static String dtwizardProjNullErrMsg;
	public static String dtwizardNoProjSpecifiedErrMsg;
	public static String dtwizardSpecifiedProjDoesNotExistErrMsg;
	public static String dtwizardImportDataModelFromRepositoryLabel;
	public static String dtwizardUseDataModelFromCurrentProjectLabel;
	public static String dtwizardImportFromRemoteRepositoryText;
	public static String dtwizardShowAdvancedSectionButton;
	public static String dtwizardHideAdvancedSectionButton;
	
	public static String dataDialogNewTitle;
	public static String dataDialogEditTitle;
	public static String dataDialogNewEntDesc;
	public static String dataDialogNewAttrDesc;
	public static String dataDialogNewEnumDesc;
	public static String dataDialogEditEntDesc;
	public static String dataDialogEditAttrDesc;
	public static String dataDialogEditEnumDesc;
	public static String dataDialogPropertyName;
	public static String dataDialogPropertyNameErr;
	public static String dataDialogObjNameDupsErr;
	public static String dataDialogAttrNameDupsErr;
	public static String dataDialogAttrNameInvalid;
	public static String dataDialogObjNameInvalid;
	public static String dataDialogNameInvalid;
	public static String dataDialogObject;
	public static String dataDialogAttribute;
	public static String dataDialogEnum;
	public static String dataDialogAttrDtls;
	public static String dataDialogEnumDtls;
	public static String dataDialogDataType;
	public static String dataDialogType;
	public static String dataDialogParentObj;
	
	public static String objectNotASchemaElement;
	public static String objectNotATopLevelSchemaElement;
	public static String resourceNotASchemaElement;
	public static String mustContainOtherElements;
	public static String defineInput;
	public static String selectASchemaElement;
	public static String newAttributesMerged;
	public static String wizardDDMTitle;
	public static String wizardDDMSelectDesc;
	public static String breFeature;
	public static String breFeatureLicenseRequired;
	public static String licenceForBRERequired;
	public static String dtToolButErrTitle;
	public static String ddmToolButErrTitle;
	public static String dtToolButErrMsg;
	public static String ddmToolButErrMsg;
	public static String addActionErrNoCond;
	public static String delActionErrOneCond;
	public static String delLastCond;
	public static String deleteCommErrTitle;
	public static String addRowOptionNodeSel;
	public static String repoFileReadError;
	public static String repoStoreError;
	public static String repoStoreSuccess;
	public static String repoStoreFailure;
	public static String repoStoreSuccessTitle;
	public static String repoConversionToGDSTError;
	public static String repositoryDialogError;
	public static String repoURLEndsWithPackagesText;
	public static String repoURLEndsWithPackageText;
	public static String delOptionHeader;
	public static String headerDropDownMore;
	public static String condHeadersLabel;
	public static String actionHeadersLabel;
	public static String optionHeadersLabel;
	public static String ddmCheckBoxLabel;
	public static String storeButtonLabel;
	public static String cancelButtonLabel;
	public static String repositoryDialogTitle;
	public static String exportFormatLabel;
	public static String gdstButtonText;
	public static String drlButtonText;
	public static String editDataModel;
	
	public static String zoomIn;
	public static String zoomOut;
	public static String zoomFitAll;
	public static String zoomFitWidth;
	public static String zoomFitHeight;	
	
	/**
	 * The underscores are part of these names, so the bundle keys must contain the same
	 * underscores for the values to be found.
	 */
	public static String repositoryAction_cant_read_rules_descriptor;
	public static String repositoryAction_error_popup_title;

	static {
		// Walks the public static fields of Messages and sets each one to the bundle value under
		// the same key. It sits after all field declarations, and none of them has an initializer
		// that could overwrite the loaded text.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
