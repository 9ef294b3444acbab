/*
 * Exposes indexations as a JSON REST API at /v2/indexation/indexes. They are addressed either by
 * code (/{code}) or by numeric id under the separate /id/{id} prefix, with create, update,
 * createOrUpdate, delete, close and enable/disable operations. Every method forwards to the
 * injected IndexationApiService and converts the outcome. EntityDoesNotExistsException becomes 404
 * where caught, and CyberixApiException, plus BusinessException on every write path, becomes 400,
 * each carrying only the exception message. list differs by catching any Exception as 400. No
 * state is held besides the service, so the calls have no required order.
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
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.api.exception.CyberixApiException;
import org.cyberix.api.logging.WsRestApiInterceptor;
import org.cyberix.apiv2.generic.common.LinkGenerator;
import org.cyberix.apiv2.models.ApiException;
import org.cyberix.apiv2.rating.indexation.ImmutableIndexationDto;
import org.cyberix.apiv2.rating.indexation.IndexationDto;
import org.cyberix.apiv2.rating.indexation.service.IndexationApiService;

/**
 * One instance per request, and every method is wrapped by WsRestApiInterceptor. Class and method
 * paths combine, so /{code} and /id/{id} sit directly under /v2/indexation/indexes.
 */
@Tag(name = "Indexation", description = "Indexation management API")
@Path("/v2/indexation/indexes")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@RequestScoped
@Interceptors({ WsRestApiInterceptor.class })
public class IndexationResource {

    // The only dependency; the code-based and id-based endpoints call separate String and Long
    // overloads of its find and remove methods.
    @Inject
    private IndexationApiService indexationApi;

    // The {code} template matches a single path segment, so /id/42, which has two segments, goes
    // to getById and not here. Only the two mapped exceptions are converted; others propagate.
    @GET
    @Path("/{code}")
    @Operation(summary = "Get an indexation by code", tags = "Indexation", description = "Returns the indexation data", responses = {
            @ApiResponse(responseCode = "200", description = "Indexation found", content = @Content(schema = @Schema(implementation = IndexationDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation not found", content = @Content(schema = @Schema(implementation = ApiException.class)))
    })
    public Response getByCode(
            @Parameter(description = "Code of the indexation", required = true) @PathParam("code") String code) {
        try {
            // The code is used verbatim, with no trimming or case change before the lookup.
            IndexationDto dto = indexationApi.find(code);
            return Response.ok(dto).build();
        } catch (EntityDoesNotExistsException e) {
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException e) {
            // Any other CyberixApiException during a lookup becomes a 400, while BusinessException
            // is not caught on read paths.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    // Unlike the batch list, no @DefaultValue is declared, so any omitted parameter, offset and
    // limit included, reaches the service as null; GET /v2/indexation/indexes with no query string
    // calls list(null, null, null, null, null).
    @GET
    @Path("/")
    @Operation(summary = "List indexations", tags = "Indexation", description = "Returns a list of indexations with pagination", responses = {
            @ApiResponse(responseCode = "200", description = "List of indexations retrieved successfully"),
            @ApiResponse(responseCode = "400", description = "Invalid parameters", content = @Content(schema = @Schema(implementation = ApiException.class)))
    })
    public Response list(
            @Parameter(description = "Pagination offset") @QueryParam("offset") Integer offset,
            @Parameter(description = "Maximum number of records") @QueryParam("limit") Integer limit,
            @Parameter(description = "Sort field") @QueryParam("sort") String sort,
            @Parameter(description = "Sort order (ASC/DESC)") @QueryParam("orderBy") String orderBy,
            @Parameter(description = "Filter criteria") @QueryParam("filter") String filter) {
        try {
            // The service result is serialized directly into a 200 response, with no wrapping or
            // conversion in this method.
            return Response.ok(indexationApi.list(offset, limit, sort, orderBy, filter)).build();
        } catch (Exception e) {
            // Catching Exception means any failure, runtime errors included, is reported as 400
            // with its message, so this endpoint never answers 404 itself.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    // Returns 201 with the created DTO and a Location header pointing at its code-based URL.
    @POST
    @Path("/")
    @Operation(summary = "Create a new indexation", tags = "Indexation", description = "Creates a new indexation resource", responses = {
            @ApiResponse(responseCode = "201", description = "Indexation successfully created", content = @Content(schema = @Schema(implementation = IndexationDto.class))),
            @ApiResponse(responseCode = "400", description = "Invalid input data", content = @Content(schema = @Schema(implementation = ApiException.class)))
    })
    public Response create(
            @Parameter(description = "Indexation data", required = true) IndexationDto indexationDto) {
        try {
            IndexationDto created = indexationApi.create(indexationDto);
            // LinkGenerator builds the Location URI from this resource class and the code of the
            // DTO returned by the service, not the submitted one. A code assigned or altered
            // during creation is therefore what appears in the header.
            return Response.status(Response.Status.CREATED)
                    .entity(created)
                    .location(LinkGenerator.getUriBuilderFromResource(IndexationResource.class, created.getCode()).build())
                    .build();
        } catch (CyberixApiException | BusinessException e) {
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    // Id lookups live under the extra /id segment so they cannot clash with code lookups; a
    // non-numeric value such as /id/abc cannot convert to Long and never reaches the method.
    @GET
    @Path("/id/{id}")
    @Operation(summary = "Get an indexation by ID", tags = "Indexation", description = "Returns the indexation data by ID", responses = {
            @ApiResponse(responseCode = "200", description = "Indexation found", content = @Content(schema = @Schema(implementation = IndexationDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation not found", content = @Content(schema = @Schema(implementation = ApiException.class)))
    })
    public Response getById(
            @Parameter(description = "ID of the indexation", required = true) @PathParam("id") Long id) {
        try {
            // Calls the Long overload of find, distinct from the String overload used by
            // getByCode.
            IndexationDto dto = indexationApi.find(id);
            return Response.ok(dto).build();
        } catch (EntityDoesNotExistsException e) {
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException e) {
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    // The code in the URL decides which indexation is updated.
    @PUT
    @Path("/{code}")
    @Operation(summary = "Update an indexation", tags = "Indexation", description = "Updates an existing indexation", responses = {
            @ApiResponse(responseCode = "200", description = "Indexation successfully updated", content = @Content(schema = @Schema(implementation = IndexationDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Invalid input data", content = @Content(schema = @Schema(implementation = ApiException.class)))
    })
    public Response update(
            @Parameter(description = "Code of the indexation", required = true) @PathParam("code") String code,
            @Parameter(description = "Updated indexation data", required = true) IndexationDto indexationDto) {
        try {
            // withCode returns a new immutable copy carrying the path code, so PUT
            // /v2/indexation/indexes/IDX1 with a body code of IDX2 makes the service update IDX1;
            // renaming a code cannot be expressed through this endpoint.
            IndexationDto dtoWithCode = ImmutableIndexationDto.copyOf(indexationDto).withCode(code);
            IndexationDto updated = indexationApi.update(dtoWithCode);
            return Response.ok(updated).build();
        } catch (EntityDoesNotExistsException e) {
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException | BusinessException e) {
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    // Answers 200 on success whether the service created or updated, sets no Location header, and
    // has no 404 branch.
    @POST
    @Path("/createOrUpdate")
    @Operation(summary = "Create or update an indexation", tags = "Indexation", description = "Creates a new indexation or updates if exists", responses = {
            @ApiResponse(responseCode = "200", description = "Indexation successfully created or updated", content = @Content(schema = @Schema(implementation = IndexationDto.class))),
            @ApiResponse(responseCode = "400", description = "Invalid input data", content = @Content(schema = @Schema(implementation = ApiException.class)))
    })
    public Response createOrUpdate(
            @Parameter(description = "Indexation data", required = true) IndexationDto indexationDto) {
        try {
            // The body goes to the service unchanged; the choice between creating and updating is
            // made there, not in this method.
            IndexationDto result = indexationApi.createOrUpdate(indexationDto);
            return Response.ok(result).build();
        } catch (CyberixApiException | BusinessException e) {
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    // Deletes by code and answers 204 with no body; a refusal from the service that arrives as
    // CyberixApiException or BusinessException becomes 400.
    @DELETE
    @Path("/{code}")
    @Operation(summary = "Delete an indexation by code", tags = "Indexation", description = "Deletes an indexation by code", responses = {
            @ApiResponse(responseCode = "204", description = "Indexation successfully deleted"),
            @ApiResponse(responseCode = "404", description = "Indexation not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Cannot delete indexation", content = @Content(schema = @Schema(implementation = ApiException.class)))
    })
    public Response delete(
            @Parameter(description = "Code of the indexation", required = true) @PathParam("code") String code) {
        try {
            indexationApi.remove(code);
            return Response.noContent().build();
        } catch (EntityDoesNotExistsException e) {
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException | BusinessException e) {
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    // Id-based twin of delete, using the Long overload of remove under the /id prefix; its status
    // mapping is identical.
    @DELETE
    @Path("/id/{id}")
    @Operation(summary = "Delete an indexation by ID", tags = "Indexation", description = "Deletes an indexation by ID", responses = {
            @ApiResponse(responseCode = "204", description = "Indexation successfully deleted"),
            @ApiResponse(responseCode = "404", description = "Indexation not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Cannot delete indexation", content = @Content(schema = @Schema(implementation = ApiException.class)))
    })
    public Response deleteById(
            @Parameter(description = "ID of the indexation", required = true) @PathParam("id") Long id) {
        try {
            indexationApi.remove(id);
            return Response.noContent().build();
        } catch (EntityDoesNotExistsException e) {
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException | BusinessException e) {
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    // Closes by code and returns the closed DTO with 200. force is a primitive boolean, so an
    // absent query parameter becomes false, and ?force=true is needed to pass true to the service.
    @POST
    @Path("/{code}/close")
    @Operation(summary = "Close an indexation", tags = "Indexation", description = "Closes an indexation and optionally its values", responses = {
            @ApiResponse(responseCode = "200", description = "Indexation successfully closed", content = @Content(schema = @Schema(implementation = IndexationDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Cannot close indexation", content = @Content(schema = @Schema(implementation = ApiException.class)))
    })
    public Response close(
            @Parameter(description = "Code of the indexation", required = true) @PathParam("code") String code,
            @Parameter(description = "Force close even if status is IN_USE") @QueryParam("force") boolean force) {
        try {
            // Both arguments go straight to the service, which decides what closing involves and
            // how force affects it.
            IndexationDto closed = indexationApi.close(code, force);
            // The caller receives the DTO returned by close, not a copy built from the request.
            return Response.ok(closed).build();
        } catch (EntityDoesNotExistsException e) {
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException | BusinessException e) {
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    // enable and disable share enableOrDisable and differ only in the boolean passed; both answer
    // 204 without returning the changed indexation.
    @POST
    @Path("/{code}/enable")
    @Operation(summary = "Enable an indexation", tags = "Indexation", description = "Enables an indexation by code", responses = {
            @ApiResponse(responseCode = "204", description = "Indexation successfully enabled"),
            @ApiResponse(responseCode = "404", description = "Indexation not found", content = @Content(schema = @Schema(implementation = ApiException.class)))
    })
    public Response enable(
            @Parameter(description = "Code of the indexation", required = true) @PathParam("code") String code) {
        try {
            indexationApi.enableOrDisable(code, true);
            return Response.noContent().build();
        } catch (EntityDoesNotExistsException e) {
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException | BusinessException e) {
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }

    // Mirror of enable passing false; a missing code gives 404 and other caught failures give 400.
    @POST
    @Path("/{code}/disable")
    @Operation(summary = "Disable an indexation", tags = "Indexation", description = "Disables an indexation by code", responses = {
            @ApiResponse(responseCode = "204", description = "Indexation successfully disabled"),
            @ApiResponse(responseCode = "404", description = "Indexation not found", content = @Content(schema = @Schema(implementation = ApiException.class)))
    })
    public Response disable(
            @Parameter(description = "Code of the indexation", required = true) @PathParam("code") String code) {
        try {
            // false selects disabling; the call returns nothing, hence the empty 204.
            indexationApi.enableOrDisable(code, false);
            return Response.noContent().build();
        } catch (EntityDoesNotExistsException e) {
            return Response.status(Response.Status.NOT_FOUND).entity(e.getMessage()).build();
        } catch (CyberixApiException | BusinessException e) {
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
    }
}
