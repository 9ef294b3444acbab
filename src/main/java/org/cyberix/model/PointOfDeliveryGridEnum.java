package org.cyberix.model;

/**
 * Distribution grid a point of delivery belongs to.
 */
public enum PointOfDeliveryGridEnum {
    /**
     * This is the only grid value, so each new grid needs its own constant.
     */
    IXNEBEX
}
