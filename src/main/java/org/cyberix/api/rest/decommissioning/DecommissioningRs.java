/*
 * Exposes POST decommissioning/terminals, which takes a TerminalActionRequestDTO and answers a
 * ResponseDTO in JSON or XML; the recommissioning endpoint uses the same request type.
 */
package org.cyberix.api.rest.decommissioning;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.cyberix.api.rest.IBaseRs;
import org.cyberix.dto.ResponseDTO;
import org.cyberix.dto.terminal.action.TerminalActionRequestDTO;

@Path("decommissioning")
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public interface DecommissioningRs extends IBaseRs {

    @POST
    @Path("/terminals")
    ResponseDTO decommissionTerminals(TerminalActionRequestDTO terminalDecommissioningRequestDTO);
}
