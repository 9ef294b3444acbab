package com.obroto.api.filter;

import java.math.BigDecimal;

/**
 * Request filter on a numeric column; min and max are inclusive, either may be left out.
 */
public class NumberRangeFilter {

    /**
     * BigDecimal keeps the bounds exact, and nothing here checks that min is not above max.
     */
    private BigDecimal min;
    private BigDecimal max;

    public BigDecimal getMin() {
        return min;
    }

    public void setMin(BigDecimal min) {
        this.min = min;
    }

    public BigDecimal getMax() {
        return max;
    }

    public void setMax(BigDecimal max) {
        this.max = max;
    }
}
