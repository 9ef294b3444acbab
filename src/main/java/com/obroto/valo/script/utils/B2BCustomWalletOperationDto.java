/*
 * Holds one wallet operation's id, charge code, classeTemporelle label, processing-operation id,
 * start and end dates and a checked flag, and answers yes/no questions about them. Each match
 * method compares code or classeTemporelle with a fixed, case-sensitive literal. The Or variants
 * join two of those checks. The period methods compare this object's dates with another instance's
 * dates. compareTo orders instances by start date, so lists of them can be sorted chronologically.
 * All state lives in plain mutable fields, so every check reflects whatever the setters last
 * stored.
 */
package com.obroto.valo.script.utils;

import java.util.Date;

public class B2BCustomWalletOperationDto implements Comparable<B2BCustomWalletOperationDto>{

	Long id;
	String code;
	String classeTemporelle;
	String operationDeTraitementId;
	Date startDate;
	Date endDate;
	/**
	 * Defaults to false. Within this class it is only read by the getter and by toString.
	 */
	boolean checked;
	
	public boolean matchConsoEnergie(){
		 // Calling equals on the literal means a null code returns false instead of throwing.
		 return "CH_AQ_USG_CONSO_PRO_ENERGIE".equals(this.code);
	 }
	 
	 public boolean matchConsoTurpe(){
		 return "CH_AQ_USG_CONSO_PRO_TURPE".equals(this.code);
	 }
	 
	 public boolean matchFBase(){
		 return "F_BASE".equals(this.classeTemporelle);
	 }
	 
	 public boolean matchDBase(){
		 return "D_BASE".equals(this.classeTemporelle);
	 }
	 
	 public boolean matchFPointe(){
		 // The literal is mixed case, so a stored value of "F_POINTE" would not match.
		 return "F_Pointe".equals(this.classeTemporelle);
	 }
	 
	 public boolean matchDPointe(){
		 return "D_Pointe".equals(this.classeTemporelle);
	 }
	 
	 public boolean matchFHp(){
		 return "F_HP".equals(this.classeTemporelle);
	 }
	 
	 public boolean matchFHc(){
		 return "F_HC".equals(this.classeTemporelle);
	 }
	 
	 public boolean matchFHpOrHc(){
		 // True if either single-label check matches. A null classeTemporelle makes both checks,
		 // and so the result, false.
		 return matchFHp() || matchFHc();
	 }
	 
	 
	 public boolean matchFHpe(){
		 return "F_HPE".equals(this.classeTemporelle);
	 }
	 
	 public boolean matchFHce(){
		 return "F_HCE".equals(this.classeTemporelle);
	 }
	 
	 public boolean matchFHpeOrFHce(){
		 return matchFHpe() || matchFHce();
	 }
	 
	 public boolean matchDHpe(){
		 return "D_HPE".equals(this.classeTemporelle);
	 }
	 
	 public boolean matchDHce(){
		 return "D_HCE".equals(this.classeTemporelle);
	 }
	 
	 public boolean matchDhpeDhce(){
		 return matchDHpe() || matchDHce();
	 }
	 
	 public boolean matchDHpb(){
		 return "D_HPB".equals(this.classeTemporelle);
	 }
	 
	 public boolean matchDHcb(){
		 return "D_HCB".equals(this.classeTemporelle);
	 }
	 
	 public boolean matchDhpbDhcb(){
		 return matchDHpb() || matchDHcb();
	 }
	 
	 public boolean matchFHph(){
		 return "F_HPH".equals(this.classeTemporelle);
	 }
	 
	 public boolean matchFHch(){
		 return "F_HCH".equals(this.classeTemporelle);
	 }
	 
	 public boolean matchFHphOrHch(){
		 return matchFHph() || matchFHch();
	 }
	 
	 //dhp ou dhc
	 public boolean matchDhpOrDhc(){
		 return matchDhp() || matchDhc();
	 }
	 
	 public boolean matchDhp(){
		 return "D_HP".equals(this.classeTemporelle);
	 }
	 
	 public boolean matchDhc(){
		 return "D_HC".equals(this.classeTemporelle);
	 }
	 
	 public boolean matchHpbOrHcb(){
		 return matchDHpb() || matchDHcb();
	 }
	 
	 public boolean matchDHph(){
		 return "D_HPH".equals(this.classeTemporelle);
	 }
	 
	 public boolean matchDHch(){
		 return "D_HCH".equals(this.classeTemporelle);
	 }
	 
	 public boolean matchDHphOrHch(){
		 return matchDHph() || matchDHch();
	 }


	 public boolean matchPeriod(B2BCustomWalletOperationDto first) {
		// Both dates must match. For example, equal start dates but a null endDate on either side
		// give false.
		return matchStartOpDate(first) && matchEndOpDate(first);
	 }

	 public boolean matchStartOpDate(B2BCustomWalletOperationDto first) {
		// Date.compareTo compares exact millisecond instants, so two dates on the same day but at
		// different times do not match. Any null (the other object or either date) yields false
		// rather than an exception.
		return first != null && first.getStartDate() != null  && startDate != null && startDate.compareTo(first.getStartDate()) == 0;
	 }
	 
	 public boolean matchEndOpDate(B2BCustomWalletOperationDto first) {
			return first != null && first.getEndDate() != null  && endDate != null && endDate.compareTo(first.getEndDate()) == 0;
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
	public String toString(){
		StringBuilder sb = new StringBuilder();
				
		// StringBuilder.append writes null fields as the text "null".
		sb.append("id=").append(id).
			append(" code=").append(code).
			append(" classeTemporelle=").append(classeTemporelle).
			append(" operationDeTraitementId=").append(operationDeTraitementId).
			append("startDate=").append(startDate).
			append(" endDate=").append(endDate).
			append(" checked=").append(checked);
		return sb.toString();
	}

	@Override
	public int compareTo(B2BCustomWalletOperationDto o) {
		// There is no null guard. A null startDate on this object, a null argument, or a null
		// startDate on the argument throws NullPointerException. Instances with equal start dates
		// compare as 0 even when their other fields differ.
		return startDate.compareTo(o.startDate);
	}
	
}
