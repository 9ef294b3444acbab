/*
 * Declares the JAX-RS contract under the path history: a POST search, a POST create, and a GET
 * export of one item as CSV. Each method accepts and produces JSON or XML.
 */
package org.cyberix.api.rest.history;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.rest.IBaseRs;
import org.cyberix.dto.ResponseDTO;
import org.cyberix.dto.history.HistoryCSVDTO;
import org.cyberix.dto.history.HistoryItemResponseDTO;
import org.cyberix.dto.history.HistoryItemSearchDTO;

@Path("history")
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public interface HistoryRs extends IBaseRs {
    @POST
    @Path("/list")
    public ResponseDTO list(HistoryItemSearchDTO historyItemSearchDTO);

    @POST
    @Path("/create")
    public ActionStatus create(HistoryItemResponseDTO historyItemResponseDTO);
    
    // The id is read from the path segment before /csv, as in history/42/csv.
    @GET
    @Path("/{id}/csv")
    public HistoryCSVDTO csv(@PathParam("id") Long id);
}
