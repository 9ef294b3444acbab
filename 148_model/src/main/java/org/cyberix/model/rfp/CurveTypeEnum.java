/*
 * Lists the curve types, each with the fixed Long id under which it is stored in the crv_cut_id
 * column of Curve, and looks up a constant from that id.
 */
package org.cyberix.model.rfp;

public enum CurveTypeEnum {

    /**
     * The ids are persisted, not the names or the order, so changing an id breaks the mapping of
     * rows already stored.
     */
    CDC(1L), PRO1_BASE_COEFF_DYNAMIQUE(2L), PRO2_HC_COEFF_DYNAMIQUE(3L), PRO2_HP_COEFF_DYNAMIQUE(4L), 
    PRO5_BASE_COEFF_DYNAMIQUE(5L), PRO6_HPSB_COEFF_DYNAMIQUE(6L), PRO6_HCSB_COEFF_DYNAMIQUE(7L), PRO6_HCSH_COEFF_DYNAMIQUE(8L),
    PRO1_BASE_COEFF_AJUSTE(9L), PRO2_HC_COEFF_AJUSTE(10L), PRO2_HP_COEFF_AJUSTE(11L), PRO5_BASE_COEFF_AJUSTE(12L),
    PRO6_HPSB_COEFF_AJUSTE(13L), PRO6_HCSB_COEFF_AJUSTE(14L), PRO6_HCSH_COEFF_AJUSTE(15L),
    PRO6_HPSH_COEFF_DYNAMIQUE(16L), PRO6_HPSH_COEFF_AJUSTE(17L), CDC_PROFILE(18L);

    private Long id;

    private CurveTypeEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    /**
     * Scans every constant and compares with equals, so fromId(16L) returns
     * PRO6_HPSH_COEFF_DYNAMIQUE. A null or unknown id, such as 19, gives null rather than an
     * exception.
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
