/*
 * Three boolean card options; a property missing from the JSON stays false.
 */
package leclerc.siplec.ccpro.utils.cartes.structuresiplec;

public class OptionsCarte {
	public boolean lavage ;
	public boolean achatBoutique;
	public boolean centreAuto;
}
