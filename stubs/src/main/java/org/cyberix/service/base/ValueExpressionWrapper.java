// Stand-in for the billing platform's ValueExpressionWrapper (EL evaluation): only #{name} substitution from the variables and boolean literals are supported.
package org.cyberix.service.base;

import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cyberix.admin.exception.BusinessException;

public class ValueExpressionWrapper {

    private static final Pattern VARIABLE = Pattern.compile("#\\{\\s*([A-Za-z_][A-Za-z0-9_]*)\\s*\\}");

    private ValueExpressionWrapper() {
    }

    /** Replaces each #{name} with the value of that variable (empty when absent). */
    @SuppressWarnings("unchecked")
    public static <T> T evaluateExpression(String expression, Map<Object, Object> variables, Class<T> resultClass) throws BusinessException {
        if (expression == null) {
            return null;
        }
        Map<Object, Object> values = variables == null ? Collections.emptyMap() : variables;
        String trimmed = expression.trim();
        Matcher whole = VARIABLE.matcher(trimmed);
        if (whole.matches() && resultClass.isInstance(values.get(whole.group(1)))) {
            return (T) values.get(whole.group(1));
        }
        Matcher matcher = VARIABLE.matcher(expression);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            Object value = values.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        matcher.appendTail(result);
        String text = result.toString();
        // Only #{name} is replaced, so an expression with operators such as #{a == 1} stays as
        // text and gives false in this stub, where EL evaluates the comparison; #{true} also gives
        // false here unless a variable named true is set.
        if (resultClass == Boolean.class) {
            return (T) Boolean.valueOf(text.trim());
        }
        if (resultClass.isInstance(text)) {
            return (T) text;
        }
        throw new BusinessException("Cannot evaluate " + expression + " as " + resultClass.getSimpleName());
    }

    /** A blank expression is true; otherwise the expression must come down to true or false. */
    public static boolean evaluateToBooleanOneVariable(String expression, String variableName, Object variable) throws BusinessException {
        if (expression == null || expression.trim().isEmpty()) {
            return true;
        }
        Map<Object, Object> variables = new java.util.HashMap<>();
        variables.put(variableName, variable);
        String value = evaluateExpression(expression.replace("#{true}", "true").replace("#{false}", "false"), variables, String.class).trim();
        if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
            throw new BusinessException("Expression " + expression + " does not give a boolean");
        }
        return Boolean.parseBoolean(value.toLowerCase());
    }
}
