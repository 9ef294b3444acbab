/*
 * Carries three public, mutable strings (model, sub-model and client), all filled in one go by its
 * only constructor.
 */
package com.obroto.api.dto;

public class FuuModelConfigDto {
    public String model;
    public String subModel;
    public String client;

    public FuuModelConfigDto(String model, String subModel, String client) {
        this.model = model;
        this.subModel = subModel;
        this.client = client;
    }
}
