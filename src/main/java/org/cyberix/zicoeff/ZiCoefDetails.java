/*
 * Groups three text values, codeZc, stationMeteo and codeStation, with a list of BigDecimal values
 * in ziCoefs. Every field starts null and only its own setter changes it.
 */
package org.cyberix.zicoeff;

import java.math.BigDecimal;
import java.util.List;

public class ZiCoefDetails {

    private String codeZc;

    private String stationMeteo;

    private String codeStation;

    /**
     * setZiCoefs stores the list as is, so later edits the caller makes to it show through
     * getZiCoefs.
     */
    private List<BigDecimal> ziCoefs;

    public String getCodeZc() {
        return codeZc;
    }

    public void setCodeZc(String codeZc) {
        this.codeZc = codeZc;
    }

    public String getStationMeteo() {
        return stationMeteo;
    }

    public void setStationMeteo(String stationMeteo) {
        this.stationMeteo = stationMeteo;
    }

    public String getCodeStation() {
        return codeStation;
    }

    public void setCodeStation(String codeStation) {
        this.codeStation = codeStation;
    }

    public List<BigDecimal> getZiCoefs() {
        return ziCoefs;
    }

    public void setZiCoefs(List<BigDecimal> ziCoefs) {
        this.ziCoefs = ziCoefs;
    }
}
