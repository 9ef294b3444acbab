/*
 * A price paired with a start date, as held in the card records' lists.
 */
package leclerc.siplec.ccpro.utils.cartes.structuresiplec;

import java.util.Date;

public class Tarif {
	public double  prix;
	public Date dateDebut;
}
