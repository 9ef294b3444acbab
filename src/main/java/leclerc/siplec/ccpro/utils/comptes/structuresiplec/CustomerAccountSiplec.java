/*
 * Status, contract and market dates, and payment terms of one account, all kept as the raw strings
 * found in the JSON.
 */
package leclerc.siplec.ccpro.utils.comptes.structuresiplec;

public class CustomerAccountSiplec {
	private String statutCompte;
	private String motifOpposition;
	/**
	 * These dates arrive and stay as text, and nothing here checks their format, so any parsing
	 * and its failures happen wherever they are read.
	 */
	private String dateDebutContrat;
	private String dateFinContrat;
	private String dateDebutMarche;
	private String dateFinMarche;
	private String delaiPaiement;
	private String modePaiement;
	
	public String getStatutCompte() {
		return statutCompte;
	}
	public String getMotifOpposition() {
		return motifOpposition;
	}
	public String getDateDebutContrat() {
		return dateDebutContrat;
	}
	public String getDateFinContrat() {
		return dateFinContrat;
	}
	public String getDateDebutMarche() {
		return dateDebutMarche;
	}
	public String getDateFinMarche() {
		return dateFinMarche;
	}
	public String getDelaiPaiement() {
		return delaiPaiement;
	}
	public String getModePaiement() {
		return modePaiement;
	}
}
