/*
 * Enumerates curve types, each tied to a fixed numeric id from 1 to 28, and maps an id back to its
 * constant through fromId. The ids are written out explicitly, so they do not depend on
 * declaration order.
 */
package org.cyberix.model.rfp;

public enum CurveTypeEnum {
    CDC(1L),

    // COEFFICIENT DYNAMIQUE
    PRO1_BASE_COEFF_DYNAMIQUE(2L),
    PRO2_HC_COEFF_DYNAMIQUE(3L),
    PRO2_HP_COEFF_DYNAMIQUE(4L),
    PRO5_BASE_COEFF_DYNAMIQUE(5L),
    PRO6_HPSB_COEFF_DYNAMIQUE(6L),
    PRO6_HCSB_COEFF_DYNAMIQUE(7L),
    PRO6_HCSH_COEFF_DYNAMIQUE(8L),

    // COEFFICIENT AJUSTE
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
    CDC_ACTIVE_PRM(20L),


    // COEFF DYNAMIQUE
    RES1_BASE_COEFF_DYNAMIQUE(21L),
    RES2_HC_COEFF_DYNAMIQUE(22L),
    RES2_HP_COEFF_DYNAMIQUE(23L),
    RES5_HPSH_COEFF_DYNAMIQUE(24L),
    RES5_HPSB_COEFF_DYNAMIQUE(25L),
    RES5_HCSH_COEFF_DYNAMIQUE(26L),
    RES5_HCSB_COEFF_DYNAMIQUE(27L),
    RES11_BASE_COEFF_DYNAMIQUE(28L);

    private Long id;

    CurveTypeEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    /**
     * Scans every constant and returns the one whose id equals the argument, e.g. fromId(18L)
     * gives CDC_PROFILE; an unknown id or null yields null instead of an exception.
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
