/*
 * Immutable holder of a subscription id and an optional mensualite value.
 */
package com.obroto.contrat;

public class InputData {

    private final Long subscriptionId;
    private final Long mensualite;

    /**
     * The one-argument form leaves mensualite null, so callers of getMensualite must handle a
     * missing value.
     */
    public InputData(Long subscriptionId) {
        this.subscriptionId = subscriptionId;
        this.mensualite=null;
    }
    public InputData(Long subscriptionId, Long mensualite) {
        this.subscriptionId = subscriptionId;
        this.mensualite = mensualite;
    }

    public Long getMensualite() {
        return mensualite;
    }

    public Long getSubscriptionId() {
        return subscriptionId;
    }

}
