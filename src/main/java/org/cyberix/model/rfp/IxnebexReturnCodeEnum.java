package org.cyberix.model.rfp;

/**
 * Return codes of the Ixnebex web service, matched by name against the code attribute of a fault's
 * resultat element.
 */
public enum IxnebexReturnCodeEnum {

	/**
	 * Constant names must equal the fault's code attribute and are stored by name, so renaming one
	 * breaks both.
	 */
	SGT200("Succès"),
	SGT400("Requête invalide"),
	SGT401("Authentification refusée"),
	SGT403("Accès refusé"),
	SGT404("Objet non trouvé"),
	SGT500("Erreur technique");

	private final String label;

	IxnebexReturnCodeEnum(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
