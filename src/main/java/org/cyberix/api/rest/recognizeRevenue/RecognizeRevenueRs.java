/*
 * Exposes revenue-recognition events: a POST to recognizeRevenue/events submits them, and a GET on
 * recognizeRevenue/events/{id} reads one back, both answering a ResponseDTO in JSON or XML.
 */
package org.cyberix.api.rest.recognizeRevenue;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.cyberix.api.rest.IBaseRs;
import org.cyberix.dto.ResponseDTO;
import org.cyberix.dto.recognizerevenue.RecognizeRevenueEventsRequestDTO;

@Path("recognizeRevenue")
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public interface RecognizeRevenueRs extends IBaseRs {

    @POST
    @Path("/events")
    ResponseDTO processEvents(RecognizeRevenueEventsRequestDTO recognizeRevenueEventsRequestDTO);

    // The id path segment is converted to Long, so a non-numeric segment fails that conversion
    // before the method runs.
    @GET
    @Path("/events/{id}")
    ResponseDTO findById(@PathParam("id") Long id);
}
