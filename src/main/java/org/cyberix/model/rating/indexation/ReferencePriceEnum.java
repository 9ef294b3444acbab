package org.cyberix.model.rating.indexation;

/**
 * Choice of reference price; getLabel yields e.g. "ReferencePriceEnum.LAST".
 */
public enum ReferencePriceEnum {
    INITIAL, LAST;

    public String getLabel() {
        return this.getClass().getSimpleName() + "." + this.name();
    }
}
