/*
 * Enumerates curve kinds, each bound to a fixed numeric id, and converts between a constant and
 * its id in both directions. getId reads the id of a constant, and fromId scans the constants for
 * the one with a given id.
 */
package org.cyberix.model.rfp;

public enum CurveTypeEnum {
    /**
     * Ids run from 1 to 62, one per constant in declaration order, but they are given explicitly,
     * so reordering or inserting constants leaves existing ids unchanged. A new constant needs an
     * id not already in use, or fromId will only ever return the first constant declared with that
     * id.
     */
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
    CDC_ACTIVE_PRM(20L),
    RES1_BASE_COEFF_DYNAMIQUE(21L),
    RES2_HC_COEFF_DYNAMIQUE(22L), 
    RES2_HP_COEFF_DYNAMIQUE(23L), 
    RES5_HPSH_COEFF_DYNAMIQUE(24L), 
    RES5_HPSB_COEFF_DYNAMIQUE(25L), 
    RES5_HCSH_COEFF_DYNAMIQUE(26L), 
    RES5_HCSB_COEFF_DYNAMIQUE(27L),
    RES11_BASE_COEFF_DYNAMIQUE(28L),
    PRO1_BASE_COEFF_STREEM(29L),
    PRO2_HC_COEFF_STREEM(30L),
    PRO2_HP_COEFF_STREEM(31L),
    PRO5_BASE_COEFF_STREEM(32L),
    PRO6_HPH_COEFF_STREEM(33L),
    PRO6_HCH_COEFF_STREEM(34L),
    PRO6_HPE_COEFF_STREEM(35L),
    PRO6_HCE_COEFF_STREEM(36L),
    RES1_BASE_COEFF_STREEM(37L),
    RES11_BASE_COEFF_STREEM(38L),
    RES2_HP_COEFF_STREEM(39L),
    RES2_HC_COEFF_STREEM(40L),
    RES1_BASE_COEFF_DYNAMIQUE_J1(41L),
    RES11_BASE_COEFF_DYNAMIQUE_J1(42L),
    RES2_HC_COEFF_DYNAMIQUE_J1(43L),
    RES2_HP_COEFF_DYNAMIQUE_J1(44L),
    PRO1_BASE_COEFF_DYNAMIQUE_J1(45L),
    PRO2_HC_COEFF_DYNAMIQUE_J1(46L),
    PRO2_HP_COEFF_DYNAMIQUE_J1(47L),
    PRO5_BASE_COEFF_DYNAMIQUE_J1(48L),
    PRO6_HPSB_COEFF_DYNAMIQUE_J1(49L),
    PRO6_HCSB_COEFF_DYNAMIQUE_J1(50L),
    PRO6_HCSH_COEFF_DYNAMIQUE_J1(51L),
    PRO6_HPSH_COEFF_DYNAMIQUE_J1(52L),
    TEMPERATURE_REALISEE_LISSEE_DEGC(53L),
    TEMPERATURE_PREVISIONNELLE(54L),
    CDC_REELLE(55L),
    RES1_COURBE_NOMBRE_SITES(56L),
    RES11_COURBE_NOMBRE_SITES(57L),
    RES2_COURBE_NOMBRE_SITES(58L),
    PRO1_COURBE_NOMBRE_SITES(59L),
    PRO2_COURBE_NOMBRE_SITES(60L),
    PRO5_COURBE_NOMBRE_SITES(61L),
    PRO6_COURBE_NOMBRE_SITES(62L);

    private Long id;

    CurveTypeEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    /**
     * Linear search over values(). An unknown id falls through the loop and returns null rather
     * than throwing, and so does a null argument, because equals(null) is false. Callers must
     * null-check the result. Example: fromId(53L) returns TEMPERATURE_REALISEE_LISSEE_DEGC, and
     * fromId(63L) returns null.
     */
    public static CurveTypeEnum fromId(Long id) {
        for (CurveTypeEnum curveTypeEnum : values()) {
            if (curveTypeEnum.getId().equals(id)) {
                return curveTypeEnum;
            }
        }
        return null;
    }
}
