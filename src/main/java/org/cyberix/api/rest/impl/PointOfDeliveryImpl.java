/*
 * Creates and updates points of delivery by forwarding the CRUD DTO, plus the id on update, to
 * PointOfDeliveryApi and returning its status.
 */
package org.cyberix.api.rest.impl;

import javax.inject.Inject;

import org.cyberix.PointOfDeliveryCrudDto;
import org.cyberix.api.PointOfDeliveryApi;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.rest.PointOfDeliveryRs;

public class PointOfDeliveryImpl extends BaseRs implements PointOfDeliveryRs {

    @Inject
    private PointOfDeliveryApi pointOfDeliveryApi;

    @Override
    public ActionStatus createPointOfDelivery(PointOfDeliveryCrudDto pointOfDeliveryDto) {
        return pointOfDeliveryApi.createPointOfDelivery(pointOfDeliveryDto);
    }

    @Override
    public ActionStatus updatePointOfDelivery(PointOfDeliveryCrudDto pointOfDeliveryDto, Long id) {
        // Unlike the home info update, the DTO goes first and the id second here, matching this
        // API's parameter order.
        return pointOfDeliveryApi.updatePointOfDelivery(pointOfDeliveryDto, id);
    }
}
