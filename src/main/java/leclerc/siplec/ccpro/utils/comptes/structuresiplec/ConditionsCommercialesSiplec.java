/*
 * Two lists of fee entries, one of FraisImpayesChequeSiplec and one of
 * FraisImpayesPrelevementSiplec, each filled from a JSON array and null when its key is missing.
 */
package leclerc.siplec.ccpro.utils.comptes.structuresiplec;

import java.util.ArrayList;

public class ConditionsCommercialesSiplec {
	private ArrayList<FraisImpayesChequeSiplec> fraisImpayesCheque;
	private ArrayList<FraisImpayesPrelevementSiplec> fraisImpayesPrelevement;
	
	public ArrayList<FraisImpayesChequeSiplec> getFraisImpayesCheque() {
		return fraisImpayesCheque;
	}
	public ArrayList<FraisImpayesPrelevementSiplec> getFraisImpayesPrelevement() {
		return fraisImpayesPrelevement;
	}

	
}
