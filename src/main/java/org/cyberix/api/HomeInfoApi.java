/*
 * Maps a HomeInfosDto onto a new or stored HomeInfo and saves it through HomeInfoService. It
 * answers with an ActionStatus that carries the saved entity's id and code. Both public methods
 * share fromDto, which copies only the values sent, resolves the point of delivery by id and the
 * user account by code, and fills custom fields last. An unknown point of delivery gives a FAIL
 * status with the entity-not-found error code. Any other exception is logged and returned as a
 * FAIL status carrying its message rather than thrown.
 */
package org.cyberix.api;

import java.util.Optional;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.HomeInfosDto;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.dto.ActionStatusEnum;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.model.HomeInfo;
import org.cyberix.model.PointOfDelivery;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.service.HomeInfoService;
import org.cyberix.service.PointOfDeliveryService;
import org.cyberix.service.billing.impl.UserAccountService;

/**
 * Creation and update of the home information of a point of delivery.
 */
@Stateless
public class HomeInfoApi extends BaseApi {

    @Inject
    private HomeInfoService homeInfoService;

    @Inject
    private PointOfDeliveryService pointOfDeliveryService;

    @Inject
    private UserAccountService userAccountService;

    /**
     * The entity is filled before create, so the id returned is the one assigned on persisting;
     * isNewEntity true is passed on to the custom field step.
     */
    public ActionStatus create(HomeInfosDto homeInfoDto) {
        ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");
        try {
            HomeInfo homeInfo = new HomeInfo();
            fromDto(homeInfoDto, homeInfo, true);
            homeInfoService.create(homeInfo);
            result.setEntityId(homeInfo.getId());
            result.setEntityCode(homeInfo.getCode());
        } catch (EntityDoesNotExistsException e) {
            return new ActionStatus(ActionStatusEnum.FAIL, CyberixApiErrorCodeEnum.ENTITY_DOES_NOT_EXISTS_EXCEPTION, e.getMessage());
        } catch (Exception e) {
            log.error("Home info creation failed", e);
            result.setStatus(ActionStatusEnum.FAIL);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    /**
     * A null id skips the lookup and is answered like an unknown one, with FAIL and the id echoed
     * in the message.
     */
    public ActionStatus update(Long id, HomeInfosDto homeInfoDto) {
        ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");
        try {
            HomeInfo homeInfo = id == null ? null : homeInfoService.findById(id);
            if (homeInfo == null) {
                return new ActionStatus(ActionStatusEnum.FAIL, CyberixApiErrorCodeEnum.ENTITY_DOES_NOT_EXISTS_EXCEPTION, "No home info of id " + id + " found");
            }
            fromDto(homeInfoDto, homeInfo, false);
            // The id and code are read from the instance returned by update, not from the one that
            // was modified.
            homeInfo = homeInfoService.update(homeInfo);
            result.setEntityId(homeInfo.getId());
            result.setEntityCode(homeInfo.getCode());
        } catch (EntityDoesNotExistsException e) {
            return new ActionStatus(ActionStatusEnum.FAIL, CyberixApiErrorCodeEnum.ENTITY_DOES_NOT_EXISTS_EXCEPTION, e.getMessage());
        } catch (Exception e) {
            log.error("Home info update failed", e);
            result.setStatus(ActionStatusEnum.FAIL);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    private void fromDto(HomeInfosDto homeInfoDto, HomeInfo homeInfo, boolean isNewEntity) throws EntityDoesNotExistsException {
        // Looked up first, so that an unknown point of delivery leaves the home unchanged.
        if (homeInfoDto.getPointOfDeliveryDto() != null && homeInfoDto.getPointOfDeliveryDto().get("id") != null) {
            Long podId = homeInfoDto.getPointOfDeliveryDto().get("id");
            PointOfDelivery pointOfDelivery = pointOfDeliveryService.findById(podId);
            if (pointOfDelivery == null) {
                throw new EntityDoesNotExistsException(PointOfDelivery.class, podId, "id");
            }
            homeInfo.setPointOfDelivery(pointOfDelivery);
        }
        if (homeInfoDto.getCode() != null) {
            homeInfo.setCode(homeInfoDto.getCode());
        }
        if (homeInfoDto.getDescription() != null) {
            homeInfo.setDescription(homeInfoDto.getDescription());
        }
        // The home belongs to the customer of the user account living there.
        if (homeInfoDto.getUserAccountDto() != null && homeInfoDto.getUserAccountDto().getCode() != null) {
            // A code that matches no user account sets the user account to null while the customer
            // keeps its previous value; sending no code leaves both untouched.
            UserAccount userAccount = userAccountService.findByCode(homeInfoDto.getUserAccountDto().getCode());
            homeInfo.setUserAccount(userAccount);
            if (userAccount != null) {
                homeInfo.setCustomer(userAccount.getBillingAccount().getCustomerAccount().getCustomer());
            }
        }
        // Each of these six values is copied only when non-null, so an update that omits them
        // keeps the stored ones.
        Optional.ofNullable(homeInfoDto.getCar()).ifPresent(homeInfo::setCar);
        Optional.ofNullable(homeInfoDto.getCarUpdated()).ifPresent(homeInfo::setCarUpdated);
        Optional.ofNullable(homeInfoDto.getConsentHourlyElec()).ifPresent(homeInfo::setConsentHourlyElec);
        Optional.ofNullable(homeInfoDto.getConsentDailyElec()).ifPresent(homeInfo::setConsentDailyElec);
        Optional.ofNullable(homeInfoDto.getConsentMonthlyElec()).ifPresent(homeInfo::setConsentMonthlyElec);
        Optional.ofNullable(homeInfoDto.getConsentMaxpowerElec()).ifPresent(homeInfo::setConsentMaxpowerElec);
        populateCustomFields(homeInfoDto.getCustomFields(), homeInfo, isNewEntity);
    }
}
