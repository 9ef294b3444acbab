// Stand-in for the billing platform's CustomFieldTemplateService (the custom field templates, by the entity they apply to): only the members this project uses.
package org.cyberix.service.crm.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.enterprise.context.ApplicationScoped;

import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.service.base.BaseService;
import org.cyberix.start.Jpa;

/** Reads the custom field templates stored in crm_custom_field_template, by the entity class they apply to and by code. */
@ApplicationScoped
public class CustomFieldTemplateService extends BaseService {

    /** The templates that apply to that entity class, by code. */
    public Map<String, CustomFieldTemplate> findByAppliesTo(String appliesTo) {
        Map<String, CustomFieldTemplate> templates = new LinkedHashMap<>();
        for (CustomFieldTemplate template : Jpa.entityManager().createQuery("select t from CustomFieldTemplate t where t.appliesTo = :appliesTo order by t.id",
            CustomFieldTemplate.class).setParameter("appliesTo", appliesTo).getResultList()) {
            templates.put(template.getCode(), template);
        }
        return templates;
    }

    public CustomFieldTemplate findByCodeAndAppliesTo(String code, String appliesTo) {
        return findByAppliesTo(appliesTo).get(code);
    }
}
