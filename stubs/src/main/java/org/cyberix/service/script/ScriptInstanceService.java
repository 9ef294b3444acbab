// Stand-in for the billing platform's ScriptInstanceService: a script's code is its class name; the script is created as a CDI bean (or plainly) and run with a context map.
package org.cyberix.service.script;

import java.util.Map;

import javax.ejb.Stateless;
import javax.enterprise.inject.spi.CDI;
import javax.persistence.EntityNotFoundException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.InvalidScriptException;
import org.cyberix.model.scripts.ScriptInstance;
import org.cyberix.service.base.BusinessService;

@Stateless
public class ScriptInstanceService extends BusinessService<ScriptInstance> {

    /**
     * @throws EntityNotFoundException when no class has that name
     * @throws InvalidScriptException when the class is not a script or cannot be created
     */
    public ScriptInterface getScriptInstance(String scriptCode) throws EntityNotFoundException, InvalidScriptException {
        Class<?> scriptClass;
        try {
            scriptClass = Class.forName(scriptCode);
        } catch (ClassNotFoundException | RuntimeException e) {
            throw new EntityNotFoundException("Script " + scriptCode + " not found");
        }
        if (!ScriptInterface.class.isAssignableFrom(scriptClass)) {
            throw new InvalidScriptException("Class " + scriptCode + " is not a script");
        }
        try {
            return (ScriptInterface) CDI.current().select(scriptClass).get();
        } catch (RuntimeException e) {
            try {
                return (ScriptInterface) scriptClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e1) {
                throw new InvalidScriptException("Script " + scriptCode + " cannot be created", e1);
            }
        }
    }

    /** Runs init, execute and terminate of the script with the given context, and returns it. */
    public Map<String, Object> execute(String scriptCode, Map<String, Object> context) throws BusinessException {
        ScriptInterface script = getScriptInstance(scriptCode);
        script.init(context);
        script.execute(context);
        script.terminate(context);
        return context;
    }
}
