// Stand-in for the billing platform's WorkflowedEntity annotation (marks an entity class that generic workflows can run on).
package org.cyberix.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WorkflowedEntity {
}
