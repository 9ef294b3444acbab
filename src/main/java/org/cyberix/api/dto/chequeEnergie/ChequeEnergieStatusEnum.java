package org.cyberix.api.dto.chequeEnergie;

/**
 * Statut d'une réponse de l'API chèque énergie.
 */
public enum ChequeEnergieStatusEnum {
	/**
	 * JAXB writes these constants by name, so renaming one changes the output.
	 */
	SUCCESS,
	FAILED
}
