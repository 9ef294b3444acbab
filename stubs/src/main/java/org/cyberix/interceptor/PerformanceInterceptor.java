// Stand-in for the billing platform's PerformanceInterceptor: logs how long the intercepted method took.
package org.cyberix.interceptor;

import java.io.Serializable;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerformanceInterceptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(PerformanceInterceptor.class);

    @AroundInvoke
    public Object aroundInvoke(InvocationContext invocationContext) throws Exception {
        long start = System.currentTimeMillis();
        try {
            return invocationContext.proceed();
        } finally {
            log.debug("{}.{} took {} ms", invocationContext.getMethod().getDeclaringClass().getSimpleName(), invocationContext.getMethod().getName(),
                System.currentTimeMillis() - start);
        }
    }
}
