// Stand-in for the billing platform's CustomFieldTemplateService (the custom field templates, by the entity they apply to): only the members this project uses.
package org.cyberix.service.crm.impl;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.enterprise.context.ApplicationScoped;

import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.service.base.BaseService;

/** Holds the custom field templates declared to it, by the entity class they apply to and by code. */
@ApplicationScoped
public class CustomFieldTemplateService extends BaseService {

    private final Map<String, Map<String, CustomFieldTemplate>> templatesByAppliesTo = new ConcurrentHashMap<>();

    public void create(CustomFieldTemplate template) {
        templatesByAppliesTo.computeIfAbsent(template.getAppliesTo(), k -> new ConcurrentHashMap<>()).put(template.getCode(), template);
    }

    /** The templates that apply to that entity class, by code. */
    public Map<String, CustomFieldTemplate> findByAppliesTo(String appliesTo) {
        return new LinkedHashMap<>(templatesByAppliesTo.getOrDefault(appliesTo, Map.of()));
    }

    public CustomFieldTemplate findByCodeAndAppliesTo(String code, String appliesTo) {
        return templatesByAppliesTo.getOrDefault(appliesTo, Map.of()).get(code);
    }
}
