/*
 * Exposes one POST endpoint, automation/createOrUpdateHierarchy, which takes an AccountDTO and
 * returns an ActionStatus; bodies may be JSON or XML, chosen by the request's content type and
 * Accept header.
 */
package org.cyberix.api.rest.automation;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.rest.IBaseRs;
import org.cyberix.dto.automation.AccountDTO;

@Path("automation")
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public interface AutomationRs extends IBaseRs {

    @POST
    @Path("/createOrUpdateHierarchy")
    ActionStatus createOrUpdateHierarchy(AccountDTO accountDTO);
}
