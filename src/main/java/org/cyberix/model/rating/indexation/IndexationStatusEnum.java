/*
 * Lifecycle states of an indexation; getLabel yields e.g. "IndexationStatusEnum.IN_USE".
 */
package org.cyberix.model.rating.indexation;

public enum IndexationStatusEnum {
    DRAFT, PUBLISHED, IN_USE, CLOSED;

    public String getLabel() {
        return this.getClass().getSimpleName() + "." + this.name();
    }
}
