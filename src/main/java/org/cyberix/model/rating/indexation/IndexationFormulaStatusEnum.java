/*
 * Lifecycle states of an indexation formula; getLabel yields e.g.
 * "IndexationFormulaStatusEnum.DRAFT".
 */
package org.cyberix.model.rating.indexation;

public enum IndexationFormulaStatusEnum {
    DRAFT, PUBLISHED, IN_USE, INVALID, CLOSED;

    public String getLabel() {
        return this.getClass().getSimpleName() + "." + this.name();
    }
}
