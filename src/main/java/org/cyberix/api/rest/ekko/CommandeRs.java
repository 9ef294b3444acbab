/*
 * Defines a JAX-RS resource under /ekko whose four POST operations each take one DTO as the
 * request body and return an ActionStatus, with an implementing class supplying the behaviour.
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

/**
 * The Consumes and Produces annotations below apply to every method, so each endpoint accepts and
 * returns JSON or XML according to the request's Content-Type and Accept headers.
 */
@Path("/ekko")
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public interface CommandeRs extends IBaseRs {

	@POST
	@Path("/order")    
	ActionStatus process(OrderEkkoDto orderEkkoDto);

	@POST
	@Path("/applyCharges")    
	ActionStatus applyCharges(ApplyChargesEkkoDto applyChargesEkkoDto);

	// Disable and enable take the same InvoicingEkkoDto, so only the path tells them apart.
	@POST
	@Path("/disableInvoicing")    
	ActionStatus disableInvoicing(InvoicingEkkoDto invoicingEkkoDto);

	@POST
	@Path("/enableInvoicing")    
	ActionStatus enableInvoicing(InvoicingEkkoDto invoicingEkkoDto);
}
