// Stand-in for the billing platform's JobCategoryEnum (the category a job is listed under).
package org.cyberix.model.jobs;

public interface JobCategoryEnum {

    String getName();

    String getLabel();
}
