/*
 * Holds an eligibility verdict with a map of ineligibility reasons; the map is stored as passed,
 * so later changes to it show through the getter.
 */
package com.obroto.contrat;

import java.util.Map;

public class EligibilityResult {

    private final boolean eligible;
    private final Map<String, String> ineligibilityReasons;

    public EligibilityResult(boolean eligible, Map<String, String> ineligibilityReasons) {
        this.eligible = eligible;
        this.ineligibilityReasons = ineligibilityReasons;
    }

    public boolean isEligible() {
        return eligible;
    }

    public Map<String, String> getIneligibilityReasons() {
        return ineligibilityReasons;
    }
}
