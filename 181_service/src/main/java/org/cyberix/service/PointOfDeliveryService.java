/*
 * Stateless EJB giving PointOfDelivery the inherited BusinessService operations, with nothing
 * added.
 */
package org.cyberix.service;

import javax.ejb.Stateless;

import org.cyberix.model.PointOfDelivery;
import org.cyberix.service.base.BusinessService;

@Stateless
public class PointOfDeliveryService extends BusinessService<PointOfDelivery> {

}
