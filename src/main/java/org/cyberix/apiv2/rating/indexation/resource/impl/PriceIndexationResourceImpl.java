/*
 * Answers the REST calls on price indexation lines nested under a batch id, through
 * PriceIndexationApiService wrapped in IndexationResponses.respond. Each call on an existing line
 * first runs findInBatch, so an id from another batch gets the same 404 as an unknown id. create
 * and updateLine overwrite the body's batch with a reference that holds only the path batch id.
 */
package org.cyberix.apiv2.rating.indexation.resource.impl;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.cyberix.api.base.logging.WsRestApiInterceptor;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.apiv2.models.ImmutableResource;
import org.cyberix.apiv2.rating.indexation.ImmutablePriceIndexationDto;
import org.cyberix.apiv2.rating.indexation.PriceIndexationDto;
import org.cyberix.apiv2.rating.indexation.resource.PriceIndexationResource;
import org.cyberix.apiv2.rating.indexation.service.PriceIndexationApiService;

/**
 * Implementation of the {@link PriceIndexationResource} API, delegating to {@link PriceIndexationApiService}. A line is reached
 * only through the batch it belongs to.
 */
@RequestScoped
@Interceptors({ WsRestApiInterceptor.class })
public class PriceIndexationResourceImpl implements PriceIndexationResource {

    @Inject
    private PriceIndexationApiService priceIndexationApiService;

    @Override
    public Response create(Long batchId, PriceIndexationDto priceIndexation) {
        // Any batch named in the body is discarded; the line is created under the path batch
        // alone.
        return IndexationResponses.respond(Response.Status.CREATED, () -> priceIndexationApiService
            .create(ImmutablePriceIndexationDto.copyOf(priceIndexation).withIndexationBatch(ImmutableResource.builder().id(batchId).build())));
    }

    @Override
    public Response updateLine(Long batchId, Long id, PriceIndexationDto priceIndexation) {
        return IndexationResponses.respond(Response.Status.OK, () -> {
            // The ownership check runs before the update, so an id belonging to another batch
            // answers 404 rather than being rewritten into this batch; the found line itself is
            // unused.
            findInBatch(batchId, id);
            return priceIndexationApiService.update(ImmutablePriceIndexationDto.copyOf(priceIndexation).withId(id)
                .withIndexationBatch(ImmutableResource.builder().id(batchId).build()));
        });
    }

    @Override
    public Response findById(Long batchId, Long id) {
        return IndexationResponses.respond(Response.Status.OK, () -> findInBatch(batchId, id));
    }

    @Override
    public Response delete(Long batchId, Long id) {
        return IndexationResponses.respond(Response.Status.NO_CONTENT, () -> {
            // remove takes only the id, so this check is the only place the batch is enforced for
            // deletion.
            findInBatch(batchId, id);
            priceIndexationApiService.remove(id);
            return null;
        });
    }

    @Override
    public Response cancel(Long batchId, Long id, String message) {
        return IndexationResponses.respond(Response.Status.OK, () -> {
            // The cancel message is passed unchanged to cancelLine, whose result becomes the 200
            // body.
            findInBatch(batchId, id);
            return priceIndexationApiService.cancelLine(id, message);
        });
    }

    private PriceIndexationDto findInBatch(Long batchId, Long id) {
        PriceIndexationDto line = priceIndexationApiService.find(id);
        if (line.getIndexationBatch() == null || !batchId.equals(line.getIndexationBatch().getId())) {
            throw new EntityDoesNotExistsException("PriceIndexation with id " + id + " not found in batch " + batchId);
        }
        return line;
    }
}
