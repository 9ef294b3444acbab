/*
 * Holds one string list, pitdCoefs, and keeps the caller's list itself, so later changes to it
 * show here.
 */
package org.cyberix.pitd;

import java.util.List;

public class PitdDetails {

    private List<String> pitdCoefs;

    public List<String> getPitdCoefs() {
        return pitdCoefs;
    }

    public void setPitdCoefs(List<String> pitdCoefs) {
        this.pitdCoefs = pitdCoefs;
    }
}
