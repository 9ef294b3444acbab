package org.cyberix.apiv2.rating.indexation.service;

import javax.ejb.Stateless;
import javax.inject.Inject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.ValidationException;
import org.cyberix.api.dto.CustomFieldsDto;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.api.exception.InvalidParameterException;
import org.cyberix.api.exception.CyberixApiException;
import org.cyberix.api.exception.MissingParameterException;
import org.cyberix.apiv2.models.ImmutableResource;
import org.cyberix.apiv2.rating.indexation.ImmutableIndexationBatchDto;
import org.cyberix.apiv2.rating.indexation.ImmutablePriceIndexationDto;
import org.cyberix.apiv2.rating.indexation.IndexationBatchDto;
import org.cyberix.apiv2.rating.indexation.PriceIndexationDto;
import org.cyberix.apiv3.base.BaseCrudApi;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.cpq.contract.ContractItem;
import org.cyberix.model.crm.custom.CustomFieldInheritanceEnum;
import org.cyberix.model.rating.indexation.IndexationBatch;
import org.cyberix.model.rating.indexation.IndexationBatchStatusEnum;
import org.cyberix.model.rating.indexation.PriceIndexation;
import org.cyberix.model.rating.indexation.PriceIndexationStatusEnum;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.cpq.ContractItemService;
import org.cyberix.service.rating.indexation.IndexationBatchService;

/**
 * API service for IndexationBatch entity.
 * Implements create, update, validate, and cancel operations.
 */
@Stateless
public class IndexationBatchApiService extends BaseCrudApi<IndexationBatch, IndexationBatchDto> {

    /**
     * Batches are addressed by id, never by code.
     */
    @Inject
    private IndexationBatchService indexationBatchService;

    @Inject
    private ContractItemService contractItemService;

    public IndexationBatchApiService() {
        super();
    }

    @Override
    protected PersistenceService<IndexationBatch> getPersistenceService() {
        return indexationBatchService;
    }

    @Override
    protected BiFunction<IndexationBatch, CustomFieldsDto, IndexationBatchDto> getEntityToDtoFunction() {
        return this::toDto;
    }

    /**
     * Create checks no mandatory fields. fromDto applies fields according to whatever status the
     * new batch already holds.
     */
    @Override
    public IndexationBatchDto create(IndexationBatchDto dtoData) throws CyberixApiException, BusinessException {
        // Status is managed through lifecycle actions, reject if provided
        if (dtoData.getStatus() != null) {
            throw new InvalidParameterException(
                "Status cannot be set on create. Use lifecycle action APIs."
            );
        }

        IndexationBatch batch = new IndexationBatch();
        fromDto(dtoData, batch);
        indexationBatchService.create(batch);
        return toDto(batch, entityToDtoConverter.getCustomFieldsDTO(batch, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * The id is mandatory here, while create takes none.
     */
    @Override
    public IndexationBatchDto update(IndexationBatchDto dtoData) throws CyberixApiException, BusinessException {
        // Validate ID is present
        if (dtoData.getId() == null) {
            throw new MissingParameterException("id");
        }

        // Status cannot be updated directly - must use lifecycle actions
        if (dtoData.getStatus() != null) {
            throw new InvalidParameterException(
                "Status cannot be changed via update. Use lifecycle action APIs."
            );
        }

        // Find existing entity
        IndexationBatch batch = indexationBatchService.findById(dtoData.getId());
        if (batch == null) {
            throw new EntityDoesNotExistsException("IndexationBatch with id " + dtoData.getId() + " not found");
        }

        // Status-based validation: only allow updates for specific statuses
        IndexationBatchStatusEnum currentStatus = batch.getStatus();
        // These are the only statuses in which update proceeds. fromDto then narrows, field by
        // field, what each of these statuses may change.
        if (currentStatus != IndexationBatchStatusEnum.DRAFT &&
            currentStatus != IndexationBatchStatusEnum.SCHEDULED &&
            currentStatus != IndexationBatchStatusEnum.INVALID &&
            currentStatus != IndexationBatchStatusEnum.FAILED) {
            throw new InvalidParameterException(
                "Cannot update indexation batch with id " + batch.getId() +
                " in status " + currentStatus + ". " +
                "Only batches in DRAFT, SCHEDULED, INVALID, or FAILED status can be updated."
            );
        }

        // Update entity from DTO
        fromDto(dtoData, batch);
        // The returned instance is kept in case the service returns a different object.
        batch = indexationBatchService.update(batch);

        return toDto(batch, entityToDtoConverter.getCustomFieldsDTO(batch, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * Validates an indexation batch by its ID.
     *
     * @param id The ID of the batch to validate
     * @return The validated batch DTO
     * @throws ValidationException If validation fails
     */
    public IndexationBatchDto validate(Long id) throws ValidationException {
        if (id == null) {
            throw new MissingParameterException("id");
        }

        IndexationBatch batch = indexationBatchService.findById(id);
        if (batch == null) {
            throw new EntityDoesNotExistsException("IndexationBatch with id " + id + " not found");
        }

        // Status checks for validation are left to the service. This method only resolves the id.
        batch = indexationBatchService.validateBatch(batch);
        return toDto(batch, entityToDtoConverter.getCustomFieldsDTO(batch, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * Cancels an indexation batch by its ID.
     *
     * @param id The ID of the batch to cancel
     * @param statusMessage Optional status message
     * @return The cancelled batch DTO
     * @throws ValidationException If cancellation fails
     */
    public IndexationBatchDto cancel(Long id, String statusMessage) throws ValidationException {
        if (id == null) {
            throw new MissingParameterException("id");
        }

        IndexationBatch batch = indexationBatchService.findById(id);
        if (batch == null) {
            throw new EntityDoesNotExistsException("IndexationBatch with id " + id + " not found");
        }

        // The status message is passed on unchecked and may be null.
        batch = indexationBatchService.cancelBatch(batch, statusMessage);
        return toDto(batch, entityToDtoConverter.getCustomFieldsDTO(batch, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * Without lines, priceIndexations is null rather than an empty list.
     */
    protected IndexationBatchDto toDto(IndexationBatch entity, CustomFieldsDto customFieldsDto) {
        List<PriceIndexationDto> linesDtos = null;

        // Convert price indexation lines to DTOs
        if (entity.getPriceIndexations() != null && !entity.getPriceIndexations().isEmpty()) {
            // Every line needs a non-null id here, because the ids are unboxed for comparison.
            linesDtos = entity.getPriceIndexations().stream()
                    .sorted((a, b) -> Long.compare(a.getId(), b.getId())) // Sort by ID ascending for stable ordering
                    .map(line -> {
                        ImmutablePriceIndexationDto.Builder lineBuilder = ImmutablePriceIndexationDto.builder()
                                .id(line.getId())
                                .status(line.getStatus() != null ? line.getStatus().name() : null)
                                .statusMessage(line.getStatusMessage());

                        // Contract item (resource reference only)
                        lineBuilder.contractItem(line.getContractItem() != null ? ImmutableResource.builder()
                                .id(line.getContractItem().getId())
                                .code(line.getContractItem().getCode())
                                .build() : null);

                        // Reference price
                        lineBuilder.referencePrice(line.getReferencePrice() != null ? line.getReferencePrice().name() : null);

                        lineBuilder.referenceDate(line.getReferenceDate());
                        // Reference price version (resource reference only)
                        lineBuilder.referencePriceVersion(line.getReferencePriceVersion() != null ? ImmutableResource.builder()
                                .id(line.getReferencePriceVersion().getId())
                                .build() : null);

                        // Adjustment factors
                        lineBuilder.computedAdjustmentFactor(line.getComputedAdjustmentFactor())
                                  .appliedAdjustmentFactor(line.getAppliedAdjustmentFactor());

                        // Source price version (resource reference only)
                        lineBuilder.sourcePriceVersion(line.getSourcePriceVersion() != null ? ImmutableResource.builder()
                                .id(line.getSourcePriceVersion().getId())
                                .build() : null);

                        // Source price version end date
                        lineBuilder.sourcePriceVersionEndDate(line.getSourcePriceVersionEndDate());

                        // Target price version (resource reference only)
                        lineBuilder.targetPriceVersion(line.getTargetPriceVersion() != null ? ImmutableResource.builder()
                                .id(line.getTargetPriceVersion().getId())
                                .build() : null);

                        return lineBuilder.build();
                    })
                    .collect(Collectors.toList());
        }

        ImmutableIndexationBatchDto.Builder builder = ImmutableIndexationBatchDto.builder()
                .id(entity.getId())
                .description(entity.getDescription())
                .status(entity.getStatus() != null ? entity.getStatus().name() : null)
                .statusMessage(entity.getStatusMessage())
                // Resource reference for the last job execution
                .lastJobExecution(entity.getLastJobExecution() != null ? ImmutableResource.builder()
                        .id(entity.getLastJobExecution().getId())
                        .build() : null)
                .scheduledExecutionDate(entity.getScheduledExecutionDate())
                .targetIndexValueDate(entity.getTargetIndexValueDate())
                .priceIndexations(linesDtos);

        // Custom fields are set even when null.
        builder.customFields(customFieldsDto);

        return builder.build();
    }

    /**
     * Description changes in any status. scheduledExecutionDate changes only in DRAFT or
     * SCHEDULED. targetIndexValueDate and the lines change only in DRAFT, INVALID or FAILED.
     * Fields outside their allowed status are dropped silently, not rejected.
     */
    protected void fromDto(IndexationBatchDto dtoData, IndexationBatch entity) throws BusinessException {
        IndexationBatchStatusEnum currentStatus = entity.getStatus();

        // Description: updatable in any status, a blank value clears it
        if (dtoData.getDescription() != null) {
            entity.setDescription(StringUtils.isBlank(dtoData.getDescription()) ? null : dtoData.getDescription());
        }

        // Updatable fields in DRAFT or SCHEDULED status (operational statuses)
        if (currentStatus == IndexationBatchStatusEnum.DRAFT ||
            currentStatus == IndexationBatchStatusEnum.SCHEDULED) {

            // scheduledExecutionDate can only be updated in DRAFT or SCHEDULED status
            if (dtoData.getScheduledExecutionDate() != null) {
                // Only the date is kept, so a value at 14:30 is stored as midnight of that same
                // day.
                entity.setScheduledExecutionDate(DateUtils.truncateTime(dtoData.getScheduledExecutionDate()));
            }
        }

        // Updatable fields in DRAFT, INVALID, or FAILED status (pre-execution statuses)
        if (currentStatus == IndexationBatchStatusEnum.DRAFT ||
            currentStatus == IndexationBatchStatusEnum.INVALID ||
            currentStatus == IndexationBatchStatusEnum.FAILED) {

            // targetIndexValueDate: updatable in DRAFT, INVALID, or FAILED status
            if (dtoData.getTargetIndexValueDate() != null) {
                entity.setTargetIndexValueDate(DateUtils.truncateTime(dtoData.getTargetIndexValueDate()));
            }

            // Handle price indexation lines synchronization
            if (dtoData.getPriceIndexations() != null) {
                // This is the entity's own list, so every add and remove below changes the batch
                // directly.
                List<PriceIndexation> existingLines = entity.getPriceIndexations();

                // Build map of existing lines by contract item ID
                Map<Long, PriceIndexation> existingByContractItem = new HashMap<>();
                // Lines without a contract item are never matched, updated or removed. If two
                // lines share a contract item, the later one wins in the map.
                for (PriceIndexation line : existingLines) {
                    if (line.getContractItem() != null) {
                        existingByContractItem.put(line.getContractItem().getId(), line);
                    }
                }

                // Track which contract items are in the DTO for deletion detection
                Set<Long> dtoContractItemIds = new HashSet<>();

                // Process DTOs: create or update lines
                for (PriceIndexationDto lineDto : dtoData.getPriceIndexations()) {
                    // Every DTO line must name a contract item id. A failure partway through
                    // leaves the earlier lines already changed in memory.
                    if (lineDto.getContractItem() == null || lineDto.getContractItem().getId() == null) {
                        throw new MissingParameterException("contractItem.id");
                    }

                    Long contractItemId = lineDto.getContractItem().getId();
                    dtoContractItemIds.add(contractItemId);

                    // New lines are not added to the map. A contract item id repeated in the DTO
                    // therefore creates one new line per occurrence.
                    PriceIndexation existingLine = existingByContractItem.get(contractItemId);

                    if (existingLine != null) {
                        // Update existing line
                        updatePriceIndexationLine(existingLine, lineDto);
                    } else {
                        // Create new line
                        PriceIndexation newLine = createPriceIndexationLine(entity, lineDto);
                        // The new line is appended without an id. Its contract item id is already
                        // in dtoContractItemIds, so the removal pass below keeps it.
                        existingLines.add(newLine);
                    }
                }

                // Handle deletions: lines that exist in entity but not in DTO
                Iterator<PriceIndexation> iterator = existingLines.iterator();
                while (iterator.hasNext()) {
                    PriceIndexation line = iterator.next();
                    if (line.getContractItem() != null && !dtoContractItemIds.contains(line.getContractItem().getId())) {
                        iterator.remove();
                    }
                }
            }
        }

        // Custom fields
        populateCustomFields(dtoData.getCustomFields(), entity, entity.getId() == null);
    }

    /**
     * Update an existing price indexation line with DTO data.
     */
    private void updatePriceIndexationLine(PriceIndexation line, PriceIndexationDto lineDto) {
        // Status-based field updates
        if (line.getStatus() == PriceIndexationStatusEnum.DRAFT) {
            // In DRAFT: allow updates to computedAdjustmentFactor and appliedAdjustmentFactor
            if (lineDto.getComputedAdjustmentFactor() != null) {
                line.setComputedAdjustmentFactor(lineDto.getComputedAdjustmentFactor());
            }
            if (lineDto.getAppliedAdjustmentFactor() != null) {
                line.setAppliedAdjustmentFactor(lineDto.getAppliedAdjustmentFactor());
            }
        } else if (line.getStatus() == PriceIndexationStatusEnum.INVALID ||
                   line.getStatus() == PriceIndexationStatusEnum.FAILED) {
            // In INVALID/FAILED: allow updates to appliedAdjustmentFactor
            if (lineDto.getAppliedAdjustmentFactor() != null) {
                line.setAppliedAdjustmentFactor(lineDto.getAppliedAdjustmentFactor());
            }
        }
        // Other fields are not updated here
    }

    /**
     * Create a new price indexation line from DTO.
     */
    private PriceIndexation createPriceIndexationLine(IndexationBatch batch, PriceIndexationDto lineDto) throws BusinessException {
        // The line gets no status here, and its batch back-reference is set before the contract
        // item is checked.
        PriceIndexation line = new PriceIndexation();
        line.setIndexationBatch(batch);

        // Load contract item from database
        Long contractItemId = lineDto.getContractItem().getId();
        // A contract item id that does not exist aborts the whole synchronisation with
        // EntityDoesNotExistsException.
        ContractItem contractItem = contractItemService.findById(contractItemId);
        if (contractItem == null) {
            throw new EntityDoesNotExistsException("ContractItem with id " + contractItemId + " not found");
        }
        line.setContractItem(contractItem);

        // Set adjustment factors from DTO if provided
        if (lineDto.getComputedAdjustmentFactor() != null) {
            line.setComputedAdjustmentFactor(lineDto.getComputedAdjustmentFactor());
        }
        if (lineDto.getAppliedAdjustmentFactor() != null) {
            line.setAppliedAdjustmentFactor(lineDto.getAppliedAdjustmentFactor());
        }

        return line;
    }
}
