package org.cyberix.service;

import javax.ejb.Stateless;

/**
 * Parsing des CDR de la facturation simulée : origine des lots de CDR lus.
 */
@Stateless
public class CDRSimParsingService {

    /**
     * Origine d'un lot de CDR simulés : appel d'API ou job de lecture de fichier.
     */
    public enum CDR_ORIGIN_ENUM {
        /**
         * The declaration order fixes each constant's ordinal, so inserting a constant before JOB
         * changes JOB's ordinal.
         */
        API, JOB
    }
}
