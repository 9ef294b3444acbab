/*
 * Gives each age code an explicit rank, J4 lowest at 1 up to M14 at 7, which ReUtils.updatableData
 * compares.
 */
package com.obroto.rfp.re;

public enum AgeEnum {
    J4(1),
    S1(2),
    M1(3),
    M3(4),
    M6(5),
    M12(6),
    M14(7);

    private final int value;

    AgeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
