package org.cyberix.api.rest;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Response;

import org.cyberix.VeModifyOrderDto;

/**
 * Interface for order modification; paths here resolve under the REST application root as
 * /ve/order/modifyOrder.
 */
@Path("/ve/order")
@Consumes({"application/json"})
@Produces({"application/json"})
public interface ModifySubscriptionRs extends IBaseRs {
	
	@POST
	@Path("/modifyOrder")
	Response modifyOrder(VeModifyOrderDto veModifyOrderDto);

}
