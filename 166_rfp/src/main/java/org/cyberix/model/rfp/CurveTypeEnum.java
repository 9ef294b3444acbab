/*
 * Maps each curve type to a fixed numeric id, from 1 to 20, and resolves an id back to its
 * constant by scanning all values.
 */
package org.cyberix.model.rfp;

public enum CurveTypeEnum {
    CDC(1L),
    PRO1_BASE_COEFF_DYNAMIQUE(2L),
    PRO2_HC_COEFF_DYNAMIQUE(3L),
    PRO2_HP_COEFF_DYNAMIQUE(4L),
    PRO5_BASE_COEFF_DYNAMIQUE(5L),
    PRO6_HPSB_COEFF_DYNAMIQUE(6L),
    PRO6_HCSB_COEFF_DYNAMIQUE(7L),
    PRO6_HCSH_COEFF_DYNAMIQUE(8L),
    PRO1_BASE_COEFF_AJUSTE(9L),
    PRO2_HC_COEFF_AJUSTE(10L),
    PRO2_HP_COEFF_AJUSTE(11L),
    PRO5_BASE_COEFF_AJUSTE(12L),
    PRO6_HPSB_COEFF_AJUSTE(13L),
    PRO6_HCSB_COEFF_AJUSTE(14L),
    PRO6_HCSH_COEFF_AJUSTE(15L),
    PRO6_HPSH_COEFF_DYNAMIQUE(16L),
    PRO6_HPSH_COEFF_AJUSTE(17L),
    CDC_PROFILE(18L),
    CDC_AVERAGE_CURVE(19L),
    CDC_ACTIVE_PRM(20L);

    private Long id;

    CurveTypeEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
    /**
     * Does a linear scan over values() and returns null instead of throwing when no constant
     * matches, including when id is null, since equals(null) is false.
     */
    public static CurveTypeEnum fromId(Long id) {
        for (CurveTypeEnum curveTypeEnum : CurveTypeEnum.values()) {
            if (curveTypeEnum.getId().equals(id)) {
                return curveTypeEnum;
            }
        }
        return null;
    }
}
