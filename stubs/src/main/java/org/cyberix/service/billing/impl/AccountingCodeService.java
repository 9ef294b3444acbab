// Stand-in for the billing platform's AccountingCodeService: only the members this project uses.
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;

import org.cyberix.model.billing.AccountingCode;
import org.cyberix.service.base.BusinessService;

@Stateless
public class AccountingCodeService extends BusinessService<AccountingCode> {
}
