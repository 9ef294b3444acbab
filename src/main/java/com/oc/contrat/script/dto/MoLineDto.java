/*
 * One element of MoPayloadDto's lines: a case number and action string, the nested order-offer,
 * pod, home-info and contract DTOs, and free-form customFields.
 */
package com.oc.contrat.script.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * With Jackson, JSON properties that match no field here are skipped instead of failing the read;
 * the nested DTO classes carry no such annotation, so the setting does not reach them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MoLineDto {
	private String caseNumber;
	private String action;
	private MoOrderOfferDto orderOffer;
	private MoPodDto pod;
	private MoHomeInfoDto homeInfo;
	private MoContractDto contract;
	/**
	 * Typed as Object, so callers must check its runtime type before using it.
	 */
	private Object customFields;
	
	public String getCaseNumber() {
		return caseNumber;
	}
	public void setCaseNumber(String caseNumber) {
		this.caseNumber = caseNumber;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public MoOrderOfferDto getOrderOffer() {
		return orderOffer;
	}
	public void setOrderOffer(MoOrderOfferDto orderOffer) {
		this.orderOffer = orderOffer;
	}
	public MoPodDto getPod() {
		return pod;
	}
	public void setPod(MoPodDto pod) {
		this.pod = pod;
	}
	public MoHomeInfoDto getHomeInfo() {
		return homeInfo;
	}
	public void setHomeInfo(MoHomeInfoDto homeInfo) {
		this.homeInfo = homeInfo;
	}
	public MoContractDto getContract() {
		return contract;
	}
	public void setContract(MoContractDto contract) {
		this.contract = contract;
	}
	public Object getCustomFields() {
		return customFields;
	}
	public void setCustomFields(Object customFields) {
		this.customFields = customFields;
	}
}
