/*
 * Mutable bean of seven fields, each with a plain getter and setter: four are texts and three are
 * maps, and all start null.
 */
package com.cytemex.job.model;

import java.util.Map;

/**
 * Contract section (3) of the SAP invoice export; each identifier is a map with a "code" and a "description".
 */
public class ContractInfo {

    private String internalReference;
    /**
     * terminationNotice is text, not a number of days or a date, so any value set is kept exactly
     * as given.
     */
    private String terminationNotice;
    private String orderNumber;
    /**
     * Each map is stored by reference: the getter returns the very map the setter received, so a
     * change made through either side is seen by the other. Reading its code entry needs a null
     * check on the map first.
     */
    private Map<String, String> identifiant1;
    private Map<String, String> identifiant2;
    private Map<String, String> identifiant3;
    private String marketId;

    public String getInternalReference() {
        return internalReference;
    }

    public void setInternalReference(String internalReference) {
        this.internalReference = internalReference;
    }

    public String getTerminationNotice() {
        return terminationNotice;
    }

    public void setTerminationNotice(String terminationNotice) {
        this.terminationNotice = terminationNotice;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public Map<String, String> getIdentifiant1() {
        return identifiant1;
    }

    public void setIdentifiant1(Map<String, String> identifiant1) {
        this.identifiant1 = identifiant1;
    }

    public Map<String, String> getIdentifiant2() {
        return identifiant2;
    }

    public void setIdentifiant2(Map<String, String> identifiant2) {
        this.identifiant2 = identifiant2;
    }

    public Map<String, String> getIdentifiant3() {
        return identifiant3;
    }

    public void setIdentifiant3(Map<String, String> identifiant3) {
        this.identifiant3 = identifiant3;
    }

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }
}
