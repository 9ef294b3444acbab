/*
 * Declares the scheduled job that exports accounting provisions and the settings an operator sees
 * for each of its instances. The job does no work itself: execute hands the result and instance to
 * the injected AccountingProvisionExportJobBean, outside any transaction. getCustomFields builds
 * the instance settings: one optional end date and four optional report flags, built by two
 * private factory methods. The factories share the applies-to target and the Configuration tab
 * prefix.
 */
package org.cyberix.admin.job;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.job.Job;

@Stateless
public class AccountingProvisionExportJob extends Job {

	/**
	 * Each constant is a custom field code and also the key of that field's template in the map
	 * returned by getCustomFields.
	 */
	public static final String DETAILED_REPORT = "AccountingProvisionExportJob_detailedReport" ;
	public static final String AGGREGATE_REPORT = "AccountingProvisionExportJob_aggregateReport" ;
	public static final String MONTHLY_REPORT = "AccountingProvisionExportJob_monthlyReport" ;
	public static final String ANNUAL_REPORT = "AccountingProvisionExportJob_annualReport" ;
	
	public static final String END_DATE_REPORT = "AccountingProvisionExportJob_endDateReport" ;

	/**
	 * All five templates use this as their applies-to target, which ties the settings to instances
	 * of this job.
	 */
	public static final String JOB_INSTANCE_ACCOUNTING_PROVISION_EXPORT_JOB = "JobInstance_AccountingProvisionExportJob";

	@Inject
	private AccountingProvisionExportJobBean accountingProvisionExportJobBean;

	/**
	 * NEVER keeps the delegation outside a container transaction; a call made while a transaction
	 * is active is rejected by the container, so the bean manages its own transactions.
	 */
	@TransactionAttribute(TransactionAttributeType.NEVER)
	@Override
	protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) {
		accountingProvisionExportJobBean.execute(result, jobInstance);
	}

	@Override
	public JobCategoryEnum getJobCategory() {
		// The job is reported under the IMPORT_HIERARCHY category of the platform's job list.
		return CyberixJobCategoryEnum.IMPORT_HIERARCHY;
	}

	@Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        // The map is keyed by field code, and each key equals the code set on its template. As a
        // HashMap it keeps no insertion order, so the display order comes only from each
        // template's GUI position.
        Map<String, CustomFieldTemplate> result = new HashMap<>();
	       
        CustomFieldTemplate endDateReport = createDateCustomFieldTemplate(END_DATE_REPORT, "Date de fin du Rapport", "Configuration:0;field:0");
        result.put(END_DATE_REPORT, endDateReport);
        
        // The two report-type flags share the "Type de rapport" group, at field slots 0 and 1; the
        // two period flags below do the same in "Période de rapport".
        CustomFieldTemplate detailedReport = createBooleanCustomFieldTemplate(DETAILED_REPORT, "Rapport détaillé", "Type de rapport:0;field:0");
        result.put(DETAILED_REPORT, detailedReport);
 
        CustomFieldTemplate aggregateReport = createBooleanCustomFieldTemplate(AGGREGATE_REPORT, "Rapport agrégé", "Type de rapport:0;field:1");
        result.put(AGGREGATE_REPORT, aggregateReport);        

        CustomFieldTemplate monthlyReport = createBooleanCustomFieldTemplate(MONTHLY_REPORT, "Rapport mensuel", "Période de rapport:0;field:0");
        result.put(MONTHLY_REPORT, monthlyReport);
        
        CustomFieldTemplate annualReport = createBooleanCustomFieldTemplate(ANNUAL_REPORT, "Rapport annuel", "Période de rapport:0;field:1");
        result.put(ANNUAL_REPORT, annualReport);
       
        return result;

    }
	
    private CustomFieldTemplate createBooleanCustomFieldTemplate(String code, String description, String position) {
        CustomFieldTemplate cf = new CustomFieldTemplate();
        cf.setCode(code);
        cf.setAppliesTo(JOB_INSTANCE_ACCOUNTING_PROVISION_EXPORT_JOB);
        cf.setActive(true);
        cf.setDescription(description);
        cf.setFieldType(CustomFieldTypeEnum.BOOLEAN);
        // Each flag defaults to the string "true", so an instance left unset has every report type
        // and period turned on.
        cf.setDefaultValue("true");
        cf.setValueRequired(false);
		// The group string is appended to a fixed tab prefix; for the aggregate flag this gives
		// "tab:Configuration:0;fieldGroup:Type de rapport:0;field:1".
		cf.setGuiPosition("tab:Configuration:0;fieldGroup:".concat(position));
        return cf;
    }
    
    private CustomFieldTemplate createDateCustomFieldTemplate(String code, String description, String position) {
        CustomFieldTemplate cf = new CustomFieldTemplate();
        cf.setCode(code);
        cf.setAppliesTo(JOB_INSTANCE_ACCOUNTING_PROVISION_EXPORT_JOB);
        cf.setActive(true);
        cf.setDescription(description);
        // Unlike the flags, the date template sets no default value, so the end date stays empty
        // unless the operator enters one.
        cf.setFieldType(CustomFieldTypeEnum.DATE);
        cf.setValueRequired(false);
		cf.setGuiPosition("tab:Configuration:0;fieldGroup:".concat(position));
        return cf;
    }
}
