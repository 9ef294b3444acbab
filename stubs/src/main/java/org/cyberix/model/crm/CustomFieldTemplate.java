// Stand-in for the billing platform's CustomFieldTemplate (the definition of a custom field, stored for entities, declared by jobs): only the members this project uses.
package org.cyberix.model.crm;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

import org.cyberix.model.BaseEntity;
import org.cyberix.model.crm.custom.CustomFieldMapKeyEnum;
import org.cyberix.model.crm.custom.CustomFieldStorageTypeEnum;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "crm_custom_field_template")
public class CustomFieldTemplate extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "code")
    private String code;
    @Column(name = "description")
    private String description;
    @Column(name = "applies_to")
    private String appliesTo;
    @Column(name = "active", columnDefinition = "boolean not null default true")
    private boolean active = true;
    @Column(name = "value_required", columnDefinition = "boolean not null default false")
    private boolean valueRequired;
    @Column(name = "allow_edit", columnDefinition = "boolean not null default true")
    private boolean allowEdit = true;
    @Enumerated(EnumType.STRING)
    @Column(name = "field_type")
    private CustomFieldTypeEnum fieldType;
    @Enumerated(EnumType.STRING)
    @Column(name = "storage_type", columnDefinition = "varchar(20) not null default 'SINGLE'")
    private CustomFieldStorageTypeEnum storageType = CustomFieldStorageTypeEnum.SINGLE;
    @Enumerated(EnumType.STRING)
    @Column(name = "map_key_type")
    private CustomFieldMapKeyEnum mapKeyType;
    @Column(name = "default_value")
    private String defaultValue;
    @Column(name = "gui_position")
    private String guiPosition;
    @Column(name = "max_value")
    private Long maxValue;
    @Column(name = "entity_clazz")
    private String entityClazz;
    @Type(type = "json")
    @Column(name = "list_values", columnDefinition = "jsonb")
    private Map<String, String> listValues;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getAppliesTo() { return appliesTo; }
    public void setAppliesTo(String appliesTo) { this.appliesTo = appliesTo; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public boolean isValueRequired() { return valueRequired; }
    public void setValueRequired(boolean valueRequired) { this.valueRequired = valueRequired; }
    public boolean isAllowEdit() { return allowEdit; }
    public void setAllowEdit(boolean allowEdit) { this.allowEdit = allowEdit; }
    public CustomFieldTypeEnum getFieldType() { return fieldType; }
    public void setFieldType(CustomFieldTypeEnum fieldType) { this.fieldType = fieldType; }
    public CustomFieldStorageTypeEnum getStorageType() { return storageType; }
    public void setStorageType(CustomFieldStorageTypeEnum storageType) { this.storageType = storageType; }
    public CustomFieldMapKeyEnum getMapKeyType() { return mapKeyType; }
    public void setMapKeyType(CustomFieldMapKeyEnum mapKeyType) { this.mapKeyType = mapKeyType; }
    public String getDefaultValue() { return defaultValue; }
    public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
    public String getGuiPosition() { return guiPosition; }
    public void setGuiPosition(String guiPosition) { this.guiPosition = guiPosition; }
    public Long getMaxValue() { return maxValue; }
    public void setMaxValue(Long maxValue) { this.maxValue = maxValue; }
    public String getEntityClazz() { return entityClazz; }
    public void setEntityClazz(String entityClazz) { this.entityClazz = entityClazz; }
    public Map<String, String> getListValues() { return listValues; }
    public void setListValues(Map<String, String> listValues) { this.listValues = listValues; }

    @Column(name = "versionable", columnDefinition = "boolean not null default false")
    private boolean versionable;

    public boolean isVersionable() { return versionable; }
    public void setVersionable(boolean versionable) { this.versionable = versionable; }
}
