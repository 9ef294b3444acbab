/*
 * Declares the HTTP contract for indexation formulas as a JAX-RS interface: the runtime converts
 * path and query values, reads any JSON body into an IndexationFormulaDto and calls the matching
 * method of the implementing class. Formulas are addressed either by code on a single path segment
 * or by numeric id behind an "/id/" or "/by-id/" prefix, so most operations come in pairs. Beyond
 * create, read, update and delete, it exposes publish, close, enable and disable, plus computation
 * from a formula or from a contract item. Each method returns a raw Response whose status the
 * implementation sets, and the annotations only document it.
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
import javax.ws.rs.PATCH;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.apiv2.rating.indexation.ComputeFormulaFromContractItemResponseDto;
import org.cyberix.apiv2.rating.indexation.ComputeFormulaResponseDto;
import org.cyberix.apiv2.rating.indexation.IndexationFormulaDto;

@Tag(name = "IndexationFormula", description = "Indexation formula management API")
@Path("/v2/indexation/indexFormulas")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface IndexationFormulaResource {

    /**
     * {code} matches exactly one path segment, so /indexFormulas/ABC reaches this method with code
     * "ABC". /indexFormulas/id/7 has two segments and can only reach getById, while a lone
     * /indexFormulas/id still lands here with code "id". The ApiException schema on the 404 only
     * describes the error body for the docs.
     */
    @GET
    @Path("/{code}")
    @Operation(
        summary = "Get an indexation formula by code",
        tags = "IndexationFormula",
        description = "Returns the indexation formula data",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation formula found",
                content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation formula not found",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class)))
        }
    )
    public Response getByCode(@Parameter(description = "Code of the indexation formula", required = true)
                                                  @PathParam("code") String code);

    @GET
    @Path("/")
    @Operation(
        summary = "List indexation formulas",
        tags = "IndexationFormula",
        description = "Returns a list of indexation formulas with pagination",
        responses = {
            @ApiResponse(responseCode = "200", description = "List of indexation formulas retrieved successfully"),
            @ApiResponse(responseCode = "400", description = "Invalid parameters",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class)))
        }
    )
    public Response list(@Parameter(description = "Pagination offset") @QueryParam("offset") Integer offset,
                            @Parameter(description = "Maximum number of records") @QueryParam("limit") Integer limit,
                            @Parameter(description = "Sort field") @QueryParam("sort") String sort,
                            @Parameter(description = "Sort order (ASC/DESC)") @QueryParam("orderBy") String orderBy,
                            @Parameter(description = "Filter criteria") @QueryParam("filter") String filter);

    /**
     * Shares the collection root with list and is told apart only by POST. The single unannotated
     * parameter is the entity read from the JSON body, and the documented 201 response carries the
     * created formula as an IndexationFormulaDto.
     */
    @POST
    @Path("/")
    @Operation(
        summary = "Create a new indexation formula",
        tags = "IndexationFormula",
        description = "Creates a new indexation formula resource",
        responses = {
            @ApiResponse(responseCode = "201", description = "Indexation formula successfully created",
                content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))),
            @ApiResponse(responseCode = "400", description = "Invalid input data",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class)))
        }
    )
    public Response create(@Parameter(description = "Indexation formula data", required = true)
                               IndexationFormulaDto indexationFormulaDto);

    /**
     * The segment after /id/ must convert to Long: /id/42 passes 42, while /id/abc fails
     * conversion and JAX-RS answers 404 before the method runs, the same status as an unknown id.
     * The compute endpoints use a /by-id/ prefix instead, so id-based fetch and id-based compute
     * sit under different prefixes.
     */
    @GET
    @Path("/id/{id}")
    @Operation(
        summary = "Get an indexation formula by ID",
        tags = "IndexationFormula",
        description = "Returns the indexation formula data by ID",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation formula found",
                content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation formula not found",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class)))
        }
    )
    public Response getById(@Parameter(description = "ID of the indexation formula", required = true)
                                @PathParam("id") Long id);

    /**
     * Uses the same "/{code}" template as getByCode and delete, and the verb alone chooses among
     * them. The path code selects the formula and the JSON body carries its new data; 404 covers
     * an unknown code and 400 covers invalid data.
     */
    @PUT
    @Path("/{code}")
    @Operation(
        summary = "Update an indexation formula",
        tags = "IndexationFormula",
        description = "Updates an existing indexation formula",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation formula successfully updated",
                content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation formula not found",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Invalid input data",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class)))
        }
    )
    public Response update(@Parameter(description = "Code of the indexation formula", required = true)
                               @PathParam("code") String code,
                               @Parameter(description = "Updated indexation formula data", required = true)
                               IndexationFormulaDto indexationFormulaDto);

    /**
     * No code or id travels in this literal path, so whatever identifies an existing formula has
     * to come from the IndexationFormulaDto body. Success is documented as 200 in both outcomes,
     * so unlike create, a caller cannot recognise a new formula by a 201.
     */
    @POST
    @Path("/createOrUpdate")
    @Operation(
        summary = "Create or update an indexation formula",
        tags = "IndexationFormula",
        description = "Creates a new indexation formula or updates if exists",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation formula successfully created or updated",
                content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))),
            @ApiResponse(responseCode = "400", description = "Invalid input data",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class)))
        }
    )
    public Response createOrUpdate(@Parameter(description = "Indexation formula data", required = true)
                                       IndexationFormulaDto indexationFormulaDto);

    /**
     * A successful delete returns 204 with no body. A refusal is documented as 400 with an
     * ApiException body, kept apart from the 404 for an unknown code.
     */
    @DELETE
    @Path("/{code}")
    @Operation(
        summary = "Delete an indexation formula by code",
        tags = "IndexationFormula",
        description = "Deletes an indexation formula by code",
        responses = {
            @ApiResponse(responseCode = "204", description = "Indexation formula successfully deleted"),
            @ApiResponse(responseCode = "404", description = "Indexation formula not found",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Cannot delete indexation formula",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class)))
        }
    )
    public Response delete(@Parameter(description = "Code of the indexation formula", required = true)
                               @PathParam("code") String code);

    /**
     * Same outcomes as delete, but addressed by id on "/id/{id}", the template shared with
     * getById. A non-numeric id fails Long conversion and JAX-RS answers 404, which a caller
     * cannot tell apart from a missing formula.
     */
    @DELETE
    @Path("/id/{id}")
    @Operation(
        summary = "Delete an indexation formula by ID",
        tags = "IndexationFormula",
        description = "Deletes an indexation formula by ID",
        responses = {
            @ApiResponse(responseCode = "204", description = "Indexation formula successfully deleted"),
            @ApiResponse(responseCode = "404", description = "Indexation formula not found",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Cannot delete indexation formula",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class)))
        }
    )
    public Response deleteById(@Parameter(description = "ID of the indexation formula", required = true)
                                   @PathParam("id") Long id);

    /**
     * A POST without an entity: only the code travels, so this call cannot alter any other field
     * of the formula. Success returns the formula with 200, while enable and disable document 204
     * with no body.
     */
    @POST
    @Path("/{code}/publish")
    @Operation(
        summary = "Publish an indexation formula",
        tags = "IndexationFormula",
        description = "Publishes an indexation formula, making it available for use in contract items",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation formula successfully published",
                content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation formula not found",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Cannot publish indexation formula",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class)))
        }
    )
    public Response publish(@Parameter(description = "Code of the indexation formula", required = true)
                                @PathParam("code") String code);

    /**
     * force is a primitive boolean, so an omitted ?force gives false, and an IN_USE formula is
     * documented to close only with ?force=true. Parsing follows Java's Boolean rules, so "TRUE"
     * counts as true while "1" or "yes" become false rather than being rejected.
     */
    @POST
    @Path("/{code}/close")
    @Operation(
        summary = "Close an indexation formula",
        tags = "IndexationFormula",
        description = "Closes an indexation formula. For IN_USE formulas, requires force=true parameter.",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation formula successfully closed",
                content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation formula not found",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Cannot close indexation formula",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class)))
        }
    )
    public Response close(@Parameter(description = "Code of the indexation formula", required = true)
                              @PathParam("code") String code,
                              @Parameter(description = "Force close even if status is IN_USE")
                              @QueryParam("force") boolean force);

    /**
     * PATCH accepts a whole IndexationFormulaDto, but only its description fields are documented
     * as applied, and unlike update it is documented as allowed in every status. The signature
     * itself does not limit which fields are read.
     */
    @PATCH
    @Path("/{code}/descriptions")
    @Operation(
        summary = "Update descriptions of an indexation formula",
        tags = "IndexationFormula",
        description = "Updates only description fields of an indexation formula (allowed in any status)",
        responses = {
            @ApiResponse(responseCode = "200", description = "Indexation formula descriptions successfully updated",
                content = @Content(schema = @Schema(implementation = IndexationFormulaDto.class))),
            @ApiResponse(responseCode = "404", description = "Indexation formula not found",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Invalid input data",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class)))
        }
    )
    public Response updateDescriptions(@Parameter(description = "Code of the indexation formula", required = true)
                                           @PathParam("code") String code,
                                           @Parameter(description = "Updated description data", required = true)
                                           IndexationFormulaDto indexationFormulaDto);

    /**
     * Enable and disable are POSTs on the code with no entity, and both document 204 with no body,
     * so a caller that needs the new state must fetch the formula again.
     */
    @POST
    @Path("/{code}/enable")
    @Operation(
        summary = "Enable an indexation formula",
        tags = "IndexationFormula",
        description = "Enables an indexation formula by code",
        responses = {
            @ApiResponse(responseCode = "204", description = "Indexation formula successfully enabled"),
            @ApiResponse(responseCode = "404", description = "Indexation formula not found",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class)))
        }
    )
    public Response enable(@Parameter(description = "Code of the indexation formula", required = true)
                               @PathParam("code") String code);

    /**
     * Only 404 is documented as an error, so disabling a formula that is already disabled has no
     * separate documented outcome.
     */
    @POST
    @Path("/{code}/disable")
    @Operation(
        summary = "Disable an indexation formula",
        tags = "IndexationFormula",
        description = "Disables an indexation formula by code",
        responses = {
            @ApiResponse(responseCode = "204", description = "Indexation formula successfully disabled"),
            @ApiResponse(responseCode = "404", description = "Indexation formula not found",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class)))
        }
    )
    public Response disable(@Parameter(description = "Code of the indexation formula", required = true)
                                @PathParam("code") String code);

    @GET
    @Path("/{code}/compute")
    @Operation(
        summary = "Compute formula value by code",
        tags = "IndexationFormula",
        description = "Computes the formula value based on reference and target dates",
        responses = {
            @ApiResponse(responseCode = "200", description = "Formula computed successfully",
                content = @Content(schema = @Schema(implementation = ComputeFormulaResponseDto.class))),
            @ApiResponse(responseCode = "404", description = "Formula not found",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Invalid parameters or formula cannot be computed",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class)))
        }
    )
    public Response computeByCode(@Parameter(description = "Code of the formula", required = true)
                                      @PathParam("code") String code,
                                      @Parameter(description = "Reference date for indexation calculation in ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)", required = true)
                                      @QueryParam("indexationReferenceDate") String indexationReferenceDate,
                                      @Parameter(description = "Target date for indexation value in ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)", required = true)
                                      @QueryParam("indexationValueDate") String indexationValueDate,
                                      @Parameter(description = "Allow unpublished (DRAFT) indexation values", required = false)
                                      @QueryParam("allowUnpublishedIndex") Boolean allowUnpublishedIndex);

    /**
     * Takes the same inputs as computeByCode, with the formula chosen by id under /by-id/ rather
     * than the /id/ prefix of getById. /by-id/7/compute has three segments, so it cannot be taken
     * for "/{code}/compute" with code "by-id", which matches two segments only.
     */
    @GET
    @Path("/by-id/{id}/compute")
    @Operation(
        summary = "Compute formula value by ID",
        tags = "IndexationFormula",
        description = "Computes the formula value based on reference and target dates using formula ID",
        responses = {
            @ApiResponse(responseCode = "200", description = "Formula computed successfully",
                content = @Content(schema = @Schema(implementation = ComputeFormulaResponseDto.class))),
            @ApiResponse(responseCode = "404", description = "Formula not found",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Invalid parameters or formula cannot be computed",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class)))
        }
    )
    public Response computeById(@Parameter(description = "ID of the formula", required = true)
                                    @PathParam("id") Long id,
                                    @Parameter(description = "Reference date for indexation calculation in ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)", required = true)
                                    @QueryParam("indexationReferenceDate") String indexationReferenceDate,
                                    @Parameter(description = "Target date for indexation value in ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)", required = true)
                                    @QueryParam("indexationValueDate") String indexationValueDate,
                                    @Parameter(description = "Allow unpublished (DRAFT) indexation values", required = false)
                                    @QueryParam("allowUnpublishedIndex") Boolean allowUnpublishedIndex);

    /**
     * The code here names a contract item, not a formula, even though the path sits under the
     * formula root. Only a target date is passed: the formula comes from the item, and the
     * reference date is documented as derived from contract settings and price versions. An item
     * without a formula is therefore a 400 rather than a 404.
     */
    @GET
    @Path("/contractItems/{code}/compute")
    @Operation(
        summary = "Compute formula value from contract item by code",
        tags = "IndexationFormula",
        description = "Computes the formula value from a contract item. Reference date is calculated from contract settings and price versions.",
        responses = {
            @ApiResponse(responseCode = "200", description = "Formula computed successfully",
                content = @Content(schema = @Schema(implementation = ComputeFormulaFromContractItemResponseDto.class))),
            @ApiResponse(responseCode = "404", description = "Contract item not found",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Invalid parameters, contract item has no formula, or formula cannot be computed",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class)))
        }
    )
    public Response computeFromContractItemByCode(@Parameter(description = "Code of the contract item", required = true)
                                                      @PathParam("code") String code,
                                                      @Parameter(description = "Target date for indexation value in ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)", required = true)
                                                      @QueryParam("targetDate") String targetDate,
                                                      @Parameter(description = "Allow unpublished (DRAFT) indexation values", required = false)
                                                      @QueryParam("allowUnpublishedIndex") Boolean allowUnpublishedIndex);

    /**
     * The extra by-id segment keeps this four-segment path apart from
     * "/contractItems/{code}/compute". A non-numeric id such as by-id/abc fails Long conversion
     * and JAX-RS answers 404, the same status documented for an unknown contract item.
     */
    @GET
    @Path("/contractItems/by-id/{id}/compute")
    @Operation(
        summary = "Compute formula value from contract item by ID",
        tags = "IndexationFormula",
        description = "Computes the formula value from a contract item using ID. Reference date is calculated from contract settings and price versions.",
        responses = {
            @ApiResponse(responseCode = "200", description = "Formula computed successfully",
                content = @Content(schema = @Schema(implementation = ComputeFormulaFromContractItemResponseDto.class))),
            @ApiResponse(responseCode = "404", description = "Contract item not found",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class))),
            @ApiResponse(responseCode = "400", description = "Invalid parameters, contract item has no formula, or formula cannot be computed",
                content = @Content(schema = @Schema(implementation = org.cyberix.apiv2.models.ApiException.class)))
        }
    )
    public Response computeFromContractItemById(@Parameter(description = "ID of the contract item", required = true)
                                                    @PathParam("id") Long id,
                                                    @Parameter(description = "Target date for indexation value in ISO 8601 format (e.g., 2025-01-15T10:30:00Z or 2025-01-15)", required = true)
                                                    @QueryParam("targetDate") String targetDate,
                                                    @Parameter(description = "Allow unpublished (DRAFT) indexation values", required = false)
                                                    @QueryParam("allowUnpublishedIndex") Boolean allowUnpublishedIndex);
}
