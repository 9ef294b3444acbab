/*
 * Declares the JAX-RS endpoints under report for submitting terminal reports, adding terminals and
 * reading a report back, with JSON or XML as negotiated.
 */
package org.cyberix.api.rest.terminalreport;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.rest.IBaseRs;
import org.cyberix.dto.ResponseDTO;
import org.cyberix.dto.terminal.action.TerminalActionRequestDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO_V2;

@Path("report")
@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
public interface TerminalReportRs extends IBaseRs {

    @POST
    @Path("/Self")
    ActionStatus integrateSelfReport(ReportRequestDTO postData);

    // The product query parameter is turned into the self-declaration flag by the implementation.
    @POST
    @Path("/v2/self")
    ActionStatus integrateSelfReportV2(@QueryParam("product") String product, ReportRequestDTO_V2 data);

    @POST
    @Path("/SLM")
    ActionStatus integrateSLMReport(ReportRequestDTO postData);

    // This template matches any single path segment. JAX-RS prefers literal paths such as /SLM,
    // /Self and /AddTerminals over it, so those names never reach this method as tracker names.
    @POST
    @Path("/{trackerName}")
    ActionStatus integrateSLMReportWithTracker(@PathParam("trackerName") String trackerName,ReportRequestDTO postData);

    @POST
    @Path("/AddTerminals")
    ResponseDTO addTerminals(TerminalActionRequestDTO terminalCreationRequestDTO);

    // Shares the /v2/self path with the POST above; the HTTP method decides which of the two runs.
    @GET()
    @Path("/v2/self")
    String getSLMReport();
}
