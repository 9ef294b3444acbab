package org.cyberix.apiv2.rating.indexation.resource.impl;

import javax.ws.rs.core.Response;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.exception.EntityDoesNotExistsException;

/**
 * Shared answer shaping of the indexation resources: the result with the given status (204 when there is none), 404 for an
 * unknown entity, 400 for any other business or API error, the message as body.
 */
final class IndexationResponses {

    /**
     * call declares no checked exceptions, so the API methods it wraps can only fail with
     * unchecked ones.
     */
    interface ApiCall {
        Object call();
    }

    private IndexationResponses() {
    }

    static Response respond(Response.Status status, ApiCall apiCall) {
        try {
            Object result = apiCall.call();
            // A null result answers 204 whatever status was asked for, which is how the delete and
            // enable calls get theirs.
            if (result == null) {
                return Response.noContent().build();
            }
            return Response.status(status).entity(result).build();
        } catch (EntityDoesNotExistsException e) {
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (BusinessException e) {
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }
}
