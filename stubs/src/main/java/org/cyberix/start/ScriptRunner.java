// Runtime glue of the stand-in: runs a script by class name with a context map, as the platform's script service does.
package org.cyberix.start;

import java.util.HashMap;
import java.util.Map;

import javax.enterprise.inject.spi.CDI;

import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;
import org.cyberix.service.script.Script;
import org.cyberix.service.script.ScriptInterface;

public final class ScriptRunner {

    private ScriptRunner() {
    }

    /**
     * Runs init, execute and terminate of the script in one transaction; returns the context after the run. A value
     * written {@code @EntityClass#id} (e.g. {@code CONTEXT_ENTITY=@BillingRun#12}) is the stored entity, read in that
     * transaction; any other value is text.
     */
    public static Map<String, Object> run(String scriptClassName, Map<String, ?> values) {
        Class<?> scriptClass = Platform.findClass(scriptClassName);
        if (!ScriptInterface.class.isAssignableFrom(scriptClass)) {
            throw new IllegalArgumentException(scriptClass.getName() + " is not a script");
        }
        ScriptInterface script = (ScriptInterface) CDI.current().select(scriptClass).get();
        Map<String, Object> context = new HashMap<>(values);
        CyberixUser user = CDI.current().select(CurrentUserProvider.class).get().getCurrentUser();
        context.putIfAbsent(Script.CONTEXT_CURRENT_USER, user);
        context.putIfAbsent(Script.CONTEXT_ACTION, scriptClass.getName());
        Jpa.inNewTransaction(() -> {
            for (Map.Entry<String, Object> e : context.entrySet()) {
                if (e.getValue() instanceof String && ((String) e.getValue()).matches("@[\\w.$]+#\\d+")) {
                    String ref = ((String) e.getValue()).substring(1);
                    Class<?> entityClass = Platform.findClass(ref.substring(0, ref.indexOf('#')));
                    Object entity = Jpa.entityManager().find(entityClass, Long.valueOf(ref.substring(ref.indexOf('#') + 1)));
                    if (entity == null) {
                        throw new IllegalArgumentException("No " + entityClass.getSimpleName() + " with id " + ref.substring(ref.indexOf('#') + 1));
                    }
                    e.setValue(entity);
                }
            }
            script.init(context);
            try {
                script.execute(context);
            } finally {
                script.terminate(context);
            }
            return null;
        });
        return context;
    }
}
