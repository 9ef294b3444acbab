/*
 * JAX-RS contract for a single JSON endpoint: a POST on /chequeEnergie binds its JSON body to a
 * ChequeEnergieDto and returns whatever Response the implementing class builds.
 */
package com.obroto.api.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.api.dto.chequeEnergie.ChequeEnergieDto;
import org.cyberix.api.rest.IBaseRs;

@Path("/chequeEnergie")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface ChequeEnergieRs extends IBaseRs {

    @POST
    Response getChequeEnergie(ChequeEnergieDto chequeEnergieDto);
}
