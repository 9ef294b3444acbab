/*
 * Builds or updates a PointOfDelivery from a PointOfDeliveryCrudDto, saves it through
 * PointOfDeliveryService, then records the optional billing account link as a PodHistory. Both
 * public methods follow the same order: resolve the billing account, copy the DTO fields with
 * fromDto, save, and only then link. An unknown billing account id fails with the entity-not-found
 * error code before the point is touched. Other exceptions, such as an energy type or grid name
 * that matches no enum constant, are logged and returned as FAIL with their message.
 */
package org.cyberix.api;

import java.util.Date;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.PointOfDeliveryCrudDto;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.dto.ActionStatusEnum;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.model.PodHistory;
import org.cyberix.model.PointOfDelivery;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.PointOfDeliveryEnergyTypeEnum;
import org.cyberix.model.PointOfDeliveryGaz;
import org.cyberix.model.PointOfDeliveryGridEnum;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.service.PodHistoryService;
import org.cyberix.service.PointOfDeliveryService;
import org.cyberix.service.billing.impl.BillingAccountService;

/**
 * Creation and update of points of delivery, an ELEC (GAZ) one created as PointOfDeliveryElec (PointOfDeliveryGaz); the
 * billing account sent is linked to the point in its history.
 */
@Stateless
public class PointOfDeliveryApi extends BaseApi {

    @Inject
    private PointOfDeliveryService pointOfDeliveryService;

    @Inject
    private BillingAccountService billingAccountService;

    @Inject
    private PodHistoryService podHistoryService;

    public ActionStatus createPointOfDelivery(PointOfDeliveryCrudDto pointOfDeliveryDto) {
        ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");
        try {
            BillingAccount billingAccount = findBillingAccount(pointOfDeliveryDto);
            // The subclass is chosen only here, from the raw energy type string. "ELEC" and "GAZ"
            // match exactly and case-sensitively, and any other value, or null, gives a plain
            // PointOfDelivery.
            PointOfDelivery pointOfDelivery = "ELEC".equals(pointOfDeliveryDto.getEnergyType()) ? new PointOfDeliveryElec()
                : "GAZ".equals(pointOfDeliveryDto.getEnergyType()) ? new PointOfDeliveryGaz() : new PointOfDelivery();
            fromDto(pointOfDeliveryDto, pointOfDelivery, true);
            pointOfDeliveryService.create(pointOfDelivery);
            linkBillingAccount(pointOfDelivery, billingAccount);
            result.setEntityId(pointOfDelivery.getId());
            result.setEntityCode(pointOfDelivery.getCode());
        } catch (EntityDoesNotExistsException e) {
            return new ActionStatus(ActionStatusEnum.FAIL, CyberixApiErrorCodeEnum.ENTITY_DOES_NOT_EXISTS_EXCEPTION, e.getMessage());
        } catch (Exception e) {
            log.error("Point of delivery creation failed", e);
            result.setStatus(ActionStatusEnum.FAIL);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    /**
     * On update the stored point keeps its subclass; a different energy type in the DTO changes
     * only the energyType field, not the class.
     */
    public ActionStatus updatePointOfDelivery(PointOfDeliveryCrudDto pointOfDeliveryDto, Long id) {
        ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");
        try {
            PointOfDelivery pointOfDelivery = id == null ? null : pointOfDeliveryService.findById(id);
            if (pointOfDelivery == null) {
                return new ActionStatus(ActionStatusEnum.FAIL, CyberixApiErrorCodeEnum.ENTITY_DOES_NOT_EXISTS_EXCEPTION, "No point of delivery of id " + id + " found");
            }
            BillingAccount billingAccount = findBillingAccount(pointOfDeliveryDto);
            fromDto(pointOfDeliveryDto, pointOfDelivery, false);
            pointOfDelivery = pointOfDeliveryService.update(pointOfDelivery);
            linkBillingAccount(pointOfDelivery, billingAccount);
            result.setEntityId(pointOfDelivery.getId());
            result.setEntityCode(pointOfDelivery.getCode());
        } catch (EntityDoesNotExistsException e) {
            return new ActionStatus(ActionStatusEnum.FAIL, CyberixApiErrorCodeEnum.ENTITY_DOES_NOT_EXISTS_EXCEPTION, e.getMessage());
        } catch (Exception e) {
            log.error("Point of delivery update failed", e);
            result.setStatus(ActionStatusEnum.FAIL);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    /** The billing account of the id sent, looked up before the point is touched; null when none is sent. */
    private BillingAccount findBillingAccount(PointOfDeliveryCrudDto pointOfDeliveryDto) throws EntityDoesNotExistsException {
        Long billingAccountId = pointOfDeliveryDto.getBillingAccountId();
        BillingAccount billingAccount = billingAccountId == null ? null : billingAccountService.findById(billingAccountId);
        // An id that finds nothing throws instead of returning null, so an unknown account is told
        // apart from one not sent.
        if (billingAccountId != null && billingAccount == null) {
            throw new EntityDoesNotExistsException(BillingAccount.class, billingAccountId, "id");
        }
        return billingAccount;
    }

    /** A value sent as null leaves the stored one; validityStartDate 0 means not sent. */
    private void fromDto(PointOfDeliveryCrudDto pointOfDeliveryDto, PointOfDelivery pointOfDelivery, boolean isNewEntity) {
        // Both enum names are converted before any setter runs, so a name that matches no constant
        // makes valueOf throw IllegalArgumentException while the point is still unchanged.
        Optional<PointOfDeliveryEnergyTypeEnum> energyType = Optional.ofNullable(pointOfDeliveryDto.getEnergyType()).map(PointOfDeliveryEnergyTypeEnum::valueOf);
        Optional<PointOfDeliveryGridEnum> grid = Optional.ofNullable(pointOfDeliveryDto.getGrid()).map(PointOfDeliveryGridEnum::valueOf);
        Optional.ofNullable(pointOfDeliveryDto.getCode()).ifPresent(pointOfDelivery::setCode);
        energyType.ifPresent(pointOfDelivery::setEnergyType);
        grid.ifPresent(pointOfDelivery::setGrid);
        // The start date is read as epoch milliseconds; for example, 86400000 becomes 2 January
        // 1970, 00:00 UTC.
        if (pointOfDeliveryDto.getValidityStartDate() != 0) {
            pointOfDelivery.setValidFrom(new Date(pointOfDeliveryDto.getValidityStartDate()));
        }
        // Address fields follow the same rule: each is set only when non-null, so an update need
        // send only what changes.
        Optional.ofNullable(pointOfDeliveryDto.getAddressStreetNum()).ifPresent(pointOfDelivery::setAddressStreetNum);
        Optional.ofNullable(pointOfDeliveryDto.getAddressStreet()).ifPresent(pointOfDelivery::setAddressStreet);
        Optional.ofNullable(pointOfDeliveryDto.getAddressStaircase()).ifPresent(pointOfDelivery::setAddressStaircase);
        Optional.ofNullable(pointOfDeliveryDto.getAddressFloor()).ifPresent(pointOfDelivery::setAddressFloor);
        Optional.ofNullable(pointOfDeliveryDto.getLocality()).ifPresent(pointOfDelivery::setLocality);
        Optional.ofNullable(pointOfDeliveryDto.getZipCode()).ifPresent(pointOfDelivery::setZipCode);
        Optional.ofNullable(pointOfDeliveryDto.getCity()).ifPresent(pointOfDelivery::setCity);
        Optional.ofNullable(pointOfDeliveryDto.getCountry()).ifPresent(pointOfDelivery::setCountry);
        // These six fields exist only on PointOfDeliveryElec, so they are ignored for gas and
        // plain points. On update this depends on the stored class, not on the energy type sent.
        if (pointOfDelivery instanceof PointOfDeliveryElec) {
            PointOfDeliveryElec elec = (PointOfDeliveryElec) pointOfDelivery;
            Optional.ofNullable(pointOfDeliveryDto.getStatus()).ifPresent(elec::setEtatContractuelIxnebex);
            Optional.ofNullable(pointOfDeliveryDto.getFixedBollard()).ifPresent(elec::setBorneFixe);
            Optional.ofNullable(pointOfDeliveryDto.getEmergencyNumber()).ifPresent(elec::setNumDepannage);
            Optional.ofNullable(pointOfDeliveryDto.getMeterAccess()).ifPresent(elec::setAccessibiliteCompteur);
            Optional.ofNullable(pointOfDeliveryDto.getStatementPeriodicity()).ifPresent(elec::setPeriodiciteReleve);
            Optional.ofNullable(pointOfDeliveryDto.getResidenceClient()).ifPresent(elec::setResidenceClient);
        }
        // Custom fields are filled last and receive the create-or-update flag passed in by the
        // caller.
        populateCustomFields(pointOfDeliveryDto.getCustomFields(), pointOfDelivery, isNewEntity);
    }

    /** Records in the point's history that it belongs to the billing account, from its validity start. */
    private void linkBillingAccount(PointOfDelivery pointOfDelivery, BillingAccount billingAccount) {
        // Without a billing account nothing is written, so an update that sends none leaves the
        // existing history as it is.
        if (billingAccount != null) {
            PodHistory podHistory = new PodHistory();
            podHistory.setPointOfDelivery(pointOfDelivery);
            podHistory.setBillingAccount(billingAccount);
            // The history starts at the point's validFrom, whether it was set from this DTO or
            // kept from the stored point; if neither gave one, it is null.
            podHistory.setValidFrom(pointOfDelivery.getValidFrom());
            // Each create or update that sends a billing account id hands a new PodHistory to the
            // service, together with the current user's name.
            podHistoryService.executeInsertQueryFor(podHistory, currentUser.getUserName());
        }
    }
}
