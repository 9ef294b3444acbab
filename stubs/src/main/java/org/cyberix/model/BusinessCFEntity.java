// Stand-in for the billing platform's BusinessCFEntity mapped superclass (code, description and jsonb cf_values).
package org.cyberix.model;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import org.cyberix.model.crm.custom.CustomFieldValues;
import org.hibernate.annotations.Type;

@MappedSuperclass
public abstract class BusinessCFEntity extends BusinessEntity implements ICustomFieldEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "uuid", length = 60)
    protected String uuid = UUID.randomUUID().toString();

    @Type(type = "org.cyberix.model.crm.custom.CustomFieldValuesType")
    @Column(name = "cf_values", columnDefinition = "jsonb")
    protected CustomFieldValues cfValues;

    @Type(type = "org.cyberix.model.crm.custom.CustomFieldValuesType")
    @Column(name = "cf_values_accum", columnDefinition = "jsonb")
    protected CustomFieldValues cfAccumulatedValues;

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public CustomFieldValues getCfValues() {
        return cfValues;
    }

    @Override
    public void setCfValues(CustomFieldValues cfValues) {
        this.cfValues = cfValues;
    }

    @Override
    public CustomFieldValues getCfAccumulatedValues() {
        return cfAccumulatedValues;
    }

    @Override
    public void setCfAccumulatedValues(CustomFieldValues cfAccumulatedValues) {
        this.cfAccumulatedValues = cfAccumulatedValues;
    }
}
