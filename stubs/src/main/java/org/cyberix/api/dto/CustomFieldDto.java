// Stand-in for the billing platform's CustomFieldDto (a custom-field value in the API): only the members this project uses.
package org.cyberix.api.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class CustomFieldDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String description;
    private Date valuePeriodStartDate;
    private Date valuePeriodEndDate;
    private Integer valuePeriodPriority;
    private String stringValue;
    private Date dateValue;
    private Long longValue;
    private Double doubleValue;
    private Boolean booleanValue;
    private List<CustomFieldValueDto> listValue;
    private LinkedHashMap<String, CustomFieldValueDto> mapValue;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public Date getValuePeriodStartDate() { return valuePeriodStartDate; }
    public void setValuePeriodStartDate(Date valuePeriodStartDate) { this.valuePeriodStartDate = valuePeriodStartDate; }
    public Date getValuePeriodEndDate() { return valuePeriodEndDate; }
    public void setValuePeriodEndDate(Date valuePeriodEndDate) { this.valuePeriodEndDate = valuePeriodEndDate; }
    public Integer getValuePeriodPriority() { return valuePeriodPriority; }
    public void setValuePeriodPriority(Integer valuePeriodPriority) { this.valuePeriodPriority = valuePeriodPriority; }
    public String getStringValue() { return stringValue; }
    public void setStringValue(String stringValue) { this.stringValue = stringValue; }
    public Date getDateValue() { return dateValue; }
    public void setDateValue(Date dateValue) { this.dateValue = dateValue; }
    public Long getLongValue() { return longValue; }
    public void setLongValue(Long longValue) { this.longValue = longValue; }
    public Double getDoubleValue() { return doubleValue; }
    public void setDoubleValue(Double doubleValue) { this.doubleValue = doubleValue; }
    public Boolean getBooleanValue() { return booleanValue; }
    public void setBooleanValue(Boolean booleanValue) { this.booleanValue = booleanValue; }
    public List<CustomFieldValueDto> getListValue() { return listValue; }
    public void setListValue(List<CustomFieldValueDto> listValue) { this.listValue = listValue; }
    public LinkedHashMap<String, CustomFieldValueDto> getMapValue() { return mapValue; }
    public void setMapValue(LinkedHashMap<String, CustomFieldValueDto> mapValue) { this.mapValue = mapValue; }
}
