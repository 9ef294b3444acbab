// Stand-in for the billing platform's OrderProductCharacteristicEnum (characteristics of an ordered product): only the members this project uses.
package org.cyberix.api.order;

public enum OrderProductCharacteristicEnum {

    TERMINATION_DATE("terminationDate");

    private final String characteristicName;

    OrderProductCharacteristicEnum(String characteristicName) {
        this.characteristicName = characteristicName;
    }

    public String getCharacteristicName() {
        return characteristicName;
    }
}
