/*
 * Holds two string lists, codesLabels and profileCodes. Each stays null until its setter stores
 * the list it is given, and nothing here ties their lengths together.
 */
package org.cyberix.zicoeff;

import java.util.List;

public class ZiCoefHeader {

    private List<String> codesLabels;

    private List<String> profileCodes;

    public List<String> getCodesLabels() {
        return codesLabels;
    }

    public void setCodesLabels(List<String> codesLabels) {
        this.codesLabels = codesLabels;
    }

    public List<String> getProfileCodes() {
        return profileCodes;
    }

    public void setProfileCodes(List<String> profileCodes) {
        this.profileCodes = profileCodes;
    }
}
