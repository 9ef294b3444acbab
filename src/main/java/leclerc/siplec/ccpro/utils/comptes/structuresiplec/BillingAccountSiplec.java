/*
 * Two billing-account strings that Jackson fills from JSON through the private fields, matched by
 * getter name since there are no setters.
 */
package leclerc.siplec.ccpro.utils.comptes.structuresiplec;

public class BillingAccountSiplec {
	private String cycleFacturation ;
	private String reseauExterne;
	
	public String getCycleFacturation() {
		return cycleFacturation;
	}
	public String getReseauExterne() {
		return reseauExterne;
	}
	
}
