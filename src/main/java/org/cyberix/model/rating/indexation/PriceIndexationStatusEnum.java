package org.cyberix.model.rating.indexation;

/**
 * Processing states of a price indexation row; getLabel yields e.g.
 * "PriceIndexationStatusEnum.PENDING".
 */
public enum PriceIndexationStatusEnum {
    DRAFT, PENDING, SUCCESS, INVALID, FAILED, CANCELLED;

    public String getLabel() {
        return this.getClass().getSimpleName() + "." + this.name();
    }
}
