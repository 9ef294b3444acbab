// Stand-in for the billing platform's CommercialOrderEnum enum: only the members this project uses.
package org.cyberix.model.cpq.commercial;

public enum CommercialOrderEnum {
    DRAFT, FINALIZED, VALIDATED, CANCELED, COMPLETED;
}
