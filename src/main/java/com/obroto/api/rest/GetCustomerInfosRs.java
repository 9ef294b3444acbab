/*
 * Declares a JAX-RS endpoint answering GET /getCustomerInfos/{id} with a JSON response built by
 * its implementation.
 */
package com.obroto.api.rest;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.api.rest.IBaseRs;

@Path("/getCustomerInfos")
@Produces(MediaType.APPLICATION_JSON)
public interface GetCustomerInfosRs extends IBaseRs {
    /**
     * The id path segment arrives as a plain string, with no format check at this layer.
     */
    @GET
    @Path("/{id}")
    public Response getCustomerInfos(@PathParam("id") String id);
}
