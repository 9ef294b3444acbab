/*
 * Declares two JAX-RS GET endpoints, each answering with an ActionStatus in JSON or XML according
 * to the accepted type.
 */
package org.cyberix.api.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.cyberix.api.dto.ActionStatus;

/**
 * Checks that a customer is known; paths resolve as /ve/customer/....
 */
@Path("/ve/customer")
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public interface CustomerVerificationRs extends IBaseRs {

    // The number is taken from the path as a String, so leading zeros are kept: .../check/0042
    // passes "0042".
    @GET
    @Path("/check/{funcAccessNumber}")
    ActionStatus checkCustomer(@PathParam("funcAccessNumber") String funcAccessNumber);

    @GET
    @Path("/")
    ActionStatus index();
}
