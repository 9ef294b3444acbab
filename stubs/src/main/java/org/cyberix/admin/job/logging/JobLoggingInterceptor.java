// Stand-in for the billing platform's JobLoggingInterceptor: logs the start and end of a job method.
package org.cyberix.admin.job.logging;

import java.io.Serializable;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobLoggingInterceptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(JobLoggingInterceptor.class);

    @AroundInvoke
    public Object aroundInvoke(InvocationContext invocationContext) throws Exception {
        String name = invocationContext.getMethod().getDeclaringClass().getSimpleName() + "." + invocationContext.getMethod().getName();
        log.debug("Start {}", name);
        try {
            return invocationContext.proceed();
        } finally {
            log.debug("End {}", name);
        }
    }
}
