// Stand-in for the billing platform's ScriptInterface (a script run with a context map).
package org.cyberix.service.script;

import java.util.Map;

import org.cyberix.admin.exception.BusinessException;

public interface ScriptInterface {

    void init(Map<String, Object> methodContext) throws BusinessException;

    void execute(Map<String, Object> methodContext) throws BusinessException;

    void terminate(Map<String, Object> methodContext) throws BusinessException;
}
