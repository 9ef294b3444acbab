/*
 * Maps each remote service to a dotted key fragment, exposed by getPropertyCore, and resolves a
 * service from its name.
 */
package com.obroto.api;

import org.cyberix.admin.exception.BusinessException;

public enum IxnebexService {
	AnnulationAffaire("annulation.affaire"), CommandeModificationContractuelle("commande.modification.contractuelle"),
	CommandeCollectePublicationMesures("commande.collecte.publication.mesures"),
	CommanderSouscription("commander.souscription"), ConsulterAffaire("consulter.affaire"),
	CommandeTransmissionHistoriqueMesures("commande.transmission.historique.mesures"), CommandeInformationsTechniquesEtContractuelles("commande.informations.techniques.et.contractuelles")
	,CommandeHistoriqueDonneesMesuresFacturantes("commande.historique.donnees.mesures.facturantes"),CommandeHistoriqueDonneesMesuresFines("commande.historique.donnees.mesures.fines"),CommandeResiliation("commande.resiliation");

	private final String propertyCore;

	IxnebexService(String pc) {
		this.propertyCore = pc;
	}

	public String getPropertyCore() {
		return propertyCore;
	}

	/**
	 * Matches the constant name, not the dotted key, and ignores case, so "consulteraffaire"
	 * resolves to ConsulterAffaire while "consulter.affaire" does not; a null or unknown name
	 * falls through the loop and raises BusinessException.
	 */
	public static IxnebexService fromString(String serviceName) {
		for (IxnebexService service : IxnebexService.values()) {
			if (service.name().equalsIgnoreCase(serviceName)) {
				return service;
			}
		}
		throw new BusinessException("Unknown Service: " + serviceName);
	}
}
