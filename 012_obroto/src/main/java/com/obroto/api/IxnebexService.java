/*
 * Lists the Ixnebex web-service operations and maps each one to the middle segment of its endpoint
 * property name. fromString turns a text name into a constant. IxnebexEndPointLocator then joins
 * getPropertyCore with an environment prefix to read the endpoint from configuration.
 */
package com.obroto.api;

import org.cyberix.admin.exception.BusinessException;

/**
 * Each constant carries the middle part of a configuration property name; the environment prefix
 * is added by IxnebexEndPointLocator.
 */
public enum IxnebexService {

	AnnulationAffaire("annulation.affaire") 
	, CommandeModificationContractuelle("commande.modification.contractuelle")
	, CommandeCollectePublicationMesures("commande.collecte.publication.mesures")
	, CommanderSouscription("commander.souscription")
	, ConsulterAffaire("consulter.affaire")
	, CommandeTransmissionHistoriqueMesures("commande.transmission.historique.mesures")
	, CommandeInformationsTechniquesEtContractuelles("commande.informations.techniques.et.contractuelles")
	, CommandeHistoriqueDonneesMesuresFacturantes("commande.historique.donnees.mesures.facturantes")
	, CommandeHistoriqueDonneesMesuresFines("commande.historique.donnees.mesures.fines");
	
	private final String propertyCore;
	
	private IxnebexService(String propertyCore) {
		this.propertyCore = propertyCore;
	}
	
	public String getPropertyCore() {
		return propertyCore;
	}
	
	/**
	 * Matches against the constant name, not the property core, and ignores case:
	 * "consulteraffaire" gives ConsulterAffaire, while "consulter.affaire" throws. A null argument
	 * matches nothing, because equalsIgnoreCase(null) is false, so it also ends in the
	 * BusinessException.
	 */
	public static IxnebexService fromString(String serviceName) {
		for(IxnebexService service : IxnebexService.values()) {
			if(service.name().equalsIgnoreCase(serviceName)) {
				return service;
			}
		}
		throw new BusinessException("Unknown Service: "+serviceName);
	}
}
