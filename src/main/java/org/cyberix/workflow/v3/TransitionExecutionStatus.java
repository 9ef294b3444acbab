package org.cyberix.workflow.v3;

/**
 * Status of execution of a transition
 */
public enum TransitionExecutionStatus {
    OK,
    /**
     * KO and RETRY stop the current instance unless the transition allows continuing on error.
     */
    KO,
    WARNING,
    RETRY,
    UNKNOWN;
}
