// Stand-in for the billing platform's Script base class and its context keys: only the members this project uses.
package org.cyberix.service.script;

import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Script implements ScriptInterface {

    public static final String CONTEXT_ENTITY = "CONTEXT_ENTITY";
    public static final String CONTEXT_CURRENT_USER = "CONTEXT_CURRENT_USER";
    public static final String CONTEXT_APP_PROVIDER = "CONTEXT_APP_PROVIDER";
    public static final String CONTEXT_ACTION = "CONTEXT_ACTION";
    public static final String RESULT_VALUE = "RESULT_VALUE";
    public static final String JOB_RESULT_NB_OK = "RESULT_NB_OK";
    public static final String JOB_RESULT_NB_WARN = "RESULT_NB_WARN";
    public static final String JOB_RESULT_NB_KO = "RESULT_NB_KO";
    public static final String JOB_RESULT_REPORT = "RESULT_REPORT";
    public static final String JOB_RESULT_TO_PROCESS = "RESULT_TO_PROCESS";

    protected Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public void init(Map<String, Object> methodContext) throws BusinessException {
    }

    @Override
    public void execute(Map<String, Object> methodContext) throws BusinessException {
    }

    @Override
    public void terminate(Map<String, Object> methodContext) throws BusinessException {
    }

    /** The service bean of that (simple class) name. */
    protected Object getServiceInterface(String serviceInterfaceName) {
        return org.cyberix.commons.utils.EjbUtils.getServiceInterface(serviceInterfaceName);
    }
}
