package com.cytemex.utils;

import java.math.BigInteger;
import java.util.Date;

/**
 * One row of a wallet operation query; the natural order compares start dates only, so two rows
 * with the same start date sort as equal.
 */
public class CustomWalletOperationDto implements Comparable<CustomWalletOperationDto> {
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
	 * @param resultSetLine query result row: id, code, classe temporelle, operation de traitement id,
	 *                      operation de traitement start and end dates, start and end dates
	 */
	public CustomWalletOperationDto(Object[] resultSetLine) {
		super();
		if (resultSetLine != null) {
			Object idObject = resultSetLine[0];
			if (idObject != null) {
				// The id arrives as a BigInteger and is narrowed to a long value.
				this.id = ((BigInteger) idObject).longValue();
			}

			Object codeObject = resultSetLine[1];
			if (codeObject != null) {
				this.code = (String) codeObject;
			}

			Object classeTemporelleObject = resultSetLine[2];
			if (classeTemporelleObject != null) {
				this.classeTemporelle = (String) classeTemporelleObject;
			}

			Object operationDeTraitementIdObject = resultSetLine[3];
			if (operationDeTraitementIdObject != null) {
				this.operationDeTraitementId = (String) operationDeTraitementIdObject;
			}

			Object operationDeTraitementStartDateObject = resultSetLine[4];
			if (operationDeTraitementStartDateObject != null) {
				this.operationDeTraitementStartDate = (Date) operationDeTraitementStartDateObject;;
			}

			Object operationDeTraitementEndDateObject = resultSetLine[5];
			if (operationDeTraitementEndDateObject != null) {
				this.operationDeTraitementEndDate = (Date) operationDeTraitementEndDateObject;
			}

			Object startDateObject = resultSetLine[6];
			if (startDateObject != null) {
				this.startDate = (Date) startDateObject;;
			}

			Object endDateObject = resultSetLine[7];
			if (endDateObject != null) {
				this.endDate = (Date) endDateObject;
			}
		}
	}

	/**
	 * @return true if the code matches CH_AQ_USG_CONSO_ENERGIE
	 */
	public boolean matchConsoEnergie() {
		return "CH_AQ_USG_CONSO_ENERGIE".equals(this.code);
	}

	/**
	 * @return true if the code matches CH_AQ_USG_CONSO_TURPE
	 */
	public boolean matchConsoTurpe() {
		return "CH_AQ_USG_CONSO_TURPE".equals(this.code);
	}

	/**
	 * @return true if the classe temporelle matches F_BASE
	 */
	public boolean matchFBase() {
		return "F_BASE".equals(this.classeTemporelle);
	}

	/**
	 * @return true if the classe temporelle matches D_BASE
	 */
	public boolean matchDBase() {
		return "D_BASE".equals(this.classeTemporelle);
	}

	/**
	 * @return true if the classe temporelle matches F_HP
	 */
	public boolean matchHp() {
		return "F_HP".equals(this.classeTemporelle);
	}

	/**
	 * @return true if the classe temporelle matches F_HC
	 */
	public boolean matchHc() {
		return "F_HC".equals(this.classeTemporelle);
	}

	/**
	 * @return true if the classe temporelle matches F_HP or F_HC
	 */
	public boolean matchHpOrHc() {
		// Only the F_ prefixed classes count here; the D_HP and D_HC classes are checked
		// separately.
		return matchHp() || matchHc();
	}

	/**
	 * @return true if the classe temporelle matches D_HP or D_HC
	 */
	public boolean matchDhpOrDhc() {
		// D_HPB, D_HCB, D_HPH and D_HCH are not included; each pair has its own check.
		return matchDhp() || matchDhc();
	}

	/**
	 * @return true if the classe temporelle matches D_HP
	 */
	public boolean matchDhp() {
		return "D_HP".equals(this.classeTemporelle);
	}

	/**
	 * @return true if the classe temporelle matches D_HC
	 */
	public boolean matchDhc() {
		return "D_HC".equals(this.classeTemporelle);
	}

	/**
	 * @return true if the classe temporelle matches D_HPB
	 */
	public boolean matchHpb() {
		return "D_HPB".equals(this.classeTemporelle);
	}

	/**
	 * @return true if the classe temporelle matches D_HCB
	 */
	public boolean matchHcb() {
		return "D_HCB".equals(this.classeTemporelle);
	}

	/**
	 * @return true if the classe temporelle matches D_HPB or D_HCB
	 */
	public boolean matchHpbOrHcb() {
		return matchHpb() || matchHcb();
	}

	/**
	 * @return true if the classe temporelle matches D_HPH
	 */
	public boolean matchHph() {
		return "D_HPH".equals(this.classeTemporelle);
	}

	/**
	 * @return true if the classe temporelle matches D_HCH
	 */
	public boolean matchHch() {
		return "D_HCH".equals(this.classeTemporelle);
	}

	/**
	 * @return true if the classe temporelle matches D_HPH or D_HCH
	 */
	public boolean matchHphOrHch() {
		return matchHph() || matchHch();
	}

	/**
	 * @param other
	 * @return true if start and end date match other
	 */
	public boolean matchPeriod(CustomWalletOperationDto other) {
		// Dates are compared with compareTo rather than equals, so only the instant matters; a
		// null start or end date on either side throws instead of returning false.
		return other != null && startDate.compareTo(other.getStartDate()) == 0
				&& endDate.compareTo(other.getEndDate()) == 0;
	}

	/**
	 * @param other
	 * @return true if start date matche other
	 */
	public boolean matchStartDate(CustomWalletOperationDto other) {
		// Throws if this start date is null, or if the other's start date is null.
		return other != null && startDate.compareTo(other.getStartDate()) == 0;
	}

	/**
	 * @param other
	 * @return true if end date matche other
	 */
	public boolean matchEndDate(CustomWalletOperationDto other) {
		// Throws if this end date is null, or if the other's end date is null.
		return other != null && endDate.compareTo(other.getEndDate()) == 0;
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the classeTemporelle
	 */
	public String getClasseTemporelle() {
		return classeTemporelle;
	}

	/**
	 * @param classeTemporelle the classeTemporelle to set
	 */
	public void setClasseTemporelle(String classeTemporelle) {
		this.classeTemporelle = classeTemporelle;
	}

	/**
	 * @return the operationDeTraitementId
	 */
	public String getOperationDeTraitementId() {
		return operationDeTraitementId;
	}

	/**
	 * @param operationDeTraitementId the operationDeTraitementId to set
	 */
	public void setOperationDeTraitementId(String operationDeTraitementId) {
		this.operationDeTraitementId = operationDeTraitementId;
	}

	/**
	 * @return the operationDeTraitementStartDate
	 */
	public Date getOperationDeTraitementStartDate() {
		return operationDeTraitementStartDate;
	}

	/**
	 * @param operationDeTraitementStartDate the operationDeTraitementStartDate to
	 *                                       set
	 */
	public void setOperationDeTraitementStartDate(Date operationDeTraitementStartDate) {
		this.operationDeTraitementStartDate = operationDeTraitementStartDate;
	}

	/**
	 * @return the operationDeTraitementEndDate
	 */
	public Date getOperationDeTraitementEndDate() {
		return operationDeTraitementEndDate;
	}

	/**
	 * @param operationDeTraitementEndDate the operationDeTraitementEndDate to set
	 */
	public void setOperationDeTraitementEndDate(Date operationDeTraitementEndDate) {
		this.operationDeTraitementEndDate = operationDeTraitementEndDate;
	}

	/**
	 * @return the checked
	 */
	public boolean isChecked() {
		return checked;
	}

	/**
	 * @param checked the checked to set
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * @return the startDate
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * @return the endDate
	 */
	public Date getEndDate() {
		return endDate;
	}

	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	@Override
	public String toString() {
		// Dates print through Date.toString, and unset fields print as null.
		return "id=" + id + " code=" + code + " classeTemporelle=" + classeTemporelle + " operationDeTraitementId="
				+ operationDeTraitementId + " operationDeTraitementStartDate=" + operationDeTraitementStartDate
				+ " operationDeTraitementEndDate=" + operationDeTraitementEndDate
				+ " startDate=" + startDate + " endDate=" + endDate + " checked=" + checked;
	}

	@Override
	public int compareTo(CustomWalletOperationDto o) {
		// Both start dates must be set, or the comparison throws; sorting a list with an unset
		// start date fails.
		return startDate.compareTo(o.startDate);
	}
}
