// Stand-in for the billing platform's CustomEntityInstanceDto (an instance of a custom entity template in the API): only the members this project uses.
package org.cyberix.api.dto;

public class CustomEntityInstanceDto extends BusinessEntityDto {

    private static final long serialVersionUID = 1L;

    private String cetCode;

    private CustomFieldsDto customFields;

    public String getCetCode() {
        return cetCode;
    }

    public void setCetCode(String cetCode) {
        this.cetCode = cetCode;
    }

    public CustomFieldsDto getCustomFields() {
        return customFields;
    }

    public void setCustomFields(CustomFieldsDto customFields) {
        this.customFields = customFields;
    }
}
