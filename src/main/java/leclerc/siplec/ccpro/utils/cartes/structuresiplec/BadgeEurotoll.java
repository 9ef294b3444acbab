/*
 * Plain public-field record for one Eurotoll badge, filled by Jackson when a CarteSiplec is read,
 * with its Date fields parsed as dd/MM/yyyy.
 */
package leclerc.siplec.ccpro.utils.cartes.structuresiplec;

import java.util.Date;
import java.util.List;

public class BadgeEurotoll {
	public String numBadgeEurotoll;
	public String statutBadgeEurotoll;
	public Date dateEncodageEurotoll;
	public Date dateStatutEurotoll;
	public List<Tarif>fraisGestionEurotoll;
	public List<Tarif>tarifQuinzaineEurotoll;
	public boolean factuQuinzaineEurotoll;
}
