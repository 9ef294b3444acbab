/*
 * Request-scoped implementation of the indexation formula API, with each call passing through
 * WsRestApiInterceptor. Every endpoint wraps an IndexationFormulaApiService call in a lambda for
 * IndexationResponses.respond: create answers 201, deletes, enable and disable answer 204, and the
 * rest answer 200. Compute endpoints convert query strings into dates with requiredDate and a
 * nullable flag into a plain boolean, all inside the lambda. createOrUpdate chooses between update
 * and create through exists, which calls find and treats EntityDoesNotExistsException as absence.
 */
package org.cyberix.apiv2.rating.indexation.resource.impl;

import java.util.Date;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.cyberix.api.base.logging.WsRestApiInterceptor;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.api.exception.InvalidParameterException;
import org.cyberix.apiv2.rating.indexation.ImmutableIndexationFormulaDto;
import org.cyberix.apiv2.rating.indexation.IndexationFormulaDto;
import org.cyberix.apiv2.rating.indexation.resource.IndexationFormulaResource;
import org.cyberix.apiv2.rating.indexation.service.IndexationFormulaApiService;
import org.cyberix.model.shared.DateUtils;

/**
 * Implementation of the {@link IndexationFormulaResource} API, delegating to {@link IndexationFormulaApiService}.
 */
@RequestScoped
@Interceptors({ WsRestApiInterceptor.class })
public class IndexationFormulaResourceImpl implements IndexationFormulaResource {

    @Inject
    private IndexationFormulaApiService indexationFormulaApi;

    @Override
    public Response getByCode(String code) {
        // Looks up by code here and by id in getById; the service overloads find for both key
        // types, and exists reuses the code form.
        return IndexationResponses.respond(Response.Status.OK, () -> indexationFormulaApi.find(code));
    }

    @Override
    public Response list(Integer offset, Integer limit, String sort, String orderBy, String filter) {
        return IndexationResponses.respond(Response.Status.OK, () -> indexationFormulaApi.list(offset, limit, sort, orderBy, filter));
    }

    @Override
    public Response create(IndexationFormulaDto indexationFormulaDto) {
        return IndexationResponses.respond(Response.Status.CREATED, () -> indexationFormulaApi.create(indexationFormulaDto));
    }

    @Override
    public Response getById(Long id) {
        return IndexationResponses.respond(Response.Status.OK, () -> indexationFormulaApi.find(id));
    }

    @Override
    public Response update(String code, IndexationFormulaDto indexationFormulaDto) {
        // The path code replaces any code in the body, so the formula named in the URL is updated;
        // for example, body code A sent under path B updates B.
        return IndexationResponses.respond(Response.Status.OK,
            () -> indexationFormulaApi.update(ImmutableIndexationFormulaDto.copyOf(indexationFormulaDto).withCode(code)));
    }

    /** Updates the formula of the sent code when it exists, creates it otherwise. */
    @Override
    public Response createOrUpdate(IndexationFormulaDto indexationFormulaDto) {
        // A null code goes straight to create; otherwise exists decides. Both branches answer 200,
        // not 201, and update receives the body unchanged with its own code. For example, if code
        // F1 is found the formula is updated, and if F1 is absent it is created.
        return IndexationResponses.respond(Response.Status.OK, () -> indexationFormulaDto.getCode() != null && exists(indexationFormulaDto.getCode())
                ? indexationFormulaApi.update(indexationFormulaDto) : indexationFormulaApi.create(indexationFormulaDto));
    }

    @Override
    public Response delete(String code) {
        return IndexationResponses.respond(Response.Status.NO_CONTENT, () -> {
            indexationFormulaApi.remove(code);
            return null;
        });
    }

    @Override
    public Response deleteById(Long id) {
        return IndexationResponses.respond(Response.Status.NO_CONTENT, () -> {
            indexationFormulaApi.remove(id);
            return null;
        });
    }

    @Override
    public Response publish(String code) {
        return IndexationResponses.respond(Response.Status.OK, () -> indexationFormulaApi.publish(code));
    }

    @Override
    public Response close(String code, boolean force) {
        return IndexationResponses.respond(Response.Status.OK, () -> indexationFormulaApi.close(code, force));
    }

    @Override
    public Response updateDescriptions(String code, IndexationFormulaDto indexationFormulaDto) {
        return IndexationResponses.respond(Response.Status.OK, () -> indexationFormulaApi.updateDescriptions(code, indexationFormulaDto));
    }

    @Override
    public Response enable(String code) {
        return IndexationResponses.respond(Response.Status.NO_CONTENT, () -> {
            // The service method returns nothing, so the lambda yields null; true enables here,
            // and false disables in the method below.
            indexationFormulaApi.enableOrDisable(code, true);
            return null;
        });
    }

    @Override
    public Response disable(String code) {
        return IndexationResponses.respond(Response.Status.NO_CONTENT, () -> {
            indexationFormulaApi.enableOrDisable(code, false);
            return null;
        });
    }

    @Override
    public Response computeByCode(String code, String indexationReferenceDate, String indexationValueDate, Boolean allowUnpublishedIndex) {
        // Both dates are parsed inside the lambda, so a missing or unparsable one raises
        // InvalidParameterException from within respond, the same path that service errors take.
        // Boolean.TRUE.equals turns null or false into false, so unpublished index values are
        // allowed only when the flag is explicitly true.
        return IndexationResponses.respond(Response.Status.OK, () -> indexationFormulaApi.computeByCode(code,
            requiredDate("indexationReferenceDate", indexationReferenceDate), requiredDate("indexationValueDate", indexationValueDate),
            Boolean.TRUE.equals(allowUnpublishedIndex)));
    }

    @Override
    public Response computeById(Long id, String indexationReferenceDate, String indexationValueDate, Boolean allowUnpublishedIndex) {
        return IndexationResponses.respond(Response.Status.OK, () -> indexationFormulaApi.computeById(id,
            requiredDate("indexationReferenceDate", indexationReferenceDate), requiredDate("indexationValueDate", indexationValueDate),
            Boolean.TRUE.equals(allowUnpublishedIndex)));
    }

    @Override
    public Response computeFromContractItemByCode(String code, String targetDate, Boolean allowUnpublishedIndex) {
        // Only targetDate is required here; the flag follows the same null-to-false rule as the
        // other compute endpoints.
        return IndexationResponses.respond(Response.Status.OK, () -> indexationFormulaApi.computeFormulaFromContractItemByCode(code,
            requiredDate("targetDate", targetDate), Boolean.TRUE.equals(allowUnpublishedIndex)));
    }

    @Override
    public Response computeFromContractItemById(Long id, String targetDate, Boolean allowUnpublishedIndex) {
        return IndexationResponses.respond(Response.Status.OK, () -> indexationFormulaApi.computeFormulaFromContractItemById(id,
            requiredDate("targetDate", targetDate), Boolean.TRUE.equals(allowUnpublishedIndex)));
    }

    // Parses a required date parameter. A null value skips parsing; otherwise surrounding
    // whitespace is trimmed first. A null result in either case raises InvalidParameterException
    // with the name and raw value; for example, an absent targetDate gives
    // InvalidParameterException("targetDate", null). It never returns null.
    private static Date requiredDate(String name, String value) {
        Date date = value == null ? null : DateUtils.parseDate(value.trim());
        if (date == null) {
            throw new InvalidParameterException(name, value);
        }
        return date;
    }

    // Reports whether a formula with this code exists by calling find and catching only
    // EntityDoesNotExistsException; any other exception from find reaches the caller, and the
    // formula found is discarded.
    private boolean exists(String code) {
        try {
            indexationFormulaApi.find(code);
            return true;
        } catch (EntityDoesNotExistsException e) {
            return false;
        }
    }
}
