/*
 * Lifecycle states of an indexation value; getLabel yields e.g.
 * "IndexationValueStatusEnum.CLOSED".
 */
package org.cyberix.model.rating.indexation;

public enum IndexationValueStatusEnum {
    DRAFT, PUBLISHED, CLOSED;

    public String getLabel() {
        return this.getClass().getSimpleName() + "." + this.name();
    }
}
