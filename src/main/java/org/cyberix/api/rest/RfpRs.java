/*
 * Declares JSON-only JAX-RS endpoints that return a raw Response instead of a DTO, leaving status
 * and body to each call.
 */
package org.cyberix.api.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.api.dto.rfp.RfpDto;

/**
 * RFP requests, addressed by their request number.
 */
@Path("/rfp")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface RfpRs extends IBaseRs {

    /**
     * Having no method-level path, creation is a POST to /rfp itself.
     */
    @POST
    Response createRfp(RfpDto rfpDto);

    @PUT
    @Path("/{reqNo}")
    Response updateRfp(@PathParam("reqNo") String reqNo, RfpDto rfpDto);

    /**
     * Archive and unarchive take no body; only the request number in the path selects the RFP.
     */
    @PUT
    @Path("/{reqNo}/archive")
    Response archiveRfp(@PathParam("reqNo") String reqNo);

    @PUT
    @Path("/{reqNo}/unarchive")
    Response unarchiveRfp(@PathParam("reqNo") String reqNo);
}
