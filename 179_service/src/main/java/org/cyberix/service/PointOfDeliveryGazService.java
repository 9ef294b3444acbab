/*
 * Offers the inherited BusinessService operations for PointOfDeliveryGaz entities and adds
 * nothing.
 */
package org.cyberix.service;

import jakarta.ejb.Stateless;

import org.cyberix.model.PointOfDeliveryGaz;
import org.cyberix.service.base.BusinessService;

@Stateless
public class PointOfDeliveryGazService extends BusinessService<PointOfDeliveryGaz> {
}
