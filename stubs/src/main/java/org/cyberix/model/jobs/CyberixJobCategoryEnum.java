// Stand-in for the billing platform's built-in job categories.
package org.cyberix.model.jobs;

public enum CyberixJobCategoryEnum implements JobCategoryEnum {

    RATING, INVOICING, IMPORT_HIERARCHY, MEDIATION, ACCOUNTING, WALLET, DUNNING_LEVEL, PAYMENT, UTILS, REPORTING_QUERY, ORDERING;

    @Override
    public String getName() {
        return name();
    }

    @Override
    public String getLabel() {
        return getClass().getSimpleName() + "." + name();
    }
}
