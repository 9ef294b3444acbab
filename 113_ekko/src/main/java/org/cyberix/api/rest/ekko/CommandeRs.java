/*
 * Declares a JAX-RS resource under /ekko whose five POST operations each take one DTO request body
 * and reply with an ActionStatus, in JSON or XML as negotiated.
 */
package org.cyberix.api.rest.ekko;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.rest.IBaseRs;
import org.cyberix.ekko.api.dto.ApplyChargesEkkoDto;
import org.cyberix.ekko.api.dto.InvoicingEkkoDto;
import org.cyberix.ekko.api.dto.OrderEkkoDto;
import org.cyberix.ekko.api.dto.TerminationRequestDto;

/**
 * The class-level Consumes and Produces cover every method, so a new endpoint gets both media
 * types unless it declares its own.
 */
@Path("/ekko")
@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
public interface CommandeRs extends IBaseRs {

    @POST
    @Path("/order")
    ActionStatus process(OrderEkkoDto ekkoCommandeDto);

    @POST
    @Path("/applyCharges")
    ActionStatus applyCharges(ApplyChargesEkkoDto applyChargesEkkoDto);

    // Both invoicing endpoints take the same DTO type and differ only by path.
    @POST
    @Path("/disableInvoicing")
    ActionStatus disableInvoicing(InvoicingEkkoDto invoicingEkkoDto);

    @POST
    @Path("/enableInvoicing")
    ActionStatus enableInvoicing(InvoicingEkkoDto invoicingEkkoDto);

    @POST
    @Path("/terminateRecurringServices")
    ActionStatus terminateRecurringServices(TerminationRequestDto terminationRequestDto);
}
