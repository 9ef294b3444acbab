/*
 * Resets the map held in a job instance's ScriptingJob_variables custom field and saves the
 * instance.
 */
package com.cytemex.maco;

import java.util.Map;

import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.job.JobInstanceService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptUtils {

  private static final String CONTEXT_PREFIX = "CONTEXT_";
  private static final String SCRIPTING_JOB_VARIABLES_NAME = "ScriptingJob_variables";

  private static Logger log = LoggerFactory.getLogger(ScriptUtils.class.getSimpleName());

  private ScriptUtils() {}

  @SuppressWarnings("unchecked")
  public static void resetCfValues(JobInstance instance, String prefix) {
    try {
      JobInstanceService jobInstanceService =
          (JobInstanceService) EjbUtils.getServiceInterface(JobInstanceService.class.getSimpleName());
      Map<String, Object> cfs = (Map<String, Object>) instance.getCfValue(SCRIPTING_JOB_VARIABLES_NAME);
      // CONTEXT_ entries are removed first, so a key matching both rules is dropped; with prefix
      // "IN_", {CONTEXT_a=1, IN_b=2, c=3} becomes {IN_b="", c=3}.
      cfs.entrySet().removeIf((entry) -> entry.getKey().startsWith(CONTEXT_PREFIX));
      // replace only changes values, never keys, while the key set is being streamed.
      cfs.keySet().stream().filter(k -> k.startsWith(prefix)).forEach(k -> cfs.replace(k, ""));
      instance.removeCfValue(SCRIPTING_JOB_VARIABLES_NAME);
      instance.setCfValue(SCRIPTING_JOB_VARIABLES_NAME, cfs);
      // Any exception from the service lookup through the update is logged and not rethrown, and
      // the instance may already have been changed in memory when that happens.
      jobInstanceService.update(instance);
    } catch (Exception e) {
      log.error("MACO ScriptUtils : Unable to reset CFs due to : {}", e.getMessage());
      log.debug(e.getMessage(), e.getCause());
    }
  }
}
