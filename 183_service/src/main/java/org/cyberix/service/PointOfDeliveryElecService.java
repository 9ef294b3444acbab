/*
 * Stateless service for PointOfDeliveryElec entities that adds nothing to the inherited business
 * service.
 */
package org.cyberix.service;

import javax.ejb.Stateless;

import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.service.base.BusinessService;

@Stateless
public class PointOfDeliveryElecService extends BusinessService<PointOfDeliveryElec>  {
    
}
