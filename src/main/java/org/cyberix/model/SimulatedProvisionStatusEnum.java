package org.cyberix.model;

/**
 * Statuts possibles d'une ligne de provision simulée.
 */
public enum SimulatedProvisionStatusEnum {
    /**
     * Stored by name in the status column. Renaming or removing a constant breaks rows that
     * already hold it, but adding one is harmless.
     */
    DRAFT,
    VALIDATED,
    CANCELLED
}
