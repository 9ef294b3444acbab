/*
 * Public-field record for the libert badge nested in CarteSiplec; Jackson fills it and parses its
 * Date fields with the dd/MM/yyyy pattern set on the reading mapper.
 */
package leclerc.siplec.ccpro.utils.cartes.structuresiplec;

import java.util.Date;
import java.util.List;

public class BadgeLibert {
	public String numBadgeLiberT;
	public String statutBadgeLiberT;
	public Date dateEncodageLiberT;
	public Date dateStatutLiberT;
	public List<Tarif> tarifAnnuelliberT;
	public List<Tarif>tarifMensuelLiberT;
	public boolean factuMensuelLiberT;
	public List<Tarif>fraisGestionLiberT;
}
