/*
 * Lists the external services, each tied to a dotted key fragment that getPropertyCore returns,
 * and resolves a service name to its constant.
 */
package com.obroto.api;

import org.cyberix.admin.exception.BusinessException;

public enum IxnebexService {
    AnnulationAffaire("annulation.affaire"),
    CommandeModificationContractuelle("commande.modification.contractuelle"),
    CommandeCollectePublicationMesures("commande.collecte.publication.mesures"),
    CommanderSouscription("commander.souscription"),
    ConsulterAffaire("consulter.affaire"),
    CommandeTransmissionHistoriqueMesures("commande.transmission.historique.mesures"),
    CommandeInformationsTechniquesEtContractuelles("commande.informations.techniques.et.contractuelles"),
    CommandeHistoriqueDonneesMesuresFacturantes("commande.historique.donnees.mesures.facturantes"),
    CommandeHistoriqueDonneesMesuresFines("commande.historique.donnees.mesures.fines"),
    CommandeResiliation("commande.resiliation"),
    RechercheServicesAccesDonnees("recherche.services.acces.donnees"),
    CommandeServicesAccesDonnees("commande.services.acces.donnees"),
    CommandeRenouvellementServicesAccesDonnees("commande.renouvellement.services.acces.donnees"),
    ConsulterDonneesPoint("consulter.donnees.point");

    private final String propertyCore;

    IxnebexService(String propertyCore) {
        this.propertyCore = propertyCore;
    }

    public String getPropertyCore() {
        return propertyCore;
    }

    /**
     * Scans every constant and compares the constant name, not the dotted fragment, ignoring case:
     * "consulteraffaire" gives ConsulterAffaire, while "consulter.affaire" or null matches
     * nothing.
     */
    public static IxnebexService fromString(String serviceName) {
        for (IxnebexService service : IxnebexService.values()) {
            if (service.name().equalsIgnoreCase(serviceName)) {
                return service;
            }
        }
        // Reached when no name matches; the message carries the name as given.
        throw new BusinessException("Unknown Service: " + serviceName);
    }


}
