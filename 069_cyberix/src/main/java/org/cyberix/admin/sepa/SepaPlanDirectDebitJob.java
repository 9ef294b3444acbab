package org.cyberix.admin.sepa;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.job.Job;

/**
 * Job that runs SepaPlanDirectDebitJobBean: builds the direct-debit lots and payments of the installment payment plans.
 */
@Stateless
public class SepaPlanDirectDebitJob extends Job {

    private static final String APPLIES_TO_NAME = "JobInstance_SepaPlanDirectDebitJob";

    @Inject
    private SepaPlanDirectDebitJobBean sepaPlanDirectDebitJobBean;

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        sepaPlanDirectDebitJobBean.execute(result, jobInstance);
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.PAYMENT;
    }

    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        Map<String, CustomFieldTemplate> result = new HashMap<>();

        CustomFieldTemplate cf0 = new CustomFieldTemplate();
        cf0.setCode("SepaJob_nbRuns");
        cf0.setAppliesTo(APPLIES_TO_NAME);
        cf0.setActive(true);
        cf0.setDescription(resourceMessages.getString("jobExecution.nbRuns"));
        cf0.setFieldType(CustomFieldTypeEnum.LONG);
        cf0.setDefaultValue("-1");
        cf0.setValueRequired(false);
        cf0.setGuiPosition("tab:Configuration:0;field:0");
        result.put("SepaJob_nbRuns", cf0);

        CustomFieldTemplate cf1 = new CustomFieldTemplate();
        cf1.setCode("SepaJob_waitingMillis");
        cf1.setAppliesTo(APPLIES_TO_NAME);
        cf1.setActive(true);
        cf1.setDescription(resourceMessages.getString("jobExecution.waitingMillis"));
        cf1.setFieldType(CustomFieldTypeEnum.LONG);
        cf1.setDefaultValue("0");
        cf1.setValueRequired(false);
        cf1.setGuiPosition("tab:Configuration:0;field:1");
        result.put("SepaJob_waitingMillis", cf1);

        CustomFieldTemplate cf2 = new CustomFieldTemplate();
        cf2.setCode("SepaJob_paymentOrRefund");
        cf2.setAppliesTo(APPLIES_TO_NAME);
        cf2.setActive(true);
        cf2.setDescription(resourceMessages.getString("jobExecution.paymentOrRefund"));
        cf2.setFieldType(CustomFieldTypeEnum.LIST);
        Map<String, String> paymentOrRefund = new LinkedHashMap<>();
        paymentOrRefund.put("Payment", "Payment");
        paymentOrRefund.put("Refund", "Refund");
        cf2.setListValues(paymentOrRefund);
        cf2.setDefaultValue("Payment");
        cf2.setValueRequired(false);
        cf2.setGuiPosition("tab:Configuration:0;field:2");
        result.put("SepaJob_paymentOrRefund", cf2);

        CustomFieldTemplate cf3 = new CustomFieldTemplate();
        cf3.setCode("SepaJob_ddRequestBuilder");
        cf3.setAppliesTo(APPLIES_TO_NAME);
        cf3.setActive(true);
        cf3.setDescription("DDRequest builder");
        cf3.setFieldType(CustomFieldTypeEnum.ENTITY);
        cf3.setEntityClazz("org.cyberix.model.payments.DDRequestBuilder");
        cf3.setValueRequired(false);
        cf3.setGuiPosition("tab:Configuration:0;field:3");
        result.put("SepaJob_ddRequestBuilder", cf3);

        CustomFieldTemplate cf4 = new CustomFieldTemplate();
        cf4.setCode("SepaJob_seller");
        cf4.setAppliesTo(APPLIES_TO_NAME);
        cf4.setActive(true);
        cf4.setDescription("Seller");
        cf4.setFieldType(CustomFieldTypeEnum.ENTITY);
        cf4.setEntityClazz("org.cyberix.model.admin.Seller");
        cf4.setValueRequired(false);
        cf4.setGuiPosition("tab:Configuration:0;field:4");
        result.put("SepaJob_seller", cf4);

        CustomFieldTemplate cf5 = new CustomFieldTemplate();
        cf5.setCode("SepaJob_aoFilterScript");
        cf5.setAppliesTo(APPLIES_TO_NAME);
        cf5.setActive(true);
        cf5.setDescription("Account operations filter script");
        cf5.setFieldType(CustomFieldTypeEnum.ENTITY);
        cf5.setEntityClazz("org.cyberix.model.scripts.ScriptInstance");
        cf5.setValueRequired(false);
        cf5.setGuiPosition("tab:Configuration:0;field:5");
        result.put("SepaJob_aoFilterScript", cf5);

        return result;
    }
}
