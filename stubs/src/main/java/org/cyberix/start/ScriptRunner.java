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
     * transaction; {@code @EntityClass#id1,id2} is the list of them and {@code @InvoiceLinesGroup#id1,id2} a group of
     * those invoice lines (see {@link #entities}); a value starting with '{' is a JSON object, read as a map (e.g. a
     * record of an import); any other value is text.
     */
    public static Map<String, Object> run(String scriptClassName, Map<String, ?> values) {
        Class<?> scriptClass = Platform.findClass(scriptClassName);
        if (!ScriptInterface.class.isAssignableFrom(scriptClass)) {
            throw new IllegalArgumentException(scriptClass.getName() + " is not a script");
        }
        // the bean of that very class: a script that another script extends is not ambiguous with its subclass
        javax.enterprise.inject.spi.BeanManager beanManager = CDI.current().getBeanManager();
        javax.enterprise.inject.spi.Bean<?> bean = beanManager.getBeans(scriptClass).stream().filter(b -> b.getBeanClass() == scriptClass).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("No bean of " + scriptClass.getName()));
        ScriptInterface script = (ScriptInterface) beanManager.getReference(bean, scriptClass, beanManager.createCreationalContext(bean));
        Map<String, Object> context = new HashMap<>(values);
        CyberixUser user = CDI.current().select(CurrentUserProvider.class).get().getCurrentUser();
        context.putIfAbsent(Script.CONTEXT_CURRENT_USER, user);
        context.putIfAbsent(Script.CONTEXT_ACTION, scriptClass.getName());
        Jpa.inNewTransaction(() -> {
            for (Map.Entry<String, Object> e : context.entrySet()) {
                if (e.getValue() instanceof String && ((String) e.getValue()).matches("@[\\w.$]+#\\d+(,\\d+)+|@InvoiceLinesGroup#\\d+")) {
                    e.setValue(entities((String) e.getValue()));
                } else if (e.getValue() instanceof String && ((String) e.getValue()).startsWith("{")) {
                    e.setValue(new com.fasterxml.jackson.databind.ObjectMapper().readValue((String) e.getValue(), java.util.LinkedHashMap.class));
                }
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

    /**
     * {@code @EntityClass#id1,id2,…}: the stored entities, in that order. {@code @InvoiceLinesGroup#id1,id2,…}: those
     * invoice lines as one group, headed by the first line's billing account, its billing cycle and seller, as the
     * platform's invoicing hands them to an invoice-splitting script.
     */
    private static Object entities(String value) {
        String ref = value.substring(1);
        String className = ref.substring(0, ref.indexOf('#'));
        boolean group = className.equals("InvoiceLinesGroup");
        Class<?> entityClass = Platform.findClass(group ? "InvoiceLine" : className);
        java.util.List<Object> entities = new java.util.ArrayList<>();
        for (String id : ref.substring(ref.indexOf('#') + 1).split(",")) {
            Object entity = Jpa.entityManager().find(entityClass, Long.valueOf(id));
            if (entity == null) {
                throw new IllegalArgumentException("No " + entityClass.getSimpleName() + " with id " + id);
            }
            entities.add(entity);
        }
        if (!group) {
            return entities;
        }
        org.cyberix.model.billing.InvoiceLinesGroup invoiceLinesGroup = new org.cyberix.model.billing.InvoiceLinesGroup();
        org.cyberix.model.billing.BillingAccount billingAccount = ((org.cyberix.model.billing.InvoiceLine) entities.get(0)).getBillingAccount();
        invoiceLinesGroup.setBillingAccount(billingAccount);
        if (billingAccount != null) {
            invoiceLinesGroup.setBillingCycle(billingAccount.getBillingCycle());
            invoiceLinesGroup.setSeller(billingAccount.getSeller());
        }
        for (Object invoiceLine : entities) {
            invoiceLinesGroup.getInvoiceLines().add((org.cyberix.model.billing.InvoiceLine) invoiceLine);
        }
        return invoiceLinesGroup;
    }
}
