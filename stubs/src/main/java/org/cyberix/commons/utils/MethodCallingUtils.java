// Stand-in for the billing platform's MethodCallingUtils: runs a piece of code in a new transaction.
package org.cyberix.commons.utils;

import java.util.concurrent.Callable;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
public class MethodCallingUtils {

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public <T> T callCallableInNewTx(Callable<T> callable) throws Exception {
        return callable.call();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void callMethodInNewTx(Runnable runnable) {
        runnable.run();
    }
}
