/*
 * Serves the GET customer-info resource by handing the id to an injected API bean and returning
 * its Response unchanged; any exception becomes a fixed HTTP 500 JSON error.
 */
package com.obroto.api.rest.impl;

import com.obroto.api.CustomerInfosApi;
import com.obroto.api.rest.GetCustomerInfosRs;

import javax.inject.Inject;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.api.rest.impl.BaseRs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetCustomerInfosRsImpl extends BaseRs implements GetCustomerInfosRs {
    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(GetCustomerInfosRsImpl.class);

    @Inject
    private CustomerInfosApi customerInfosApi;

    /**
     * Every failure gets this same technical-error payload, so clients cannot tell causes apart.
     */
    private static final String TECHNICAL_ERROR_JSON = "{\"status\":\"failed\"," + "\"errors\":{\"errorCode\":\"ERR_TECHNICAL\",\"message\":\"Une erreur technique est survenue\"}}";


    @Override
    public Response getCustomerInfos(String id){
        try {
            return customerInfosApi.getCustomerInfos(id);

        } catch (Exception e) {
            // Only the exception class name is logged, not its message or stack trace.
            LOGGER.error("Echec de getCustomerInfos : {}", e.getClass().getName());
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .type(MediaType.APPLICATION_JSON_TYPE)
                    .entity(TECHNICAL_ERROR_JSON)
                    .build();
        }
    }
}
