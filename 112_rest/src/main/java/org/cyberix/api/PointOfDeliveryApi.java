package org.cyberix.api;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.PointOfDeliveryCrudDto;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.dto.ActionStatusEnum;
import org.cyberix.model.PointOfDelivery;
import org.cyberix.service.PointOfDeliveryService;

/**
 * Creation and update of points of delivery.
 */
@Stateless
public class PointOfDeliveryApi extends BaseApi {

    @Inject
    private PointOfDeliveryService pointOfDeliveryService;

    public ActionStatus createPointOfDelivery(PointOfDeliveryCrudDto pointOfDeliveryDto) {
        ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");
        try {
            PointOfDelivery pointOfDelivery = new PointOfDelivery();
            pointOfDelivery.setCode(pointOfDeliveryDto.getCode());
            pointOfDeliveryService.create(pointOfDelivery);
            result.setEntityId(pointOfDelivery.getId());
            result.setEntityCode(pointOfDelivery.getCode());
        } catch (Exception e) {
            log.error("Point of delivery creation failed", e);
            result.setStatus(ActionStatusEnum.FAIL);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    public ActionStatus updatePointOfDelivery(PointOfDeliveryCrudDto pointOfDeliveryDto, Long id) {
        ActionStatus result = new ActionStatus(ActionStatusEnum.SUCCESS, "");
        try {
            PointOfDelivery pointOfDelivery = id == null ? null : pointOfDeliveryService.findById(id);
            if (pointOfDelivery == null) {
                return new ActionStatus(ActionStatusEnum.FAIL, CyberixApiErrorCodeEnum.ENTITY_DOES_NOT_EXISTS_EXCEPTION, "No point of delivery of id " + id + " found");
            }
            if (pointOfDeliveryDto.getCode() != null) {
                pointOfDelivery.setCode(pointOfDeliveryDto.getCode());
            }
            pointOfDelivery = pointOfDeliveryService.update(pointOfDelivery);
            result.setEntityId(pointOfDelivery.getId());
            result.setEntityCode(pointOfDelivery.getCode());
        } catch (Exception e) {
            log.error("Point of delivery update failed", e);
            result.setStatus(ActionStatusEnum.FAIL);
            result.setMessage(e.getMessage());
        }
        return result;
    }
}
