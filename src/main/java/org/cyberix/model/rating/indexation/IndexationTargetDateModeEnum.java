package org.cyberix.model.rating.indexation;

/**
 * How the target index value date of one indexation is resolved for a contract item: the batch's
 * target index value date, or the date of the last published value.
 */
public enum IndexationTargetDateModeEnum {
    BATCH_TARGET_DATE, LAST_PUBLISHED_VALUE;

    /**
     * Label key such as IndexationTargetDateModeEnum.LAST_PUBLISHED_VALUE.
     */
    public String getLabel() {
        return this.getClass().getSimpleName() + "." + this.name();
    }
}
