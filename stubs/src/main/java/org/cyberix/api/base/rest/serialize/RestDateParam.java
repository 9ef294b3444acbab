// Stand-in for the billing platform's REST date parameter marker: a Date query/path parameter carrying it is read as an ISO-8601 date (yyyy-MM-dd, or with a time).
package org.cyberix.api.base.rest.serialize;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD })
public @interface RestDateParam {
}
