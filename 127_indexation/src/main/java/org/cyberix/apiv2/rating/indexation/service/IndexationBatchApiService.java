/*
 * Exposes indexation batches through the generic CRUD base class, with create, update and two
 * lifecycle actions, validate and cancel. Create and update first reject a client-supplied status,
 * then copy the request onto the entity with fromDto, save it through IndexationBatchService, and
 * map the saved entity back with toDto. fromDto decides which fields it may write from the batch's
 * current status. It merges the request's price indexation lines into the batch's existing lines
 * by contract item id. Validate and cancel only load the batch by id and hand it to the batch
 * service.
 */
package org.cyberix.apiv2.rating.indexation.service;

import jakarta.ejb.Stateless;
import jakarta.inject.Inject;

import java.util.HashMap;
import java.util.HashSet;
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
import org.cyberix.model.cpq.contract.ContractRateTypeEnum;
import org.cyberix.model.crm.custom.CustomFieldInheritanceEnum;
import org.cyberix.model.rating.indexation.IndexationBatch;
import org.cyberix.model.rating.indexation.IndexationBatchStatusEnum;
import org.cyberix.model.rating.indexation.PriceIndexation;
import org.cyberix.model.rating.indexation.PriceIndexationStatusEnum;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.cpq.ContractItemService;
import org.cyberix.service.rating.indexation.IndexationBatchService;
import org.cyberix.service.rating.indexation.PriceIndexationService;

/**
 * API service for IndexationBatch entity.
 * Supports creation and update of indexation batches.
 * Status transitions are handled via lifecycle action endpoints.
 */
@Stateless
public class IndexationBatchApiService extends BaseCrudApi<IndexationBatch, IndexationBatchDto> {

    /**
     * Batch lookups, create, update and the validate and cancel actions all go through this
     * service, and it is also the base class's persistence service.
     */
    @Inject
    private IndexationBatchService indexationBatchService;

    /**
     * Resolves contract items by id or code when lines are merged and when new lines are built.
     */
    @Inject
    private ContractItemService contractItemService;

    /**
     * Used only to persist a new line whose parent batch already has an id.
     */
    @Inject
    private PriceIndexationService priceIndexationService;

    @Override
    protected PersistenceService<IndexationBatch> getPersistenceService() {
        return indexationBatchService;
    }

    /**
     * The base class converts entities with this class's toDto, so its generic reads include the
     * sorted line list as well.
     */
    @Override
    protected BiFunction<IndexationBatch, CustomFieldsDto, IndexationBatchDto> getEntityToDtoFunction() {
        return this::toDto;
    }

    /**
     * Rejects any status in the request, so only the lifecycle actions change status. A fresh
     * entity goes through fromDto, whose status gates all admit a null current status, and is then
     * created.
     */
    @Override
    public IndexationBatchDto create(IndexationBatchDto dtoData) throws CyberixApiException, BusinessException {
        // Reject status on create
        if (dtoData.getStatus() != null) {
            throw new InvalidParameterException("Status cannot be set on create. Use lifecycle action APIs.");
        }

        IndexationBatch batch = new IndexationBatch();
        // fromDto runs before the batch is created, so whether each new line is persisted on its
        // own depends on whether the fresh entity already has an id.
        fromDto(dtoData, batch);
        indexationBatchService.create(batch);
        // The response's custom fields come from the saved entity, using INHERIT_NO_MERGE.
        return toDto(batch, entityToDtoConverter.getCustomFieldsDTO(batch, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * Checks run in this order: id present, no status given, batch exists, status editable. Only
     * after all four pass is any field changed. For example, a batch in a status other than the
     * four listed fails before fromDto runs.
     */
    @Override
    public IndexationBatchDto update(IndexationBatchDto dtoData) throws CyberixApiException, BusinessException {
        // Require id for update
        if (dtoData.getId() == null) {
            throw new MissingParameterException("id");
        }

        // Reject status on update
        if (dtoData.getStatus() != null) {
            throw new InvalidParameterException("Status cannot be changed via update. Use lifecycle action APIs.");
        }

        IndexationBatch batch = indexationBatchService.findById(dtoData.getId());
        if (batch == null) {
            throw new EntityDoesNotExistsException("IndexationBatch with id " + dtoData.getId() + " not found");
        }

        // Only DRAFT, SCHEDULED, INVALID, and FAILED batches can be updated
        if (batch.getStatus() != IndexationBatchStatusEnum.DRAFT
                && batch.getStatus() != IndexationBatchStatusEnum.SCHEDULED
                && batch.getStatus() != IndexationBatchStatusEnum.INVALID
                && batch.getStatus() != IndexationBatchStatusEnum.FAILED) {
            throw new InvalidParameterException("Cannot update indexation batch with id " + batch.getId()
                    + " in status " + batch.getStatus()
                    + ". Only batches in DRAFT, SCHEDULED, INVALID, or FAILED status can be updated.");
        }

        fromDto(dtoData, batch);
        // The result of update is reassigned so the response maps the entity returned by the
        // service.
        batch = indexationBatchService.update(batch);
        return toDto(batch, entityToDtoConverter.getCustomFieldsDTO(batch, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * Validate an indexation batch.
     *
     * @param id The batch ID
     * @return Updated batch DTO
     * @throws ValidationException If validation fails
     */
    public IndexationBatchDto validate(Long id) throws ValidationException {
        // Fails fast on a missing id or an unknown batch. All status checks and changes are left
        // to validateBatch, whose returned batch is mapped.
        if (id == null) {
            throw new MissingParameterException("id");
        }

        IndexationBatch batch = indexationBatchService.findById(id);
        if (batch == null) {
            throw new EntityDoesNotExistsException("IndexationBatch with id " + id + " not found");
        }

        batch = indexationBatchService.validateBatch(batch);
        return toDto(batch, entityToDtoConverter.getCustomFieldsDTO(batch, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * Cancel an indexation batch.
     *
     * @param id The batch ID
     * @param statusMessage Cancel message
     * @return Updated batch DTO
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

        // statusMessage goes to cancelBatch unchecked and may be null or blank.
        batch = indexationBatchService.cancelBatch(batch, statusMessage);
        return toDto(batch, entityToDtoConverter.getCustomFieldsDTO(batch, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * Maps lines in ascending id order, so the response order is stable. Each reference carries
     * only its id, and the contract item also carries its code. Enum fields become their names, or
     * null.
     */
    protected IndexationBatchDto toDto(IndexationBatch entity, CustomFieldsDto customFieldsDto) {
        // Map price indexations sorted by id
        List<PriceIndexationDto> linesDtos = null;
        // A null or empty line list leaves linesDtos null, so the response has a null
        // priceIndexations rather than an empty list.
        if (entity.getPriceIndexations() != null && !entity.getPriceIndexations().isEmpty()) {
            linesDtos = entity.getPriceIndexations().stream()
                    .sorted((a, b) -> Long.compare(a.getId(), b.getId()))
                    .map(line -> ImmutablePriceIndexationDto.builder()
                            .id(line.getId())
                            .status(line.getStatus() != null ? line.getStatus().name() : null)
                            .statusMessage(line.getStatusMessage())
                            .contractItem(line.getContractItem() != null
                                    ? ImmutableResource.builder().id(line.getContractItem().getId()).code(line.getContractItem().getCode()).build()
                                    : null)
                            .referencePrice(line.getReferencePrice() != null ? line.getReferencePrice().name() : null)
                            .referenceDate(line.getReferenceDate())
                            .referencePriceVersion(line.getReferencePriceVersion() != null
                                    ? ImmutableResource.builder().id(line.getReferencePriceVersion().getId()).build()
                                    : null)
                            .computedAdjustmentFactor(line.getComputedAdjustmentFactor())
                            .appliedAdjustmentFactor(line.getAppliedAdjustmentFactor())
                            .sourcePriceVersion(line.getSourcePriceVersion() != null
                                    ? ImmutableResource.builder().id(line.getSourcePriceVersion().getId()).build()
                                    : null)
                            .sourcePriceVersionEndDate(line.getSourcePriceVersionEndDate())
                            .targetPriceVersion(line.getTargetPriceVersion() != null
                                    ? ImmutableResource.builder().id(line.getTargetPriceVersion().getId()).build()
                                    : null)
                            .build())
                    .collect(Collectors.toList());
        }

        return ImmutableIndexationBatchDto.builder()
                .id(entity.getId())
                .description(entity.getDescription())
                .status(entity.getStatus() != null ? entity.getStatus().name() : null)
                .statusMessage(entity.getStatusMessage())
                .lastJobExecution(entity.getLastJobExecution() != null
                        ? ImmutableResource.builder().id(entity.getLastJobExecution().getId()).build()
                        : null)
                .scheduledExecutionDate(entity.getScheduledExecutionDate())
                .targetIndexValueDate(entity.getTargetIndexValueDate())
                .priceIndexations(linesDtos)
                .customFields(customFieldsDto)
                .build();
    }

    /**
     * Field gates by current status. A null status, as on create, and DRAFT admit every field.
     * SCHEDULED admits only the schedule date. INVALID admits every field. FAILED admits the
     * target date and the lines but not the schedule date. Description and custom fields are
     * applied in every status.
     */
    protected void fromDto(IndexationBatchDto dtoData, IndexationBatch entity) throws BusinessException {
        IndexationBatchStatusEnum currentStatus = entity.getStatus();

        // A null description leaves the current value, and a blank one clears it to null.
        if (dtoData.getDescription() != null) {
            entity.setDescription(StringUtils.isBlank(dtoData.getDescription()) ? null : dtoData.getDescription());
        }

        // scheduledExecutionDate: allowed in DRAFT, SCHEDULED, INVALID
        if (currentStatus == null || currentStatus == IndexationBatchStatusEnum.DRAFT
                || currentStatus == IndexationBatchStatusEnum.SCHEDULED
                || currentStatus == IndexationBatchStatusEnum.INVALID) {
            if (dtoData.getScheduledExecutionDate() != null) {
                // Dates are truncated to the day before storing, so a time part in the request is
                // dropped.
                entity.setScheduledExecutionDate(DateUtils.truncateTime(dtoData.getScheduledExecutionDate()));
            }
        }

        // targetIndexValueDate: allowed in DRAFT, INVALID, FAILED
        if (currentStatus == null || currentStatus == IndexationBatchStatusEnum.DRAFT
                || currentStatus == IndexationBatchStatusEnum.INVALID
                || currentStatus == IndexationBatchStatusEnum.FAILED) {
            if (dtoData.getTargetIndexValueDate() != null) {
                entity.setTargetIndexValueDate(DateUtils.truncateTime(dtoData.getTargetIndexValueDate()));
            }
        }

        // Price indexations: allowed in DRAFT, INVALID, FAILED
        if (currentStatus == null || currentStatus == IndexationBatchStatusEnum.DRAFT
                || currentStatus == IndexationBatchStatusEnum.INVALID
                || currentStatus == IndexationBatchStatusEnum.FAILED) {

            if (dtoData.getPriceIndexations() != null) {
                List<PriceIndexation> existingLines = entity.getPriceIndexations();

                // Build map of existing lines by contract item ID
                Map<Long, PriceIndexation> existingByContractItem = new HashMap<>();
                // Lines without a contract item are not indexed, so they can never be matched,
                // updated or removed here.
                for (PriceIndexation line : existingLines) {
                    if (line.getContractItem() != null) {
                        existingByContractItem.put(line.getContractItem().getId(), line);
                    }
                }

                // Track which contract items are in the DTO
                Set<Long> dtoContractItemIds = new HashSet<>();

                // Process each line in DTO
                for (PriceIndexationDto lineDto : dtoData.getPriceIndexations()) {
                    // Validate contractItem reference
                    if (lineDto.getContractItem() == null
                            || (lineDto.getContractItem().getId() == null && StringUtils.isBlank(lineDto.getContractItem().getCode()))) {
                        // Each requested line must name its contract item by a non-null id or a
                        // non-blank code.
                        throw new MissingParameterException("contractItem.id or contractItem.code");
                    }

                    // Resolve contract item ID from ID or code
                    Long contractItemId = lineDto.getContractItem().getId();
                    String contractItemCode = lineDto.getContractItem().getCode();
                    Long resolvedContractItemId;

                    // A given id is trusted at this step. It is looked up only if no existing line
                    // matches it, when createPriceIndexationLine loads the item.
                    if (contractItemId != null) {
                        // Use the provided ID
                        resolvedContractItemId = contractItemId;
                    } else {
                        // Resolve ID from code
                        ContractItem contractItem = contractItemService.findByCode(contractItemCode);
                        if (contractItem == null) {
                            throw new EntityDoesNotExistsException("ContractItem with code " + contractItemCode + " not found");
                        }
                        resolvedContractItemId = contractItem.getId();
                    }

                    // Check for duplicates
                    if (dtoContractItemIds.contains(resolvedContractItemId)) {
                        throw new InvalidParameterException("Duplicate ContractItem reference in batch. ContractItem with id "
                                + resolvedContractItemId + " is referenced multiple times.");
                    }
                    dtoContractItemIds.add(resolvedContractItemId);

                    PriceIndexation existingLine = existingByContractItem.get(resolvedContractItemId);

                    // An existing line has only its adjustment factors changed. Its contract item
                    // is kept, and the formula and rate type checks are not repeated.
                    if (existingLine != null) {
                        // Update existing line
                        updatePriceIndexationLine(existingLine, lineDto);
                    } else {
                        // Create new line
                        PriceIndexation newLine = createPriceIndexationLine(entity, lineDto);

                        // Persist new line if parent is persisted
                        if (entity.getId() != null) {
                            // New lines of a batch without an id are only added to its list, so
                            // saving them is left to saving the batch.
                            priceIndexationService.create(newLine);
                        }

                        // The new line joins the same list the removal step scans afterwards. Its
                        // id is in dtoContractItemIds, so it survives that step.
                        existingLines.add(newLine);
                    }
                }

                // Remove lines that are not in the DTO
                existingLines.removeIf(line -> line.getContractItem() != null
                        && !dtoContractItemIds.contains(line.getContractItem().getId()));
            }
        }

        // The last argument tells populateCustomFields whether the batch is new, judged by whether
        // it has an id yet.
        populateCustomFields(dtoData.getCustomFields(), entity, entity.getId() == null);
    }

    /**
     * Update an existing price indexation line.
     * In DRAFT: both computedAdjustmentFactor and appliedAdjustmentFactor are writable.
     * In INVALID/FAILED: only appliedAdjustmentFactor is writable.
     */
    private void updatePriceIndexationLine(PriceIndexation line, PriceIndexationDto lineDto) {
        // The gate is the line's own status, not the batch's. A DRAFT batch can therefore hold
        // lines whose factors are ignored. A null factor in the request leaves the stored value
        // unchanged.
        if (line.getStatus() == PriceIndexationStatusEnum.DRAFT) {
            if (lineDto.getComputedAdjustmentFactor() != null) {
                line.setComputedAdjustmentFactor(lineDto.getComputedAdjustmentFactor());
            }
            if (lineDto.getAppliedAdjustmentFactor() != null) {
                line.setAppliedAdjustmentFactor(lineDto.getAppliedAdjustmentFactor());
            }
        } else if (line.getStatus() == PriceIndexationStatusEnum.INVALID || line.getStatus() == PriceIndexationStatusEnum.FAILED) {
            // Only appliedAdjustmentFactor is writable in INVALID/FAILED
            if (lineDto.getAppliedAdjustmentFactor() != null) {
                line.setAppliedAdjustmentFactor(lineDto.getAppliedAdjustmentFactor());
            }
        }
        // Other statuses: existing values are kept unchanged without error
    }

    /**
     * Create a new price indexation line.
     */
    private PriceIndexation createPriceIndexationLine(IndexationBatch batch, PriceIndexationDto lineDto) throws BusinessException {
        // The new line is linked to its batch here. This method sets no status on the line.
        PriceIndexation line = new PriceIndexation();
        line.setIndexationBatch(batch);

        // Resolve contract item from ID or code
        Long contractItemId = lineDto.getContractItem().getId();
        String contractItemCode = lineDto.getContractItem().getCode();
        ContractItem contractItem;

        // When an id is given it must exist. A non-blank code sent with it must also equal the
        // item's actual code, or the request fails.
        if (contractItemId != null) {
            // Resolve from ID
            contractItem = contractItemService.findById(contractItemId);
            if (contractItem == null) {
                throw new EntityDoesNotExistsException("ContractItem with id " + contractItemId + " not found");
            }
            // Validate code if both ID and code are provided
            if (StringUtils.isNotBlank(contractItemCode) && !contractItemCode.equals(contractItem.getCode())) {
                throw new InvalidParameterException("ContractItem code " + contractItemCode
                        + " does not match ID " + contractItemId + " (actual code: " + contractItem.getCode() + ")");
            }
        } else {
            // Resolve from code
            contractItem = contractItemService.findByCode(contractItemCode);
            if (contractItem == null) {
                throw new EntityDoesNotExistsException("ContractItem with code " + contractItemCode + " not found");
            }
        }

        // Validate contract item has formula and contractRateType FIXED
        if (contractItem.getFormula() == null) {
            throw new InvalidParameterException("ContractItem " + contractItem.getCode() + " does not have a formula");
        }
        if (contractItem.getContractRateType() != ContractRateTypeEnum.FIXED) {
            throw new InvalidParameterException("ContractItem " + contractItem.getCode()
                    + " must have contractRateType FIXED");
        }

        line.setContractItem(contractItem);

        // Set factors from DTO
        if (lineDto.getComputedAdjustmentFactor() != null) {
            line.setComputedAdjustmentFactor(lineDto.getComputedAdjustmentFactor());
        }
        if (lineDto.getAppliedAdjustmentFactor() != null) {
            line.setAppliedAdjustmentFactor(lineDto.getAppliedAdjustmentFactor());
        }

        // The line is returned without being saved. fromDto decides whether to persist it and adds
        // it to the batch's list.
        return line;
    }
}
