/*
 * Stateless EJB giving PointOfDeliveryGaz the inherited BusinessService operations, with nothing
 * added.
 */
package org.cyberix.service;

import javax.ejb.Stateless;

import org.cyberix.model.PointOfDeliveryGaz;
import org.cyberix.service.base.BusinessService;

@Stateless
public class PointOfDeliveryGazService extends BusinessService<PointOfDeliveryGaz> {

}
