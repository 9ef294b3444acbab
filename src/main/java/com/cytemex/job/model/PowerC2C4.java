/*
 * Mutable bean of five text fields with plain getters and setters; every field starts null.
 */
package com.cytemex.job.model;

/**
 * Power of one time class (section 6) of the SAP invoice export, for C2 to C4 points.
 */
public class PowerC2C4 {

    /**
     * Text key for the class; no fixed set of values is enforced.
     */
    private String timeOfUse;
    /**
     * The four powers are texts, not numbers: the bean neither computes overrunPower from
     * contractedPower and reachedPower nor checks that they agree, so the caller keeps them
     * consistent.
     */
    private String contractedPower;
    private String reachedPower;
    private String overrunPower;
    private String avOverrunPower;

    public String getTimeOfUse() {
        return timeOfUse;
    }

    public void setTimeOfUse(String timeOfUse) {
        this.timeOfUse = timeOfUse;
    }

    public String getContractedPower() {
        return contractedPower;
    }

    public void setContractedPower(String contractedPower) {
        this.contractedPower = contractedPower;
    }

    public String getReachedPower() {
        return reachedPower;
    }

    public void setReachedPower(String reachedPower) {
        this.reachedPower = reachedPower;
    }

    public String getOverrunPower() {
        return overrunPower;
    }

    public void setOverrunPower(String overrunPower) {
        this.overrunPower = overrunPower;
    }

    public String getAvOverrunPower() {
        return avOverrunPower;
    }

    public void setAvOverrunPower(String avOverrunPower) {
        this.avOverrunPower = avOverrunPower;
    }
}
