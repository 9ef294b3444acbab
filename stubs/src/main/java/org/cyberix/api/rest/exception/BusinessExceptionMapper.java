// Stand-in for the billing platform's REST exception mappers: a business/API exception thrown out of a resource becomes 404 (unknown entity), 409 (already exists), 403 (forbidden) or 400 (any other), its message as body.
package org.cyberix.api.rest.exception;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.exception.ActionForbiddenException;
import org.cyberix.api.exception.EntityAlreadyExistsException;
import org.cyberix.api.exception.EntityDoesNotExistsException;

@Provider
public class BusinessExceptionMapper implements ExceptionMapper<BusinessException> {

    @Override
    public Response toResponse(BusinessException e) {
        Response.Status status = Response.Status.BAD_REQUEST;
        if (e instanceof EntityDoesNotExistsException) {
            status = Response.Status.NOT_FOUND;
        } else if (e instanceof EntityAlreadyExistsException) {
            status = Response.Status.CONFLICT;
        } else if (e instanceof ActionForbiddenException) {
            status = Response.Status.FORBIDDEN;
        }
        return Response.status(status).type(MediaType.TEXT_PLAIN).entity(String.valueOf(e.getMessage())).build();
    }
}
