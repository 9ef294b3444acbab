/*
 * Declares one JAX-RS POST endpoint that accepts and returns only JSON.
 */
package org.cyberix.api.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.cyberix.api.dto.invoicing.BilledConsumptionActionStatus;
import org.cyberix.api.dto.invoicing.BilledConsumptionDto;

/**
 * Billed consumption of a subscription over a period; paths resolve as /ve/billedConsumption.
 */
@Path("/ve/billedConsumption")
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public interface BilledConsumptionRs extends IBaseRs {

    // The request body is bound to BilledConsumptionDto, so the subscription code and both dates
    // arrive as plain strings, not as typed dates.
    @POST
    @Path("/")
    BilledConsumptionActionStatus getBilledConsumption(BilledConsumptionDto billedConsumptionDto);
}
