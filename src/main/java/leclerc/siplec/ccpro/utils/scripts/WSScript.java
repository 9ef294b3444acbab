/*
 * Adapts the generic script entry point to web-service calls: execute wraps the raw context map in
 * a WSContext and hands it to the subclass. The subclass answers through setPortalResponse or
 * setPortalError, which keep the PortalResult and write its status-plus-fields map into the shared
 * context under Script.RESULT_VALUE. A PortalResult is built from success or error, then chained
 * addField calls.
 */
package leclerc.siplec.ccpro.utils.scripts;

import java.util.LinkedHashMap;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.service.script.Script;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Script called as a web service endpoint: the answer for the portal (HTTP status and fields) is
 * set through a {@link WSContext} and returned as the script's result value.
 */
public abstract class WSScript extends Script {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        execute(new WSContext(context));
    }

    protected abstract void execute(WSContext wsContext) throws BusinessException;

    public static class WSContext {

        private final Map<String, Object> context;
        private PortalResult portalResult;

        public WSContext(Map<String, Object> context) {
            this.context = context;
        }

        public Map<String, Object> getContext() {
            return context;
        }

        public PortalResult getPortalResult() {
            return portalResult;
        }

        public void setPortalResponse(PortalResult result) {
            this.portalResult = result;
            // result must not be null, since asMap is called on it; asMap copies the fields at
            // this moment, so fields added to the result afterwards reach the context only if this
            // method is called again.
            context.put(Script.RESULT_VALUE, result.asMap());
        }

        public void setPortalError(int status, String message) {
            setPortalResponse(PortalResult.error(status, message));
        }

        /**
         * Answer for the portal: an HTTP status and its fields.
         */
        public static class PortalResult {

            private final int status;
            private final Map<String, Object> fields = new LinkedHashMap<>();

            protected PortalResult(int status) {
                this.status = status;
            }

            public static PortalResult success(int status) {
                return new PortalResult(status);
            }

            public static PortalResult error(int status, String message) {
                return new PortalResult(status).addField("error", message);
            }

            public PortalResult addField(String name, Object value) {
                fields.put(name, value);
                return this;
            }

            public int getStatus() {
                return status;
            }

            public Map<String, Object> getFields() {
                return fields;
            }

            public Map<String, Object> asMap() {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("status", status);
                // status goes in first and the LinkedHashMaps keep fields in insertion order, so
                // error(404, "not found") gives {status=404, error=not found}; a field named
                // status would overwrite the status entry here.
                map.putAll(fields);
                return map;
            }
        }
    }
}
