package com.obroto.rfp.api.dto;

import java.util.List;

/**
 * Request wrapper that reuses the response element type, so one client payload shape serves both
 * directions.
 */
public class FixedSiteNumberRequestDTO {

    private List<FixedSiteNumberResponseDTO> data;

    /**
     * Getter de data
     *
     * @return la variable data
     */
    public List<FixedSiteNumberResponseDTO> getData() {
        return data;
    }

    /**
     * Setter de data
     *
     * @param data valeur de data à setter
     */
    public void setData(List<FixedSiteNumberResponseDTO> data) {
        this.data = data;
    }
}
