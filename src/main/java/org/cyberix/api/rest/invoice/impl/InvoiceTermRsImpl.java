/*
 * Exports the terminals tied to an invoice as a downloadable CSV file: the InvoiceTermAPI returns
 * the CSV text, which is turned into bytes and sent with an attachment header. Failures are not
 * passed to processException; the stack trace is printed and a 500 response with a short text body
 * is returned instead.
 */
package org.cyberix.api.rest.invoice.impl;

import java.util.logging.Logger;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;

import org.cyberix.api.InvoiceTermAPI;
import org.cyberix.api.logging.WsRestApiInterceptor;
import org.cyberix.api.rest.impl.BaseRs;
import org.cyberix.api.rest.invoice.InvoiceTermRs;
import org.cyberix.dto.invoiceterm.InvoiceTermDTO;

@RequestScoped
@Interceptors(WsRestApiInterceptor.class)
public class InvoiceTermRsImpl extends BaseRs implements InvoiceTermRs {

    private static final Logger logger = Logger.getLogger(InvoiceTermRsImpl.class.getName());

    @Inject
    private InvoiceTermAPI invoiceAPI;

    @Override
    public Response exportTerminals(InvoiceTermDTO invoiceDTO)  {
        try {
            logger.info("Début de l'export des terminaux liés à une facture");
            // String.getBytes without an argument uses the platform default charset.
            byte[] csvData = invoiceAPI.exportTerminals(invoiceDTO).getBytes();

            ResponseBuilder responseBuilder = Response.ok(csvData);
            // Makes clients save the body as terminaux.csv rather than display it.
            responseBuilder.header("Content-Disposition", "attachment; filename=terminaux.csv");
            logger.info("Fin de l'export des terminaux liés à une facture");
            return responseBuilder.build();
        } catch (Exception e) {
            e.printStackTrace();
            return Response.status(Status.INTERNAL_SERVER_ERROR).entity("Error exporting CSV").build();
        }
    }

}
