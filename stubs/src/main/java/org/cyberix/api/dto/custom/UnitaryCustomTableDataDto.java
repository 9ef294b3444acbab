// Stand-in for the billing platform's UnitaryCustomTableDataDto (one record of one custom table): only the members this project uses.
package org.cyberix.api.dto.custom;

import java.io.Serializable;

public class UnitaryCustomTableDataDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String customTableCode;

    private CustomTableRecordDto value;

    public String getCustomTableCode() {
        return customTableCode;
    }

    public void setCustomTableCode(String customTableCode) {
        this.customTableCode = customTableCode;
    }

    public CustomTableRecordDto getValue() {
        return value;
    }

    public void setValue(CustomTableRecordDto value) {
        this.value = value;
    }
}
