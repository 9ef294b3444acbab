/*
 * Declares the accounting job that sends revenue recognition reports and the three settings it
 * offers: an email template, a last transaction date and a list of sellers. The job itself does no
 * work; execute passes the result and instance straight to RevenueRecognitionSendingJobBean. That
 * bean reads each setting by the code declared here. The codes must therefore match on both sides,
 * and getCustomFields uses each code both as the template code and as its map key.
 */
package org.cyberix.admin.job.exportrecognizerevenue;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.communication.email.EmailTemplate;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldStorageTypeEnum;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.job.Job;

/**
 * Sends export revenue recognition report to each seller
 *
 */
@Stateless
public class RevenueRecognitionSendingJob extends Job {

    /**
     * Every template below is attached to this applies-to name, so all three appear on instances
     * of this job.
     */
    private static final String APPLIES_TO_NAME = "JobInstance_RevenueRecognitionSendingJob";

    @Inject
    private RevenueRecognitionSendingJobBean revenueRecognitionSendingJobBean;

    /**
     * {@inheritDoc}
     * @see org.cyberix.service.job.Job#execute(org.cyberix.model.jobs.JobExecutionResultImpl, org.cyberix.model.jobs.JobInstance)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        // Delegating keeps this class to registration and settings, and the bean holds the
        // processing.
        revenueRecognitionSendingJobBean.execute(result, jobInstance);
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.ACCOUNTING;
    }

    /**
     * {@inheritDoc}
     * @see org.cyberix.service.job.Job#getCustomFields()
     */
    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        // A new map is built on each call. Each key repeats the code set on its template, so
        // lookups by code find the matching template.
        Map<String, CustomFieldTemplate> result = new HashMap<>();

        // This is an optional single reference to an EmailTemplate entity. When it is left empty,
        // the bean falls back to the template code ENG_REVENUE_RECOGNITION.
        CustomFieldTemplate emailTemplate = new CustomFieldTemplate();
        emailTemplate.setCode("CF_JOB_REVENUE_RECOGNITION_EMAIL_TEMPLATE");
        emailTemplate.setAppliesTo(APPLIES_TO_NAME);
        emailTemplate.setActive(true);
        emailTemplate.setDescription("Email template");
        emailTemplate.setFieldType(CustomFieldTypeEnum.ENTITY);
        emailTemplate.setStorageType(CustomFieldStorageTypeEnum.SINGLE);
        emailTemplate.setEntityClazz(EmailTemplate.class.getName());
        emailTemplate.setValueRequired(false);
        emailTemplate.setGuiPosition("tab:Configuration:0;field:0");
        result.put("CF_JOB_REVENUE_RECOGNITION_EMAIL_TEMPLATE", emailTemplate);

        // This is an optional single date. The bean casts it to Date and uses the current date
        // when no value is set.
        CustomFieldTemplate lastTransactionDate = new CustomFieldTemplate();
        lastTransactionDate.setCode("CF_JOB_REVENUE_RECOGNITION_LAST_TRANSACTION_DATE");
        lastTransactionDate.setAppliesTo(APPLIES_TO_NAME);
        lastTransactionDate.setActive(true);
        lastTransactionDate.setDescription("Date");
        lastTransactionDate.setFieldType(CustomFieldTypeEnum.DATE);
        lastTransactionDate.setStorageType(CustomFieldStorageTypeEnum.SINGLE);
        lastTransactionDate.setValueRequired(false);
        lastTransactionDate.setGuiPosition("tab:Configuration:0;field:1");
        result.put("CF_JOB_REVENUE_RECOGNITION_LAST_TRANSACTION_DATE", lastTransactionDate);

        // LIST storage holds several Seller references. The bean reads only an ArrayList value
        // here, maps each wrapper to its code, and leaves the seller list null when the field is
        // unset.
        CustomFieldTemplate sellers = new CustomFieldTemplate();
        sellers.setCode("CF_JOB_REVENUE_RECOGNITION_SELLERS");
        sellers.setAppliesTo(APPLIES_TO_NAME);
        sellers.setActive(true);
        sellers.setDescription("Sellers");
        sellers.setFieldType(CustomFieldTypeEnum.ENTITY);
        sellers.setStorageType(CustomFieldStorageTypeEnum.LIST);
        sellers.setEntityClazz(Seller.class.getName());
        sellers.setValueRequired(false);
        // Tab index 1 puts the seller list on a separate tab from the template and date, which
        // both use tab index 0.
        sellers.setGuiPosition("tab:Configuration:1;field:0");
        result.put("CF_JOB_REVENUE_RECOGNITION_SELLERS", sellers);
        return result;
    }
}
