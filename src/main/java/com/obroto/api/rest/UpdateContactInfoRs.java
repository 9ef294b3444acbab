/*
 * Declares a JAX-RS endpoint for PUT /updateContactInfo/{id} that accepts and returns JSON.
 */
package com.obroto.api.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.api.rest.IBaseRs;

@Path("/updateContactInfo")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface UpdateContactInfoRs extends IBaseRs {

    /**
     * The unannotated body parameter receives the whole request entity as an unparsed string.
     */
    @PUT
    @Path("/{id}")
    Response updateContactInfo(@PathParam("id") String id, String body);
}
