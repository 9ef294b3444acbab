/*
 * Exposes indexation batches through the generic CRUD API. It maps between IndexationBatch
 * entities and immutable DTOs and guards create and update against status changes. Its other
 * methods are validate, cancel and importCandidates, which look up the batch by id and hand it to
 * IndexationBatchService. Create and update both run fromDto and then the service, then rebuild
 * the response with toDto. In fromDto, the batch's current status decides which fields may change,
 * and price indexation lines are reconciled by contract item id. On create, the candidate contract
 * items can first be merged into the request DTO, so they pass through the same per-line checks as
 * explicit lines.
 */
package org.cyberix.apiv2.rating.indexation.service;

import jakarta.ejb.Stateless;
import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.InvalidParameterException;
import org.cyberix.admin.exception.ValidationException;
import org.cyberix.api.dto.CustomFieldsDto;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.api.exception.CyberixApiException;
import org.cyberix.api.exception.MissingParameterException;
import org.cyberix.apiv2.models.ImmutableResource;
import org.cyberix.apiv2.rating.indexation.ImmutableIndexationBatchDto;
import org.cyberix.apiv2.rating.indexation.ImmutablePriceIndexationDto;
import org.cyberix.apiv2.rating.indexation.ImmutableResolvedIndexReferenceDateDto;
import org.cyberix.apiv2.rating.indexation.ImmutableResolvedIndexTargetDateDto;
import org.cyberix.apiv2.rating.indexation.IndexationBatchDto;
import org.cyberix.apiv2.rating.indexation.PriceIndexationDto;
import org.cyberix.apiv2.rating.indexation.ResolvedIndexReferenceDateDto;
import org.cyberix.apiv2.rating.indexation.ResolvedIndexTargetDateDto;
import org.cyberix.apiv3.base.BaseCrudApi;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.cpq.contract.Contract;
import org.cyberix.model.cpq.contract.ContractItem;
import org.cyberix.model.cpq.contract.ContractRateTypeEnum;
import org.cyberix.model.cpq.enums.ContractStatusEnum;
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
 * API service for {@link IndexationBatch}.
 */
@Stateless
public class IndexationBatchApiService extends BaseCrudApi<IndexationBatch, IndexationBatchDto> {

    /**
     * Backs persistence for the base CRUD class, finds candidate contract items for create, and
     * runs the validate, cancel and import actions.
     */
    @Inject
    private IndexationBatchService indexationBatchService;

    /**
     * Resolves contract items by id or code, both when merging candidates and when reconciling or
     * building lines.
     */
    @Inject
    private ContractItemService contractItemService;

    /**
     * Used only to persist a new line added to a batch that already has an id.
     */
    @Inject
    private PriceIndexationService priceIndexationService;

    @Override
    protected PersistenceService<IndexationBatch> getPersistenceService() {
        // The base CRUD class reads, lists and deletes through this service.
        return indexationBatchService;
    }

    @Override
    protected BiFunction<IndexationBatch, CustomFieldsDto, IndexationBatchDto> getEntityToDtoFunction() {
        // Read operations of the base class render entities with the same toDto used by create and
        // update.
        return this::toDto;
    }

    @Override
    public IndexationBatchDto create(IndexationBatchDto dtoData) throws CyberixApiException, BusinessException {
        // The plain CRUD create never merges candidates.
        return create(dtoData, false);
    }

    /**
     * Create an indexation batch.
     *
     * @param dtoData            indexation batch DTO
     * @param importCandidates   when {@code true}, auto-populates {@code priceIndexations} with the candidate contract
     *                           items of the batch at creation time. Candidates already listed in
     *                           {@code dtoData.priceIndexations} are not duplicated; the remaining candidates are
     *                           appended after the explicitly-provided lines.
     * @return created indexation batch
     * @throws CyberixApiException if the input is invalid
     * @throws BusinessException if a business rule is violated
     */
    public IndexationBatchDto create(IndexationBatchDto dtoData, boolean importCandidates) throws CyberixApiException, BusinessException {
        // Status belongs to the lifecycle actions. A non-null value fails here, before any
        // candidate lookup or entity change.
        if (dtoData.getStatus() != null) {
            throw new InvalidParameterException("Status cannot be set on create. Use lifecycle action APIs.");
        }
        if (importCandidates) {
            // Merging happens before fromDto, so every appended candidate is checked by
            // constructPriceIndexationLine like an explicit line. One candidate that fails, for
            // example one with a non-FIXED rate type, makes the whole create throw.
            dtoData = mergeCandidatesIntoDto(dtoData);
        }
        IndexationBatch batch = new IndexationBatch();
        // The entity has no id yet, so new lines are only added to its list and not persisted one
        // by one, and custom fields are populated as for a new entity.
        fromDto(dtoData, batch);
        indexationBatchService.create(batch);
        // Custom fields are read with INHERIT_NO_MERGE for the response; update, validate and
        // cancel do the same.
        return toDto(batch, entityToDtoConverter.getCustomFieldsDTO(batch, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * Enrich the provided DTO with candidate contract items resolved by
     * {@link IndexationBatchService#findCandidateContractItems(java.util.Date)}. Explicit lines (matched by contract item)
     * are preserved as-is, appended candidates are created with only their contract item filled.
     *
     * @param dtoData the source DTO
     * @return a DTO with {@code priceIndexations} extended with the non-duplicated candidates
     */
    private IndexationBatchDto mergeCandidatesIntoDto(IndexationBatchDto dtoData) {
        // Candidates are looked up by the target index value date from the request DTO, not from
        // any stored batch.
        List<ContractItem> candidates = indexationBatchService.findCandidateContractItems(dtoData.getTargetIndexValueDate());
        if (candidates.isEmpty()) {
            // With no candidates, the caller's DTO is returned unchanged.
            return dtoData;
        }
        // Collects the contract item ids already claimed by explicit lines, so no candidate is
        // appended twice.
        Set<Long> existingContractItemIds = new HashSet<>();
        List<PriceIndexationDto> existingLines = dtoData.getPriceIndexations();
        if (existingLines != null) {
            for (PriceIndexationDto line : existingLines) {
                if (line.getContractItem() == null) {
                    // Lines without a contract item are skipped here; fromDto rejects them later
                    // with MissingParameterException.
                    continue;
                }
                if (line.getContractItem().getId() != null) {
                    // An id wins over a code. The code is only looked up when the id is null.
                    existingContractItemIds.add(line.getContractItem().getId());
                } else if (StringUtils.isNotBlank(line.getContractItem().getCode())) {
                    // Resolve the code to the id so the comparison works even when the user only provides the reference
                    ContractItem resolved = contractItemService.findByCode(line.getContractItem().getCode());
                    if (resolved != null) {
                        // A code that resolves to nothing adds no id. fromDto then throws
                        // EntityDoesNotExistsException for that line.
                        existingContractItemIds.add(resolved.getId());
                    }
                }
            }
        }
        // Example: candidates with ids 10, 11 and 12 and one explicit line for id 11 give two
        // appended lines, for 10 and 12. Each carries only the contract item id and code, with no
        // adjustment factors.
        List<PriceIndexationDto> candidateDtos = candidates.stream()
                .filter(candidate -> !existingContractItemIds.contains(candidate.getId()))
                .map(candidate -> ImmutablePriceIndexationDto.builder()
                        .contractItem(ImmutableResource.builder().id(candidate.getId()).code(candidate.getCode()).build())
                        .build())
                .collect(Collectors.toList());
        if (candidateDtos.isEmpty()) {
            // If every candidate is already listed, the original DTO is returned as is.
            return dtoData;
        }
        // Explicit lines keep their order and come first; the remaining candidates follow in the
        // order the service returned them.
        List<PriceIndexationDto> mergedLines = new ArrayList<>();
        if (existingLines != null) {
            mergedLines.addAll(existingLines);
        }
        mergedLines.addAll(candidateDtos);
        // The DTO is immutable, so a copy is built with all other fields taken from the request
        // and only the line list replaced.
        return ImmutableIndexationBatchDto.builder().from(dtoData).priceIndexations(mergedLines).build();
    }

    @Override
    public IndexationBatchDto update(IndexationBatchDto dtoData) throws CyberixApiException, BusinessException {
        if (dtoData.getId() == null) {
            // Unlike create, update needs the id to load the existing batch.
            throw new MissingParameterException("id");
        }
        if (dtoData.getStatus() != null) {
            // Same rule as create: status only moves through validate and cancel.
            throw new InvalidParameterException("Status cannot be changed via update. Use lifecycle action APIs.");
        }
        IndexationBatch batch = indexationBatchService.findById(dtoData.getId());
        if (batch == null) {
            throw new EntityDoesNotExistsException(IndexationBatch.class, dtoData.getId());
        }
        // Only DRAFT, SCHEDULED and INVALID batches pass this check. fromDto narrows it further:
        // on a SCHEDULED batch only the description, scheduled execution date and custom fields
        // change, and any lines sent are ignored without error.
        if (batch.getStatus() != IndexationBatchStatusEnum.DRAFT && batch.getStatus() != IndexationBatchStatusEnum.SCHEDULED && batch.getStatus() != IndexationBatchStatusEnum.INVALID) {
            throw new InvalidParameterException("Cannot update indexation batch with id " + batch.getId() + " in status " + batch.getStatus()
                    + ". Only batches in DRAFT, SCHEDULED, or INVALID status can be updated.");
        }
        fromDto(dtoData, batch);
        // The instance returned by the service is used for the response rather than the one that
        // was passed in.
        batch = indexationBatchService.update(batch);
        return toDto(batch, entityToDtoConverter.getCustomFieldsDTO(batch, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * Validate an indexation batch.
     *
     * @param id indexation batch id
     * @return validated indexation batch
     * @throws ValidationException if the batch fails validation
     */
    public IndexationBatchDto validate(Long id) throws ValidationException {
        if (id == null) {
            // MissingParameterException and EntityDoesNotExistsException are thrown here even
            // though the signature only declares ValidationException.
            throw new MissingParameterException("id");
        }
        IndexationBatch batch = indexationBatchService.findById(id);
        if (batch == null) {
            throw new EntityDoesNotExistsException(IndexationBatch.class, id);
        }
        // The batch returned by validateBatch is rendered, so any status or message it set shows
        // in the response.
        batch = indexationBatchService.validateBatch(batch);
        return toDto(batch, entityToDtoConverter.getCustomFieldsDTO(batch, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * Cancel an indexation batch.
     *
     * @param id            indexation batch id
     * @param statusMessage reason for cancellation
     * @return cancelled indexation batch
     * @throws ValidationException if the batch cannot be cancelled
     */
    public IndexationBatchDto cancel(Long id, String statusMessage) throws ValidationException {
        if (id == null) {
            throw new MissingParameterException("id");
        }
        IndexationBatch batch = indexationBatchService.findById(id);
        if (batch == null) {
            throw new EntityDoesNotExistsException(IndexationBatch.class, id);
        }
        // The cancellation message is passed through as given and may be null.
        batch = indexationBatchService.cancelBatch(batch, statusMessage);
        return toDto(batch, entityToDtoConverter.getCustomFieldsDTO(batch, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * Import indexation batch line candidates.
     *
     * @param id indexation batch id
     * @return number of imported lines
     * @throws ValidationException if the batch is not eligible
     */
    public int importCandidates(Long id) throws ValidationException {
        if (id == null) {
            throw new MissingParameterException("id");
        }
        IndexationBatch batch = indexationBatchService.findById(id);
        if (batch == null) {
            throw new EntityDoesNotExistsException(IndexationBatch.class, id);
        }
        // Works on a persisted batch and returns the service's count of imported lines. The
        // create(dto, true) path instead merges candidates into the request before the batch
        // exists.
        return indexationBatchService.importCandidates(batch);
    }

    protected IndexationBatchDto toDto(IndexationBatch entity, org.cyberix.api.dto.CustomFieldsDto customFieldsDto) {
        // Stays null when the batch has no lines, so the response carries null rather than an
        // empty list; referenceDates and targetDates follow the same rule.
        List<PriceIndexationDto> linesDtos = null;
        if (entity.getPriceIndexations() != null && !entity.getPriceIndexations().isEmpty()) {
            linesDtos = entity.getPriceIndexations().stream()
            // Order lines by id so the API output order is deterministic
            .sorted((a, b) -> Long.compare(a.getId(), b.getId())).map(line -> {
                // Each resolved reference date is reported with the id and code of its indexation.
                List<ResolvedIndexReferenceDateDto> referenceDates = null;
                if (line.getReferenceDates() != null && !line.getReferenceDates().isEmpty()) {
                    referenceDates = line.getReferenceDates().stream()
                            .map(r -> ImmutableResolvedIndexReferenceDateDto.builder()
                                    .indexation(ImmutableResource.builder().id(r.getIndexation().getId()).code(r.getIndexation().getCode()).build())
                                    .referenceDate(r.getReferenceDate())
                                    .build())
                            .collect(Collectors.toList());
                }

                List<ResolvedIndexTargetDateDto> targetDates = null;
                if (line.getTargetDates() != null && !line.getTargetDates().isEmpty()) {
                    targetDates = line.getTargetDates().stream()
                            .map(r -> ImmutableResolvedIndexTargetDateDto.builder()
                                    .indexation(ImmutableResource.builder().id(r.getIndexation().getId()).code(r.getIndexation().getCode()).build())
                                    .targetDate(r.getTargetDate())
                                    .build())
                            .collect(Collectors.toList());
                }

                // Enums are rendered by name(). The contract item carries id and code, while the
                // three price versions carry only their id.
                return ImmutablePriceIndexationDto.builder()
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
                        .hasPriceLineFormula(line.isHasPriceLineFormula())
                        .referenceDates(referenceDates)
                        .targetDates(targetDates)
                        .build();
            }).collect(Collectors.toList());
        }

        // The last job execution is exposed as an id-only reference, or null if there is none.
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

    protected void fromDto(IndexationBatchDto dtoData, IndexationBatch entity) throws BusinessException {
        // A null status is treated like DRAFT by both guards below, so every field is writable
        // while it is null.
        IndexationBatchStatusEnum currentStatus = entity.getStatus();

        // scheduledExecutionDate is mutable on DRAFT/SCHEDULED/INVALID, targetIndexValueDate and priceIndexations only on DRAFT/INVALID
        if (dtoData.getDescription() != null) {
            // Null leaves the description unchanged, while a blank string such as "  " clears it
            // to null.
            entity.setDescription(StringUtils.isBlank(dtoData.getDescription()) ? null : dtoData.getDescription());
        }

        // The scheduled execution date is accepted for a null, DRAFT, SCHEDULED or INVALID status.
        // In any other status it is ignored without an error.
        if (currentStatus == null || currentStatus == IndexationBatchStatusEnum.DRAFT || currentStatus == IndexationBatchStatusEnum.SCHEDULED
                || currentStatus == IndexationBatchStatusEnum.INVALID) {
            if (dtoData.getScheduledExecutionDate() != null) {
                // The date is passed through DateUtils.truncateTime before it is stored; the
                // target date below gets the same treatment.
                entity.setScheduledExecutionDate(DateUtils.truncateTime(dtoData.getScheduledExecutionDate()));
            }
        }

        // The target date and the lines can only change while the status is null, DRAFT or
        // INVALID.
        if (currentStatus == null || currentStatus == IndexationBatchStatusEnum.DRAFT || currentStatus == IndexationBatchStatusEnum.INVALID) {
            if (dtoData.getTargetIndexValueDate() != null) {
                entity.setTargetIndexValueDate(DateUtils.truncateTime(dtoData.getTargetIndexValueDate()));
            }

            // A null list leaves the lines untouched. An empty list removes every line that has a
            // contract item, through the removal loop below.
            if (dtoData.getPriceIndexations() != null) {
                List<PriceIndexation> existingLines = entity.getPriceIndexations();
                // Indexes the current lines by contract item id. A line without a contract item is
                // neither indexed nor removed.
                Map<Long, PriceIndexation> existingByContractItem = new HashMap<>();
                for (PriceIndexation line : existingLines) {
                    if (line.getContractItem() != null) {
                        existingByContractItem.put(line.getContractItem().getId(), line);
                    }
                }

                Set<Long> dtoContractItemIds = new HashSet<>();
                for (PriceIndexationDto lineDto : dtoData.getPriceIndexations()) {
                    // Each line must name its contract item by id or by a non-blank code;
                    // otherwise the whole call fails.
                    if (lineDto.getContractItem() == null || (lineDto.getContractItem().getId() == null && StringUtils.isBlank(lineDto.getContractItem().getCode()))) {
                        throw new MissingParameterException("contractItem.id or contractItem.code");
                    }
                    Long contractItemId = lineDto.getContractItem().getId();
                    String contractItemCode = lineDto.getContractItem().getCode();
                    Long resolvedContractItemId;
                    if (contractItemId != null) {
                        // A given id is used as is. Its existence is checked only if it leads to a
                        // new line, in constructPriceIndexationLine.
                        resolvedContractItemId = contractItemId;
                    } else {
                        ContractItem contractItem = contractItemService.findByCode(contractItemCode);
                        if (contractItem == null) {
                            throw new EntityDoesNotExistsException(ContractItem.class, contractItemCode);
                        }
                        resolvedContractItemId = contractItem.getId();
                    }
                    // Duplicates are found after resolution. One line with id 42 and another with
                    // the code of item 42 both resolve to 42, so the second line throws.
                    if (dtoContractItemIds.contains(resolvedContractItemId)) {
                        throw new InvalidParameterException("Contract item [id=" + resolvedContractItemId + "] is already in indexation batch [id=" + entity.getId() + "].",
                                "priceIndexation.contractItem.duplicateInBatch",
                                new String[]{String.valueOf(resolvedContractItemId),
                                contractItemCode != null ? contractItemCode : "",
                                String.valueOf(entity.getId())});
                    }
                    dtoContractItemIds.add(resolvedContractItemId);

                    // A matching line is updated in place, keeping its id and computed data;
                    // otherwise a new line is built and validated.
                    PriceIndexation existingLine = existingByContractItem.get(resolvedContractItemId);
                    if (existingLine != null) {
                        updatePriceIndexationLine(existingLine, lineDto);
                    } else {
                        PriceIndexation newLine = constructPriceIndexationLine(entity, lineDto);
                        // Persist the new line right away when the batch already exists
                        if (entity.getId() != null) {
                            // A batch without an id (the create path) only gets the line added to
                            // its list.
                            priceIndexationService.create(newLine);
                        }
                        // New lines go into the same list that the removal loop walks, and their
                        // ids are in dtoContractItemIds, so they survive it.
                        existingLines.add(newLine);
                    }
                }

                // Removal goes through the iterator, since changing the list directly inside a
                // for-each would throw ConcurrentModificationException.
                Iterator<PriceIndexation> iterator = existingLines.iterator();
                while (iterator.hasNext()) {
                    PriceIndexation line = iterator.next();
                    if (line.getContractItem() != null && !dtoContractItemIds.contains(line.getContractItem().getId())) {
                        iterator.remove();
                    }
                }
            }
        }

        // Custom fields are applied whatever the status. The flag marks the entity as new while it
        // has no id.
        populateCustomFields(dtoData.getCustomFields(), entity, entity.getId() == null);
    }

    private void updatePriceIndexationLine(PriceIndexation line, PriceIndexationDto lineDto) {
        // DRAFT lines accept both factors, INVALID lines only the applied factor, and lines in any
        // other status ignore both. A null factor in the DTO leaves the stored value alone.
        if (line.getStatus() == PriceIndexationStatusEnum.DRAFT) {
            if (lineDto.getComputedAdjustmentFactor() != null) {
                line.setComputedAdjustmentFactor(lineDto.getComputedAdjustmentFactor());
            }
            if (lineDto.getAppliedAdjustmentFactor() != null) {
                line.setAppliedAdjustmentFactor(lineDto.getAppliedAdjustmentFactor());
            }
        } else if (line.getStatus() == PriceIndexationStatusEnum.INVALID) {
            // Only applied adjustment factor can be tuned on INVALID lines
            if (lineDto.getAppliedAdjustmentFactor() != null) {
                line.setAppliedAdjustmentFactor(lineDto.getAppliedAdjustmentFactor());
            }
        }
    }

    private PriceIndexation constructPriceIndexationLine(IndexationBatch batch, PriceIndexationDto lineDto) throws BusinessException {
        PriceIndexation line = new PriceIndexation();
        // Links the line to the batch before the contract item checks; a failed check leaves this
        // line unused, since it never reaches the batch's list.
        line.setIndexationBatch(batch);

        Long contractItemId = lineDto.getContractItem().getId();
        String contractItemCode = lineDto.getContractItem().getCode();
        ContractItem contractItem;
        if (contractItemId != null) {
            // When only an id is given it must exist. When both id and code are given, the code
            // must match the stored one, or the call throws.
            contractItem = contractItemService.findById(contractItemId);
            if (contractItem == null) {
                throw new EntityDoesNotExistsException(ContractItem.class, contractItemId);
            }
            if (StringUtils.isNotBlank(contractItemCode) && !contractItemCode.equals(contractItem.getCode())) {
                throw new InvalidParameterException("Provided code and id mismatch for contract item [id=" + contractItemId
                        + ", code=" + contractItemCode + "].",
                        "priceIndexation.contractItem.idCodeMismatch",
                        new String[]{String.valueOf(contractItemId),
                        contractItemCode});
            }
        } else {
            // Reached only with a non-blank code, because fromDto rejects a line that has neither
            // id nor code.
            contractItem = contractItemService.findByCode(contractItemCode);
            if (contractItem == null) {
                throw new EntityDoesNotExistsException(ContractItem.class, contractItemCode);
            }
        }

        // Contract validation
        Contract contract = contractItem.getContract();
        // The contract status is compared as a string with CLOSED's toString(). Any other status
        // passes this check.
        if (ContractStatusEnum.CLOSED.toString().equals(contract.getStatus())) {
            throw new InvalidParameterException("Contract item [id=" + contractItem.getId() + ", code=" + contractItem.getCode()
                    + "] is on CLOSED contract [id=" + contract.getId() + ", code=" + contract.getCode() + "]. It cannot be indexed.",
                    "priceIndexation.contractItem.closedContract",
                    new String[]{String.valueOf(contractItem.getId()),
                    contractItem.getCode(),
                    String.valueOf(contract.getId()),
                    contract.getCode()});
        }

        // Contract item rate type must be FIXED
        if (contractItem.getContractRateType() != ContractRateTypeEnum.FIXED) {
            // Only contract items with rate type FIXED can be indexed.
            throw new InvalidParameterException("Contract item [id=" + contractItem.getId() + ", code=" + contractItem.getCode()
                    + "] is not of type fixed with price plan. It cannot be indexed.",
                    "priceIndexation.contractItem.notFixedWithPricePlan",
                    new String[]{String.valueOf(contractItem.getId()),
                    contractItem.getCode()});
        }

        // Check formula presence: either on contract item or on any price plan matrix line of its price plan
        if (contractItem.getFormula() == null) {
            // When the item has no formula, any price plan matrix line with an indexation formula
            // in any version is enough. Example: a plan with two versions where one line of the
            // second has a formula passes, while a plan with no versions fails.
            boolean hasPriceLineFormula = contractItem.getPricePlan() != null
                    && contractItem.getPricePlan().getVersions() != null
                    && contractItem.getPricePlan().getVersions().stream()
                            .flatMap(version -> version.getLines().stream())
                            .anyMatch(ppmLine -> ppmLine.getIndexationFormula() != null);
            if (!hasPriceLineFormula) {
                throw new InvalidParameterException("Contract item [id=" + contractItem.getId() + ", code=" + contractItem.getCode()
                        + "] doesn't have a formula. It cannot be indexed.",
                        "priceIndexation.contractItem.noFormula",
                        new String[]{String.valueOf(contractItem.getId()),
                        contractItem.getCode()});
            }
        }

        // The line is only filled in once all checks pass. Each adjustment factor is copied only
        // when the DTO gives one, leaving the entity's own value otherwise.
        line.setContractItem(contractItem);
        if (lineDto.getComputedAdjustmentFactor() != null) {
            line.setComputedAdjustmentFactor(lineDto.getComputedAdjustmentFactor());
        }
        if (lineDto.getAppliedAdjustmentFactor() != null) {
            line.setAppliedAdjustmentFactor(lineDto.getAppliedAdjustmentFactor());
        }
        return line;
    }
}
