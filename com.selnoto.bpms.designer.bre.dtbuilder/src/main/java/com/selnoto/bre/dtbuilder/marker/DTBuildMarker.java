package com.selnoto.bre.dtbuilder.marker;

/**
* Model class to keep ruleNo and columnNo for
* which the marker needs to be set.
*/
public class DTBuildMarker {
	
	private String text;  
	
	public DTBuildMarker(String errorText) {
		text = errorText;
	}
		
	public DTBuildMarker(String errorText, int ruleNo) {
		this.text = errorText;
		this.ruleNo = ruleNo;
	}
	
	public DTBuildMarker(String errorText, int ruleNo,int headerId){
		this.text = errorText;
		this.ruleNo = ruleNo;
		this.columnNo = headerId;		
	}
	 
	/**
	 * Returns the column number, which the three-argument constructor takes as headerId.
	 */
	public final int getHeaderId(){
		return columnNo;
	}
	public final int getRuleNo(){
		return ruleNo;
	}
	
    public final String getText() {
        return text;
    }
    
    /**
     * Left at -1 when the constructor used passes no header id or rule number.
     */
    private int columnNo = -1;
    private int ruleNo = -1;
}
