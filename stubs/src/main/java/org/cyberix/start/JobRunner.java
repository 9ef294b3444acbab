// Runtime glue of the stand-in: runs a Job as the platform does (job instance with its values, result counted and printed).
package org.cyberix.start;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.inject.spi.CDI;

import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.job.Job;

public final class JobRunner {

    /** Command-line keys that set the job instance itself rather than a custom-field value. */
    public static final String KEY_CODE = "code";
    public static final String KEY_PARAMETRES = "parametres";

    private JobRunner() {
    }

    /**
     * Runs the job class (full or simple name). Its job instance is the one stored under the code given (default: the
     * class's simple name), created if absent; parametres= sets its parameter, every other key=value sets a
     * custom-field value, typed by the job's custom-field templates.
     */
    public static JobExecutionResultImpl run(String jobClassName, Map<String, String> values) {
        Class<?> jobClass = Platform.findClass(jobClassName);
        if (!Job.class.isAssignableFrom(jobClass)) {
            throw new IllegalArgumentException(jobClass.getName() + " is not a Job");
        }
        Job job = (Job) CDI.current().select(jobClass).get();
        Map<String, CustomFieldTemplate> templates = job.getCustomFields();
        String code = values.getOrDefault(KEY_CODE, jobClass.getSimpleName());
        JobInstance jobInstance = Jpa.inNewTransaction(() -> {
            List<JobInstance> found = Jpa.entityManager().createQuery("select j from JobInstance j where j.code = :code", JobInstance.class)
                .setParameter("code", code).getResultList();
            JobInstance ji = found.isEmpty() ? new JobInstance() : found.get(0);
            ji.setCode(code);
            ji.setJobTemplate(jobClass.getSimpleName());
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (e.getKey().equals(KEY_PARAMETRES)) {
                    ji.setParametres(e.getValue());
                } else if (!e.getKey().equals(KEY_CODE)) {
                    ji.setCfValue(e.getKey(), typed(templates != null ? templates.get(e.getKey()) : null, e.getValue()));
                }
            }
            // As the platform does for a job instance, fields left without a value take their template's default value.
            if (templates != null) {
                for (CustomFieldTemplate cft : templates.values()) {
                    if (cft.getDefaultValue() != null && ji.getCfValue(cft.getCode()) == null) {
                        ji.setCfValue(cft.getCode(), typed(cft, cft.getDefaultValue()));
                    }
                }
            }
            if (ji.isTransient()) {
                Jpa.entityManager().persist(ji);
                return ji;
            }
            return Jpa.entityManager().merge(ji);
        });
        return run(job, jobInstance);
    }

    /** Runs the job named by the instance's job template (as the platform's JobExecutionService does). */
    public static JobExecutionResultImpl run(JobInstance jobInstance, Map<String, Object> runTimeValues) {
        Class<?> jobClass = Platform.findClass(jobInstance.getJobTemplate());
        if (runTimeValues != null) {
            jobInstance.getRunTimeValues().putAll(runTimeValues);
        }
        return run((Job) CDI.current().select(jobClass).get(), jobInstance);
    }

    private static JobExecutionResultImpl run(Job job, JobInstance jobInstance) {
        JobExecutionResultImpl result = job.execute(jobInstance);
        System.out.println(describe(result));
        if (jobInstance.getFollowingJob() != null) {
            JobInstance next = Jpa.inNewTransaction(() -> Jpa.entityManager().find(JobInstance.class, jobInstance.getFollowingJob().getId()));
            run(next, null);
        }
        return result;
    }

    public static String describe(JobExecutionResultImpl result) {
        JobInstance ji = result.getJobInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("Job ").append(ji != null ? ji.getCode() : "?").append(" (").append(ji != null ? ji.getJobTemplate() : "?").append(") ended\n");
        sb.append("  items to process: ").append(result.getNbItemsToProcess()).append('\n');
        sb.append("  items processed: ").append(result.getNbItemsCorrectlyProcessed()).append('\n');
        sb.append("  items with warnings: ").append(result.getNbItemsProcessedWithWarning()).append('\n');
        sb.append("  items with errors: ").append(result.getNbItemsProcessedWithError());
        if (!result.getReport().isEmpty()) {
            sb.append("\n  report:\n").append(result.getReport());
        }
        return sb.toString();
    }

    /** A command-line value as the custom-field template's type wants it (text when there is no template). */
    static Object typed(CustomFieldTemplate cft, String value) {
        if (cft == null || cft.getFieldType() == null || value == null) {
            return value;
        }
        CustomFieldTemplate single = new CustomFieldTemplate();
        single.setFieldType(cft.getFieldType() == org.cyberix.model.crm.custom.CustomFieldTypeEnum.CHECKBOX_LIST ? org.cyberix.model.crm.custom.CustomFieldTypeEnum.STRING : cft.getFieldType());
        single.setEntityClazz(cft.getEntityClazz());
        // A field stored as a list, or a checkbox list, takes comma-separated values, each typed as the field wants.
        if (cft.getStorageType() == org.cyberix.model.crm.custom.CustomFieldStorageTypeEnum.LIST || cft.getFieldType() == org.cyberix.model.crm.custom.CustomFieldTypeEnum.CHECKBOX_LIST) {
            java.util.ArrayList<Object> list = new java.util.ArrayList<>();
            for (String item : value.split(",")) {
                list.add(typed(single, item.trim()));
            }
            return list;
        }
        // A field stored as a map takes a JSON object, {"key":"value",…}, each value typed as the field wants.
        if (cft.getStorageType() == org.cyberix.model.crm.custom.CustomFieldStorageTypeEnum.MAP) {
            Map<String, Object> map = new LinkedHashMap<>();
            Jpa.unchecked(() -> new com.fasterxml.jackson.databind.ObjectMapper().readValue(value, LinkedHashMap.class))
                .forEach((key, item) -> map.put(key.toString(), typed(single, String.valueOf(item))));
            return map;
        }
        switch (cft.getFieldType()) {
        case LONG:
            return Long.valueOf(value.trim());
        case DOUBLE:
            return Double.valueOf(value.trim());
        case BOOLEAN:
            return Boolean.valueOf(value.trim());
        case DATE:
            return parseDate(value.trim());
        case ENTITY:
            return new EntityReferenceWrapper(cft.getEntityClazz(), null, value);
        default:
            return value;
        }
    }

    static Date parseDate(String value) {
        for (String pattern : new String[] { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy" }) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern);
                f.setLenient(false);
                return f.parse(value);
            } catch (ParseException e) {
                // next pattern
            }
        }
        throw new IllegalArgumentException("Not a date: " + value + " (use yyyy-MM-dd)");
    }

    /** key=value arguments, in order. */
    public static Map<String, String> keyValues(String[] args, int from) {
        Map<String, String> values = new LinkedHashMap<>();
        for (int i = from; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq <= 0) {
                throw new IllegalArgumentException("Expected key=value, got " + args[i]);
            }
            values.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        return values;
    }
}
