/*
 * Declares a mediation job that exports records through a script and hands all execution to
 * GenericFileExportJobBean. It also declares the custom fields an administrator fills in on a job
 * instance. Each field's code is also its key in the returned map, and GenericFileExportJobBean
 * reads the values back by those same codes. The fields are placed in order on the Configuration
 * tab, at positions 0 to 7: runs, wait time, native query, filter, script, variables, record
 * variable name and target class.
 */
package org.cyberix.custom.job;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldMapKeyEnum;
import org.cyberix.model.crm.custom.CustomFieldStorageTypeEnum;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.filter.Filter;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.model.scripts.ScriptInstance;
import org.cyberix.service.job.Job;

@Stateless
public class GenericFileExportJob extends Job {

	/**
	 * Every template's appliesTo is set to this value, which attaches the fields to instances of
	 * this job type.
	 */
	public static final String JOB_INSTANCE_GENERIC_FILE_EXPORT_JOB     = "JobInstance_GenericFileExportJob";
	public static final String MESSAGE_ONLY                             = "MESSAGE_ONLY";
	public static final String MESSAGE_OK                               = "MESSAGE_OK";
	public static final String MESSAGE_KO                               = "MESSAGE_KO";
	public static final String MESSAGE_WARNING_ONLY                     = "MESSAGE_WARNING";
	public static final String MESSAGE_WARNING_OK                       = "MESSAGE_WARNING_OK";
	public static final String MESSAGE_WARNING_KO                       = "MESSAGE_WARNING_KO";

	/**
	 * Does the actual work: it reads the fields declared below, selects entities and runs them in
	 * parallel batches.
	 */
	@Inject
	private GenericFileExportJobBean genericFileExportJobBean;
	
	/**
	 * NEVER means the call must come without an active transaction. The bean's execute is also
	 * NEVER, so each asynchronous batch handles its own transactions.
	 */
	@TransactionAttribute(TransactionAttributeType.NEVER)
	@Override
	protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
		genericFileExportJobBean.execute(jobExecutionResult, jobInstance);
		
	}

	@Override
	public JobCategoryEnum getJobCategory() {
		return CyberixJobCategoryEnum.MEDIATION;
	}

	@Override
	public Map<String, CustomFieldTemplate> getCustomFields() {
		// The keys must equal each template's code, because the bean looks values up by code
		// through getParamOrCFValue.
		Map<String, CustomFieldTemplate> customFields = new HashMap<String, CustomFieldTemplate>();
		
		// The default of -1 is a marker: the bean replaces it with the number of available
		// processors. For example, on 8 processors the entities are split into work sets for 8
		// runs.
		CustomFieldTemplate nbRuns = new CustomFieldTemplate();
        nbRuns.setAppliesTo(JOB_INSTANCE_GENERIC_FILE_EXPORT_JOB);
        nbRuns.setCode("nbRuns");
        nbRuns.setDescription(resourceMessages.getString("jobExecution.nbRuns"));
        nbRuns.setFieldType(CustomFieldTypeEnum.LONG);
        nbRuns.setValueRequired(false);
        nbRuns.setDefaultValue("-1");
        nbRuns.setGuiPosition("tab:Configuration:0;field:0");        
        nbRuns.setActive(true);
        customFields.put("nbRuns", nbRuns);
        
        // The pause between launching one batch and the next; the bean sleeps only between
        // launches, never after the last one. The default 0 means no pause.
        CustomFieldTemplate waitingMillis = new CustomFieldTemplate();
        waitingMillis.setAppliesTo(JOB_INSTANCE_GENERIC_FILE_EXPORT_JOB);
        waitingMillis.setCode("waitingMillis");
        waitingMillis.setDescription(resourceMessages.getString("jobExecution.waitingMillis"));
        waitingMillis.setFieldType(CustomFieldTypeEnum.LONG);
        waitingMillis.setValueRequired(false);
        waitingMillis.setDefaultValue("0");
        waitingMillis.setGuiPosition("tab:Configuration:0;field:1");
        waitingMillis.setActive(true);
        customFields.put("waitingMillis", waitingMillis);
        
        // When this query is not blank, the bean uses it instead of the filter to select the
        // entities.
        CustomFieldTemplate nativeQuery = generatedNativeQueryCustomFieldsTemplate();
        customFields.put("GenericFileExportJob_nativeQuery", nativeQuery);
        
		// Holds a reference to a Filter entity, and the bean uses that reference's code. If
		// neither a filter is found nor a native query is set, the run records an error and stops.
		CustomFieldTemplate filter = new CustomFieldTemplate();
		filter.setAppliesTo(JOB_INSTANCE_GENERIC_FILE_EXPORT_JOB);
		filter.setCode("GenericFileExportJob_filter");
		filter.setDescription("Filter");
		filter.setFieldType(CustomFieldTypeEnum.ENTITY);
		filter.setEntityClazz(Filter.class.getName());
		filter.setValueRequired(false);
		filter.setGuiPosition("tab:Configuration:0;field:3");
		filter.setActive(true);
		customFields.put("GenericFileExportJob_filter", filter);
        
		// The script is the only required field. Without a valid script instance the bean
		// registers an error and returns before selecting anything.
		CustomFieldTemplate scriptCustomField = generatedScriptCustomFieldsTemplate();
		customFields.put("GenericFileExportJob_script", scriptCustomField);

		// Its string-keyed map becomes the context. The bean passes it to script init and
		// terminate, to query building and to every batch.
		CustomFieldTemplate variablesCF = generatedVariablesCustomFieldsTemplate();
		customFields.put("GenericFileExportJob_variables", variablesCF);

		// Defaults to "record". The bean hands this name, with each entity, to the unit bean.
		CustomFieldTemplate recordVariableName = generatedRecordCustomFieldsTemplate();
		customFields.put("GenericFileExportJob_recordVariableName", recordVariableName);

		// A fully qualified class name that the bean loads with Class.forName so native query rows
		// are mapped to that entity. A name that fails to load ends the run with an error.
		CustomFieldTemplate targetEntityClass = generatedTargetClassCustomFieldsTemplate();
		customFields.put("GenericFileExportJob_targetEntityClass", targetEntityClass);

        return customFields;
	}
	/**
	 * A text area for the SQL that replaces the filter when filled in; the value is limited by
	 * setMaxValue(1500).
	 */
	private CustomFieldTemplate  generatedNativeQueryCustomFieldsTemplate() {
		CustomFieldTemplate nativeQuery = new CustomFieldTemplate();
		nativeQuery.setAppliesTo(JOB_INSTANCE_GENERIC_FILE_EXPORT_JOB);
		nativeQuery.setCode("GenericFileExportJob_nativeQuery");
		nativeQuery.setDescription("Filter Native Sql Query");
		nativeQuery.setFieldType(CustomFieldTypeEnum.TEXT_AREA);
		nativeQuery.setMaxValue(1500L);
		nativeQuery.setValueRequired(false);
		nativeQuery.setDefaultValue("");       
		nativeQuery.setGuiPosition("tab:Configuration:0;field:2");
		nativeQuery.setAllowEdit(true);
		nativeQuery.setActive(true);
		return nativeQuery;
	}
	/**
	 * Stored as a reference to a ScriptInstance entity; the bean resolves its code through
	 * ScriptInstanceService.
	 */
	private CustomFieldTemplate generatedScriptCustomFieldsTemplate() {
		CustomFieldTemplate scriptCustomField = new CustomFieldTemplate();
		scriptCustomField.setAppliesTo(JOB_INSTANCE_GENERIC_FILE_EXPORT_JOB);
		scriptCustomField.setCode("GenericFileExportJob_script");
		scriptCustomField.setDescription("Script");
		scriptCustomField.setFieldType(CustomFieldTypeEnum.ENTITY);
		scriptCustomField.setEntityClazz(ScriptInstance.class.getName());
		scriptCustomField.setValueRequired(true);
		scriptCustomField.setGuiPosition("tab:Configuration:0;field:4");
		scriptCustomField.setActive(true);
		return scriptCustomField;
	}
	/**
	 * Built as STRING values in MAP storage with STRING keys, so the bean can cast the value
	 * directly to Map<String, Object>.
	 */
	private CustomFieldTemplate generatedVariablesCustomFieldsTemplate() {
		CustomFieldTemplate variablesCF = new CustomFieldTemplate();
		variablesCF.setAppliesTo(JOB_INSTANCE_GENERIC_FILE_EXPORT_JOB);
		variablesCF.setCode("GenericFileExportJob_variables");
		variablesCF.setDescription("Init and finalize variables");
		variablesCF.setFieldType(CustomFieldTypeEnum.STRING);
		variablesCF.setStorageType(CustomFieldStorageTypeEnum.MAP);
		variablesCF.setValueRequired(false);
		variablesCF.setMaxValue(256L);
		variablesCF.setMapKeyType(CustomFieldMapKeyEnum.STRING);
		variablesCF.setActive(true);
		variablesCF.setGuiPosition("tab:Configuration:0;field:5");
		return variablesCF;
	}
	private CustomFieldTemplate generatedRecordCustomFieldsTemplate() {
		CustomFieldTemplate recordVariableName = new CustomFieldTemplate();
		recordVariableName.setAppliesTo(JOB_INSTANCE_GENERIC_FILE_EXPORT_JOB);
		recordVariableName.setCode("GenericFileExportJob_recordVariableName");
		recordVariableName.setDescription("Record variable name");
		recordVariableName.setDefaultValue("record");
		recordVariableName.setFieldType(CustomFieldTypeEnum.STRING);
		recordVariableName.setMaxValue(256L);
		recordVariableName.setValueRequired(false);
		recordVariableName.setGuiPosition("tab:Configuration:0;field:6");
		recordVariableName.setActive(true);
		return recordVariableName;
	}
	private CustomFieldTemplate generatedTargetClassCustomFieldsTemplate() {
		CustomFieldTemplate targetEntityClass = new CustomFieldTemplate();
		targetEntityClass.setAppliesTo(JOB_INSTANCE_GENERIC_FILE_EXPORT_JOB);
		targetEntityClass.setCode("GenericFileExportJob_targetEntityClass");
		targetEntityClass.setDefaultValue("");
		targetEntityClass.setDescription("Target Entity Class");
		targetEntityClass.setFieldType(CustomFieldTypeEnum.STRING);
		targetEntityClass.setValueRequired(false);
		targetEntityClass.setMaxValue(256L);
		targetEntityClass.setActive(true);
		targetEntityClass.setGuiPosition("tab:Configuration:0;field:7");
		return targetEntityClass;
	}
}
