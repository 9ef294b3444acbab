/*
 * A price as a double and a start date as a raw string: one entry of a
 * ConditionsCommercialesSiplec list.
 */
package leclerc.siplec.ccpro.utils.comptes.structuresiplec;

public class FraisImpayesChequeSiplec {
	private double prix;
	private String dateDebut;
	
	public double getPrix() {
		return prix;
	}
	public String getDateDebut() {
		return dateDebut;
	}

}
