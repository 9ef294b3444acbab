/*
 * Payment details of one account read from JSON: IBAN, holder, status, BIC, bank name, rum and
 * signature date, all kept as strings with no format check here.
 */
package leclerc.siplec.ccpro.utils.comptes.structuresiplec;

public class PaymentMethodSiplec {
	private String iban;
	private String nomTitulaire;
	private String statut;
	private String bic;
	private String bankName;
	private String rum;
	private String dateSignature;
	
	public String getIban() {
		return iban;
	}
	public String getNomTitulaire() {
		return nomTitulaire;
	}
	public String getStatut() {
		return statut;
	}
	public String getBic() {
		return bic;
	}
	public String getBankName() {
		return bankName;
	}
	public String getRum() {
		return rum;
	}
	public String getDateSignature() {
		return dateSignature;
	}

}
