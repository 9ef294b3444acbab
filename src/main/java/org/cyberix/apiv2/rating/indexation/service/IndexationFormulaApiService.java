/*
 * Exposes indexation formulas through a CRUD and action API, translating between
 * IndexationFormulaDto and the IndexationFormula entity and handing persistence, lifecycle
 * transitions and computation to IndexationFormulaService. Incoming DTOs pass guard checks in
 * create, update or updateDescriptions, then go through fromDto, which copies only non-null fields
 * and rebuilds the component set from indexation codes looked up in IndexationService. Every write
 * or lifecycle method ends by reading custom fields with INHERIT_NO_MERGE and converting back with
 * toDto. Status is never copied from a DTO; publish and close pass the loaded entity to the
 * service. Compute methods find a formula or a contract item by code or id, then map the service's
 * ComputeResult into response DTOs.
 */
package org.cyberix.apiv2.rating.indexation.service;

import javax.ejb.Stateless;
import javax.inject.Inject;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.dto.CustomFieldsDto;
import org.cyberix.api.exception.EntityAlreadyExistsException;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.api.exception.InvalidParameterException;
import org.cyberix.api.exception.CyberixApiException;
import org.cyberix.api.exception.MissingParameterException;
import org.cyberix.apiv2.models.ImmutableResource;
import org.cyberix.apiv2.rating.indexation.ComputeFormulaFromContractItemResponseDto;
import org.cyberix.apiv2.rating.indexation.ComputeFormulaRequestDto;
import org.cyberix.apiv2.rating.indexation.ComputeFormulaResponseDto;
import org.cyberix.apiv2.rating.indexation.ImmutableComputeFormulaFromContractItemResponseDto;
import org.cyberix.apiv2.rating.indexation.ImmutableComputeFormulaRequestDto;
import org.cyberix.apiv2.rating.indexation.ImmutableComputeFormulaResponseDto;
import org.cyberix.apiv2.rating.indexation.ImmutableIndexationDto;
import org.cyberix.apiv2.rating.indexation.ImmutableIndexationFormulaComponentDto;
import org.cyberix.apiv2.rating.indexation.ImmutableIndexationFormulaDto;
import org.cyberix.apiv2.rating.indexation.ImmutableResolvedIndexReferenceDateDto;
import org.cyberix.apiv2.rating.indexation.ImmutableResolvedIndexTargetDateDto;
import org.cyberix.apiv2.rating.indexation.IndexationFormulaComponentDto;
import org.cyberix.apiv2.rating.indexation.IndexationFormulaDto;
import org.cyberix.apiv2.rating.indexation.ResolvedIndexReferenceDateDto;
import org.cyberix.apiv2.rating.indexation.ResolvedIndexTargetDateDto;
import org.cyberix.apiv3.base.BaseCrudApi;
import org.cyberix.model.cpq.contract.ContractItem;
import org.cyberix.model.crm.custom.CustomFieldInheritanceEnum;
import org.cyberix.model.rating.indexation.Indexation;
import org.cyberix.model.rating.indexation.IndexationFormula;
import org.cyberix.model.rating.indexation.IndexationFormulaComponent;
import org.cyberix.model.rating.indexation.IndexationFormulaStatusEnum;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.cpq.ContractItemService;
import org.cyberix.service.rating.indexation.IndexationFormulaService;
import org.cyberix.service.rating.indexation.IndexationService;

/**
 * Stateless session bean; the two overrides below supply the persistence service and the
 * entity-to-DTO function that the generic base class is parameterised for.
 */
@Stateless
public class IndexationFormulaApiService extends BaseCrudApi<IndexationFormula, IndexationFormulaDto> {

    /**
     * Handles formula lookup by code or id, create, update, the publish and close transitions, and
     * both compute operations used in this class.
     */
    @Inject
    private IndexationFormulaService indexationFormulaService;

    /**
     * Used only inside fromDto, to turn each component's indexation code into an Indexation
     * entity.
     */
    @Inject
    private IndexationService indexationService;

    /**
     * Finds contract items by code or id for the contract-item compute methods.
     */
    @Inject
    private ContractItemService contractItemService;

    @Override
    protected PersistenceService<IndexationFormula> getPersistenceService() {
        return indexationFormulaService;
    }

    @Override
    protected BiFunction<IndexationFormula, CustomFieldsDto, IndexationFormulaDto> getEntityToDtoFunction() {
        // toDto already takes the entity and its custom fields, so the method reference fits the
        // BiFunction shape directly.
        return this::toDto;
    }

    /**
     * Creates a formula. It fills a missing code, rejects a preset status or a code already in
     * use, copies fields through fromDto and persists. Status is not copied by fromDto, so it is
     * left to the entity and the service.
     */
    @Override
    public IndexationFormulaDto create(IndexationFormulaDto dtoData) throws CyberixApiException, BusinessException {
        // Generate code if not provided
        if (StringUtils.isBlank(dtoData.getCode())) {
            // A blank or null code is replaced by a generated one before the duplicate check, so
            // the uniqueness check below runs against the generated code as well.
            String generatedCode = customGenericEntityCodeService.getGenericEntityCode(new IndexationFormula());
            // The DTO is immutable, so a copy carrying the new code is built and reassigned; every
            // later step reads this copy.
            dtoData = ImmutableIndexationFormulaDto.builder()
                .from(dtoData)
                .code(generatedCode)
                .build();
        }

        // Status cannot be set during creation
        if (dtoData.getStatus() != null) {
            throw new InvalidParameterException("Status field cannot be set during creation. Status is managed through lifecycle actions.");
        }

        // Code must not exist
        IndexationFormula existingEntity = indexationFormulaService.findByCode(dtoData.getCode());
        // The lookup uses the request code, not newCode; a newCode sent on create is checked
        // separately inside fromDto.
        if (existingEntity != null) {
            throw new EntityAlreadyExistsException(IndexationFormula.class, dtoData.getCode());
        }

        // Create entity
        IndexationFormula formula = new IndexationFormula();
        // The entity has no id yet, so fromDto takes its creation path for code and marks custom
        // fields as new.
        fromDto(dtoData, formula);

        // Create
        indexationFormulaService.create(formula);

        // Custom fields are read back after persisting and passed to toDto, the same ending used
        // by every write and lifecycle method here.
        return toDto(formula, entityToDtoConverter.getCustomFieldsDTO(formula, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * Updates an existing formula found by code. Status and disabled must be null because they
     * change only through lifecycle and enable/disable actions; renaming is requested through
     * newCode, while code only identifies the formula.
     */
    @Override
    public IndexationFormulaDto update(IndexationFormulaDto dtoData) throws CyberixApiException, BusinessException {
        if (StringUtils.isBlank(dtoData.getCode())) {
            throw new MissingParameterException("code");
        }

        // Status cannot be updated directly
        if (dtoData.getStatus() != null) {
            throw new InvalidParameterException("Status field cannot be updated directly. Use lifecycle action APIs (publish, close, etc.).");
        }

        // Disabled cannot be updated directly
        if (dtoData.getDisabled() != null) {
            throw new InvalidParameterException("Disabled field cannot be updated directly. Use enable/disable action APIs.");
        }

        // Load existing entity
        IndexationFormula formula = indexationFormulaService.findByCode(dtoData.getCode());
        if (formula == null) {
            throw new EntityDoesNotExistsException(IndexationFormula.class, dtoData.getCode());
        }

        // Validate status for update - only DRAFT formulas can be fully updated
        if (formula.getStatus() != IndexationFormulaStatusEnum.DRAFT) {
            // For non-DRAFT, only description can be updated
            if (dtoData.getRoundingMode() != null || dtoData.getRoundingPrecision() != null || dtoData.getComponents() != null) {
                // Non-DRAFT formulas reject any request carrying roundingMode, roundingPrecision
                // or components, even when the value matches the stored one. Example: a published
                // formula sent roundingPrecision 2 while already at 2 still fails. Other non-null
                // fields, such as descriptions, invariant, newCode or custom fields, still reach
                // fromDto.
                throw new BusinessException("Formula '" + formula.getCode() + "' with status " + formula.getStatus() +
                    " can only have description fields updated. Use updateDescriptions endpoint or change status to DRAFT first.");
            }
        }

        // The entity already has an id, so fromDto ignores code here and only honours newCode for
        // a rename.
        fromDto(dtoData, formula);

        // Update
        formula = indexationFormulaService.update(formula);

        // The response is built from the object returned by the service's update, not from the
        // instance loaded above.
        return toDto(formula, entityToDtoConverter.getCustomFieldsDTO(formula, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * Update only description fields (allowed for non-DRAFT formulas)
     */
    public IndexationFormulaDto updateDescriptions(String code, IndexationFormulaDto dtoData) throws CyberixApiException, BusinessException {
        // Applies only the three description fields and performs no status check, so it works on a
        // formula in any status.
        if (StringUtils.isBlank(code)) {
            throw new MissingParameterException("code");
        }

        IndexationFormula formula = indexationFormulaService.findByCode(code);

        if (formula == null) {
            throw new EntityDoesNotExistsException(IndexationFormula.class, code);
        }

        // Update only description fields
        if (dtoData.getDescription() != null) {
            // An empty string clears the description to null; a null value leaves it unchanged.
            // The i18n maps below are replaced as a whole when present.
            formula.setDescription(StringUtils.isEmpty(dtoData.getDescription()) ? null : dtoData.getDescription());
        }
        if (dtoData.getDescriptionI18n() != null) {
            formula.setDescriptionI18n(dtoData.getDescriptionI18n());
        }
        if (dtoData.getLongDescriptionI18n() != null) {
            formula.setLongDescriptionI18n(dtoData.getLongDescriptionI18n());
        }

        formula = indexationFormulaService.update(formula);

        return toDto(formula, entityToDtoConverter.getCustomFieldsDTO(formula, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * Publish a formula
     */
    public IndexationFormulaDto publish(String code) throws CyberixApiException, BusinessException {
        // No status check is done here; whether the transition is allowed is left to
        // IndexationFormulaService.publish.
        if (StringUtils.isBlank(code)) {
            throw new MissingParameterException("code");
        }

        IndexationFormula formula = indexationFormulaService.findByCode(code);

        if (formula == null) {
            throw new EntityDoesNotExistsException(IndexationFormula.class, code);
        }

        // Publish the formula (status transition handled by service)
        formula = indexationFormulaService.publish(formula);

        return toDto(formula, entityToDtoConverter.getCustomFieldsDTO(formula, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * Close a formula
     */
    public IndexationFormulaDto close(String code, boolean force) throws CyberixApiException, BusinessException {
        // force is passed unchanged to IndexationFormulaService.close; this method adds no status
        // or force handling of its own.
        if (StringUtils.isBlank(code)) {
            throw new MissingParameterException("code");
        }

        IndexationFormula formula = indexationFormulaService.findByCode(code);

        if (formula == null) {
            throw new EntityDoesNotExistsException(IndexationFormula.class, code);
        }

        // Close the formula with force parameter
        formula = indexationFormulaService.close(formula, force);

        return toDto(formula, entityToDtoConverter.getCustomFieldsDTO(formula, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * Copies the DTO onto the entity field by field, skipping each null field so a partial request
     * keeps stored values. It can throw after fields or components have already been changed, so
     * the entity may be left partly modified when an exception escapes.
     */
    protected void fromDto(IndexationFormulaDto dtoData, IndexationFormula entity) throws BusinessException, CyberixApiException {
        // Handle code update
        if (StringUtils.isNotBlank(dtoData.getNewCode())) {
            // Check if new code is available
            IndexationFormula existingWithNewCode = indexationFormulaService.findByCode(dtoData.getNewCode());
            // A match is not a clash when it is this same entity. Example: formula id 5 with code
            // A sent newCode A finds itself and keeps A. On create the entity id is null, so any
            // existing holder of newCode is a clash.
            if (existingWithNewCode != null && !existingWithNewCode.getId().equals(entity.getId())) {
                throw new EntityAlreadyExistsException(IndexationFormula.class, dtoData.getNewCode());
            }
            // newCode takes priority over code on both create and update; code is only copied when
            // there is no newCode and the entity is new.
            entity.setCode(dtoData.getNewCode());
        } else if (entity.getId() == null && dtoData.getCode() != null) {
            // Only set code during creation if no newCode is provided
            entity.setCode(StringUtils.isEmpty(dtoData.getCode()) ? null : dtoData.getCode());
        }

        // Null means leave unchanged, and only description maps an empty string to null; the i18n,
        // invariant, rounding and disabled fields below follow the null rule alone.
        if (dtoData.getDescription() != null) {
            entity.setDescription(StringUtils.isEmpty(dtoData.getDescription()) ? null : dtoData.getDescription());
        }
        if (dtoData.getDescriptionI18n() != null) {
            entity.setDescriptionI18n(dtoData.getDescriptionI18n());
        }
        if (dtoData.getLongDescriptionI18n() != null) {
            entity.setLongDescriptionI18n(dtoData.getLongDescriptionI18n());
        }
        if (dtoData.getInvariant() != null) {
            entity.setInvariant(dtoData.getInvariant());
        }
        if (dtoData.getRoundingMode() != null) {
            entity.setRoundingMode(dtoData.getRoundingMode());
        }
        if (dtoData.getRoundingPrecision() != null) {
            // The range is inclusive: 0 and 12 pass, while -1 or 13 throw before precision is
            // stored, with any fields copied above already set on the entity.
            if (dtoData.getRoundingPrecision() < 0 || dtoData.getRoundingPrecision() > 12) {
                throw new InvalidParameterException("roundingPrecision must be between 0 and 12");
            }
            entity.setRoundingPrecision(dtoData.getRoundingPrecision());
        }
        if (dtoData.getDisabled() != null) {
            // Reachable on create; update rejects a non-null disabled before it calls fromDto.
            entity.setDisabled(dtoData.getDisabled());
        }

        // Handle components
        if (dtoData.getComponents() != null) {
            // Clear existing components
            if (entity.getComponents() != null) {
                // Components are replaced, not merged: any non-null list, even an empty one,
                // clears the current set first, so an empty list removes every component.
                entity.getComponents().clear();
            }

            // Add new components
            Set<IndexationFormulaComponent> components = new HashSet<>();
            // Each component needs an indexation code and a factor and is resolved by code; the
            // first failing component throws while the entity's set is already cleared.
            for (IndexationFormulaComponentDto componentDto : dtoData.getComponents()) {
                if (componentDto.getIndexation() == null || StringUtils.isBlank(componentDto.getIndexation().getCode())) {
                    throw new MissingParameterException("indexation code in component");
                }
                if (componentDto.getFactor() == null) {
                    throw new MissingParameterException("factor in component");
                }

                // Component DTOs identify the indexation only by code; any id in the nested
                // indexation DTO is not read.
                Indexation indexation = indexationService.findByCode(componentDto.getIndexation().getCode());
                if (indexation == null) {
                    throw new EntityDoesNotExistsException(Indexation.class, componentDto.getIndexation().getCode());
                }

                IndexationFormulaComponent component = new IndexationFormulaComponent();
                // The back-reference to the formula being filled is set on each component before
                // it joins the set.
                component.setFormula(entity);
                component.setIndexation(indexation);
                component.setFactor(componentDto.getFactor());
                components.add(component);
            }
            // New components are gathered in a local set and added to the entity only after every
            // DTO has passed validation.
            entity.getComponents().addAll(components);
        }

        // Handle custom fields
        if (dtoData.getCustomFields() != null) {
            // The third argument is true only when the entity has no id yet, which is the create
            // path.
            populateCustomFields(dtoData.getCustomFields(), entity, entity.getId() == null);
        }
    }

    /**
     * Builds the response DTO; a null entity gives null. Scalar fields are copied as they are,
     * while i18n maps, custom fields and components are set only when present, so absent ones stay
     * at the builder's default.
     */
    protected IndexationFormulaDto toDto(IndexationFormula entity, CustomFieldsDto customFieldsDto) {
        if (entity == null) {
            return null;
        }

        ImmutableIndexationFormulaDto.Builder builder = ImmutableIndexationFormulaDto.builder()
                .id(entity.getId())
                .code(entity.getCode())
                .description(entity.getDescription())
                .status(entity.getStatus())
                .invariant(entity.getInvariant())
                .roundingMode(entity.getRoundingMode())
                .roundingPrecision(entity.getRoundingPrecision())
                .disabled(entity.isDisabled());

        // Add i18n fields
        if (entity.getDescriptionI18n() != null) {
            builder.descriptionI18n(entity.getDescriptionI18n());
        }
        if (entity.getLongDescriptionI18n() != null) {
            builder.longDescriptionI18n(entity.getLongDescriptionI18n());
        }

        // Add custom fields
        if (customFieldsDto != null) {
            builder.customFields(customFieldsDto);
        }

        // Add components
        if (entity.getComponents() != null && !entity.getComponents().isEmpty()) {
            // Each component's indexation is reduced to id, code and status. Components are
            // collected into a Set, so their order in the response is not fixed.
            Set<IndexationFormulaComponentDto> components = entity.getComponents().stream()
                    .map(component -> ImmutableIndexationFormulaComponentDto.builder()
                            .id(component.getId())
                            .indexation(ImmutableIndexationDto.builder()
                                    .id(component.getIndexation().getId())
                                    .code(component.getIndexation().getCode())
                                    .status(component.getIndexation().getStatus())
                                    .build())
                            .factor(component.getFactor())
                            .build())
                    .collect(Collectors.toSet());
            builder.components(components);
        }

        return builder.build();
    }

    /**
     * Compute the indexation formula value for a formula identified by its code.
     */
    public ComputeFormulaResponseDto computeByCode(String code, Date indexationReferenceDate, Date indexationValueDate,
            boolean allowUnpublishedValues)
            throws CyberixApiException, BusinessException {
        // All three inputs are required; nothing here relates the reference date to the value
        // date, that is left to the compute service.
        if (StringUtils.isBlank(code)) {
            throw new MissingParameterException("code");
        }
        if (indexationReferenceDate == null) {
            throw new MissingParameterException("indexationReferenceDate");
        }
        if (indexationValueDate == null) {
            throw new MissingParameterException("indexationValueDate");
        }

        IndexationFormula formula = indexationFormulaService.findByCode(code);
        if (formula == null) {
            throw new EntityDoesNotExistsException(IndexationFormula.class, code);
        }

        // Shared with computeById, so looking up by code or by id yields the same response shape.
        return computeFormula(formula, indexationReferenceDate, indexationValueDate, allowUnpublishedValues);
    }

    /**
     * Compute the indexation formula value for a formula identified by its ID.
     */
    public ComputeFormulaResponseDto computeById(Long id, Date indexationReferenceDate, Date indexationValueDate,
            boolean allowUnpublishedValues)
            throws CyberixApiException, BusinessException {
        // Same checks as computeByCode, with the formula found by id instead of code.
        if (id == null) {
            throw new MissingParameterException("id");
        }
        if (indexationReferenceDate == null) {
            throw new MissingParameterException("indexationReferenceDate");
        }
        if (indexationValueDate == null) {
            throw new MissingParameterException("indexationValueDate");
        }

        IndexationFormula formula = indexationFormulaService.findById(id);
        if (formula == null) {
            throw new EntityDoesNotExistsException(IndexationFormula.class, id.toString());
        }

        return computeFormula(formula, indexationReferenceDate, indexationValueDate, allowUnpublishedValues);
    }

    /**
     * Compute the applicable indexation formula for a contract item identified by its code.
     */
    public ComputeFormulaFromContractItemResponseDto computeFormulaFromContractItemByCode(String contractItemCode,
            Date targetDate, boolean allowUnpublishedValues) throws CyberixApiException, BusinessException {
        // Only the contract item and a single target date are required; the formula and reference
        // date are not supplied by the caller.
        if (StringUtils.isBlank(contractItemCode)) {
            throw new MissingParameterException("contractItemCode");
        }
        if (targetDate == null) {
            throw new MissingParameterException("targetDate");
        }

        ContractItem contractItem = contractItemService.findByCode(contractItemCode);
        if (contractItem == null) {
            throw new EntityDoesNotExistsException(ContractItem.class, contractItemCode);
        }

        // The contract item is passed as loaded; the service picks the formula and dates that
        // apply to it.
        return computeFormulaFromContractItem(contractItem, targetDate, allowUnpublishedValues);
    }

    /**
     * Compute the applicable indexation formula for a contract item identified by its ID.
     */
    public ComputeFormulaFromContractItemResponseDto computeFormulaFromContractItemById(Long contractItemId,
            Date targetDate, boolean allowUnpublishedValues) throws CyberixApiException, BusinessException {
        if (contractItemId == null) {
            throw new MissingParameterException("contractItemId");
        }
        if (targetDate == null) {
            throw new MissingParameterException("targetDate");
        }

        ContractItem contractItem = contractItemService.findById(contractItemId);
        if (contractItem == null) {
            throw new EntityDoesNotExistsException(ContractItem.class, contractItemId.toString());
        }

        return computeFormulaFromContractItem(contractItem, targetDate, allowUnpublishedValues);
    }

    /**
     * Maps the service result for a contract item. Unlike computeFormula, the effective reference
     * and value dates are read from the result, since the caller supplies only a target date, and
     * the contract item's id and code are added to the response.
     */
    private ComputeFormulaFromContractItemResponseDto computeFormulaFromContractItem(ContractItem contractItem,
            Date targetDate, boolean allowUnpublishedValues) throws BusinessException {

        // Call the compute service
        IndexationFormulaService.ComputeResult result = indexationFormulaService
            .computeFormulaFromContractItem(contractItem, targetDate, allowUnpublishedValues);

        // Build the effective parameters used during computation
        ComputeFormulaRequestDto effectiveParams = ImmutableComputeFormulaRequestDto.builder()
            .indexationReferenceDate(result.getReferenceDate())
            .indexationValueDate(result.getTargetDate())
            .allowUnpublishedValues(allowUnpublishedValues)
            .build();

        // Build resolved reference dates (map domain objects to DTOs)
        List<ResolvedIndexReferenceDateDto> resolvedReferenceDates = null;
        // Each resolved list stays null when the service returns null or an empty list, so the
        // response field is null rather than an empty list.
        if (result.getResolvedReferenceDates() != null && !result.getResolvedReferenceDates().isEmpty()) {
            // Each entry keeps only the indexation id and code next to its resolved reference
            // date, in the order the service returned them.
            resolvedReferenceDates = result.getResolvedReferenceDates().stream()
                .map(r -> ImmutableResolvedIndexReferenceDateDto.builder()
                    .indexation(ImmutableResource.builder()
                        .id(r.getIndexation().getId())
                        .code(r.getIndexation().getCode())
                        .build())
                    .referenceDate(r.getReferenceDate())
                    .build())
                .collect(Collectors.toList());
        }

        // Build resolved target dates (map domain objects to DTOs)
        List<ResolvedIndexTargetDateDto> resolvedTargetDates = null;
        if (result.getResolvedTargetDates() != null && !result.getResolvedTargetDates().isEmpty()) {
            // Same mapping as the reference dates above, carrying each indexation's resolved
            // target date instead.
            resolvedTargetDates = result.getResolvedTargetDates().stream()
                .map(r -> ImmutableResolvedIndexTargetDateDto.builder()
                    .indexation(ImmutableResource.builder()
                        .id(r.getIndexation().getId())
                        .code(r.getIndexation().getCode())
                        .build())
                    .targetDate(r.getTargetDate())
                    .build())
                .collect(Collectors.toList());
        }

        // Build response with contract item context
        return ImmutableComputeFormulaFromContractItemResponseDto.builder()
            .formulaValue(result.getValue())
            .roundingMode(result.getRoundingMode() != null ? result.getRoundingMode().name() : null)
            .scale(result.getRoundingPrecision())
            .formulaId(result.getFormulaId())
            .formulaCode(result.getFormulaCode())
            .usedUnpublishedIndex(result.isUsedUnpublishedIndex())
            .effectiveParameters(effectiveParams)
            .contractItemId(contractItem.getId())
            .contractItemCode(contractItem.getCode())
            .resolvedReferenceDates(resolvedReferenceDates)
            .resolvedTargetDates(resolvedTargetDates)
            .build();
    }

    /**
     * Delegates the arithmetic to computeFormulaValue and echoes the caller's own dates as
     * effectiveParameters. roundingMode is sent as the enum constant's name, or null when the
     * result has none, and scale carries the rounding precision from the result.
     */
    private ComputeFormulaResponseDto computeFormula(IndexationFormula formula, Date indexationReferenceDate,
            Date indexationValueDate, boolean allowUnpublishedValues) throws BusinessException {

        // Call the compute service
        IndexationFormulaService.ComputeResult result = indexationFormulaService
            .computeFormulaValue(formula, indexationReferenceDate, indexationValueDate, allowUnpublishedValues);

        // Build the effective parameters used during computation
        ComputeFormulaRequestDto effectiveParams = ImmutableComputeFormulaRequestDto.builder()
            .indexationReferenceDate(indexationReferenceDate)
            .indexationValueDate(indexationValueDate)
            .allowUnpublishedValues(allowUnpublishedValues)
            .build();

        // Build response
        return ImmutableComputeFormulaResponseDto.builder()
            .formulaValue(result.getValue())
            .roundingMode(result.getRoundingMode() != null ? result.getRoundingMode().name() : null)
            .scale(result.getRoundingPrecision())
            .formulaId(result.getFormulaId())
            .formulaCode(result.getFormulaCode())
            .usedUnpublishedIndex(result.isUsedUnpublishedIndex())
            .effectiveParameters(effectiveParams)
            .build();
    }
}
