// Runtime glue of the stand-in: interceptor binding the start puts on EJBs so their transaction attributes are honoured.
package org.cyberix.start;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.util.AnnotationLiteral;
import javax.interceptor.InterceptorBinding;

@Inherited
@InterceptorBinding
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface EjbTransactional {

    @SuppressWarnings("all")
    final class Literal extends AnnotationLiteral<EjbTransactional> implements EjbTransactional {
        private static final long serialVersionUID = 1L;
        public static final Literal INSTANCE = new Literal();
    }
}
