/*
 * Holds one wallet operation's fields (id, code, temporal class, processing-operation id and
 * dates, start and end dates, and a checked flag) behind plain getters and setters. The match*
 * predicates compare code or classeTemporelle against fixed constants; the *Or* ones combine two
 * of them. The period predicates compare this instance's dates with another instance's dates.
 * Natural ordering is by startDate alone.
 */
package com.obroto.valo.script.utils;

import java.util.Date;

public class CustomWalletOperationDto implements Comparable<CustomWalletOperationDto>{
	Long id;
	String code;
	String classeTemporelle;
	String operationDeTraitementId;
	Date operationDeTraitementStartDate;
	Date operationDeTraitementEndDate;
	Date startDate;
	Date endDate;
	boolean checked;

	/**
	 * The constant is the receiver of equals, so a null code gives false instead of throwing;
	 * every code and classeTemporelle predicate below works the same way.
	 */
	public boolean matchConsoEnergie() {
		return "CH_AQ_USG_CONSO_ENERGIE".equals(code);
	}
	
	public boolean matchConsoTurpe() {
		return "CH_AQ_USG_CONSO_TURPE".equals(code);
	}
	
	public boolean matchFBase() {
		return "F_BASE".equals(classeTemporelle);
	}
	public boolean matchDBase() {
		return "D_BASE".equals(classeTemporelle);
	}
	public boolean matchHp() {
		return "F_HP".equals(classeTemporelle);
	}
	public boolean matchHc() {
		return "F_HC".equals(classeTemporelle);
	}
	public boolean matchHpOrHc() {
		return matchHp() || matchHc();
	}
	public boolean matchDhpOrDhc() {
		return matchDhp() || matchDhc();
	}
	public boolean matchDhp() {
		return "D_HP".equals(classeTemporelle);
	}
	public boolean matchDhc() {
		return "D_HC".equals(classeTemporelle);
	}
	public boolean matchHpb() {
		return "D_HPB".equals(classeTemporelle);
	}
	public boolean matchHcb() {
		return "D_HCB".equals(classeTemporelle);
	}
	public boolean matchHpbOrHcb() {
		return matchHpb() || matchHcb();
	}
	public boolean matchHph() {
		return "D_HPH".equals(classeTemporelle);
	}
	public boolean matchHch() {
		return "D_HCH".equals(classeTemporelle);
	}
	public boolean matchHphOrHch() {
		return matchHph() || matchHch();
	}
	
	// match period
	public boolean matchPeriod(CustomWalletOperationDto first) {
		return first!=null  && 
				startDate.compareTo(first.getStartDate())==0 &&
				endDate.compareTo(first.getEndDate())==0;
	}
	/**
	 * Same rule as matchPeriod, checking startDate only, so the ends may differ.
	 */
	public boolean matchStartDate(CustomWalletOperationDto first) {
		return first!=null  && 
				startDate.compareTo(first.getStartDate())==0;
	}
	/**
	 * Same rule as matchPeriod, checking endDate only.
	 */
	public boolean matchEndDate(CustomWalletOperationDto first) {
		return first!=null  && 
				endDate.compareTo(first.getEndDate())==0;
	}
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getClasseTemporelle() {
		return classeTemporelle;
	}
	public void setClasseTemporelle(String classeTemporelle) {
		this.classeTemporelle = classeTemporelle;
	}
	public String getOperationDeTraitementId() {
		return operationDeTraitementId;
	}
	public void setOperationDeTraitementId(String operationDeTraitementId) {
		this.operationDeTraitementId = operationDeTraitementId;
	}
	public Date getOperationDeTraitementStartDate() {
		return operationDeTraitementStartDate;
	}
	public void setOperationDeTraitementStartDate(Date operationDeTraitementStartDate) {
		this.operationDeTraitementStartDate = operationDeTraitementStartDate;
	}
	public Date getOperationDeTraitementEndDate() {
		return operationDeTraitementEndDate;
	}
	public void setOperationDeTraitementEndDate(Date operationDeTraitementEndDate) {
		this.operationDeTraitementEndDate = operationDeTraitementEndDate;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	@Override
	public String toString() {
		return "id=" + id + " code=" + code + " classeTemporelle=" + classeTemporelle + " operationDeTraitementId="
				+ operationDeTraitementId + " operationDeTraitementStartDate=" + operationDeTraitementStartDate
				+ " operationDeTraitementEndDate=" + operationDeTraitementEndDate
				+ "startDate=" + startDate + " endDate=" + endDate + " checked=" + checked;
	}
	/**
	 * Orders by startDate only, so two operations with the same start compare as 0 whatever their
	 * codes or end dates; both startDates must be non-null for sorting to work.
	 */
	@Override
	public int compareTo(CustomWalletOperationDto o) {
		return startDate.compareTo(o.startDate);
	}

}
