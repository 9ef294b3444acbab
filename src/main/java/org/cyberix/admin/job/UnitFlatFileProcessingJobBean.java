package org.cyberix.admin.job;

import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.jpa.JpaAmpNewTx;
import org.cyberix.service.script.ScriptInterface;

/**
 * Runs the flat-file script on one line (or one group of lines) in its own new transaction, so a
 * failing line rolls back alone.
 */
@Stateless
public class UnitFlatFileProcessingJobBean {

    /**
     * REQUIRES_NEW suspends any caller transaction, so work committed here stays committed even if
     * the caller later rolls back.
     */
    @JpaAmpNewTx
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void execute(ScriptInterface script, Map<String, Object> executeParams) throws BusinessException {
        script.execute(executeParams);
    }
}
