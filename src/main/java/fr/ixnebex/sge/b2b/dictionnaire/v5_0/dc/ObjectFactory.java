/*
 * Registry through which JAXB learns the five classes of this package. Each create method returns
 * a new, empty instance, so its code and libelle stay null until set.
 */
package fr.ixnebex.sge.b2b.dictionnaire.v5_0.dc;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    /**
     * Holds no state; every factory call is independent.
     */
    public ObjectFactory() {
    }

    public CreneauHoraireType createCreneauHoraireType() {
        return new CreneauHoraireType();
    }

    public OperationType createOperationType() {
        return new OperationType();
    }

    public PrestationCasType createPrestationCasType() {
        return new PrestationCasType();
    }

    public PrestationFicheType createPrestationFicheType() {
        return new PrestationFicheType();
    }

    public PrestationOptionType createPrestationOptionType() {
        return new PrestationOptionType();
    }

}
