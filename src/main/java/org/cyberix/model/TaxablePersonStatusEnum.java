/*
 * Three tax statuses a person may hold: taxable, non-taxable or foreign.
 */
package org.cyberix.model;

public enum TaxablePersonStatusEnum {
    TAXABLE_PERSON, NON_TAXABLE_PERSON, FOREIGN
}
