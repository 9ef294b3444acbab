package org.cyberix.model.ereporting;

/**
 * Category codes of the e-reporting rate totals.
 */
public enum EreportingCategoryCodeEnum {
    TLB1,
    TPS1,
    TNT1,
    TMA1;

    /**
     * Label key is the class simple name plus the constant, e.g.
     * "EreportingCategoryCodeEnum.TLB1".
     */
    public String getLabel() {
        return this.getClass().getSimpleName() + "." + name();
    }
}
