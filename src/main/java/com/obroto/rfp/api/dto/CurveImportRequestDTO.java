/*
 * Holds a list of CurveImportDataRequestDTO entries, stored and returned by reference through a
 * plain getter and setter.
 */
package com.obroto.rfp.api.dto;

import java.util.List;

public class CurveImportRequestDTO {
    /**
     * Null until setCurves is called; no check rejects a null or empty list.
     */
    private List<CurveImportDataRequestDTO> curves;

    public List<CurveImportDataRequestDTO> getCurves() {
        return curves;
    }

    public void setCurves(List<CurveImportDataRequestDTO> curves) {
        this.curves = curves;
    }

}
