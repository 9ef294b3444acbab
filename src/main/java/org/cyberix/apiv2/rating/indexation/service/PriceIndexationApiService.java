/*
 * Provides CRUD and cancel operations for price indexation lines, each tied to an indexation batch
 * and a contract item. Create requires both references and loads the batch itself, then attaches
 * it. Both create and update then pass through fromDto, which resolves the contract item by id and
 * copies the two adjustment factors, leaving the entity untouched wherever the DTO holds null.
 * cancelLine loads the line and passes it with a message to the service. Every response comes from
 * toDto without custom fields.
 */
package org.cyberix.apiv2.rating.indexation.service;

import javax.ejb.Stateless;
import javax.inject.Inject;

import java.util.function.BiFunction;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.ValidationException;
import org.cyberix.api.dto.CustomFieldsDto;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.api.exception.CyberixApiException;
import org.cyberix.api.exception.MissingParameterException;
import org.cyberix.apiv2.models.ImmutableResource;
import org.cyberix.apiv2.rating.indexation.ImmutablePriceIndexationDto;
import org.cyberix.apiv2.rating.indexation.PriceIndexationDto;
import org.cyberix.apiv3.base.BaseCrudApi;
import org.cyberix.model.cpq.contract.ContractItem;
import org.cyberix.model.rating.indexation.IndexationBatch;
import org.cyberix.model.rating.indexation.PriceIndexation;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.cpq.ContractItemService;
import org.cyberix.service.rating.indexation.IndexationBatchService;
import org.cyberix.service.rating.indexation.PriceIndexationService;

@Stateless
public class PriceIndexationApiService extends BaseCrudApi<PriceIndexation, PriceIndexationDto> {

    /**
     * Used for lookup, persistence and cancellation of lines.
     */
    @Inject
    private PriceIndexationService priceIndexationService;

    /**
     * Used only at creation, to load the batch a new line belongs to.
     */
    @Inject
    private IndexationBatchService indexationBatchService;

    /**
     * Used by fromDto to resolve the contract item id sent in the DTO.
     */
    @Inject
    private ContractItemService contractItemService;

    @Override
    protected PersistenceService<PriceIndexation> getPersistenceService() {
        return priceIndexationService;
    }

    @Override
    protected BiFunction<PriceIndexation, CustomFieldsDto, PriceIndexationDto> getEntityToDtoFunction() {
        return this::toDto;
    }

    @Override
    public PriceIndexationDto create(PriceIndexationDto dtoData) throws CyberixApiException, BusinessException {
        // Checked here because fromDto skips the contract item when its id is missing, and a new
        // line needs both references.
        if (dtoData.getIndexationBatch() == null || dtoData.getIndexationBatch().getId() == null) {
            throw new MissingParameterException("indexationBatch.id");
        }
        if (dtoData.getContractItem() == null || dtoData.getContractItem().getId() == null) {
            throw new MissingParameterException("contractItem.id");
        }

        Long batchId = dtoData.getIndexationBatch().getId();
        IndexationBatch batch = indexationBatchService.findById(batchId);
        // An unknown batch fails before the line is built.
        if (batch == null) {
            throw new EntityDoesNotExistsException("IndexationBatch with id " + batchId + " not found");
        }

        PriceIndexation line = new PriceIndexation();
        // The batch is assigned only at creation. fromDto never changes it, so update cannot move
        // a line to another batch.
        line.setIndexationBatch(batch);
        fromDto(dtoData, line);

        priceIndexationService.create(line);

        // Custom fields are not mapped for these lines, so null is passed.
        return toDto(line, null);
    }

    @Override
    public PriceIndexationDto update(PriceIndexationDto dtoData) throws CyberixApiException, BusinessException {
        if (dtoData.getId() == null) {
            throw new MissingParameterException("id");
        }

        // An unknown id fails before any field is copied.
        PriceIndexation line = priceIndexationService.findById(dtoData.getId());
        if (line == null) {
            throw new EntityDoesNotExistsException("PriceIndexation with id " + dtoData.getId() + " not found");
        }

        // Only the contract item and the two adjustment factors can change. Null fields in the DTO
        // keep their stored values.
        fromDto(dtoData, line);

        // Takes the instance returned by the service for the response.
        line = priceIndexationService.update(line);

        return toDto(line, null);
    }

    public PriceIndexationDto cancelLine(Long id, String statusMessage) throws ValidationException {
        if (id == null) {
            throw new MissingParameterException("id");
        }

        PriceIndexation line = priceIndexationService.findById(id);
        if (line == null) {
            throw new EntityDoesNotExistsException("PriceIndexation with id " + id + " not found");
        }

        // statusMessage is passed as given, null included. The status change itself is made by the
        // service.
        line = priceIndexationService.cancelPriceIndexation(line, statusMessage);

        return toDto(line, null);
    }

    /**
     * Linked entities become id-only resources, except the contract item, which also carries its
     * code. Status and reference price go out as enum names. A missing link or enum gives null.
     */
    protected PriceIndexationDto toDto(PriceIndexation entity, CustomFieldsDto customFieldsDto) {
        return ImmutablePriceIndexationDto.builder()
                .id(entity.getId())
                .indexationBatch(entity.getIndexationBatch() != null
                        ? ImmutableResource.builder().id(entity.getIndexationBatch().getId()).build()
                        : null)
                .status(entity.getStatus() != null ? entity.getStatus().name() : null)
                .statusMessage(entity.getStatusMessage())
                .contractItem(entity.getContractItem() != null
                        ? ImmutableResource.builder()
                                .id(entity.getContractItem().getId())
                                .code(entity.getContractItem().getCode())
                                .build()
                        : null)
                .referencePrice(entity.getReferencePrice() != null ? entity.getReferencePrice().name() : null)
                .referenceDate(entity.getReferenceDate())
                .referencePriceVersion(entity.getReferencePriceVersion() != null
                        ? ImmutableResource.builder().id(entity.getReferencePriceVersion().getId()).build()
                        : null)
                .computedAdjustmentFactor(entity.getComputedAdjustmentFactor())
                .appliedAdjustmentFactor(entity.getAppliedAdjustmentFactor())
                .sourcePriceVersion(entity.getSourcePriceVersion() != null
                        ? ImmutableResource.builder().id(entity.getSourcePriceVersion().getId()).build()
                        : null)
                .sourcePriceVersionEndDate(entity.getSourcePriceVersionEndDate())
                .targetPriceVersion(entity.getTargetPriceVersion() != null
                        ? ImmutableResource.builder().id(entity.getTargetPriceVersion().getId()).build()
                        : null)
                .build();
    }

    /**
     * Shared by create and update. A contract item id that is not found throws, so the line is not
     * changed past that point.
     */
    protected void fromDto(PriceIndexationDto dtoData, PriceIndexation entity) throws BusinessException {
        // Update contractItem if provided
        if (dtoData.getContractItem() != null && dtoData.getContractItem().getId() != null) {
            Long contractItemId = dtoData.getContractItem().getId();
            ContractItem contractItem = contractItemService.findById(contractItemId);
            if (contractItem == null) {
                throw new EntityDoesNotExistsException("ContractItem with id " + contractItemId + " not found");
            }
            entity.setContractItem(contractItem);
        }

        // Update computedAdjustmentFactor if provided
        if (dtoData.getComputedAdjustmentFactor() != null) {
            // A null factor keeps the stored one, so neither factor can be cleared through this
            // method.
            entity.setComputedAdjustmentFactor(dtoData.getComputedAdjustmentFactor());
        }

        // Update appliedAdjustmentFactor if provided
        if (dtoData.getAppliedAdjustmentFactor() != null) {
            entity.setAppliedAdjustmentFactor(dtoData.getAppliedAdjustmentFactor());
        }
    }
}
