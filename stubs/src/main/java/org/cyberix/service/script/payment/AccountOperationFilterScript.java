// Stand-in for the billing platform's AccountOperationFilterScript (a script that selects the account operations to pay or refund).
package org.cyberix.service.script.payment;

import java.util.List;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.service.script.Script;

public abstract class AccountOperationFilterScript extends Script {

    public abstract List<AccountOperation> filterAoToPay(Map<String, Object> methodContext) throws BusinessException;
}
