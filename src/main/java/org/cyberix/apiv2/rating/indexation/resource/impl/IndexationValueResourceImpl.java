/*
 * Answers the REST calls on indexation values, which are addressed by id, by passing each one to
 * IndexationValueApi inside IndexationResponses.respond. respond maps the result, or a not-found
 * or business exception, to the response. update replaces the body id with the path id. publish
 * turns the optional text date into a Date, or null, before it delegates.
 */
package org.cyberix.apiv2.rating.indexation.resource.impl;

import java.util.Date;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.cyberix.api.base.logging.WsRestApiInterceptor;
import org.cyberix.api.exception.InvalidParameterException;
import org.cyberix.apiv2.rating.indexation.ImmutableIndexationValueDto;
import org.cyberix.apiv2.rating.indexation.IndexationValueDto;
import org.cyberix.apiv2.rating.indexation.resource.IndexationValueResource;
import org.cyberix.apiv2.rating.indexation.service.IndexationValueApi;
import org.cyberix.model.shared.DateUtils;

/**
 * Implementation of the {@link IndexationValueResource} API, delegating to {@link IndexationValueApi}.
 */
@RequestScoped
@Interceptors({ WsRestApiInterceptor.class })
public class IndexationValueResourceImpl implements IndexationValueResource {

    // Injected per request, because the bean is request-scoped.
    @Inject
    private IndexationValueApi indexationValueApi;

    @Override
    public Response getById(Long id) {
        return IndexationResponses.respond(Response.Status.OK, () -> indexationValueApi.find(id));
    }

    @Override
    public Response list(Integer offset, Integer limit, String sort, String orderBy, String filter) {
        return IndexationResponses.respond(Response.Status.OK, () -> indexationValueApi.list(offset, limit, sort, orderBy, filter));
    }

    @Override
    public Response create(IndexationValueDto indexationValue) {
        return IndexationResponses.respond(Response.Status.CREATED, () -> indexationValueApi.create(indexationValue));
    }

    @Override
    public Response update(Long id, IndexationValueDto indexationValue) {
        // The path id replaces any id in the body, so the path always decides which value is
        // updated.
        return IndexationResponses.respond(Response.Status.OK, () -> indexationValueApi.update(ImmutableIndexationValueDto.copyOf(indexationValue).withId(id)));
    }

    /** Updates the value of the sent id, creates one when no id is sent. */
    @Override
    public Response createOrUpdate(IndexationValueDto indexationValue) {
        // No existence check is made, so an unknown id goes to update and respond maps whatever it
        // throws; creation through this call answers 200, not 201.
        return IndexationResponses.respond(Response.Status.OK,
            () -> indexationValue.getId() != null ? indexationValueApi.update(indexationValue) : indexationValueApi.create(indexationValue));
    }

    @Override
    public Response delete(Long id) {
        // Returning null makes respond answer 204.
        return IndexationResponses.respond(Response.Status.NO_CONTENT, () -> {
            indexationValueApi.remove(id);
            return null;
        });
    }

    /** An absent publication date publishes as of now; a sent one must be a yyyy-MM-dd date. */
    @Override
    public Response publish(Long id, String publicationDate) {
        return IndexationResponses.respond(Response.Status.OK, () -> {
            Date date = null;
            // A blank or whitespace-only value counts as absent, so null is passed to publish; a
            // padded value is trimmed before it is parsed.
            if (publicationDate != null && !publicationDate.trim().isEmpty()) {
                date = DateUtils.parseDate(publicationDate.trim());
                // A null parse result counts as an unreadable date; the exception carries the
                // parameter name and the value as sent, before trimming.
                if (date == null) {
                    throw new InvalidParameterException("publicationDate", publicationDate);
                }
            }
            return indexationValueApi.publish(id, date);
        });
    }

    @Override
    public Response close(Long id, boolean force) {
        // The force flag is passed through unchanged.
        return IndexationResponses.respond(Response.Status.OK, () -> indexationValueApi.close(id, force));
    }
}
