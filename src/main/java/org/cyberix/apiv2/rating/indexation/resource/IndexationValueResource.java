/*
 * Declares the JAX-RS contract for indexation values, the entries handled under
 * /v2/indexation/indexValues, with JSON bodies and responses. Unlike the indexation API, a value
 * is addressed only by a numeric Long id in the path, so a segment that fails conversion is
 * rejected by JAX-RS with 404 before any method runs. Besides create, read, update, list and
 * delete, the contract exposes publish and close as POST sub-paths of an id. Every method returns
 * a raw Response whose status is decided by the implementing class.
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
import org.cyberix.apiv2.rating.indexation.IndexationValueDto;

/**
 * The shared base path, JSON media types and OpenAPI tag apply to all value endpoints. Method
 * paths are appended, so publish becomes POST /v2/indexation/indexValues/{id}/publish.
 */
@Tag(name = "IndexationValue", description = "Indexation value management API")
@Path("/v2/indexation/indexValues")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface IndexationValueResource {

    /**
     * The single {id} segment must parse as a Long. GET /v2/indexation/indexValues/12 binds 12,
     * while a literal such as createOrUpdate does not parse and the runtime rejects it with 404.
     */
    @GET
    @Path("/{id}")
    @Operation(
        summary = "Get an indexation value by ID",
        tags = "IndexationValue",
        description = "Returns the indexation value data",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation value found", content = @Content(schema = @Schema(implementation = IndexationValueDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation value not found", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    Response getById(
        @Parameter(description = "ID of the indexation value", required = true)
        @PathParam("id") Long id
    );

    /**
     * This takes the same paging and sorting parameters as the indexation list. Integer offset and
     * limit stay null when omitted, and sort, orderBy and filter reach the implementation as
     * unparsed strings.
     */
    @GET
    @Path("/")
    @Operation(
        summary = "List indexation values",
        tags = "IndexationValue",
        description = "Returns a list of indexation values with pagination",
        responses = {
            @ApiResponse(responseCode = "200", description = "List of indexation values retrieved successfully"),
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
     * The request body is bound to the unannotated parameter. Creation targets the collection
     * path, and the documented success is 201 rather than 200.
     */
    @POST
    @Path("/")
    @Operation(
        summary = "Create a new indexation value",
        tags = "IndexationValue",
        description = "Creates a new indexation value resource",
        responses = {
            @ApiResponse(responseCode = "201", description = "Indexation value successfully created", content = @Content(schema = @Schema(implementation = IndexationValueDto.class))),
            @ApiResponse(responseCode = "400", description = "Invalid input data", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    Response create(
        @Parameter(description = "Indexation value data", required = true) IndexationValueDto indexationValue
    );

    /**
     * The path id selects the value to change and the body supplies its new state. How an id
     * inside the body relates to the path id is for the implementation to settle.
     */
    @PUT
    @Path("/{id}")
    @Operation(
        summary = "Update an indexation value",
        tags = "IndexationValue",
        description = "Updates an existing indexation value",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation value successfully updated", content = @Content(schema = @Schema(implementation = IndexationValueDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation value not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Invalid input data", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    Response update(
        @Parameter(description = "ID of the indexation value", required = true)
        @PathParam("id") Long id,
        @Parameter(description = "Updated indexation value data", required = true)
        IndexationValueDto indexationValue
    );

    /**
     * A POST to the literal createOrUpdate segment does not clash with /{id}, because no
     * single-segment POST exists for ids. With no id in the path, the choice between create and
     * update depends on the body.
     */
    @POST
    @Path("/createOrUpdate")
    @Operation(
        summary = "Create or update an indexation value",
        tags = "IndexationValue",
        description = "Creates a new indexation value or updates if exists",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation value successfully created or updated", content = @Content(schema = @Schema(implementation = IndexationValueDto.class))),
            @ApiResponse(responseCode = "400", description = "Invalid input data", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    Response createOrUpdate(
        @Parameter(description = "Indexation value data", required = true) IndexationValueDto indexationValue
    );

    /**
     * This is a DELETE on the same /{id} path as getById and update, distinguished only by the
     * verb. Documented success is 204 with no body.
     */
    @DELETE
    @Path("/{id}")
    @Operation(
        summary = "Delete an indexation value",
        tags = "IndexationValue",
        description = "Deletes an indexation value by ID",
        responses = {
            @ApiResponse(responseCode = "204", description = "Indexation value successfully deleted"),
            @ApiResponse(responseCode = "404", description = "Indexation value not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Cannot delete indexation value", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    Response delete(
        @Parameter(description = "ID of the indexation value", required = true)
        @PathParam("id") Long id
    );

    /**
     * publicationDate is taken as a raw String, so this interface applies neither a format nor a
     * default, and the value is null when the query parameter is absent. Any parsing of the ISO
     * 8601 forms shown in the parameter description, and any fallback date, happen in the
     * implementation.
     */
    @POST
    @Path("/{id}/publish")
    @Operation(
        summary = "Publish an indexation value",
        tags = "IndexationValue",
        description = "Publishes an indexation value with a publication date. If publication date is not provided, defaults to current date.",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation value successfully published", content = @Content(schema = @Schema(implementation = IndexationValueDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation value not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Cannot publish indexation value", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    Response publish(
        @Parameter(description = "ID of the indexation value", required = true)
        @PathParam("id") Long id,
        @Parameter(description = "Publication date in ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15). Defaults to current date if not provided.", required = false, example = "2025-01-15T10:30:00Z")
        @QueryParam("publicationDate") String publicationDate
    );

    /**
     * force binds as a primitive boolean through Boolean.valueOf, so an absent parameter or
     * force=1 gives false and only a case-insensitive true gives true. There is no body parameter,
     * so the close request carries its options only in the path and query.
     */
    @POST
    @Path("/{id}/close")
    @Operation(
        summary = "Close an indexation value",
        tags = "IndexationValue",
        description = "Closes an indexation value",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation value successfully closed", content = @Content(schema = @Schema(implementation = IndexationValueDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation value not found", content = @Content(schema = @Schema(implementation = ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Cannot close indexation value", content = @Content(schema = @Schema(implementation = ApiException.class)))
        }
    )
    Response close(
        @Parameter(description = "ID of the indexation value", required = true)
        @PathParam("id") Long id,
        @Parameter(description = "Force close even if status is PUBLISHED")
        @QueryParam("force") boolean force
    );
}
