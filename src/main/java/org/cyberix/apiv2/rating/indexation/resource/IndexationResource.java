/*
 * Declares the JAX-RS contract for managing indexations over JSON. Each method maps an HTTP verb
 * and a path under the class-level base path to a handler that an implementing class supplies,
 * while the Swagger annotations only feed the generated OpenAPI description. An indexation can be
 * addressed either by a string code in a single path segment or by a numeric id under the literal
 * id segment, and both forms exist for read and delete. Every method returns a raw Response, so
 * the status code and body, including the error codes listed in the annotations, are decided by
 * the implementation and not by this interface.
 */
package org.cyberix.apiv2.rating.indexation.resource;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.apiv2.models.ApiException;
import org.cyberix.apiv2.rating.indexation.IndexationDto;

@Tag(name = "Indexation", description = "Indexation management API")
@Path("/v2/indexation/indexes")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface IndexationResource {

    /**
     * The {code} template matches exactly one path segment. GET /v2/indexation/indexes/ABC reaches
     * this method with code ABC, while GET /v2/indexation/indexes/id/7 has two segments and goes
     * to getById instead.
     */
    @GET
    @Path("/{code}")
    @Operation(
        summary = "Get an indexation by code",
        tags = "Indexation",
        description = "Returns the indexation data",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation found", content = @Content(schema = @Schema(implementation = IndexationDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation not found", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    Response getByCode(
        @Parameter(description = "Code of the indexation", required = true)
        @PathParam("code") String code
    );

    /**
     * All five query parameters are optional. The boxed Integer offset and limit arrive as null
     * when omitted rather than as zero, and sort, orderBy and filter are passed through as raw
     * strings, so defaults, allowed sort fields and filter syntax belong to the implementation. A
     * non-numeric value such as offset=abc fails conversion before this method runs, and JAX-RS
     * answers it with 404.
     */
    @GET
    @Path("/")
    @Operation(
        summary = "List indexations",
        tags = "Indexation",
        description = "Returns a list of indexations with pagination",
        responses = {
            @ApiResponse(responseCode = "200", description = "List of indexations retrieved successfully"),
            @ApiResponse(responseCode = "400", description = "Invalid parameters", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    Response list(
        @Parameter(description = "Pagination offset") @QueryParam("offset") Integer offset,
        @Parameter(description = "Maximum number of records") @QueryParam("limit") Integer limit,
        @Parameter(description = "Sort field") @QueryParam("sort") String sort,
        @Parameter(description = "Sort order (ASC/DESC)") @QueryParam("orderBy") String orderBy,
        @Parameter(description = "Filter criteria") @QueryParam("filter") String filter
    );

    /**
     * The unannotated parameter is the request entity, deserialized from the JSON body. Creation
     * is posted to the collection path itself, whereas createOrUpdate uses its own literal path
     * segment.
     */
    @POST
    @Path("/")
    @Operation(
        summary = "Create a new indexation",
        tags = "Indexation",
        description = "Creates a new indexation resource",
        responses = {
            @ApiResponse(responseCode = "201", description = "Indexation successfully created", content = @Content(schema = @Schema(implementation = IndexationDto.class))),
            @ApiResponse(responseCode = "400", description = "Invalid input data", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    Response create(
        @Parameter(description = "Indexation data", required = true) IndexationDto indexation
    );

    /**
     * The id is bound as a Long, so a request like /id/abc cannot be converted and JAX-RS rejects
     * it with 404 before this method is called. The literal id segment keeps numeric lookups apart
     * from code lookups.
     */
    @GET
    @Path("/id/{id}")
    @Operation(
        summary = "Get an indexation by ID",
        tags = "Indexation",
        description = "Returns the indexation data by ID",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation found", content = @Content(schema = @Schema(implementation = IndexationDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation not found", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    Response getById(
        @Parameter(description = "ID of the indexation", required = true)
        @PathParam("id") Long id
    );

    /**
     * The path code chooses the target and the body carries the new data. How a code inside the
     * body relates to the path code is left to the implementation.
     */
    @PUT
    @Path("/{code}")
    @Operation(
        summary = "Update an indexation",
        tags = "Indexation",
        description = "Updates an existing indexation",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation successfully updated", content = @Content(schema = @Schema(implementation = IndexationDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Invalid input data", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    Response update(
        @Parameter(description = "Code of the indexation", required = true)
        @PathParam("code") String code,
        @Parameter(description = "Updated indexation data", required = true)
        IndexationDto indexation
    );

    /**
     * This route is posted to the literal createOrUpdate segment, and no other POST here takes a
     * single segment, so it never competes with a code. GET, PUT or DELETE on the same path would
     * still reach the {code} methods with code createOrUpdate. Because the path carries no code or
     * id, whatever decides between create and update has to come from the body.
     */
    @POST
    @Path("/createOrUpdate")
    @Operation(
        summary = "Create or update an indexation",
        tags = "Indexation",
        description = "Creates a new indexation or updates if exists",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation successfully created or updated", content = @Content(schema = @Schema(implementation = IndexationDto.class))),
            @ApiResponse(responseCode = "400", description = "Invalid input data", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    Response createOrUpdate(
        @Parameter(description = "Indexation data", required = true) IndexationDto indexation
    );

    /**
     * This shares the /{code} path with getByCode and update and is told apart from them only by
     * the DELETE verb. Documented success is 204, which carries no body.
     */
    @DELETE
    @Path("/{code}")
    @Operation(
        summary = "Delete an indexation by code",
        tags = "Indexation",
        description = "Deletes an indexation by code",
        responses = {
            @ApiResponse(responseCode = "204", description = "Indexation successfully deleted"),
            @ApiResponse(responseCode = "404", description = "Indexation not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Cannot delete indexation", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    Response delete(
        @Parameter(description = "Code of the indexation", required = true)
        @PathParam("code") String code
    );

    /**
     * This is the numeric counterpart of delete and uses the same /id/{id} path as getById. A
     * non-numeric id is rejected with 404 during conversion.
     */
    @DELETE
    @Path("/id/{id}")
    @Operation(
        summary = "Delete an indexation by ID",
        tags = "Indexation",
        description = "Deletes an indexation by ID",
        responses = {
            @ApiResponse(responseCode = "204", description = "Indexation successfully deleted"),
            @ApiResponse(responseCode = "404", description = "Indexation not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Cannot delete indexation", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    Response deleteById(
        @Parameter(description = "ID of the indexation", required = true)
        @PathParam("id") Long id
    );

    /**
     * force is a primitive boolean, so an omitted parameter binds as false. JAX-RS converts the
     * text through Boolean.valueOf, so force=true or force=TRUE gives true while force=1 or
     * force=yes gives false. There is no entity parameter, so any request body is ignored.
     */
    @POST
    @Path("/{code}/close")
    @Operation(
        summary = "Close an indexation",
        tags = "Indexation",
        description = "Closes an indexation and optionally its values",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation successfully closed", content = @Content(schema = @Schema(implementation = IndexationDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Cannot close indexation", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    Response close(
        @Parameter(description = "Code of the indexation", required = true)
        @PathParam("code") String code,
        @Parameter(description = "Force close even if status is IN_USE")
        @QueryParam("force") boolean force
    );

    /**
     * This takes no body and returns 204 on documented success. Enable and disable are separate
     * POST sub-paths of the same code rather than a field changed through update.
     */
    @POST
    @Path("/{code}/enable")
    @Operation(
        summary = "Enable an indexation",
        tags = "Indexation",
        description = "Enables an indexation by code",
        responses = {
            @ApiResponse(responseCode = "204", description = "Indexation successfully enabled"),
            @ApiResponse(responseCode = "404", description = "Indexation not found", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    Response enable(
        @Parameter(description = "Code of the indexation", required = true)
        @PathParam("code") String code
    );

    /**
     * This mirrors enable under the disable sub-path, with the same single-segment code matching
     * and no request body.
     */
    @POST
    @Path("/{code}/disable")
    @Operation(
        summary = "Disable an indexation",
        tags = "Indexation",
        description = "Disables an indexation by code",
        responses = {
            @ApiResponse(responseCode = "204", description = "Indexation successfully disabled"),
            @ApiResponse(responseCode = "404", description = "Indexation not found", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    Response disable(
        @Parameter(description = "Code of the indexation", required = true)
        @PathParam("code") String code
    );
}
