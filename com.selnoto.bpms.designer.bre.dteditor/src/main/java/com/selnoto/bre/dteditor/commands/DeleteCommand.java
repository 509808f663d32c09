package com.selnoto.bre.dteditor.commands;

import com.selnoto.bpms.designer.core.logger.LoggerFactory;
import com.selnoto.bre.dteditor.Messages;
import com.selnoto.bre.dtmodel.DTHeader;
import com.selnoto.bre.dtmodel.DTHeaderTypeEnum;
import com.selnoto.bre.dtmodel.DTNode;
import com.selnoto.bre.dtmodel.DecisionTable;
import com.selnoto.bre.dtmodel.utils.dtusedproperties.DTPropertiesException;
import com.selnoto.bre.dtwizard.model.ExpressionUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.gef.commands.Command;

/**
 * 
 * Class for deleting headers, columns, rows, cells
 */
public class DeleteCommand extends Command {
	
	private DecisionTable table;
	
	// either nodes or header (column)
	private Object tobeDeleted;
	
	//Logger
	private static final Logger LOGGER=LoggerFactory.getLogger("com.selnoto.bpms.designer.bre.dteditor"); //$NON-NLS-1$
	/**
	 * @param tab DecisionTable to be deleted from
	 * @param obj Header or DTNodes which has to be deleted
	 */
	public DeleteCommand(DecisionTable tab, Object obj) {
		this.table = tab; 
		this.tobeDeleted = obj;
	}
	
	/**
	 * @see org.eclipse.gef.commands.Command#execute()
	 */
	@Override
	public final void execute() {
				
		// delete selected node/header
		if (tobeDeleted instanceof DTHeader) {
			deleteHeader((DTHeader) tobeDeleted);
		} else if (tobeDeleted instanceof DTNode) {
			DeleteCommandUtil.deleteNode(table, (DTNode) tobeDeleted);
		}
	}
	
	/**
	 * @param header header to be deleted together with its nodes
	 */
	private void deleteHeader(DTHeader header) {
		int headerIdx = getIndexOfHeaderIfRemovable(header);
		
		removeImports(header);
		
		// remove nodes
		DeleteCommandUtil.deleteNodesOfHeader(table.getRootNode(), headerIdx);
		
		table.getHeaders().remove(headerIdx);
		
		if (!table.isActionHeadersExists()) {
			removeOptionHeaders();						
		}				
	}
	
		
	/* removes the import of the class used in the header expression
	 * if it is no longer needed
	 */
	private void removeImports(DTHeader header) {

		String headerExp = header.getExpression();
		String returnType = header.getReturnType();

		if( headerExp != null ) {
			int dotIndex = headerExp.indexOf(".");
			if (dotIndex == -1) {
				return;
			}
		} else {
			return;
		}
		
		
		if (header.getHeaderType() == DTHeaderTypeEnum.Action) {
			headerExp = headerExp.substring(0, headerExp.indexOf(" "));
		}
		
		try {
			// is deleted 
			boolean isDel = ExpressionUtil
					.isDelImport(headerExp, returnType, table);

			if (isDel) {
				String className = headerExp.substring(0, headerExp
						.indexOf("."));
				int oldImport = ExpressionUtil.getImportIndex(className, table);
				if (oldImport != -1) {
					table.getImports().remove(oldImport);
				}
			}
		}
		catch (DTPropertiesException propException)
		{
			LOGGER.error(propException.getMessage(),propException);
		}
	}

		
	/**
	 * @param header header to be checked
	 * @return index of the header in the table
	 */
	private int getIndexOfHeaderIfRemovable(DTHeader header) {
		int retVal = -1;
		int headersCount = table.getHeaders().size();
		
		int conditionsCount = 0;
		int actionsCount = 0;
		
		DTHeaderTypeEnum headerType = header.getHeaderType();
		
		if (headerType == DTHeaderTypeEnum.Options) {
			throw new IllegalStateException (Messages.delOptionHeader);			
		}
		
		for (int i=0; i<headersCount; i++) {
			DTHeader curr = table.getHeaders().get(i);
			if (curr == header) {
				retVal = i;
			}
			if (curr.getHeaderType() == DTHeaderTypeEnum.Condition) {
				conditionsCount++;
			} else {
				actionsCount++;
			}
		}
		
		if (headerType == DTHeaderTypeEnum.Condition) {
			if ((conditionsCount == 1) && (actionsCount != 0)) {
				throw new IllegalStateException (Messages.delActionErrOneCond);
			}
			int columnOfHeader = table.getHeaderColumn(header);
			
			// previous column
			int headerId = columnOfHeader - 1;
			
			if (conditionsCount == columnOfHeader) {
				int noHeaders = table.getNodesOfHeader(headerId).size();
				int noPrevHeaders = table.getNodesOfHeader(headerId - 1).size();
				
				if (noHeaders != noPrevHeaders) {
					throw new IllegalStateException (Messages.delLastCond);
				}
			}
		}
		
		return retVal;
	}
	
	
	
	
	
	/**
	 * delete option headers after removing all actions
	 */
	private void removeOptionHeaders() {
		List<DTHeader> headers = table.getHeaders();
		for (int iCount = headers.size() - 1; iCount >= 0; iCount--) {
			DTHeader header = headers.get(iCount);
			if (header.getHeaderType() == DTHeaderTypeEnum.Options) {				
				DeleteCommandUtil.deleteNodesOfHeader(table.getRootNode(), 
						iCount);
				// remove header
				table.getHeaders().remove(iCount);
			}
		}
	}
}
