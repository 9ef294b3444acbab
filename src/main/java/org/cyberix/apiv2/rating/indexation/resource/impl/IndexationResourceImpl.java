/*
 * Answers the REST calls on indexations by passing each one to the injected IndexationApi inside
 * IndexationResponses.respond, which turns the returned value or a caught exception into the HTTP
 * response. Calls that return nothing hand back null, so respond answers 204. A code or id taken
 * from the path overrides the one in the body. createOrUpdate first looks the code up through
 * find, and a not-found exception there is read as "absent".
 */
package org.cyberix.apiv2.rating.indexation.resource.impl;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.cyberix.api.base.logging.WsRestApiInterceptor;
import org.cyberix.apiv2.rating.indexation.ImmutableIndexationDto;
import org.cyberix.apiv2.rating.indexation.IndexationDto;
import org.cyberix.apiv2.rating.indexation.resource.IndexationResource;
import org.cyberix.apiv2.rating.indexation.service.IndexationApi;

/**
 * Implementation of the {@link IndexationResource} API, delegating to {@link IndexationApi}.
 */
@RequestScoped
@Interceptors({ WsRestApiInterceptor.class })
public class IndexationResourceImpl implements IndexationResource {

    // Injected into a request-scoped bean, so each request gets its own resource instance.
    @Inject
    private IndexationApi indexationApi;

    @Override
    public Response getByCode(String code) {
        return IndexationResponses.respond(Response.Status.OK, () -> indexationApi.find(code));
    }

    @Override
    public Response list(Integer offset, Integer limit, String sort, String orderBy, String filter) {
        return IndexationResponses.respond(Response.Status.OK, () -> indexationApi.list(offset, limit, sort, orderBy, filter));
    }

    @Override
    public Response create(IndexationDto indexation) {
        return IndexationResponses.respond(Response.Status.CREATED, () -> indexationApi.create(indexation));
    }

    @Override
    public Response getById(Long id) {
        return IndexationResponses.respond(Response.Status.OK, () -> indexationApi.find(id));
    }

    @Override
    public Response update(String code, IndexationDto indexation) {
        // The body is copied and its code replaced by the path code, so a body carrying code "A"
        // sent to the path of "B" updates "B".
        return IndexationResponses.respond(Response.Status.OK, () -> indexationApi.update(ImmutableIndexationDto.copyOf(indexation).withCode(code)));
    }

    /** Updates the indexation of the sent code when it exists, creates it otherwise. */
    @Override
    public Response createOrUpdate(IndexationDto indexation) {
        // The status is OK on both branches, so a creation through this call answers 200, while
        // create answers 201.
        return IndexationResponses.respond(Response.Status.OK, () -> {
            // The && short-circuits, so a null code skips the lookup and always creates; otherwise
            // the call creates only when exists() reports the code as unknown.
            return indexation.getCode() != null && exists(indexation.getCode()) ? indexationApi.update(indexation) : indexationApi.create(indexation);
        });
    }

    @Override
    public Response delete(String code) {
        // remove has no result, so the lambda returns null and respond answers 204.
        return IndexationResponses.respond(Response.Status.NO_CONTENT, () -> {
            indexationApi.remove(code);
            return null;
        });
    }

    @Override
    public Response deleteById(Long id) {
        return IndexationResponses.respond(Response.Status.NO_CONTENT, () -> {
            indexationApi.remove(id);
            return null;
        });
    }

    @Override
    public Response close(String code, boolean force) {
        return IndexationResponses.respond(Response.Status.OK, () -> indexationApi.close(code, force));
    }

    @Override
    public Response enable(String code) {
        // enable and disable differ only in the flag they pass to enableOrDisable.
        return IndexationResponses.respond(Response.Status.NO_CONTENT, () -> {
            indexationApi.enableOrDisable(code, true);
            return null;
        });
    }

    @Override
    public Response disable(String code) {
        return IndexationResponses.respond(Response.Status.NO_CONTENT, () -> {
            indexationApi.enableOrDisable(code, false);
            return null;
        });
    }

    // Only a not-found exception means absent; any other exception from find propagates, so
    // createOrUpdate neither creates nor updates and respond maps that exception instead.
    private boolean exists(String code) {
        try {
            indexationApi.find(code);
            return true;
        } catch (org.cyberix.api.exception.EntityDoesNotExistsException e) {
            return false;
        }
    }
}
