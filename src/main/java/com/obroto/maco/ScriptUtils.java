/*
 * Resets the job variables held in a job instance's ScriptingJob_variables custom field and saves
 * the instance. Entries whose key starts with CONTEXT_ are removed, and values whose key starts
 * with the given prefix are set to an empty string. The map is then written back into the field.
 */
package com.obroto.maco;

import java.util.Map;

import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.job.JobInstanceService;

public class ScriptUtils {

    private ScriptUtils() {
    }

    private static final String SCRIPTING_JOB_VARIABLES_NAME = "ScriptingJob_variables";

    public static void resetCfValues(JobInstance instance, String prefix) {

        JobInstanceService jobInstanceService = (JobInstanceService) EjbUtils.getServiceInterface(JobInstanceService.class.getSimpleName());

        Map<String, Object> cfs = (Map<String, Object>) instance.getCfValue(SCRIPTING_JOB_VARIABLES_NAME);
        // removeIf on the entry set deletes the matching entries from the map itself.
        cfs.entrySet().removeIf(e -> e.getKey().startsWith("CONTEXT_"));

        cfs.keySet().stream().filter(k -> k.startsWith(prefix)).forEach(k -> cfs.replace(k, ""));

        instance.removeCfValue(SCRIPTING_JOB_VARIABLES_NAME);
        instance.setCfValue(SCRIPTING_JOB_VARIABLES_NAME, cfs);

        jobInstanceService.update(instance);
    }
}
