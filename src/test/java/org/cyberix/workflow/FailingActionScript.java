package org.cyberix.workflow;

import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.service.script.Script;

/**
 * Test action script for CustomGenericWorkflowService: refuses the transition it is run for.
 */
public class FailingActionScript extends Script {

    private static final long serialVersionUID = 1L;

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        throw new BusinessException("Refused");
    }
}
