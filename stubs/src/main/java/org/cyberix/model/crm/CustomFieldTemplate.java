// Stand-in for the billing platform's CustomFieldTemplate (the definition of a custom field a job declares): only the members this project uses.
package org.cyberix.model.crm;

import java.io.Serializable;
import java.util.Map;

import org.cyberix.model.crm.custom.CustomFieldMapKeyEnum;
import org.cyberix.model.crm.custom.CustomFieldStorageTypeEnum;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;

public class CustomFieldTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String description;
    private String appliesTo;
    private boolean active = true;
    private boolean valueRequired;
    private boolean allowEdit = true;
    private CustomFieldTypeEnum fieldType;
    private CustomFieldStorageTypeEnum storageType = CustomFieldStorageTypeEnum.SINGLE;
    private CustomFieldMapKeyEnum mapKeyType;
    private String defaultValue;
    private String guiPosition;
    private Long maxValue;
    private String entityClazz;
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

    private boolean versionable;

    public boolean isVersionable() { return versionable; }
    public void setVersionable(boolean versionable) { this.versionable = versionable; }
}
