/*
 * Offers the inherited BusinessService operations for PointOfDeliveryElec entities and adds no
 * behaviour of its own.
 */
package org.cyberix.service;

import jakarta.ejb.Stateless;

import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.service.base.BusinessService;

@Stateless
public class PointOfDeliveryElecService extends BusinessService<PointOfDeliveryElec> {
}
