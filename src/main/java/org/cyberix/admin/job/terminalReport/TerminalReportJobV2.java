/*
 * Registers the terminal report job in the mediation category and hands its execution to
 * TerminalReportJobBeanV2. It also declares the two configurable fields the bean reads by code:
 * "nbRuns" for parallelism and "TerminalReportJobV2_isSelfDeclaration" for the report mode.
 */
package org.cyberix.admin.job.terminalReport;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.job.Job;

@Stateless
public class TerminalReportJobV2 extends Job {

	/**
	 * Both custom fields are attached to job instances through this applies-to name.
	 */
	private static final String APPLIES_TO_NAME = "JobInstance_TerminalReportJobV2";

	@Inject
	private TerminalReportJobBeanV2 terminalReportJobBeanV2;

	@Override
	@TransactionAttribute(TransactionAttributeType.NEVER)
	protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
		this.terminalReportJobBeanV2.execute(result, jobInstance);
	}

	@Override
	public JobCategoryEnum getJobCategory() {
		return CyberixJobCategoryEnum.MEDIATION;
	}

	@Override
	public Map<String, CustomFieldTemplate> getCustomFields() {

		Map<String, CustomFieldTemplate> result = new HashMap<>();

		// Defaults to 1 run. The bean also treats -1 as one run per available processor.
		CustomFieldTemplate nbRuns = new CustomFieldTemplate();
		nbRuns.setCode("nbRuns");
		nbRuns.setAppliesTo(APPLIES_TO_NAME);
		nbRuns.setActive(true);
		nbRuns.setDescription(resourceMessages.getString("jobExecution.nbRuns"));
		nbRuns.setFieldType(CustomFieldTypeEnum.LONG);
		nbRuns.setValueRequired(false);
		nbRuns.setDefaultValue("1");
		// Places the field on the Configuration tab at position 0, ahead of the self-declaration
		// field at position 1.
		nbRuns.setGuiPosition("tab:Configuration:0;field:0");
		result.put("nbRuns", nbRuns);

		// No default value is set here. The bean falls back to false when the field is absent.
		CustomFieldTemplate isSelf = new CustomFieldTemplate();
		isSelf.setCode("TerminalReportJobV2_isSelfDeclaration");
		isSelf.setAppliesTo(APPLIES_TO_NAME);
		isSelf.setActive(true);
		isSelf.setDescription("Self declaration");
		isSelf.setFieldType(CustomFieldTypeEnum.BOOLEAN);
		isSelf.setValueRequired(false);
		isSelf.setGuiPosition("tab:Configuration:0;field:1");
		// Map keys equal the field codes, which are also the names the bean uses for lookup.
		result.put("TerminalReportJobV2_isSelfDeclaration", isSelf);

		return result;
	}
}
