/*
 * Declares three POST endpoints under /simulation that read and write JSON. The first two return
 * typed action-status objects. The front-end variant returns a raw Response, so its implementation
 * chooses the status and body itself.
 */
package org.cyberix.api.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.api.dto.simulation.RatedConsumptionActionStatus;
import org.cyberix.api.dto.simulation.RatedConsumptionDto;
import org.cyberix.api.dto.simulation.SimulatedBillingActionStatus;
import org.cyberix.api.dto.simulation.SimulatedBillingDto;

/**
 * Billing simulation: simulated billing, rated consumption and the front-end form of the simulated billing.
 */
@Path("/simulation")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface SimulatedBillingRs extends IBaseRs {

    @POST
    @Path("/simulatedBilling")
    SimulatedBillingActionStatus getSimulatedBilling(SimulatedBillingDto simulatedBillingDto);

    @POST
    @Path("/ratedConsumption")
    RatedConsumptionActionStatus getRatedConsumption(RatedConsumptionDto ratedConsumptionDto);

    /**
     * Takes the same SimulatedBillingDto as getSimulatedBilling, so one request body serves both
     * endpoints.
     */
    @POST
    @Path("/simulatedBillingFront")
    Response getSimulatedBillingFront(SimulatedBillingDto simulatedBillingDto);
}
