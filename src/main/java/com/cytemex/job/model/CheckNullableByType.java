package com.cytemex.job.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of the SAP invoice export with its maximum length and the request types for which
 * it is required (none by default).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CheckNullableByType {

    /**
     * An empty array means the field is required for no request type.
     */
    TypeRequest[] type() default {};

    /**
     * length has no default, so every use must give one.
     */
    int length();
}
