package com.obroto.rfp.api.dto;

import java.util.List;

/**
 * Request body wrapper: the list travels under the single key "data". It holds no other state and
 * does not check the list.
 */
public class ClientConfPercentageRequestDTO {

    private List<ClientConfPosteRepartition> data;

    /**
     * Getter de data
     *
     * @return la variable data
     */
    public List<ClientConfPosteRepartition> getData() {
        return data;
    }

    /**
     * Setter de data
     *
     * @param data valeur de data à setter
     */
    public void setData(List<ClientConfPosteRepartition> data) {
        this.data = data;
    }
}
