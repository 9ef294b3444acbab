package org.cyberix.model;

/**
 * Statuts de la PortalView simulée.
 */
public enum SimulatedPortalViewStatusEnum {
    /**
     * Stored by name in the status column. Renaming or removing a constant breaks rows that
     * already hold it, but adding one is harmless.
     */
    DRAFT,
    PUBLISHED,
    CANCELLED
}
