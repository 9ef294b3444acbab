/*
 * Groups five fee lists of Tarif entries and one expiration date, read from the energeo property
 * of CarteSiplec JSON in dd/MM/yyyy format.
 */
package leclerc.siplec.ccpro.utils.cartes.structuresiplec;

import java.util.Date;
import java.util.List;

public class CarteEnergeo {
	public List<Tarif>fraisEmissionEnergeo;
	public List<Tarif>fraisReemissionEnergeo;
	public List<Tarif>fraisGestionEnergeo;
	public List<Tarif>fraisGestionPrefEnergeo;
	public List<Tarif>fraisRenouvellementEnergeo;
	public Date dateExpirationEnergeo;
}
