// Stand-in for the billing platform's AccessService: only the members this project uses.
package org.cyberix.service.medina.impl;

import javax.ejb.Stateless;

import org.cyberix.model.mediation.Access;

@Stateless
public class AccessService extends org.cyberix.service.base.PersistenceService<Access> {
}
