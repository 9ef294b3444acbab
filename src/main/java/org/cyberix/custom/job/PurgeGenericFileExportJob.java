/*
 * Defines the scheduled job that purges generic file exports and the three custom fields an
 * instance of it is configured with: the template codes to purge, a retention in days and an
 * optional lower date bound. The container calls execute, which passes the result and instance
 * straight to PurgeGenericFileExportJobBean, where the same field codes are read back and the
 * purge runs. The template choices are loaded from the export template table each time the field
 * definitions are built, and only when the process runs with ENV_TYPE set to B2B.
 */
package org.cyberix.custom.job;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.logging.JobLoggingInterceptor;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.interceptor.PerformanceInterceptor;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;

@Stateless
public class PurgeGenericFileExportJob extends Job {

    /**
     * Custom table whose rows supply the template codes offered as choices in the checkbox field.
     */
    private static final String CT_EXPORT_TEMPLATE = "ct_export_templates";
    /**
     * AppliesTo value that attaches each field built below to instances of this job.
     */
    private static final String JOB_INSTANCE_PURGE_GENERIC_FILE_EXPORT_JOB = "JobInstance_PurgeGenericFileExportJob";

    @Inject
    private CustomTableService customTableService;

    @Inject
    private PurgeGenericFileExportJobBean purgeGenericFileExportJobBean;

    @Override
    @Interceptors({ JobLoggingInterceptor.class, PerformanceInterceptor.class })
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        // All parameter checks, deletions and counters live in the bean, whose execute is
        // annotated to run without a container transaction.
        purgeGenericFileExportJobBean.execute(result, jobInstance);
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.UTILS;
    }
    
    @SuppressWarnings({"unchecked" })
    public Map<String, CustomFieldTemplate> getCustomFields() {
        Map<String, CustomFieldTemplate> result = new HashMap<String, CustomFieldTemplate>();
        CustomFieldTemplate customFieldTemplate = null;

        customFieldTemplate = new CustomFieldTemplate();
        customFieldTemplate.setCode("PurgeGenericFileExportJob_template_codes");
        customFieldTemplate.setAppliesTo(JOB_INSTANCE_PURGE_GENERIC_FILE_EXPORT_JOB);
        customFieldTemplate.setDescription("Liste des templates à purger (template_id)");
        customFieldTemplate.setFieldType(CustomFieldTypeEnum.CHECKBOX_LIST);
        // Choices are computed at each call; outside B2B the map is empty, so the required
        // checkbox list offers nothing to tick.
        customFieldTemplate.setListValues(getTemplateLists());
        customFieldTemplate.setValueRequired(true);
        customFieldTemplate.setActive(true);
        result.put("PurgeGenericFileExportJob_template_codes", customFieldTemplate);

        customFieldTemplate = new CustomFieldTemplate();
        customFieldTemplate.setCode("PurgeGenericFileExportJob_retention_days");
        customFieldTemplate.setAppliesTo(JOB_INSTANCE_PURGE_GENERIC_FILE_EXPORT_JOB);
        customFieldTemplate.setActive(true);
        customFieldTemplate.setDescription("Jour de retention (retention_days)");
        // Stored as LONG because the bean casts the value to Long; the bean rejects a missing or
        // negative value with ERR_001.
        customFieldTemplate.setFieldType(CustomFieldTypeEnum.LONG);
        customFieldTemplate.setValueRequired(true);
        result.put("PurgeGenericFileExportJob_retention_days", customFieldTemplate);

        customFieldTemplate = new CustomFieldTemplate();
        customFieldTemplate.setCode("PurgeGenericFileExportJob_date_after_which_to_purge");
        customFieldTemplate.setAppliesTo(JOB_INSTANCE_PURGE_GENERIC_FILE_EXPORT_JOB);
        customFieldTemplate.setDescription("Date après lequel on purge (date_after_which_to_purge) format YYYY-MM-DD");
        customFieldTemplate.setAllowEdit(true);
        customFieldTemplate.setValueRequired(false);
        customFieldTemplate.setDefaultValue(null);
        // Length limit for the free-text date; the bean trims it, parses it as yyyy-MM-dd and
        // treats blank as no lower bound.
        customFieldTemplate.setMaxValue(256L);
        customFieldTemplate.setFieldType(CustomFieldTypeEnum.STRING);
        customFieldTemplate.setActive(true);
        result.put("PurgeGenericFileExportJob_date_after_which_to_purge", customFieldTemplate);
        
        return result;
    }

    /**
     * Builds the checkbox choices as code-to-code pairs, so each entry's key and label are both
     * the template_code.
     */
    private Map<String, String> getTemplateLists() {
        Map<String, String> mapList = new HashMap<>();
        String envType = System.getenv("ENV_TYPE");
        if ("B2B".equals(envType)) {
            // An empty filter map is passed, so every row of the template table is listed.
            List<Map<String, Object>> templates = customTableService.list(CT_EXPORT_TEMPLATE, new PaginationConfiguration(Map.of()));
            // Duplicate codes keep the first row seen, so two rows with code A give a single A
            // choice instead of an IllegalStateException from toMap.
            mapList = templates.stream().collect(Collectors.toMap(
                    template -> template.get("template_code").toString(),
                    template -> template.get("template_code").toString(),
                    (existing, replacement) -> existing
            ));
        }
        return mapList;
    }

}
