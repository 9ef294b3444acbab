/*
 * Declares JSON-only JAX-RS endpoints for creating and updating home information, each answering
 * with an ActionStatus.
 */
package org.cyberix.api.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.cyberix.HomeInfosDto;
import org.cyberix.api.dto.ActionStatus;

/**
 * Home information of a point of delivery; paths resolve as /ve/homeInfo/....
 */
@Path("/ve/homeInfo")
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public interface HomeInfoRs extends IBaseRs {

    @POST
    @Path("/")
    ActionStatus createHomeInfo(HomeInfosDto homeInfoCreateDto);

    // The id comes from the path and the DTO from the JSON body, so PUT .../homeInfo/5 updates the
    // entry of id 5.
    @PUT
    @Path("/{id}")
    ActionStatus updateHomeInfo(HomeInfosDto homeInfoDto, @PathParam("id") Long id);
}
