/*
 * Exposes indexation formulas as a JSON REST API under /v2/indexation/indexFormulas. It covers
 * lookup, listing, creation, update, upsert, deletion, lifecycle actions (publish, close, enable,
 * disable, description edits) and value computation. Every endpoint passes its path, query or body
 * values to the injected service and wraps the result in a Response, so the class keeps no state
 * besides that service. Failures are mapped the same way throughout: EntityDoesNotExistsException
 * becomes 404, CyberixApiException (and BusinessException where a method catches it) becomes 400,
 * and the body is the exception message. The listing turns any exception into 400. The compute
 * endpoints parse their date strings and default the optional flag before the service is called,
 * and they throw for unparseable dates.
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

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.api.exception.InvalidParameterException;
import org.cyberix.api.exception.CyberixApiException;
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
 * REST API Resource for managing Indexation Formulas
 * Provides endpoints for CRUD operations and formula computation
 */
@Path("/v2/indexation/indexFormulas")
@Tag(name = "IndexationFormula", description = "Indexation formula management API")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@RequestScoped
@Interceptors({WsRestApiInterceptor.class})
public class IndexationFormulaResource {

    // CDI fills this field on each request-scoped instance. Every endpoint delegates to this one
    // collaborator, so lookup, validation and lifecycle rules are applied behind it, and this
    // class only chooses the HTTP status and body.
    @Inject
    private IndexationFormulaApiService indexationFormulaApi;

    /**
     * Get an indexation formula by its unique code
     *
     * @param code Formula code
     * @return Formula data
     */
    @GET
    @Path("/{code}")
    @Operation(
            summary = "Get an indexation formula by code",
            tags = {"IndexationFormula"},
            description = "Returns the indexation formula data",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Indexation formula found",
                            content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Indexation formula not found",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    )
            }
    )
    public Response getByCode(
            @Parameter(description = "Code of the indexation formula", required = true)
            @PathParam("code") String code) {
        // EntityDoesNotExistsException is caught before CyberixApiException on purpose: it must be
        // the first handler so a missing formula maps to 404 and not to the generic 400 branch
        // below. Reordering these handlers would either fail to compile, if it is a subtype, or
        // silently turn every not-found into a 400.
        try {
            // The code is the single path segment, passed unchanged. Because "/{code}" matches
            // exactly one segment, GET .../indexFormulas/id/5 routes to getById rather than here,
            // while GET .../indexFormulas/id alone arrives here with code "id".
            IndexationFormulaDto dto = indexationFormulaApi.find(code);
            // The DTO the service returned is sent as-is with status 200. The 404 branch below is
            // reached only when the service throws EntityDoesNotExistsException.
            return Response.ok(dto).build();
        } catch (EntityDoesNotExistsException e) {
            // The error body is the bare message string of the exception, not a structured object.
            // Every error branch in this class uses this same shape.
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException e) {
            // Any other API-level failure for a lookup by code becomes 400. Exceptions that are
            // not CyberixApiException propagate out of this method to the container and the
            // interceptor.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    /**
     * List all indexation formulas with optional filters and pagination
     *
     * @param offset Pagination offset
     * @param limit Maximum number of records to return
     * @param sort Field to sort by
     * @param orderBy Sort order (ASC/DESC)
     * @param filter Filter criteria
     * @return List of indexation formulas
     */
    @GET
    @Path("/")
    @Operation(
            summary = "List indexation formulas",
            tags = {"IndexationFormula"},
            description = "Returns a list of indexation formulas with pagination",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "List of indexation formulas retrieved successfully"
                    ),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Invalid parameters",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    )
            }
    )
    public Response list(
            @Parameter(description = "Pagination offset")
            @QueryParam("offset") Integer offset,
            @Parameter(description = "Maximum number of records")
            @QueryParam("limit") Integer limit,
            @Parameter(description = "Sort field")
            @QueryParam("sort") String sort,
            @Parameter(description = "Sort order (ASC/DESC)")
            @QueryParam("orderBy") String orderBy,
            @Parameter(description = "Filter criteria")
            @QueryParam("filter") String filter) {
        // All five arguments are boxed or String query parameters, so JAX-RS leaves each one null
        // when it is absent. No default offset, limit or ordering is applied here, and the service
        // receives those nulls as they are.
        try {
            // The service result is returned directly with status 200, whatever collection or
            // wrapper type it is. This method does not inspect or page it further.
            return Response.ok(indexationFormulaApi.list(offset, limit, sort, orderBy, filter)).build();
        } catch (Exception e) {
            // Unlike the other endpoints, this catch takes any Exception, including unchecked ones
            // and any not-found signal, so every failure during listing returns 400 with its
            // message. The interceptor then sees a normal return rather than an exception.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    /**
     * Create a new indexation formula
     *
     * @param formulaDto Formula data
     * @return Created formula with 201 status
     */
    @POST
    @Path("/")
    @Operation(
            summary = "Create a new indexation formula",
            tags = {"IndexationFormula"},
            description = "Creates a new indexation formula resource",
            responses = {
                    @ApiResponse(
                            responseCode = "201",
                            description = "Indexation formula successfully created",
                            content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))
                    ),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Invalid input data",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    )
            }
    )
    public Response create(
            @Parameter(description = "Indexation formula data", required = true)
            IndexationFormulaDto formulaDto) {
        // BusinessException is caught next to CyberixApiException here because creation can fail at
        // the persistence or business-rule layer as well as during API validation. Both failures
        // produce the same 400.
        try {
            // The request body goes to the service unchanged. The returned DTO, not the request
            // body, is what the response carries and what the Location header is built from.
            IndexationFormulaDto created = indexationFormulaApi.create(formulaDto);
            // Answers 201 with the created DTO. The Location header comes from LinkGenerator,
            // given this resource class and the code of the returned formula, so the service
            // result must carry a code for the header to point at the new formula.
            return Response.status(Response.Status.CREATED)
                    .entity(created)
                    .location(LinkGenerator
                            .getUriBuilderFromResource(IndexationFormulaResource.class, created.getCode())
                            .build())
                    .build();
        } catch (CyberixApiException | BusinessException e) {
            // Because BusinessException and CyberixApiException share this multi-catch, Java
            // requires that neither is a subclass of the other. This method has no not-found
            // branch, so every caught failure, whatever its cause, is reported as 400.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    /**
     * Get an indexation formula by its unique identifier
     *
     * @param id Formula ID
     * @return Formula data
     */
    @GET
    @Path("/id/{id}")
    @Operation(
            summary = "Get an indexation formula by ID",
            tags = {"IndexationFormula"},
            description = "Returns the indexation formula data by ID",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Indexation formula found",
                            content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Indexation formula not found",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    )
            }
    )
    public Response getById(
            @Parameter(description = "ID of the indexation formula", required = true)
            @PathParam("id") Long id) {
        // Same flow as getByCode, keyed by the numeric id. JAX-RS converts the path segment to
        // Long, so a non-numeric segment such as "/id/abc" is rejected by the runtime before this
        // method runs and never reaches these handlers.
        try {
            // find is overloaded, and the Long argument selects the id lookup at compile time.
            // Changing the parameter type to String would silently switch this call to the code
            // lookup used by getByCode.
            IndexationFormulaDto dto = indexationFormulaApi.find(id);
            return Response.ok(dto).build();
        } catch (EntityDoesNotExistsException e) {
            // As in getByCode, the not-found handler sits before the general one, so a missing id
            // gives 404 with the service's message.
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException e) {
            // Neither lookup catches BusinessException, which the multi-catch in create shows is
            // unrelated to CyberixApiException by subclassing. If find raised one, it would not be
            // turned into 400 here.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    /**
     * Update an existing indexation formula
     *
     * @param code Formula code
     * @param formulaDto Updated formula data
     * @return Updated formula
     */
    @PUT
    @Path("/{code}")
    @Operation(
            summary = "Update an indexation formula",
            tags = {"IndexationFormula"},
            description = "Updates an existing indexation formula",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Indexation formula successfully updated",
                            content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Indexation formula not found",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    ),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Invalid input data",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    )
            }
    )
    public Response update(
            @Parameter(description = "Code of the indexation formula", required = true)
            @PathParam("code") String code,
            @Parameter(description = "Updated indexation formula data", required = true)
            IndexationFormulaDto formulaDto) {
        // The path code wins over any code in the body. copyOf yields an
        // ImmutableIndexationFormulaDto for the body, and withCode returns a new instance with
        // only the code replaced. For example, PUT .../indexFormulas/IDX1 with a body whose code
        // is IDX2 sends code IDX1 to the service.
        try {
            // Set the code from the path parameter
            IndexationFormulaDto dtoWithCode = ImmutableIndexationFormulaDto.copyOf(formulaDto)
                    .withCode(code);
            // update takes only the DTO, with no separate key, so the code inside dtoWithCode is
            // the only way the path value reaches the service. That is why the merge must happen
            // before this call.
            IndexationFormulaDto updated = indexationFormulaApi.update(dtoWithCode);
            // Responds with the DTO the service returned, not with dtoWithCode, so any fields the
            // service sets or changes are visible to the client.
            return Response.ok(updated).build();
        } catch (EntityDoesNotExistsException e) {
            // 404 is returned when the service reports the code taken from the path as unknown.
            // The code in the original body plays no part, since it was replaced above.
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException | BusinessException e) {
            // Validation failures and business-rule refusals both become 400. The body carries
            // only the message, so clients cannot tell the two apart by status.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    /**
     * Create or update an indexation formula (upsert operation)
     *
     * @param formulaDto Formula data
     * @return Created or updated formula
     */
    @POST
    @Path("/createOrUpdate")
    @Operation(
            summary = "Create or update an indexation formula",
            tags = {"IndexationFormula"},
            description = "Creates a new indexation formula or updates if exists",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Indexation formula successfully created or updated",
                            content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))
                    ),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Invalid input data",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    )
            }
    )
    public Response createOrUpdate(
            @Parameter(description = "Indexation formula data", required = true)
            IndexationFormulaDto formulaDto) {
        // The body goes to the service as sent. No code is taken from the path, so any field that
        // identifies the formula must already be in the body.
        try {
            // A single service call decides between creating and updating. This method does not
            // look anything up first.
            IndexationFormulaDto result = indexationFormulaApi.createOrUpdate(formulaDto);
            // Success is always 200 and carries no Location header, whether the service created or
            // updated, so the response alone does not say which of the two happened.
            return Response.ok(result).build();
        } catch (CyberixApiException | BusinessException e) {
            // Every caught failure becomes 400. This endpoint has no separate not-found status.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    /**
     * Delete an indexation formula by code
     *
     * @param code Formula code
     * @return No content (204)
     */
    @DELETE
    @Path("/{code}")
    @Operation(
            summary = "Delete an indexation formula by code",
            tags = {"IndexationFormula"},
            description = "Deletes an indexation formula by code",
            responses = {
                    @ApiResponse(
                            responseCode = "204",
                            description = "Indexation formula successfully deleted"
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Indexation formula not found",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    ),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Cannot delete indexation formula",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    )
            }
    )
    public Response delete(
            @Parameter(description = "Code of the indexation formula", required = true)
            @PathParam("code") String code) {
        // Deletion by code. Its "/{code}" template is shared with getByCode and update, and only
        // the HTTP method tells the three apart.
        try {
            // Any value from remove is not used. Success is inferred only from the absence of an
            // exception.
            indexationFormulaApi.remove(code);
            // Answers 204 with no entity. The deleted formula is not echoed back, unlike update
            // and publish.
            return Response.noContent().build();
        } catch (EntityDoesNotExistsException e) {
            // A code the service reports as absent gives 404. Repeating a DELETE for the same code
            // therefore depends on how the service treats an already-removed formula.
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException | BusinessException e) {
            // A formula the service refuses to delete, for any API or business rule, is reported
            // as 400 with the refusal message.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    /**
     * Delete an indexation formula by ID
     *
     * @param id Formula ID
     * @return No content (204)
     */
    @DELETE
    @Path("/id/{id}")
    @Operation(
            summary = "Delete an indexation formula by ID",
            tags = {"IndexationFormula"},
            description = "Deletes an indexation formula by ID",
            responses = {
                    @ApiResponse(
                            responseCode = "204",
                            description = "Indexation formula successfully deleted"
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Indexation formula not found",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    ),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Cannot delete indexation formula",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    )
            }
    )
    public Response deleteById(
            @Parameter(description = "ID of the indexation formula", required = true)
            @PathParam("id") Long id) {
        // Deletion by id lives under "/id/{id}", two segments, so it cannot collide with the
        // single-segment "/{code}" template used by delete.
        try {
            // The Long argument selects the id overload of remove, just as getById selects the id
            // overload of find.
            indexationFormulaApi.remove(id);
            // Same 204 contract as delete: no body on success.
            return Response.noContent().build();
        } catch (EntityDoesNotExistsException e) {
            // 404 when the service reports the id as unknown.
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException | BusinessException e) {
            // Other caught API or business failures give 400 with the message.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    /**
     * Publish an indexation formula
     * Publishing makes the formula available for use in contract items
     *
     * @param code Formula code
     * @return Published formula
     */
    @POST
    @Path("/{code}/publish")
    @Operation(
            summary = "Publish an indexation formula",
            tags = {"IndexationFormula"},
            description = "Publishes an indexation formula, making it available for use in contract items",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Indexation formula successfully published",
                            content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Indexation formula not found",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    ),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Cannot publish indexation formula",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    )
            }
    )
    public Response publish(
            @Parameter(description = "Code of the indexation formula", required = true)
            @PathParam("code") String code) {
        // Publishing changes the formula's state through the service. The endpoint is a POST on a
        // sub-path of the code, and its request body is empty.
        try {
            // The DTO returned after publishing is echoed with 200, so the client sees the result
            // without a second GET.
            IndexationFormulaDto published = indexationFormulaApi.publish(code);
            return Response.ok(published).build();
        } catch (EntityDoesNotExistsException e) {
            // 404 when no formula with this code is known to the service.
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException | BusinessException e) {
            // A formula that cannot be published, under whatever rule the service applies, comes
            // back as 400. Status alone does not separate this from malformed input.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    /**
     * Close an indexation formula
     * For IN_USE formulas, force parameter must be true
     *
     * @param code Formula code
     * @param force Force close even if status is IN_USE
     * @return Closed formula
     */
    @POST
    @Path("/{code}/close")
    @Operation(
            summary = "Close an indexation formula",
            tags = {"IndexationFormula"},
            description = "Closes an indexation formula. For IN_USE formulas, requires force=true parameter.",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Indexation formula successfully closed",
                            content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Indexation formula not found",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    ),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Cannot close indexation formula",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    )
            }
    )
    public Response close(
            @Parameter(description = "Code of the indexation formula", required = true)
            @PathParam("code") String code,
            @Parameter(description = "Force close even if status is IN_USE")
            @QueryParam("force") boolean force) {
        // force is a primitive boolean, so JAX-RS binds false when the query parameter is absent.
        // For example, ?force=true gives true, and a request without it gives false.
        try {
            // Both the code and the flag go to the service. This method never reads the formula's
            // status, so any rule linking force to IN_USE is applied there.
            IndexationFormulaDto closed = indexationFormulaApi.close(code, force);
            return Response.ok(closed).build();
        } catch (EntityDoesNotExistsException e) {
            // 404 when the code is unknown to the service.
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException | BusinessException e) {
            // A refused close, for example one the service rejects without force, is reported as
            // 400 with the service's message.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    /**
     * Update only the description fields of an indexation formula
     * This operation is allowed for formulas in any status
     *
     * @param code Formula code
     * @param formulaDto Formula data with updated descriptions
     * @return Updated formula
     */
    @PATCH
    @Path("/{code}/descriptions")
    @Operation(
            summary = "Update descriptions of an indexation formula",
            tags = {"IndexationFormula"},
            description = "Updates only description fields of an indexation formula (allowed in any status)",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Indexation formula descriptions successfully updated",
                            content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Indexation formula not found",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    ),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Invalid input data",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    )
            }
    )
    public Response updateDescriptions(
            @Parameter(description = "Code of the indexation formula", required = true)
            @PathParam("code") String code,
            @Parameter(description = "Updated description data", required = true)
            IndexationFormulaDto formulaDto) {
        // Unlike update, the path code is passed as a separate argument and the body is not
        // rewritten. Any code field inside formulaDto reaches the service unchanged, alongside the
        // path code.
        try {
            // The service decides which fields count as descriptions and applies them. This method
            // passes the whole body.
            IndexationFormulaDto updated = indexationFormulaApi.updateDescriptions(code, formulaDto);
            // Echoes the DTO returned by the service with 200.
            return Response.ok(updated).build();
        } catch (EntityDoesNotExistsException e) {
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException | BusinessException e) {
            // Caught API and business failures give 400 with the message.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    /**
     * Enable an indexation formula
     *
     * @param code Formula code
     * @return No content (204)
     */
    @POST
    @Path("/{code}/enable")
    @Operation(
            summary = "Enable an indexation formula",
            tags = {"IndexationFormula"},
            description = "Enables an indexation formula by code",
            responses = {
                    @ApiResponse(
                            responseCode = "204",
                            description = "Indexation formula successfully enabled"
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Indexation formula not found",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    )
            }
    )
    public Response enable(
            @Parameter(description = "Code of the indexation formula", required = true)
            @PathParam("code") String code) {
        // Enable and disable share one service method and differ only in the boolean flag passed.
        try {
            // true selects enabling. Any return value is discarded and the client gets 204 with no
            // body.
            indexationFormulaApi.enableOrDisable(code, true);
            return Response.noContent().build();
        } catch (EntityDoesNotExistsException e) {
            // 404 when the code is unknown to the service.
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException | BusinessException e) {
            // Caught API and business failures return 400 with the message.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    /**
     * Disable an indexation formula
     *
     * @param code Formula code
     * @return No content (204)
     */
    @POST
    @Path("/{code}/disable")
    @Operation(
            summary = "Disable an indexation formula",
            tags = {"IndexationFormula"},
            description = "Disables an indexation formula by code",
            responses = {
                    @ApiResponse(
                            responseCode = "204",
                            description = "Indexation formula successfully disabled"
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Indexation formula not found",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    )
            }
    )
    public Response disable(
            @Parameter(description = "Code of the indexation formula", required = true)
            @PathParam("code") String code) {
        try {
            // false selects disabling in the same service method that enable calls with true.
            indexationFormulaApi.enableOrDisable(code, false);
            // Same 204 contract as enable.
            return Response.noContent().build();
        } catch (EntityDoesNotExistsException e) {
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException | BusinessException e) {
            // Caught API and business failures return 400 with the message.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    /**
     * Compute formula value by code
     * Computes the indexation value based on reference and target dates
     *
     * @param code Formula code
     * @param indexationReferenceDate Reference date for indexation calculation (ISO 8601 format: 2025-01-15T10:30:00Z or 2025-01-15)
     * @param indexationValueDate Target date for indexation value (ISO 8601 format: 2025-01-15T10:30:00Z or 2025-01-15)
     * @param allowUnpublishedValues Optional parameter to allow unpublished (DRAFT) indexation values (default: false)
     * @return Computed indexation value
     */
    @GET
    @Path("/{code}/compute")
    @Operation(
            summary = "Compute formula value by code",
            tags = {"IndexationFormula"},
            description = "Computes the formula value based on reference and target dates",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Formula computed successfully",
                            content = @Content(schema = @Schema(implementation = ComputeFormulaResponseDto.class))
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Formula not found",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    ),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Invalid parameters or formula cannot be computed",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    )
            }
    )
    public Response computeByCode(
            @Parameter(description = "Code of the formula", required = true)
            @PathParam("code") String code,
            @Parameter(description = "Reference date for indexation calculation in ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)", required = true)
            @QueryParam("referenceDate") String indexationReferenceDate,
            @Parameter(description = "Target date for indexation value in ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)", required = true)
            @QueryParam("targetDate") String indexationValueDate,
            @Parameter(description = "Allow unpublished (DRAFT) indexation values", required = false)
            @QueryParam("allowUnpublishedValues") Boolean allowUnpublishedValues) {
        // Parse the date strings (supports both full ISO 8601 and simple date format)
        Date parsedReferenceDate = DateUtils.parseDate(indexationReferenceDate);
        // parseDate runs before the try block, so a bad date is thrown rather than mapped. The
        // InvalidParameterException leaves the method and is not handled by the catches below.
        if (parsedReferenceDate == null) {
            // The exception names the Java parameter, indexationReferenceDate, while the client
            // sent the value as the query parameter referenceDate.
            throw new InvalidParameterException("indexationReferenceDate", "Invalid date format. Expected ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)");
        }
        
        // The reference date is checked first, so when both dates are unparseable only the
        // reference-date error is raised.
        Date parsedValueDate = DateUtils.parseDate(indexationValueDate);
        if (parsedValueDate == null) {
            // This names indexationValueDate, while the query parameter the client used is
            // targetDate.
            throw new InvalidParameterException("indexationValueDate", "Invalid date format. Expected ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)");
        }
        
        // A boxed Boolean binds as null when the parameter is absent, and unboxing null directly
        // would throw NullPointerException. For example, no parameter gives false and
        // ?allowUnpublishedValues=true gives true.
        boolean allowUnpublished = allowUnpublishedValues != null ? allowUnpublishedValues : false;
        
        try {
            // Parsed Date objects, not the original strings, go to the service along with the code
            // and the flag.
            ComputeFormulaResponseDto result = indexationFormulaApi.computeByCode(code, parsedReferenceDate, parsedValueDate, allowUnpublished);
            // Returns the ComputeFormulaResponseDto exactly as the service built it, with status
            // 200.
            return Response.ok(result).build();
        } catch (EntityDoesNotExistsException e) {
            // 404 when the service reports the formula code as unknown.
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException | BusinessException e) {
            // As the documented 400 response states, this also covers a formula that exists but
            // cannot be computed for the given dates.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    /**
     * Compute formula value by ID
     * Computes the indexation value based on reference and target dates
     *
     * @param id Formula ID
     * @param indexationReferenceDate Reference date for indexation calculation (ISO 8601 format: 2025-01-15T10:30:00Z or 2025-01-15)
     * @param indexationValueDate Target date for indexation value (ISO 8601 format: 2025-01-15T10:30:00Z or 2025-01-15)
     * @param allowUnpublishedValues Optional parameter to allow unpublished (DRAFT) indexation values (default: false)
     * @return Computed indexation value
     */
    @GET
    @Path("/by-id/{id}/compute")
    @Operation(
            summary = "Compute formula value by ID",
            tags = {"IndexationFormula"},
            description = "Computes the formula value based on reference and target dates using formula ID",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Formula computed successfully",
                            content = @Content(schema = @Schema(implementation = ComputeFormulaResponseDto.class))
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Formula not found",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    ),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Invalid parameters or formula cannot be computed",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    )
            }
    )
    public Response computeById(
            @Parameter(description = "ID of the formula", required = true)
            @PathParam("id") Long id,
            @Parameter(description = "Reference date for indexation calculation in ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)", required = true)
            @QueryParam("referenceDate") String indexationReferenceDate,
            @Parameter(description = "Target date for indexation value in ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)", required = true)
            @QueryParam("targetDate") String indexationValueDate,
            @Parameter(description = "Allow unpublished (DRAFT) indexation values", required = false)
            @QueryParam("allowUnpublishedValues") Boolean allowUnpublishedValues) {
        // Parse the date strings (supports both full ISO 8601 and simple date format)
        Date parsedReferenceDate = DateUtils.parseDate(indexationReferenceDate);
        // Same parsing as computeByCode. These checks are duplicated across the four compute
        // endpoints, so a change to the date rules must be made in each of them.
        if (parsedReferenceDate == null) {
            throw new InvalidParameterException("indexationReferenceDate", "Invalid date format. Expected ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)");
        }
        
        // The reference date is validated before the target date, as in computeByCode.
        Date parsedValueDate = DateUtils.parseDate(indexationValueDate);
        if (parsedValueDate == null) {
            throw new InvalidParameterException("indexationValueDate", "Invalid date format. Expected ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)");
        }
        
        // Null-safe default to false for an absent flag, matching computeByCode.
        boolean allowUnpublished = allowUnpublishedValues != null ? allowUnpublishedValues : false;
        
        try {
            // The Long id selects computeById. The path prefix is "/by-id/", not the "/id/" used
            // by getById and deleteById, so a client must use the by-id form for computation.
            ComputeFormulaResponseDto result = indexationFormulaApi.computeById(id, parsedReferenceDate, parsedValueDate, allowUnpublished);
            return Response.ok(result).build();
        } catch (EntityDoesNotExistsException e) {
            // 404 when the service reports the formula id as unknown.
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException | BusinessException e) {
            // Other caught API or business failures, including a formula that cannot be computed,
            // give 400.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    /**
     * Compute formula value from contract item by code
     * Automatically calculates the reference date from contract settings and price versions
     * The contract item must have an indexationFormula configured
     *
     * @param contractItemCode Contract item code
     * @param targetDate Target date for indexation value (ISO 8601 format: 2025-01-15T10:30:00Z or 2025-01-15)
     * @param allowUnpublishedValues Optional parameter to allow unpublished (DRAFT) indexation values (default: false)
     * @return Computed indexation value with contract details
     */
    @GET
    @Path("/contractItems/{code}/compute")
    @Operation(
            summary = "Compute formula value from contract item by code",
            tags = {"IndexationFormula"},
            description = "Computes the formula value from a contract item. Reference date is calculated from contract settings and price versions.",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Formula computed successfully",
                            content = @Content(schema = @Schema(implementation = ComputeFormulaFromContractItemResponseDto.class))
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Contract item not found",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    ),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Invalid parameters, contract item has no formula, or formula cannot be computed",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    )
            }
    )
    public Response computeFromContractItemByCode(
            @Parameter(description = "Code of the contract item", required = true)
            @PathParam("code") String contractItemCode,
            @Parameter(description = "Target date for indexation value in ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)", required = true)
            @QueryParam("targetDate") String targetDate,
            @Parameter(description = "Allow unpublished (DRAFT) indexation values", required = false)
            @QueryParam("allowUnpublishedValues") Boolean allowUnpublishedValues) {
        // Parse the date string (supports both full ISO 8601 and simple date format)
        Date parsedDate = DateUtils.parseDate(targetDate);
        // This endpoint has no reference-date parameter. The service receives only the contract
        // item key, the target date and the flag.
        if (parsedDate == null) {
            // Here the exception name matches the query parameter targetDate, unlike the
            // formula-based compute endpoints.
            throw new InvalidParameterException("targetDate", "Invalid date format. Expected ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)");
        }
        
        // Same null-safe default to false as the other compute endpoints.
        boolean allowUnpublished = allowUnpublishedValues != null ? allowUnpublishedValues : false;
        
        try {
            // The path code here is a contract item code, not a formula code.
            // "/contractItems/{code}/compute" has three segments, so it never matches the
            // two-segment "/{code}/compute" template.
            ComputeFormulaFromContractItemResponseDto result = indexationFormulaApi.computeFormulaFromContractItemByCode(contractItemCode, parsedDate, allowUnpublished);
            return Response.ok(result).build();
        } catch (EntityDoesNotExistsException e) {
            // Documented as a missing contract item, with the message reported by the service.
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException | BusinessException e) {
            // As the documented 400 response states, a contract item without a configured formula,
            // or one that cannot be computed, is reported here.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    /**
     * Compute formula value from contract item by ID
     * Automatically calculates the reference date from contract settings and price versions
     * The contract item must have an indexationFormula configured
     *
     * @param contractItemId Contract item ID
     * @param targetDate Target date for indexation value (ISO 8601 format: 2025-01-15T10:30:00Z or 2025-01-15)
     * @param allowUnpublishedValues Optional parameter to allow unpublished (DRAFT) indexation values (default: false)
     * @return Computed indexation value with contract details
     */
    @GET
    @Path("/contractItems/by-id/{id}/compute")
    @Operation(
            summary = "Compute formula value from contract item by ID",
            tags = {"IndexationFormula"},
            description = "Computes the formula value from a contract item using ID. Reference date is calculated from contract settings and price versions.",
            responses = {
                    @ApiResponse(
                            responseCode = "200",
                            description = "Formula computed successfully",
                            content = @Content(schema = @Schema(implementation = ComputeFormulaFromContractItemResponseDto.class))
                    ),
                    @ApiResponse(
                            responseCode = "404",
                            description = "Contract item not found",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    ),
                    @ApiResponse(
                            responseCode = "400",
                            description = "Invalid parameters, contract item has no formula, or formula cannot be computed",
                            content = @Content(schema = @Schema(implementation = ApiException.class))
                    )
            }
    )
    public Response computeFromContractItemById(
            @Parameter(description = "ID of the contract item", required = true)
            @PathParam("id") Long contractItemId,
            @Parameter(description = "Target date for indexation value in ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)", required = true)
            @QueryParam("targetDate") String targetDate,
            @Parameter(description = "Allow unpublished (DRAFT) indexation values", required = false)
            @QueryParam("allowUnpublishedValues") Boolean allowUnpublishedValues) {
        // Parse the date string (supports both full ISO 8601 and simple date format)
        Date parsedDate = DateUtils.parseDate(targetDate);
        // Same single-date parsing as computeFromContractItemByCode. The check is thrown before
        // the try block, so it is not mapped to a status here.
        if (parsedDate == null) {
            throw new InvalidParameterException("targetDate", "Invalid date format. Expected ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)");
        }
        
        // An absent allowUnpublishedValues becomes false.
        boolean allowUnpublished = allowUnpublishedValues != null ? allowUnpublishedValues : false;
        
        try {
            // The Long contract item id selects the id variant of the contract-item computation.
            ComputeFormulaFromContractItemResponseDto result = indexationFormulaApi.computeFormulaFromContractItemById(contractItemId, parsedDate, allowUnpublished);
            return Response.ok(result).build();
        } catch (EntityDoesNotExistsException e) {
            // 404 when the service reports the contract item id as unknown.
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException | BusinessException e) {
            // Other caught API or business failures give 400 with the message.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }
}
