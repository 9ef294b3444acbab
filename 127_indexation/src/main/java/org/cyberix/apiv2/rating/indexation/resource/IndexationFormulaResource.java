/*
 * Exposes indexation formulas over a JSON REST API: CRUD by code or numeric id, lifecycle actions
 * (publish, close, enable, disable), a description-only patch, and computation of a formula value
 * for given dates or for a contract item. Each resource method only adapts HTTP input to one call
 * on the injected IndexationFormulaApiService and wraps the result in a Response, so rules,
 * lookups and errors live in that service. The compute endpoints also parse ISO 8601 date strings
 * with DateUtils and reject unparseable ones with InvalidParameterException before any service
 * call is made. Every request passes through WsRestApiInterceptor, and one instance serves one
 * request, so no state is shared between calls.
 */
package org.cyberix.apiv2.rating.indexation.resource;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.enterprise.context.RequestScoped;
import jakarta.inject.Inject;
import jakarta.interceptor.Interceptors;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PATCH;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.Date;

import org.cyberix.api.exception.InvalidParameterException;
import org.cyberix.api.logging.WsRestApiInterceptor;
import org.cyberix.apiv2.generic.common.LinkGenerator;
import org.cyberix.apiv2.models.ApiException;
import org.cyberix.apiv2.rating.indexation.ComputeFormulaFromContractItemResponseDto;
import org.cyberix.apiv2.rating.indexation.ComputeFormulaResponseDto;
import org.cyberix.apiv2.rating.indexation.ImmutableIndexationFormulaDto;
import org.cyberix.apiv2.rating.indexation.IndexationFormulaDto;
import org.cyberix.apiv2.rating.indexation.service.IndexationFormulaApiService;
import org.cyberix.model.shared.DateUtils;

/**
 * Root resource under /v2/indexation/indexFormulas that reads and writes JSON only; the request
 * scope and the interceptor list apply to every method below, so a new endpoint added here
 * inherits both without further annotation.
 */
@Tag(name = "IndexationFormula", description = "Indexation formula management API")
@Path("/v2/indexation/indexFormulas")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@RequestScoped
@Interceptors({WsRestApiInterceptor.class})
public class IndexationFormulaResource {

    // Single collaborator for all endpoints; each method makes exactly one call on it.
    @Inject
    private IndexationFormulaApiService indexationFormulaApi;

    // Reads one formula by its business code; the single-segment {code} template cannot match the
    // two-segment /id/{id} paths, so the two lookups do not collide.
    @GET
    @Path("/{code}")
    @Operation(summary = "Get an indexation formula by code", tags = "IndexationFormula", description = "Returns the indexation formula data",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation formula found", content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation formula not found", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    public Response getByCode(@Parameter(description = "Code of the indexation formula", required = true) @PathParam("code") String code) {
        // The DTO is returned unchanged with status 200; this method makes no not-found check of
        // its own, so the documented 404 has to come from the service call.
        IndexationFormulaDto dto = indexationFormulaApi.find(code);
        return Response.ok(dto).build();
    }

    // Paged, sorted and filtered listing; every query parameter is optional and reaches the
    // service as null when absent, so defaults for offset, limit and ordering are decided there.
    @GET
    @Path("/")
    @Operation(summary = "List indexation formulas", tags = "IndexationFormula", description = "Returns a list of indexation formulas with pagination",
        responses = {
            @ApiResponse(responseCode = "200", description = "List of indexation formulas retrieved successfully"),
            @ApiResponse(responseCode = "400", description = "Invalid parameters", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    public Response list(
            @Parameter(description = "Pagination offset") @QueryParam("offset") Integer offset,
            @Parameter(description = "Maximum number of records") @QueryParam("limit") Integer limit,
            @Parameter(description = "Sort field") @QueryParam("sort") String sort,
            @Parameter(description = "Sort order (ASC/DESC)") @QueryParam("orderBy") String orderBy,
            @Parameter(description = "Filter criteria") @QueryParam("filter") String filter) {
        // The service result is sent as the body whatever its type, which is why no schema is
        // declared for the 200 response.
        return Response.ok(indexationFormulaApi.list(offset, limit, sort, orderBy, filter)).build();
    }

    // Creates a formula and answers 201 Created with the stored DTO as body plus a Location header
    // pointing at the new resource.
    @POST
    @Path("/")
    @Operation(summary = "Create a new indexation formula", tags = "IndexationFormula", description = "Creates a new indexation formula resource",
        responses = {
            @ApiResponse(responseCode = "201", description = "Indexation formula successfully created", content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))),
            @ApiResponse(responseCode = "400", description = "Invalid input data", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    public Response create(@Parameter(description = "Indexation formula data", required = true) IndexationFormulaDto formulaDto) {
        IndexationFormulaDto created = indexationFormulaApi.create(formulaDto);
        // The Location is built from the code of the DTO the service returned rather than from the
        // request body, so a code the service assigns or normalises is the one the client is sent
        // to; the URI comes from LinkGenerator using this class and that code.
        return Response.status(Response.Status.CREATED)
                .entity(created)
                .location(LinkGenerator.getUriBuilderFromResource(IndexationFormulaResource.class, created.getCode()).build())
                .build();
    }

    // Lookup by numeric id; a non-numeric id segment cannot be converted to Long, so JAX-RS
    // rejects it before this method runs.
    @GET
    @Path("/id/{id}")
    @Operation(summary = "Get an indexation formula by ID", tags = "IndexationFormula", description = "Returns the indexation formula data by ID",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation formula found", content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation formula not found", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    public Response getById(@Parameter(description = "ID of the indexation formula", required = true) @PathParam("id") Long id) {
        // Uses the Long overload of find, distinct from the String overload used by getByCode.
        IndexationFormulaDto dto = indexationFormulaApi.find(id);
        return Response.ok(dto).build();
    }

    // Full update keyed by the code in the path; the body supplies every other field.
    @PUT
    @Path("/{code}")
    @Operation(summary = "Update an indexation formula", tags = "IndexationFormula", description = "Updates an existing indexation formula",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation formula successfully updated", content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation formula not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Invalid input data", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    public Response update(
            @Parameter(description = "Code of the indexation formula", required = true) @PathParam("code") String code,
            @Parameter(description = "Updated indexation formula data", required = true) IndexationFormulaDto formulaDto) {
        // Ensure the code from path is set in the DTO
        IndexationFormulaDto dtoWithCode = ImmutableIndexationFormulaDto.copyOf(formulaDto).withCode(code);
        // The path code always wins over any code in the body: a body with code "A" sent to /B
        // updates formula "B". copyOf builds a new immutable instance, so the deserialised request
        // object itself is not modified.
        IndexationFormulaDto updated = indexationFormulaApi.update(dtoWithCode);
        return Response.ok(updated).build();
    }

    // Create-or-update in one call; unlike create it always answers 200 with no Location header,
    // whichever branch the service takes, and the target is identified only by what the body
    // carries.
    @POST
    @Path("/createOrUpdate")
    @Operation(summary = "Create or update an indexation formula", tags = "IndexationFormula", description = "Creates a new indexation formula or updates if exists",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation formula successfully created or updated", content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))),
            @ApiResponse(responseCode = "400", description = "Invalid input data", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    public Response createOrUpdate(@Parameter(description = "Indexation formula data", required = true) IndexationFormulaDto formulaDto) {
        // The choice between create and update belongs entirely to the service.
        IndexationFormulaDto result = indexationFormulaApi.createOrUpdate(formulaDto);
        return Response.ok(result).build();
    }

    // Deletes by code and answers 204 with no body; the documented 400 covers formulas the service
    // refuses to remove.
    @DELETE
    @Path("/{code}")
    @Operation(summary = "Delete an indexation formula by code", tags = "IndexationFormula", description = "Deletes an indexation formula by code",
        responses = {
            @ApiResponse(responseCode = "204", description = "Indexation formula successfully deleted"),
            @ApiResponse(responseCode = "404", description = "Indexation formula not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Cannot delete indexation formula", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    public Response delete(@Parameter(description = "Code of the indexation formula", required = true) @PathParam("code") String code) {
        // Nothing is returned by remove, so success is signalled only by the absence of an
        // exception.
        indexationFormulaApi.remove(code);
        return Response.noContent().build();
    }

    // Id-based twin of delete, routed through /id/{id} so it does not clash with /{code}.
    @DELETE
    @Path("/id/{id}")
    @Operation(summary = "Delete an indexation formula by ID", tags = "IndexationFormula", description = "Deletes an indexation formula by ID",
        responses = {
            @ApiResponse(responseCode = "204", description = "Indexation formula successfully deleted"),
            @ApiResponse(responseCode = "404", description = "Indexation formula not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Cannot delete indexation formula", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    public Response deleteById(@Parameter(description = "ID of the indexation formula", required = true) @PathParam("id") Long id) {
        // Calls the Long overload of remove.
        indexationFormulaApi.remove(id);
        return Response.noContent().build();
    }

    // Moves a formula to the published state through the service and returns the updated DTO
    // rather than an empty 204.
    @POST
    @Path("/{code}/publish")
    @Operation(summary = "Publish an indexation formula", tags = "IndexationFormula", description = "Publishes an indexation formula, making it available for use in contract items",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation formula successfully published", content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation formula not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Cannot publish indexation formula", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    public Response publish(@Parameter(description = "Code of the indexation formula", required = true) @PathParam("code") String code) {
        // Which states may be published is checked by the service; this method only relays the
        // result.
        IndexationFormulaDto published = indexationFormulaApi.publish(code);
        return Response.ok(published).build();
    }

    // Closes a formula; force is a primitive boolean, so an absent query parameter becomes false
    // and only ?force=true asks the service to close a formula it would otherwise refuse.
    @POST
    @Path("/{code}/close")
    @Operation(summary = "Close an indexation formula", tags = "IndexationFormula", description = "Closes an indexation formula. For IN_USE formulas, requires force=true parameter.",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation formula successfully closed", content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation formula not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Cannot close indexation formula", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    public Response close(
            @Parameter(description = "Code of the indexation formula", required = true) @PathParam("code") String code,
            @Parameter(description = "Force close even if status is IN_USE") @QueryParam("force") boolean force) {
        // Both the code and the force flag are passed through unchanged; the status check happens
        // in the service.
        IndexationFormulaDto closed = indexationFormulaApi.close(code, force);
        return Response.ok(closed).build();
    }

    // Partial update of description fields only; unlike update, the path code is passed as its own
    // argument instead of being copied into the DTO, so any code in the body is left for the
    // service to ignore or reject.
    @PATCH
    @Path("/{code}/descriptions")
    @Operation(summary = "Update descriptions of an indexation formula", tags = "IndexationFormula", description = "Updates only description fields of an indexation formula (allowed in any status)",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation formula descriptions successfully updated", content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation formula not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Invalid input data", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    public Response updateDescriptions(
            @Parameter(description = "Code of the indexation formula", required = true) @PathParam("code") String code,
            @Parameter(description = "Updated description data", required = true) IndexationFormulaDto formulaDto) {
        // The service decides which fields of the DTO count as descriptions and applies only
        // those.
        IndexationFormulaDto updated = indexationFormulaApi.updateDescriptions(code, formulaDto);
        return Response.ok(updated).build();
    }

    // Enables a formula and answers 204 with no body, sharing one service method with disable.
    @POST
    @Path("/{code}/enable")
    @Operation(summary = "Enable an indexation formula", tags = "IndexationFormula", description = "Enables an indexation formula by code",
        responses = {
            @ApiResponse(responseCode = "204", description = "Indexation formula successfully enabled"),
            @ApiResponse(responseCode = "404", description = "Indexation formula not found", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    public Response enable(@Parameter(description = "Code of the indexation formula", required = true) @PathParam("code") String code) {
        // Passing true selects the enable branch of enableOrDisable.
        indexationFormulaApi.enableOrDisable(code, true);
        return Response.noContent().build();
    }

    // Mirror of enable using the same service method with the opposite flag.
    @POST
    @Path("/{code}/disable")
    @Operation(summary = "Disable an indexation formula", tags = "IndexationFormula", description = "Disables an indexation formula by code",
        responses = {
            @ApiResponse(responseCode = "204", description = "Indexation formula successfully disabled"),
            @ApiResponse(responseCode = "404", description = "Indexation formula not found", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    public Response disable(@Parameter(description = "Code of the indexation formula", required = true) @PathParam("code") String code) {
        // Passing false selects the disable branch; the response carries no body either way.
        indexationFormulaApi.enableOrDisable(code, false);
        return Response.noContent().build();
    }

    // Computes a formula identified by code for an explicit reference date and target date,
    // optionally letting unpublished index values take part.
    @GET
    @Path("/{code}/compute")
    @Operation(summary = "Compute formula value by code", tags = "IndexationFormula", description = "Computes the formula value based on reference and target dates",
        responses = {
            @ApiResponse(responseCode = "200", description = "Formula computed successfully", content = @Content(schema = @Schema(implementation = ComputeFormulaResponseDto.class))),
            @ApiResponse(responseCode = "404", description = "Formula not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Invalid parameters or formula cannot be computed", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    public Response computeByCode(
            @Parameter(description = "Code of the formula", required = true) @PathParam("code") String code,
            @Parameter(description = "Reference date for indexation calculation in ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)", required = true) @QueryParam("referenceDate") String indexationReferenceDate,
            @Parameter(description = "Target date for indexation value in ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)", required = true) @QueryParam("targetDate") String indexationValueDate,
            @Parameter(description = "Allow unpublished (DRAFT) indexation values", required = false) @QueryParam("allowUnpublishedValues") Boolean allowUnpublishedValues) {

        // Parse dates from ISO 8601 format to Date
        Date parsedReferenceDate = DateUtils.parseDate(indexationReferenceDate);
        // A null from parseDate is the failure signal, and it is turned into
        // InvalidParameterException so the client gets a parameter error instead of a null date
        // reaching the service.
        if (parsedReferenceDate == null) {
            throw new InvalidParameterException("indexationReferenceDate", "Invalid date format. Expected ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)");
        }
        // The target date is parsed only after the reference date succeeded, so when both are
        // malformed only the reference date error is reported.
        Date parsedValueDate = DateUtils.parseDate(indexationValueDate);
        if (parsedValueDate == null) {
            // Same validation as the reference date, naming the value date parameter in the error.
            throw new InvalidParameterException("indexationValueDate", "Invalid date format. Expected ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)");
        }

        // Default to false if not provided
        boolean allowUnpublished = allowUnpublishedValues != null ? allowUnpublishedValues : false;
        // The ternary keeps a missing query parameter (a null Boolean) from ever being unboxed:
        // absent gives false, ?allowUnpublishedValues=true gives true. The date roles are kept
        // apart: the reference date string becomes the reference argument and targetDate becomes
        // the value date argument.
        ComputeFormulaResponseDto result = indexationFormulaApi.computeByCode(code, parsedReferenceDate, parsedValueDate, allowUnpublished);
        return Response.ok(result).build();
    }

    // Id-based twin of computeByCode; its /by-id/{id}/compute path has three segments, so it
    // cannot be captured by /{code}/compute, which allows only one segment before compute.
    @GET
    @Path("/by-id/{id}/compute")
    @Operation(summary = "Compute formula value by ID", tags = "IndexationFormula", description = "Computes the formula value based on reference and target dates using formula ID",
        responses = {
            @ApiResponse(responseCode = "200", description = "Formula computed successfully", content = @Content(schema = @Schema(implementation = ComputeFormulaResponseDto.class))),
            @ApiResponse(responseCode = "404", description = "Formula not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Invalid parameters or formula cannot be computed", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    public Response computeById(
            @Parameter(description = "ID of the formula", required = true) @PathParam("id") Long id,
            @Parameter(description = "Reference date for indexation calculation in ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)", required = true) @QueryParam("referenceDate") String indexationReferenceDate,
            @Parameter(description = "Target date for indexation value in ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)", required = true) @QueryParam("targetDate") String indexationValueDate,
            @Parameter(description = "Allow unpublished (DRAFT) indexation values", required = false) @QueryParam("allowUnpublishedValues") Boolean allowUnpublishedValues) {

        // Parse dates from ISO 8601 format to Date
        Date parsedReferenceDate = DateUtils.parseDate(indexationReferenceDate);
        // Identical reference date validation to computeByCode; a change to the accepted format or
        // the error has to be made in both places.
        if (parsedReferenceDate == null) {
            throw new InvalidParameterException("indexationReferenceDate", "Invalid date format. Expected ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)");
        }
        // Target date is parsed and checked only once the reference date is known to be valid.
        Date parsedValueDate = DateUtils.parseDate(indexationValueDate);
        if (parsedValueDate == null) {
            throw new InvalidParameterException("indexationValueDate", "Invalid date format. Expected ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)");
        }

        // Default to false if not provided
        boolean allowUnpublished = allowUnpublishedValues != null ? allowUnpublishedValues : false;
        // Calls the id overload of the computation with the same parsed dates and flag as the
        // code-based endpoint.
        ComputeFormulaResponseDto result = indexationFormulaApi.computeById(id, parsedReferenceDate, parsedValueDate, allowUnpublished);
        return Response.ok(result).build();
    }

    // Computes through a contract item rather than a formula: only the target date is supplied,
    // and the reference date is derived by the service from the item's own data.
    @GET
    @Path("/contractItems/{code}/compute")
    @Operation(summary = "Compute formula value from contract item by code", tags = "IndexationFormula", description = "Computes the formula value from a contract item. Reference date is calculated from contract settings and price versions.",
        responses = {
            @ApiResponse(responseCode = "200", description = "Formula computed successfully", content = @Content(schema = @Schema(implementation = ComputeFormulaFromContractItemResponseDto.class))),
            @ApiResponse(responseCode = "404", description = "Contract item not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Invalid parameters, contract item has no formula, or formula cannot be computed", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    public Response computeFromContractItemByCode(
            @Parameter(description = "Code of the contract item", required = true) @PathParam("code") String contractItemCode,
            @Parameter(description = "Target date for indexation value in ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)", required = true) @QueryParam("targetDate") String targetDate,
            @Parameter(description = "Allow unpublished (DRAFT) indexation values", required = false) @QueryParam("allowUnpublishedValues") Boolean allowUnpublishedValues) {

        // Parse date from ISO 8601 format to Date
        Date parsedDate = DateUtils.parseDate(targetDate);
        // The single date is validated the same way as in the formula endpoints, with the error
        // naming targetDate.
        if (parsedDate == null) {
            throw new InvalidParameterException("targetDate", "Invalid date format. Expected ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)");
        }

        // Default to false if not provided
        boolean allowUnpublished = allowUnpublishedValues != null ? allowUnpublishedValues : false;
        // Returns the richer contract-item response type; an item without a formula is reported by
        // the service, not checked here.
        ComputeFormulaFromContractItemResponseDto result = indexationFormulaApi.computeFormulaFromContractItemByCode(contractItemCode, parsedDate, allowUnpublished);
        return Response.ok(result).build();
    }

    // Id-based twin of computeFromContractItemByCode under /contractItems/by-id/{id}/compute, kept
    // apart from the code path by its extra by-id segment.
    @GET
    @Path("/contractItems/by-id/{id}/compute")
    @Operation(summary = "Compute formula value from contract item by ID", tags = "IndexationFormula", description = "Computes the formula value from a contract item using ID. Reference date is calculated from contract settings and price versions.",
        responses = {
            @ApiResponse(responseCode = "200", description = "Formula computed successfully", content = @Content(schema = @Schema(implementation = ComputeFormulaFromContractItemResponseDto.class))),
            @ApiResponse(responseCode = "404", description = "Contract item not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Invalid parameters, contract item has no formula, or formula cannot be computed", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    public Response computeFromContractItemById(
            @Parameter(description = "ID of the contract item", required = true) @PathParam("id") Long contractItemId,
            @Parameter(description = "Target date for indexation value in ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)", required = true) @QueryParam("targetDate") String targetDate,
            @Parameter(description = "Allow unpublished (DRAFT) indexation values", required = false) @QueryParam("allowUnpublishedValues") Boolean allowUnpublishedValues) {

        // Parse date from ISO 8601 format to Date
        Date parsedDate = DateUtils.parseDate(targetDate);
        // Same target date validation as the code-based contract item endpoint.
        if (parsedDate == null) {
            throw new InvalidParameterException("targetDate", "Invalid date format. Expected ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)");
        }

        // Default to false if not provided
        boolean allowUnpublished = allowUnpublishedValues != null ? allowUnpublishedValues : false;
        // Passes the Long contract item id, the parsed target date and the defaulted flag to the
        // id variant of the service method.
        ComputeFormulaFromContractItemResponseDto result = indexationFormulaApi.computeFormulaFromContractItemById(contractItemId, parsedDate, allowUnpublished);
        return Response.ok(result).build();
    }
}
