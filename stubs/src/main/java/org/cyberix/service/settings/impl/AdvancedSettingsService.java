// Stand-in for the billing platform's AdvancedSettingsService (the application's advanced settings): only the members this project uses.
package org.cyberix.service.settings.impl;

import javax.ejb.Stateless;

import org.cyberix.commons.utils.ParamBean;

@Stateless
public class AdvancedSettingsService {

    /** The setting's value from the application properties: a Boolean for true/false, else the text; null when unset. */
    public Object getParameter(String code) {
        String value = ParamBean.getInstance().getProperty(code, null);
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            return Boolean.valueOf(value);
        }
        return value;
    }
}
