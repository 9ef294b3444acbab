/*
 * Identity, address, registration numbers and classification of one account's customer, bound from
 * JSON by Jackson onto private fields through their getter names, with no setters or logic.
 */
package leclerc.siplec.ccpro.utils.comptes.structuresiplec;

public class CustomerSiplec {
	/**
	 * Four address lines, each null when missing from the JSON.
	 */
	private String address1;
	private String address2;
	private String address3;
	private String address4;
	private String addressCity;
	private String addressCountry;
	private String addressZipcode;
	/**
	 * The JSON key comes from the getter: getNumSIRET gives numSIRET, which matches this field. A
	 * field and its getter must be renamed together, or the value no longer reaches the field.
	 */
	private String numSIRET;
	private String numSIRETCHORUS;
	private String numMarcheCHORUS;
	private String numRCS;
	private String numTVA;
	private	String numSE;
	private String nomSE;
	private String codeAPE;
	private String numBonCommande;
	private String codeAdherent;
	private String raisonSociale;
	private String denominationCommerciale;
	/**
	 * This flag and partenaire are primitive booleans, so a missing or null JSON value reads as
	 * false and cannot be told apart from an explicit false.
	 */
	private boolean compteGroupe;
	private String apporteurAffaires;
	private String apporteurAffairesContrat;
	private String categorieCompte;
	private String segmentCompte;
	private String contratTestAccepteur;
	private String rattachementAccepteur;
	private String classificationAccepteur;
	private boolean partenaire;
	/**
	 * Kept as the raw JSON string; nothing here checks the date format.
	 */
	private String dateLiquidationJudiciaire;
	
	public String getAddress1() {
		return address1;
	}
	public String getAddress2() {
		return address2;
	}
	public String getAddress3() {
		return address3;
	}
	public String getAddress4() {
		return address4;
	}
	public String getAddressCity() {
		return addressCity;
	}
	public String getAddressCountry() {
		return addressCountry;
	}
	public String getAddressZipcode() {
		return addressZipcode;
	}
	public String getNumSIRET() {
		return numSIRET;
	}
	public String getNumSIRETCHORUS() {
		return numSIRETCHORUS;
	}
	public String getNumMarcheCHORUS() {
		return numMarcheCHORUS;
	}
	public String getNumRCS() {
		return numRCS;
	}
	public String getNumTVA() {
		return numTVA;
	}
	public String getNumSE() {
		return numSE;
	}
	public String getNomSE() {
		return nomSE;
	}
	public String getCodeAPE() {
		return codeAPE;
	}
	public String getNumBonCommande() {
		return numBonCommande;
	}
	public String getCodeAdherent() {
		return codeAdherent;
	}
	public String getRaisonSociale() {
		return raisonSociale;
	}
	public String getDenominationCommerciale() {
		return denominationCommerciale;
	}
	public boolean isCompteGroupe() {
		return compteGroupe;
	}
	public String getApporteurAffaires() {
		return apporteurAffaires;
	}
	public String getApporteurAffairesContrat() {
		return apporteurAffairesContrat;
	}
	public String getCategorieCompte() {
		return categorieCompte;
	}
	public String getSegmentCompte() {
		return segmentCompte;
	}
	public String getContratTestAccepteur() {
		return contratTestAccepteur;
	}
	public String getRattachementAccepteur() {
		return rattachementAccepteur;
	}
	public String getClassificationAccepteur() {
		return classificationAccepteur;
	}
	public boolean isPartenaire() {
		return partenaire;
	}
	public String getDateLiquidationJudiciaire() {
		return dateLiquidationJudiciaire;
	}
}
