/*
 * Enumerates a fixed set of services, each paired with a dot-separated key fragment that
 * getPropertyCore returns. fromString resolves a service from text by its constant name, not by
 * that fragment, so the two forms are not interchangeable.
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
    CommandeRenouvellementServicesAccesDonnees("commande.renouvellement.services.acces.donnees")
    ;

    /**
     * Key fragment set per constant. Each of the thirteen constants has a distinct value.
     */
    private final String propertyCore;

    IxnebexService(String propertyCore) {
        this.propertyCore = propertyCore;
    }

    public String getPropertyCore() {
        return propertyCore;
    }

    /**
     * Matching ignores case, so 'consulteraffaire' returns ConsulterAffaire, while
     * 'consulter.affaire' matches no name. Unmatched or null input ends the loop and throws
     * BusinessException.
     */
    public static IxnebexService fromString(String serviceName) {
        for (IxnebexService service : values()) {
            if (service.name().equalsIgnoreCase(serviceName)) {
                return service;
            }
        }
        throw new BusinessException("Unknown Service: " + serviceName);
    }
}
