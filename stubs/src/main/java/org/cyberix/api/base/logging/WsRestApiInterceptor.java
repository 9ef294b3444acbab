// Stand-in for the billing platform's REST API call-logging interceptor: logs each call and proceeds.
package org.cyberix.api.base.logging;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WsRestApiInterceptor {

    private static final Logger log = LoggerFactory.getLogger(WsRestApiInterceptor.class);

    @AroundInvoke
    public Object aroundInvoke(InvocationContext invocationContext) throws Exception {
        log.debug("REST call {}.{}", invocationContext.getMethod().getDeclaringClass().getSimpleName(), invocationContext.getMethod().getName());
        return invocationContext.proceed();
    }
}
