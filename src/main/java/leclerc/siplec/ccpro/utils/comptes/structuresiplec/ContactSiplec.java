/*
 * One contact of an account as read from JSON: string fields plus an active flag.
 */
package leclerc.siplec.ccpro.utils.comptes.structuresiplec;

public class ContactSiplec {
	private String typeContact;
	private String emailAddress;
	private String nomContact;
	private String prenomContact;
	private String fonction;
	/**
	 * A primitive boolean, so under default Jackson settings a missing or null JSON value leaves
	 * it false.
	 */
	private boolean contactActif;
	
	public String getTypeContact() {
		return typeContact;
	}
	public String getEmailAddress() {
		return emailAddress;
	}
	public String getNomContact() {
		return nomContact;
	}
	public String getPrenomContact() {
		return prenomContact;
	}
	public String getFonction() {
		return fonction;
	}
	public boolean isContactActif() {
		return contactActif;
	}
	
}
