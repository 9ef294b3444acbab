/*
 * Holds one contract request as a mutable bean whose private fields are read and written only
 * through matching getters and setters, with no validation, defaults or copying. MoLineDto nests
 * it, and it nests lists of MoProductDto and MoDiscountDto.
 */
package com.oc.contrat.script.dto;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MoContractDto {
	private String userAccountCode;
	private String subscriptionCode;
	private String profil;
	/**
	 * Stored and returned by reference, so later changes the caller makes to the map show through
	 * the getter; null stays null.
	 */
	private Map<String, Long> requestedPuissanceSouscrite;
	private String requestedFta;
	private String requestedOptionTarifaire;
	/**
	 * Primitive, so it reads false until set; the JavaBeans property name follows the getter,
	 * renounceWithdrawaldelay with a lowercase d.
	 */
	private boolean renounceWithdrawaldelay;

	private String offer;
	/**
	 * Mutable Date objects held by reference: changing a returned Date changes this DTO too.
	 */
	private Date reqStartDate;
	private Date completionDate;
	private List<MoProductDto> products;
	private List<MoDiscountDto> discounts;

	public String getUserAccountCode() {
		return userAccountCode;
	}

	public void setUserAccountCode(String userAccountCode) {
		this.userAccountCode = userAccountCode;
	}

	public String getSubscriptionCode() {
		return subscriptionCode;
	}

	/**
	 * The parameter subscription fills the subscriptionCode field.
	 */
	public void setSubscriptionCode(String subscription) {
		this.subscriptionCode = subscription;
	}

	public String getProfil() {
		return profil;
	}

	public void setProfil(String profil) {
		this.profil = profil;
	}

	public Map<String, Long> getRequestedPuissanceSouscrite() {
		return requestedPuissanceSouscrite;
	}

	public void setRequestedPuissanceSouscrite(Map<String, Long> requestedPuissanceSouscrite) {
		this.requestedPuissanceSouscrite = requestedPuissanceSouscrite;
	}

	public String getRequestedFta() {
		return requestedFta;
	}

	public void setRequestedFta(String requestedFta) {
		this.requestedFta = requestedFta;
	}

	public String getRequestedOptionTarifaire() {
		return requestedOptionTarifaire;
	}

	public void setRequestedOptionTarifaire(String requestedOptionTarifaire) {
		this.requestedOptionTarifaire = requestedOptionTarifaire;
	}

	public boolean isRenounceWithdrawaldelay() {
		return renounceWithdrawaldelay;
	}

	public void setRenounceWithdrawaldelay(boolean renounceWithdrawaldelay) {
		this.renounceWithdrawaldelay = renounceWithdrawaldelay;
	}

	public String getOffer() {
		return offer;
	}

	public void setOffer(String offer) {
		this.offer = offer;
	}

	public Date getReqStartDate() {
		return reqStartDate;
	}

	public void setReqStartDate(Date reqStartDate) {
		this.reqStartDate = reqStartDate;
	}

	public Date getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(Date completionDate) {
		this.completionDate = completionDate;
	}

	public List<MoProductDto> getProducts() {
		return products;
	}

	/**
	 * Keeps the caller's list itself, so additions made to it later change this DTO; null is not
	 * turned into an empty list.
	 */
	public void setProducts(List<MoProductDto> products) {
		this.products = products;
	}

	public List<MoDiscountDto> getDiscounts() {
		return discounts;
	}

	public void setDiscounts(List<MoDiscountDto> discounts) {
		this.discounts = discounts;
	}
}
