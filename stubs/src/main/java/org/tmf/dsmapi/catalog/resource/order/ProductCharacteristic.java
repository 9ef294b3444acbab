// Stand-in for the TM Forum DSMAPI ProductCharacteristic (a name and value of an ordered product): only the members this project uses.
package org.tmf.dsmapi.catalog.resource.order;

import java.io.Serializable;

public class ProductCharacteristic implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    public ProductCharacteristic() {
    }

    public ProductCharacteristic(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
