/*
 * Defines the three invoice-information statuses, each with a numeric id and a label key, and maps
 * a stored id back to its constant.
 */
package org.cyberix.model;

public enum InformationFactureStatusEnum {
	DRAFT(1, "InformationFactureStatusEnum.draft"),
	TO_SEND(2, "InformationFactureStatusEnum.toSend"),
	SENT(3, "InformationFactureStatusEnum.sent");
	
	private Integer id;
	private String label;
	InformationFactureStatusEnum(Integer id,String label){
		this.id = id;
		this.label = label;
	}
	public Integer getId() {
		return id;
	}
	public String getLabel() {
		return label;
	}
	
	/**
	 * Scans the constants in order, comparing with equals, so getValue(2) returns TO_SEND; a null
	 * id or an id other than 1, 2 or 3 yields null.
	 */
	public static InformationFactureStatusEnum getValue(Integer id){
		if(id!=null)
			for(InformationFactureStatusEnum val :InformationFactureStatusEnum.values())
		 {
		 if(id.equals(val.getId()))
			return val;
		 }
		return null;}


	
}
