/*
 * Request-scoped implementation of the indexation batch API, with each call passing through
 * WsRestApiInterceptor. Every method wraps a single IndexationBatchApiService call in a lambda and
 * hands it, with the success status, to IndexationResponses.respond, so the service runs inside
 * respond rather than before it. Creation answers 201, deletion answers 204 and the other calls
 * answer 200.
 */
package org.cyberix.apiv2.rating.indexation.resource.impl;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.cyberix.api.base.logging.WsRestApiInterceptor;
import org.cyberix.apiv2.rating.indexation.ImmutableIndexationBatchDto;
import org.cyberix.apiv2.rating.indexation.IndexationBatchDto;
import org.cyberix.apiv2.rating.indexation.resource.IndexationBatchResource;
import org.cyberix.apiv2.rating.indexation.service.IndexationBatchApiService;

/**
 * Implementation of the {@link IndexationBatchResource} API, delegating to {@link IndexationBatchApiService}.
 */
@RequestScoped
@Interceptors({ WsRestApiInterceptor.class })
public class IndexationBatchResourceImpl implements IndexationBatchResource {

    @Inject
    private IndexationBatchApiService indexationBatchApiService;

    @Override
    public Response create(IndexationBatchDto indexationBatchDto) {
        return IndexationResponses.respond(Response.Status.CREATED, () -> indexationBatchApiService.create(indexationBatchDto));
    }

    @Override
    public Response list(Integer offset, Integer limit, String sort, String orderBy, String filter) {
        return IndexationResponses.respond(Response.Status.OK, () -> indexationBatchApiService.list(offset, limit, sort, orderBy, filter));
    }

    @Override
    public Response update(Long id, IndexationBatchDto indexationBatchDto) {
        // copyOf followed by withId yields a new immutable DTO whose id is the path id, overriding
        // any id in the body; for example, a body with id 7 sent on path id 12 updates batch 12.
        return IndexationResponses.respond(Response.Status.OK,
            () -> indexationBatchApiService.update(ImmutableIndexationBatchDto.copyOf(indexationBatchDto).withId(id)));
    }

    @Override
    public Response findById(Long id) {
        return IndexationResponses.respond(Response.Status.OK, () -> indexationBatchApiService.find(id));
    }

    @Override
    public Response delete(Long id) {
        // remove returns nothing, but the lambda must yield a value, so it returns null after the
        // removal.
        return IndexationResponses.respond(Response.Status.NO_CONTENT, () -> {
            indexationBatchApiService.remove(id);
            return null;
        });
    }

    @Override
    public Response validate(Long id) {
        return IndexationResponses.respond(Response.Status.OK, () -> indexationBatchApiService.validate(id));
    }

    @Override
    public Response cancel(Long id, String reason) {
        return IndexationResponses.respond(Response.Status.OK, () -> indexationBatchApiService.cancel(id, reason));
    }
}
