/*
 * Business exception that carries a reject file report, so the code catching it can read the
 * counts and errors of the failed processing.
 */
package org.cyberix.service.payments.impl;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.sepa.DDRejectFileInfos;

public class SepaBusinessException extends BusinessException{
    private static final long serialVersionUID = 1L;
    /**
     * Typed as the base report, so it holds either the plain or the custom subclass.
     */
    private DDRejectFileInfos customDDRejectFileInfos;
    
    public SepaBusinessException(DDRejectFileInfos ddRejectFileInfos) {
        customDDRejectFileInfos = ddRejectFileInfos;
    }

    public DDRejectFileInfos getCustomDDRejectFileInfos() {
        return customDDRejectFileInfos;
    }

    public void setCustomDDRejectFileInfos(DDRejectFileInfos customDDRejectFileInfos) {
        this.customDDRejectFileInfos = customDDRejectFileInfos;
    }
}
