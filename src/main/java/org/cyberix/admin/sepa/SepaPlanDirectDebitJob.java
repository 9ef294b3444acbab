/*
 * Registers the payment-plan direct-debit job with the job framework. execute forwards the
 * framework's result holder and job instance to the injected SepaPlanDirectDebitJobBean.
 * getJobCategory places the job under PAYMENT. getCustomFields returns six optional "SepaJob_"
 * settings. Five of them match SepaBordereauDirectDebitJob; the sixth is an account-operations
 * filter script in place of that job's script and variables fields.
 */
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

    /**
     * Applies-to key for these six templates. It is what keeps them apart from the same "SepaJob_"
     * codes defined for the bordereau job.
     */
    private static final String APPLIES_TO_NAME = "JobInstance_SepaPlanDirectDebitJob";

    /**
     * The injected bean receives every execute call unchanged.
     */
    @Inject
    private SepaPlanDirectDebitJobBean sepaPlanDirectDebitJobBean;

    /**
     * NEVER means the container runs this method with no transaction and throws if the caller
     * already holds one.
     */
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
        // A fresh map is built on each call, keyed by codes. The field indexes 0 to 5 in the GUI
        // positions set the display order, since HashMap keeps none.
        Map<String, CustomFieldTemplate> result = new HashMap<>();

        CustomFieldTemplate nbRunsCF = new CustomFieldTemplate();
        // The prefixed run-count code must be read as "SepaJob_nbRuns", not "nbRuns". Its default
        // "-1" is a string parsed as a LONG.
        nbRunsCF.setCode("SepaJob_nbRuns");
        nbRunsCF.setAppliesTo(APPLIES_TO_NAME);
        nbRunsCF.setActive(true);
        nbRunsCF.setDescription(resourceMessages.getString("jobExecution.nbRuns"));
        nbRunsCF.setFieldType(CustomFieldTypeEnum.LONG);
        nbRunsCF.setDefaultValue("-1");
        nbRunsCF.setValueRequired(false);
        nbRunsCF.setGuiPosition("tab:Configuration:0;field:0");
        result.put("SepaJob_nbRuns", nbRunsCF);

        CustomFieldTemplate waitingMillisCF = new CustomFieldTemplate();
        waitingMillisCF.setCode("SepaJob_waitingMillis");
        waitingMillisCF.setAppliesTo(APPLIES_TO_NAME);
        waitingMillisCF.setActive(true);
        waitingMillisCF.setDescription(resourceMessages.getString("jobExecution.waitingMillis"));
        waitingMillisCF.setFieldType(CustomFieldTypeEnum.LONG);
        waitingMillisCF.setDefaultValue("0");
        waitingMillisCF.setValueRequired(false);
        waitingMillisCF.setGuiPosition("tab:Configuration:0;field:1");
        result.put("SepaJob_waitingMillis", waitingMillisCF);

        CustomFieldTemplate paymentOrRefundCF = new CustomFieldTemplate();
        paymentOrRefundCF.setCode("SepaJob_paymentOrRefund");
        paymentOrRefundCF.setAppliesTo(APPLIES_TO_NAME);
        paymentOrRefundCF.setActive(true);
        paymentOrRefundCF.setDescription(resourceMessages.getString("jobExecution.paymentOrRefund"));
        paymentOrRefundCF.setFieldType(CustomFieldTypeEnum.LIST);
        // The LinkedHashMap keeps "Payment" listed before "Refund". The default set just below
        // must remain one of these keys.
        Map<String, String> paymentOrRefund = new LinkedHashMap<>();
        paymentOrRefund.put("Payment", "Payment");
        paymentOrRefund.put("Refund", "Refund");
        paymentOrRefundCF.setListValues(paymentOrRefund);
        paymentOrRefundCF.setDefaultValue("Payment");
        paymentOrRefundCF.setValueRequired(false);
        paymentOrRefundCF.setGuiPosition("tab:Configuration:0;field:2");
        result.put("SepaJob_paymentOrRefund", paymentOrRefundCF);

        CustomFieldTemplate ddRequestBuilderCF = new CustomFieldTemplate();
        ddRequestBuilderCF.setCode("SepaJob_ddRequestBuilder");
        ddRequestBuilderCF.setAppliesTo(APPLIES_TO_NAME);
        ddRequestBuilderCF.setActive(true);
        ddRequestBuilderCF.setDescription("DDRequest builder");
        ddRequestBuilderCF.setFieldType(CustomFieldTypeEnum.ENTITY);
        // The entity class is named by a string literal and is only checked at run time. The same
        // holds for the seller and filter-script fields.
        ddRequestBuilderCF.setEntityClazz("org.cyberix.model.payments.DDRequestBuilder");
        ddRequestBuilderCF.setValueRequired(false);
        ddRequestBuilderCF.setGuiPosition("tab:Configuration:0;field:3");
        result.put("SepaJob_ddRequestBuilder", ddRequestBuilderCF);

        CustomFieldTemplate sellerCF = new CustomFieldTemplate();
        sellerCF.setCode("SepaJob_seller");
        sellerCF.setAppliesTo(APPLIES_TO_NAME);
        sellerCF.setActive(true);
        sellerCF.setDescription("Seller");
        sellerCF.setFieldType(CustomFieldTypeEnum.ENTITY);
        sellerCF.setEntityClazz("org.cyberix.model.admin.Seller");
        sellerCF.setValueRequired(false);
        sellerCF.setGuiPosition("tab:Configuration:0;field:4");
        result.put("SepaJob_seller", sellerCF);

        CustomFieldTemplate aoFilterScriptCF = new CustomFieldTemplate();
        // This optional ScriptInstance reference takes the slot at field index 5, where the
        // bordereau job places its script field.
        aoFilterScriptCF.setCode("SepaJob_aoFilterScript");
        aoFilterScriptCF.setAppliesTo(APPLIES_TO_NAME);
        aoFilterScriptCF.setActive(true);
        aoFilterScriptCF.setDescription("Account operations filter script");
        aoFilterScriptCF.setFieldType(CustomFieldTypeEnum.ENTITY);
        aoFilterScriptCF.setEntityClazz("org.cyberix.model.scripts.ScriptInstance");
        aoFilterScriptCF.setValueRequired(false);
        aoFilterScriptCF.setGuiPosition("tab:Configuration:0;field:5");
        result.put("SepaJob_aoFilterScript", aoFilterScriptCF);

        return result;
    }
}
