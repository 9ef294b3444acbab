/*
 * Exposes price indexation lines through the generic CRUD base class. create and update check the
 * request, require the owning batch to be in DRAFT, INVALID or FAILED status, copy the writable
 * fields with fromDto, persist through PriceIndexationService and map the result back with toDto.
 * fromDto gets the contract item from resolveContractItem, which accepts an id, a code or both and
 * requires a formula and the FIXED rate type, and it refuses a contract item already present in
 * the same batch. cancelLine looks the line up and leaves the cancellation itself to the
 * persistence service. toDto returns related entities as id or id/code references and never fills
 * custom fields.
 */
package org.cyberix.apiv2.rating.indexation.service;

import jakarta.ejb.Stateless;
import jakarta.inject.Inject;

import java.util.function.BiFunction;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.ValidationException;
import org.cyberix.api.dto.CustomFieldsDto;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.api.exception.InvalidParameterException;
import org.cyberix.api.exception.CyberixApiException;
import org.cyberix.api.exception.MissingParameterException;
import org.cyberix.apiv2.models.ImmutableResource;
import org.cyberix.apiv2.rating.indexation.ImmutablePriceIndexationDto;
import org.cyberix.apiv2.rating.indexation.PriceIndexationDto;
import org.cyberix.apiv3.base.BaseCrudApi;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.cpq.contract.ContractItem;
import org.cyberix.model.cpq.contract.ContractRateTypeEnum;
import org.cyberix.model.rating.indexation.IndexationBatch;
import org.cyberix.model.rating.indexation.IndexationBatchStatusEnum;
import org.cyberix.model.rating.indexation.PriceIndexation;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.cpq.ContractItemService;
import org.cyberix.service.rating.indexation.IndexationBatchService;
import org.cyberix.service.rating.indexation.PriceIndexationService;

/**
 * API service implementation for managing PriceIndexation
 */
@Stateless
public class PriceIndexationApiService extends BaseCrudApi<PriceIndexation, PriceIndexationDto> {

    @Inject
    private PriceIndexationService priceIndexationService;

    @Inject
    private IndexationBatchService indexationBatchService;

    @Inject
    private ContractItemService contractItemService;

    /**
     * Gives the base class the service used for its generic persistence operations on
     * PriceIndexation.
     */
    @Override
    protected PersistenceService<PriceIndexation> getPersistenceService() {
        return priceIndexationService;
    }

    @Override
    protected BiFunction<PriceIndexation, CustomFieldsDto, PriceIndexationDto> getEntityToDtoFunction() {
        // The base class gets the same mapping used by create and update, and toDto ignores its
        // CustomFieldsDto argument.
        return this::toDto;
    }

    @Override
    public PriceIndexationDto create(PriceIndexationDto dtoData) throws CyberixApiException, BusinessException {
        // A batch id is mandatory because the batch status decides whether the line may be added,
        // and it is also the scope of the duplicate contract item check.
        if (dtoData.getIndexationBatch() == null || dtoData.getIndexationBatch().getId() == null) {
            throw new MissingParameterException("indexationBatch.id");
        }

        // Either an id or a non-blank code is enough here, and resolveContractItem does the full
        // lookup and validation later inside fromDto.
        if (dtoData.getContractItem() == null || (dtoData.getContractItem().getId() == null && StringUtils.isBlank(dtoData.getContractItem().getCode()))) {
            throw new MissingParameterException("contractItem.id or contractItem.code");
        }

        Long batchId = dtoData.getIndexationBatch().getId();
        // A missing batch is reported as EntityDoesNotExistsException before any status check is
        // attempted.
        IndexationBatch batch = indexationBatchService.findById(batchId);
        if (batch == null) {
            throw new EntityDoesNotExistsException("IndexationBatch with id " + batchId + " not found");
        }

        // Validate batch status - can only add lines to DRAFT, INVALID, or FAILED batches
        if (batch.getStatus() != IndexationBatchStatusEnum.DRAFT 
            && batch.getStatus() != IndexationBatchStatusEnum.INVALID
            && batch.getStatus() != IndexationBatchStatusEnum.FAILED) {
            throw new InvalidParameterException("Cannot add price indexation to batch with id " + batchId + " in status " + batch.getStatus() + ". Only batches in DRAFT, INVALID, or FAILED status can be modified.");
        }

        // The batch is set before fromDto on purpose: fromDto reads entity.getIndexationBatch() to
        // run the duplicate check, and with no batch set that check would be skipped.
        PriceIndexation line = new PriceIndexation();
        line.setIndexationBatch(batch);
        
        // Set fields from DTO
        fromDto(dtoData, line);
        
        // Use service to create
        priceIndexationService.create(line);
        
        // The null second argument means the returned DTO carries no custom fields.
        PriceIndexationDto returnDto = toDto(line, null);
        return returnDto;
    }

    @Override
    public PriceIndexationDto update(PriceIndexationDto dtoData) throws CyberixApiException, BusinessException {
        if (dtoData.getId() == null) {
            throw new MissingParameterException("id");
        }

        // Only id is required; every other field in the payload is optional and leaves the stored
        // value unchanged when null.
        PriceIndexation line = priceIndexationService.findById(dtoData.getId());
        if (line == null) {
            throw new EntityDoesNotExistsException("PriceIndexation with id " + dtoData.getId() + " not found");
        }

        // Validate batch status - can only update lines in DRAFT, INVALID, or FAILED batches
        IndexationBatch batch = line.getIndexationBatch();
        // The batch comes from the stored line, not from the payload, so an indexationBatch sent
        // in an update is ignored and a line can never be moved to another batch.
        if (batch.getStatus() != IndexationBatchStatusEnum.DRAFT 
            && batch.getStatus() != IndexationBatchStatusEnum.INVALID
            && batch.getStatus() != IndexationBatchStatusEnum.FAILED) {
            throw new InvalidParameterException("Cannot update price indexation in batch with id " + batch.getId() + " in status " + batch.getStatus() + ". Only batches in DRAFT, INVALID, or FAILED status can be modified.");
        }

        // Set fields from DTO
        fromDto(dtoData, line);
        
        // Use service to update
        line = priceIndexationService.update(line);
        // The entity returned by the service update is mapped, not the instance that was modified
        // in place.
        return toDto(line, null);
    }
    
    /**
     * Cancel a price indexation line - Lifecycle action
     * 
     * @param id Price indexation ID
     * @param statusMessage Message explaining the cancellation
     * @return Cancelled price indexation DTO
     * @throws ValidationException if the line cannot be cancelled
     */
    public PriceIndexationDto cancelLine(Long id, String statusMessage) throws org.cyberix.admin.exception.ValidationException {
        if (id == null) {
            throw new MissingParameterException("id");
        }

        // No batch status is checked in this method; any rule about which lines may be cancelled
        // is applied inside cancelPriceIndexation.
        PriceIndexation line = priceIndexationService.findById(id);
        if (line == null) {
            throw new EntityDoesNotExistsException("PriceIndexation with id " + id + " not found");
        }

        line = priceIndexationService.cancelPriceIndexation(line, statusMessage);
        return toDto(line, null);
    }

    /**
     * Enum fields are sent as their name() strings, and each reference or enum that is null on the
     * entity stays null in the DTO rather than causing an error.
     */
    protected PriceIndexationDto toDto(PriceIndexation entity, CustomFieldsDto customFieldsDto) {
        return ImmutablePriceIndexationDto.builder()
                .id(entity.getId())
                .indexationBatch(entity.getIndexationBatch() != null ? ImmutableResource.builder().id(entity.getIndexationBatch().getId()).build() : null)
                .status(entity.getStatus() != null ? entity.getStatus().name() : null)
                .statusMessage(entity.getStatusMessage())
                .contractItem(entity.getContractItem() != null ? ImmutableResource.builder().id(entity.getContractItem().getId()).code(entity.getContractItem().getCode()).build() : null)
                .referencePrice(entity.getReferencePrice() != null ? entity.getReferencePrice().name() : null)
                .referenceDate(entity.getReferenceDate())
                .referencePriceVersion(entity.getReferencePriceVersion() != null ? ImmutableResource.builder().id(entity.getReferencePriceVersion().getId()).build() : null)
                .computedAdjustmentFactor(entity.getComputedAdjustmentFactor())
                .appliedAdjustmentFactor(entity.getAppliedAdjustmentFactor())
                .sourcePriceVersion(entity.getSourcePriceVersion() != null ? ImmutableResource.builder().id(entity.getSourcePriceVersion().getId()).build() : null)
                .sourcePriceVersionEndDate(entity.getSourcePriceVersionEndDate())
                .targetPriceVersion(entity.getTargetPriceVersion() != null ? ImmutableResource.builder().id(entity.getTargetPriceVersion().getId()).build() : null)
                .build();
    }

    /**
     * Only the contract item and the two adjustment factors can be written from a DTO; status,
     * reference price, reference date and the price versions are never touched here.
     */
    protected void fromDto(PriceIndexationDto dtoData, PriceIndexation entity) throws BusinessException {
        // Check if contractItem is being changed and validate constraints
        if (dtoData.getContractItem() != null) {
            // resolveContractItem runs whenever a contractItem is sent, even if it is unchanged,
            // so the formula and FIXED checks are applied on every such update.
            ContractItem newContractItem = resolveContractItem(dtoData);
            // Changes are compared by id. If the stored item has id 5 and the DTO resolves to 5,
            // nothing is checked or set. If it resolves to 7, the uniqueness check runs before the
            // item is replaced.
            boolean isChanging = entity.getContractItem() == null 
                || !entity.getContractItem().getId().equals(newContractItem.getId());
            
            if (isChanging) {
                // Check uniqueness constraint (only when changing, not when it's the same)
                Long batchId = entity.getIndexationBatch() != null ? entity.getIndexationBatch().getId() : null;
                // The uniqueness check runs only when the line already has a batch.
                if (batchId != null && priceIndexationService.existsContractItemInBatch(batchId, newContractItem.getId())) {
                    throw new InvalidParameterException("ContractItem " + newContractItem.getCode() + " already exists in batch " + batchId);
                }
                entity.setContractItem(newContractItem);
            }
        }

        // A null factor means "keep the current value", so neither factor can be cleared through
        // this method.
        if (dtoData.getComputedAdjustmentFactor() != null) {
            entity.setComputedAdjustmentFactor(dtoData.getComputedAdjustmentFactor());
        }

        if (dtoData.getAppliedAdjustmentFactor() != null) {
            entity.setAppliedAdjustmentFactor(dtoData.getAppliedAdjustmentFactor());
        }
    }
    
    /**
     * Resolve and validate ContractItem from DTO
     */
    protected ContractItem resolveContractItem(PriceIndexationDto dtoData) throws BusinessException {
        // This repeats the check in create because fromDto calls this method on update too.
        if (dtoData.getContractItem() == null) {
            throw new MissingParameterException("contractItem.id or contractItem.code");
        }
        
        Long contractItemId = dtoData.getContractItem().getId();
        String contractItemCode = dtoData.getContractItem().getCode();
        
        if (contractItemId == null && StringUtils.isBlank(contractItemCode)) {
            throw new MissingParameterException("contractItem.id or contractItem.code");
        }

        ContractItem contractItem;
        
        // The id takes precedence, and the code is only used to cross-check it. For example, id 10
        // sent with code "A", where item 10 actually has code "B", is rejected.
        if (contractItemId != null) {
            contractItem = contractItemService.findById(contractItemId);
            if (contractItem == null) {
                throw new EntityDoesNotExistsException("ContractItem with id " + contractItemId + " not found");
            }
            // If both id and code are provided, validate they match
            if (StringUtils.isNotBlank(contractItemCode) && !contractItemCode.equals(contractItem.getCode())) {
                throw new InvalidParameterException("ContractItem code " + contractItemCode + " does not match ID " + contractItemId + " (actual code: " + contractItem.getCode() + ")");
            }
        } else {
            // The lookup by code is used only when no id was given, and the earlier check
            // guarantees the code is not blank here.
            contractItem = contractItemService.findByCode(contractItemCode);
            if (contractItem == null) {
                throw new EntityDoesNotExistsException("ContractItem with code " + contractItemCode + " not found");
            }
        }

        // Validate contract item has a formula
        if (contractItem.getFormula() == null) {
            // The formula and FIXED rate type rules apply whether the item was found by id or by
            // code.
            throw new InvalidParameterException("ContractItem " + contractItem.getCode() + " does not have a formula");
        }

        // Validate contract rate type is FIXED
        if (contractItem.getContractRateType() != ContractRateTypeEnum.FIXED) {
            throw new InvalidParameterException("ContractItem " + contractItem.getCode() + " must have contractRateType FIXED");
        }

        return contractItem;
    }
}
