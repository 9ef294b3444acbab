package org.cyberix.model;

/**
 * Status of a pod_history row; the label is what the status column stores.
 */
public enum PodHistoryStatusEnum {

    /**
     * Labels equal the constant names, so name() and getLabel() give the same text.
     */
    ENABLED("ENABLED"), DISABLED("DISABLED");

    private final String label;

    PodHistoryStatusEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
