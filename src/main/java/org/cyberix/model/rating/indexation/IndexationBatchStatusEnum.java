/*
 * Indexation batch states; getLabel returns keys like "IndexationBatchStatusEnum.FAILED".
 */
package org.cyberix.model.rating.indexation;

public enum IndexationBatchStatusEnum {
    DRAFT, SCHEDULED, INVALID, FAILED;

    public String getLabel() {
        return this.getClass().getSimpleName() + "." + this.name();
    }
}
