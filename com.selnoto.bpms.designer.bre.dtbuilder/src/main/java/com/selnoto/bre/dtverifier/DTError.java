package com.selnoto.bre.dtverifier;

/**
 * An error or a warning found by verifying a decision table, with the cell it belongs to
 */
public class DTError {

	/* the message */
	private String errorMsg;

	/* row of the cell, -1 when not known */
	private int rowNo = -1;

	/* column of the cell, -1 when not known */
	private int columnNo = -1;

	/* rows that overlap or miss a range, each followed by ':' ("3:5:") */
	private String overlappingRowNos;

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public int getRowNo() {
		return rowNo;
	}

	public void setRowNo(int rowNo) {
		this.rowNo = rowNo;
	}

	public int getColumnNo() {
		return columnNo;
	}

	public void setColumnNo(int columnNo) {
		this.columnNo = columnNo;
	}

	public String getOverlappingRowNos() {
		return overlappingRowNos;
	}

	public void setOverlappingRowNos(String overlappingRowNos) {
		this.overlappingRowNos = overlappingRowNos;
	}
}
