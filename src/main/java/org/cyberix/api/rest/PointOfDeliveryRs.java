/*
 * Declares JSON-only JAX-RS endpoints that create a point of delivery with POST and update one
 * with PUT, each answering with an ActionStatus.
 */
package org.cyberix.api.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.cyberix.PointOfDeliveryCrudDto;
import org.cyberix.api.dto.ActionStatus;

/**
 * Points of delivery; paths resolve as /ve/pointOfDelivery/....
 */
@Path("/ve/pointOfDelivery")
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public interface PointOfDeliveryRs extends IBaseRs {

    @POST
    @Path("/")
    ActionStatus createPointOfDelivery(PointOfDeliveryCrudDto pointOfDeliveryDto);

    // The path segment is converted to a Long id; PUT .../pointOfDelivery/12 updates point 12 with
    // the JSON body.
    @PUT
    @Path("/{id}")
    ActionStatus updatePointOfDelivery(PointOfDeliveryCrudDto pointOfDeliveryDto, @PathParam("id") Long id);
}
