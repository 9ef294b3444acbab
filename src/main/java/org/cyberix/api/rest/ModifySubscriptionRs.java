/*
 * Declares the JSON endpoint POST /ve/order/modifyOrder, which takes the order-modification DTO as
 * its request body and answers with a built JAX-RS Response.
 */
package org.cyberix.api.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.cyberix.VeModifyOrderDto;

@Path("/ve/order")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface ModifySubscriptionRs extends IBaseRs {
	
	@POST
	@Path("/modifyOrder")
	Response modifyOrder(VeModifyOrderDto veModifyOrderDto);

}
