/*
 * Holds one string list, fields, and setFields stores the headerFields list it is given, not a
 * copy.
 */
package org.cyberix.pitd;

import java.util.List;

public class PitdFieldsTitles {

    private List<String> fields;

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> headerFields) {
        this.fields = headerFields;
    }
}
