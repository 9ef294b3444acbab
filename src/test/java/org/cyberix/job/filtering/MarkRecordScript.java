package org.cyberix.job.filtering;

import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.Subscription;
import org.cyberix.service.script.Script;
import org.cyberix.start.Jpa;

/**
 * Test script for the filtering jobs: appends "+M" to the description of the subscription it is given (context key "record"),
 * then fails when the subscription's code ends with _FAIL (so the change must be rolled back).
 */
public class MarkRecordScript extends Script {

    private static final long serialVersionUID = 1L;

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        Subscription record = (Subscription) context.get("record");
        // Reloads by id in the current entity manager, so the managed copy changes rather than the
        // instance passed in.
        Subscription subscription = Jpa.entityManager().find(Subscription.class, record.getId());
        subscription.setDescription(subscription.getDescription() + "+M");
        // Flushing before the throw puts the update in the database. A "+M" that survives on a
        // _FAIL row then shows the rollback did not happen.
        Jpa.entityManager().flush();
        if (subscription.getCode().endsWith("_FAIL")) {
            throw new BusinessException("Refused " + subscription.getCode());
        }
    }
}
