/*
 * Offers a default service lookup by the requested class's simple name, returning it cast to that
 * class.
 */
package leclerc.siplec.ccpro.utils.scripts;

import org.cyberix.commons.utils.EjbUtils;
import org.slf4j.LoggerFactory;

public interface ServiceAble {
    default <U> U getServiceInterface(Class<U> clazz){
        Object ret = EjbUtils.getServiceInterface(clazz.getSimpleName());
        // Null or mismatched lookups are logged and give null, so callers must null-check.
        if (ret != null && clazz.isAssignableFrom(ret.getClass())) return (U) ret;
        else {
            LoggerFactory.getLogger(getClass()).error("found invalid object {} for class {}", ret, clazz);
            return null;
        }
    }

}
