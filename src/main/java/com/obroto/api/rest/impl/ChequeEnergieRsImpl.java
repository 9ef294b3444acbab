/*
 * Adds nothing to the call: the DTO is passed on as received, and the API's Response, status and
 * body included, goes back to the caller.
 */
package com.obroto.api.rest.impl;

import com.obroto.api.ObrotoChequeEnergieApi;
import com.obroto.api.rest.ChequeEnergieRs;

import javax.inject.Inject;
import javax.ws.rs.core.Response;

import org.cyberix.api.dto.chequeEnergie.ChequeEnergieDto;
import org.cyberix.api.rest.impl.BaseRs;

/**
 * REST endpoint that hands the cheque energie request straight to ObrotoChequeEnergieApi.
 */
public class ChequeEnergieRsImpl extends BaseRs implements ChequeEnergieRs {
    /**
     * Filled by the container; null if the class is built without injection.
     */
    @Inject
    private ObrotoChequeEnergieApi obrotoChequeEnergieApi;

    @Override
    public Response getChequeEnergie(ChequeEnergieDto chequeEnergieDto) {

        return obrotoChequeEnergieApi.getChequeEnergie(chequeEnergieDto);
    }

}
