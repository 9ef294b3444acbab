// Runtime glue of the stand-in: gives @Inject Logger fields an SLF4J logger named after the class they are in (as the platform does).
package org.cyberix.start;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class LoggerProducer {

    @Produces
    public Logger logger(InjectionPoint injectionPoint) {
        Class<?> owner = injectionPoint.getMember() != null ? injectionPoint.getMember().getDeclaringClass() : LoggerProducer.class;
        return LoggerFactory.getLogger(owner);
    }
}
