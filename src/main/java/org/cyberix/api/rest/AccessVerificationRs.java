/*
 * Declares two JAX-RS GET endpoints, each answering with an ActionStatus in JSON or XML according
 * to the request's accepted type.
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
 * Checks that an access point (PoD) is known; paths resolve as /ve/access/....
 */
@Path("/ve/access")
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public interface AccessVerificationRs extends IBaseRs {

    // The access point id comes from the last path segment as a String; GET .../check/ABC passes
    // "ABC".
    @GET
    @Path("/check/{accessPointId}")
    ActionStatus checkAccess(@PathParam("accessPointId") String accessPointId);

    @GET
    @Path("/")
    ActionStatus index();
}
