// Stand-in for the billing platform's CustomTableDataDto (records of a custom table): only the members this project uses.
package org.cyberix.api.dto.custom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomTableDataDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String customTableCode;
    /** Whether the records given replace all the records of the table. */
    private Boolean overwrite;
    private List<CustomTableRecordDto> values = new ArrayList<>();

    public String getCustomTableCode() {
        return customTableCode;
    }

    public void setCustomTableCode(String customTableCode) {
        this.customTableCode = customTableCode;
    }

    public Boolean getOverwrite() {
        return overwrite;
    }

    public void setOverwrite(Boolean overwrite) {
        this.overwrite = overwrite;
    }

    public List<CustomTableRecordDto> getValues() {
        return values;
    }

    public void setValues(List<CustomTableRecordDto> values) {
        this.values = values;
    }
}
