/*
 * Serves the PUT contact-info resource by passing the path id and raw JSON body to an injected API
 * bean; its Response is returned as is, and any exception yields a fixed HTTP 500 JSON error.
 */
package com.obroto.api.rest.impl;

import com.obroto.api.UpdateContactInfoApi;
import com.obroto.api.rest.UpdateContactInfoRs;

import javax.inject.Inject;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.api.rest.impl.BaseRs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateContactInfoRsImpl extends BaseRs implements UpdateContactInfoRs {

    /** Logger. */
    private static final Logger LOGGER =
            LoggerFactory.getLogger(UpdateContactInfoRsImpl.class);

    /**
     * Matches the customer-info endpoint's error body: status failed with code ERR_TECHNICAL.
     */
    private static final String TECHNICAL_ERROR_JSON =
            "{\"status\":\"failed\","
                    + "\"errors\":{\"errorCode\":\"ERR_TECHNICAL\","
                    + "\"message\":\"Une erreur technique est survenue\"}}";

    @Inject
    private UpdateContactInfoApi updateContactInfoApi;

    @Override
    public Response updateContactInfo(String id, String body) {
        try {
            return updateContactInfoApi.updateContactInfo(id, body);
        } catch (Exception e) {
            // Logs just the exception class name, leaving out the message and any request data.
            LOGGER.error("Echec de UpdateContactInfo : {}", e.getClass().getName());
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .type(MediaType.APPLICATION_JSON_TYPE)
                    .entity(TECHNICAL_ERROR_JSON)
                    .build();
        }
    }
}
