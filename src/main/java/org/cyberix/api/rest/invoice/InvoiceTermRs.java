package org.cyberix.api.rest.invoice;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.api.rest.IBaseRs;
import org.cyberix.dto.invoiceterm.InvoiceTermDTO;

/**
 * Export of the terminals linked to an invoice, answered as a CSV download.
 */
@Path("invoice")
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public interface InvoiceTermRs extends IBaseRs {

    // The method-level text/csv overrides the JSON/XML types of the interface for the response;
    // the request body is still JSON or XML.
    @POST
    @Path("/exportTerminals")
    @Produces("text/csv")
    Response exportTerminals(InvoiceTermDTO invoiceDTO);
}
