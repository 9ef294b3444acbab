/*
 * Two Tarif lists read from the ccpro property of CarteSiplec JSON.
 */
package leclerc.siplec.ccpro.utils.cartes.structuresiplec;

import java.util.List;

public class CarteCCPro {
	public List<Tarif>tarifQuinzaineCcpro;
	public List<Tarif>tarifMensuelCcpro;
}
