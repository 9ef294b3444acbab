/*
 * Runs a SEPA direct-debit job that works through pending bordereau lot operations for one
 * configured request builder, an optional seller and a payment-or-refund direction. Job parameters
 * are read first, then each operation is reloaded and, if it has a date-range script, its due-date
 * window is recomputed. The operation is then handled by its type. CREATE builds lots from the
 * bordereaux a filter script returns, PAYMENT creates payments or refunds for an existing lot, and
 * FILE writes an existing lot's file. Each operation ends as PROCESSED or ERROR, and recurrent
 * ones are queued again for the next run. A text report is written after every operation.
 */
package org.cyberix.admin.sepa;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.BaseJobBean;
import org.cyberix.admin.job.DateRange;
import org.cyberix.admin.job.logging.JobLoggingInterceptor;
import org.cyberix.admin.sepa.bean.BordereauInfo;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.interceptor.PerformanceInterceptor;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.DDRequestBuilder;
import org.cyberix.model.payments.DDRequestLOT;
import org.cyberix.model.payments.DDRequestLotOp;
import org.cyberix.model.payments.DDRequestOpEnum;
import org.cyberix.model.payments.DDRequestOpStatusEnum;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.model.payments.PaymentMethodEnum;
import org.cyberix.model.payments.PaymentOrRefundEnum;
import org.cyberix.model.scripts.ScriptInstance;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.admin.impl.SellerService;
import org.cyberix.service.job.JobExecutionService;
import org.cyberix.service.payments.impl.CustomDDRequestLOTService;
import org.cyberix.service.payments.impl.DDRequestBuilderFactory;
import org.cyberix.service.payments.impl.DDRequestBuilderInterface;
import org.cyberix.service.payments.impl.DDRequestBuilderService;
import org.cyberix.service.payments.impl.DDRequestLotOpService;
import org.cyberix.service.script.ScriptInstanceService;
import org.cyberix.service.script.ScriptInterface;
import org.cyberix.service.script.payment.DateRangeScript;
import org.cyberix.util.ApplicationProvider;
import org.slf4j.Logger;

@Stateless
public class SepaBordereauDirectDebitJobBean extends BaseJobBean {
	
	/**
	 * Warning registered on the result when no operation matches the builder, seller and
	 * direction.
	 */
	private static final String  DDREQUEST_OPS_IS_EMPTY = "ddrequestOps IS EMPTY !";
	
    @Inject
    private Logger log;
   
    @Inject
    private DDRequestLotOpService ddRequestLotOpService;
    
    @Inject
    private CustomDDRequestLOTService customDdRequestLOTService;

    @Inject
    private JobExecutionService jobExecutionService;

    @Inject
    private DDRequestBuilderService ddRequestBuilderService;

    @Inject
    private DDRequestBuilderFactory ddRequestBuilderFactory;
    
    @Inject
    private SellerService sellerService;
    
    @Inject
    @ApplicationProvider
    private Provider appProvider; 
    
    @Inject
    private ScriptInstanceService scriptInstanceService;

    @Interceptors({JobLoggingInterceptor.class, PerformanceInterceptor.class})
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {  
    	// Defaults of one run with no wait apply when the parameter lookup below fails.
    	Long nbRuns = 1L;
        Long waitingMillis = 0L;
    	Map<String, Object> context = new HashMap<String, Object>();
    	try {
			nbRuns = (Long) this.getParamOrCFValue(jobInstance, "SepaJob_nbRuns");
			waitingMillis = (Long) this.getParamOrCFValue(jobInstance, "SepaJob_waitingMillis");
			// A configured value of -1 means one run per available processor, so on an 8-core host
			// nbRuns becomes 8.
			if (nbRuns == -1) {
				nbRuns = (long) Runtime.getRuntime().availableProcessors();
			}
			// Extra variables are passed on to the filter script. A missing map becomes an empty
			// one so later code can copy it without a null check.
			context = (Map<String, Object>) this.getParamOrCFValue(jobInstance, "SepaJob_variables");
			if(context == null) {
				context = new HashMap<String, Object>();
			}
		} catch (Exception e) {
			// Any failure while reading these parameters resets both values to their defaults. The
			// job is not aborted.
			nbRuns = (long) 1;
			waitingMillis = (long) 0;
			log.warn("Cant get nbRuns and waitingMillis customFields for :{} : {}", jobInstance.getCode(), e.getMessage());
		}
      
        try {
        	DDRequestBuilder ddRequestBuilder = null;
        	Seller seller = null;
            String ddRequestBuilderCode = null;
            String sellerCode = null;
            // The configured direction string is upper-cased before the enum lookup, so "refund"
            // and "REFUND" both resolve to the same constant.
            PaymentOrRefundEnum paymentOrRefundEnum = PaymentOrRefundEnum.valueOf(((String)this.getParamOrCFValue(jobInstance, "SepaJob_paymentOrRefund")).toUpperCase());          
            int nbLotFileGenarated = 0;
            
            // The request builder is mandatory. Without it a BusinessException is thrown, which
            // the outer catch only logs, so the job ends with no items counted.
            if ((EntityReferenceWrapper)this.getParamOrCFValue(jobInstance, "SepaJob_ddRequestBuilder") != null) {  
            	ddRequestBuilderCode = ((EntityReferenceWrapper) this.getParamOrCFValue(jobInstance, "SepaJob_ddRequestBuilder")).getCode(); 
            	ddRequestBuilder = ddRequestBuilderService.findByCode(ddRequestBuilderCode);
            	if(ddRequestBuilder == null) {
            		throw new BusinessException("Can't find ddRequestBuilder by code:" + ddRequestBuilderCode);
            	}
            } else {
            	throw new BusinessException("Can't find ddRequestBuilder");
            }
            
            // The seller is optional. When it is absent, null is passed to the operation query
            // below.
            if ((EntityReferenceWrapper)this.getParamOrCFValue(jobInstance, "SepaJob_seller") != null) {
            	sellerCode = ((EntityReferenceWrapper) this.getParamOrCFValue(jobInstance, "SepaJob_seller")).getCode();                	
            	seller = sellerService.findByCode(sellerCode);
            }  
            
            DDRequestBuilderInterface ddRequestBuilderInterface = ddRequestBuilderFactory.getInstance(ddRequestBuilder);
            
            // Every later step works from this list of pending operations.
            List<DDRequestLotOp> ddRequestOps = ddRequestLotOpService.getDDRequestOps(ddRequestBuilder, seller, paymentOrRefundEnum);
            
            if (CollectionUtils.isNotEmpty(ddRequestOps)) {
                result.setNbItemsToProcess(ddRequestOps.size());
                for (DDRequestLotOp ddrequestLotOp : ddRequestOps) {
                    // The job is checked again before each operation. Once it is no longer running
                    // here the loop stops and the remaining operations keep their current status.
                    if (!jobExecutionService.isJobRunningOnThis(result.getJobInstance().getId())) {
                        break;
                    }
                    try {
                    	// The operation is reloaded by id with its seller fetched, because the
                    	// seller is read later for validation and for the lot key.
                    	ddrequestLotOp = ddRequestLotOpService.findById(ddrequestLotOp.getId(), Arrays.asList("seller"));
                    	
                    	// The due-date window is refreshed before the operation type is checked.
                    	// This way a CREATE operation filters on dates computed for this run.
                    	DateRangeScript dateRangeScript = getDueDateRangeScript(ddrequestLotOp);
                    	if(dateRangeScript != null) {
                    		updateOperationDateRange(ddrequestLotOp, dateRangeScript);
                    	}

                    	// The three type checks are independent ifs. An operation of any other
                    	// type skips all of them and is still marked PROCESSED below.
                    	if(ddrequestLotOp.getDdrequestOp() == DDRequestOpEnum.CREATE) {
                    		List<BordereauInfo> listBordereauAos = getValidInvoicesAosByBordereau(result, jobInstance, context, ddRequestBuilderInterface,
                    				ddrequestLotOp);
                    		if (CollectionUtils.isNotEmpty(listBordereauAos)) {
                                String sellerKey = null;
                                Seller currentSeller = ddrequestLotOp.getSeller();
                                // Operations without a seller group their lots under the
                                // application provider's code.
                                sellerKey = currentSeller != null ? currentSeller.getCode() : appProvider.getCode();
                                // This map is filled by createDdRequestItems, so the loop below
                                // only visits the lots that call puts into it.
                                Map<String, DDRequestLOT> ddRequestLotsBySellerByDateEcheance = new HashMap<String, DDRequestLOT>();         
                                
                                customDdRequestLOTService.createDdRequestItems(result, nbRuns, waitingMillis, ddRequestBuilder, ddrequestLotOp, listBordereauAos, sellerKey, ddRequestLotsBySellerByDateEcheance, "BRDR");
                                
                                for (Map.Entry<String, DDRequestLOT> lotBySellerByDateEcheance : ddRequestLotsBySellerByDateEcheance.entrySet()) {
                                    DDRequestLOT ddRequestLOT = lotBySellerByDateEcheance.getValue();
                                    customDdRequestLOTService.createPaymentsOrRefundsForDDRequestLotBordereau(ddRequestLOT, nbRuns, waitingMillis, result);                                  
                                    // The lot is reloaded with its request items fetched before
                                    // the file is generated from them.
                                    customDdRequestLOTService.generateDDRquestLotFile(customDdRequestLOTService.findById(ddRequestLOT.getId(), Arrays.asList("ddrequestItems")), ddRequestBuilderInterface, appProvider);
                                    
                                    result.addReport(ddRequestLOT.getRejectedCause());
                                    // The counter spans all operations in this run and counts one
                                    // per lot handled, not per operation.
                                    nbLotFileGenarated++;
                                }
                            }
                    	}
                    	
                    	if(ddrequestLotOp.getDdrequestOp() == DDRequestOpEnum.PAYMENT) {
                    		customDdRequestLOTService.createPaymentsOrRefundsForDDRequestLotBordereau(ddrequestLotOp.getDdrequestLOT(), nbRuns, waitingMillis, result);
                    		result.registerSucces();
                    	}

                        if (ddrequestLotOp.getDdrequestOp() == DDRequestOpEnum.FILE) {
                            customDdRequestLOTService.generateDDRquestLotFile(ddrequestLotOp.getDdrequestLOT(), ddRequestBuilderInterface, appProvider);
                            result.registerSucces();
                        }

                        // The status is set only after every step for the type has succeeded. Any
                        // exception jumps to the catch, which records ERROR instead.
                        ddrequestLotOp.setStatus(DDRequestOpStatusEnum.PROCESSED);
                        ddRequestLotOpService.update(ddrequestLotOp);

                        // A recurrent operation gets its successor whether it succeeds or fails.
                        // The catch creates it too, so the schedule continues after errors.
                        if(BooleanUtils.isTrue(ddrequestLotOp.getRecurrent())) {
                        	createNewDDRequestLotOp(ddrequestLotOp);
                        }
                    } catch (Exception e) {
                        log.error("Failed to sepa direct debit for id {}", ddrequestLotOp.getId(), e);
                        if(BooleanUtils.isTrue(ddrequestLotOp.getRecurrent())) {
                        	createNewDDRequestLotOp(ddrequestLotOp);
                        }
                        ddrequestLotOp.setStatus(DDRequestOpStatusEnum.ERROR);
                        // The error cause is truncated to 255 characters before it is stored.
                        ddrequestLotOp.setErrorCause(StringUtils.truncate(e.getMessage(), 255, true));
                        ddRequestLotOpService.update(ddrequestLotOp);
                        result.registerError(ddrequestLotOp.getId(), e.getMessage());
                        result.addReport("ddrequestLotOp id : " + ddrequestLotOp.getId() + " RejectReason : " + e.getMessage());
                    } finally {
                        // The finally block runs for each operation. It appends the cumulative lot
                        // count to the report and writes a new report file, so a run with N
                        // operations writes N files.
                        result.addReport("Nombre de fichier de prélèvement généré: " + nbLotFileGenarated);
                        generateJobFileReport(result);
                    }
                }
            } else {
                result.setNbItemsToProcess(0);
                result.registerWarning(DDREQUEST_OPS_IS_EMPTY);
            }
        } catch (Exception e) {
            // Failures outside the per-operation loop, such as a missing builder or an unknown
            // direction, are logged only.
            log.error("Failed to sepa direct debit", e);
        }
    } 
    
    /**
     * Returns the bordereaux from the filter script whose account operations pass validation and
     * whose net amount matches both the expected direction and the bordereau total. Rejected
     * bordereau numbers are gathered into two summary report lines.
     */
    private List<BordereauInfo> getValidInvoicesAosByBordereau(JobExecutionResultImpl result, JobInstance jobInstance,
            Map<String, Object> context, DDRequestBuilderInterface ddRequestBuilderInterface, DDRequestLotOp ddrequestLotOp) {
        List<BordereauInfo> listBordereauAOsToPayTemp = filterAoToPayOrRefund(jobInstance, context, ddrequestLotOp);
        Seller currentSeller = ddrequestLotOp.getSeller();
        List<BordereauInfo> listBordereauAOsToPay = new ArrayList<BordereauInfo>();
        StringBuilder errorBordereauMontantMessage = new StringBuilder();
        StringBuilder errorBordereauOperationCategoryMessage = new StringBuilder();

        if (CollectionUtils.isNotEmpty(listBordereauAOsToPayTemp)) {
            for (BordereauInfo bordereauInfo : listBordereauAOsToPayTemp) {
                // A bordereau with a null or empty operation list is skipped without any report
                // entry.
                if (!CollectionUtils.isNotEmpty(bordereauInfo.getAccountOperations())) {
                    continue;
                }

                List<AccountOperation> listAOValid = new ArrayList<AccountOperation>();
                BigDecimal totalAmount = BigDecimal.ZERO;

                for (AccountOperation ao : bordereauInfo.getAccountOperations()) {
                    try {
                        // The seller is refreshed for each account operation before missing fields
                        // are checked. A non-null message excludes that operation and is added to
                        // the report.
                        String errorMsg = customDdRequestLOTService.getMissingField(ao, sellerService.refreshOrRetrieve(currentSeller),
                                appProvider, ao.getCustomerAccount());

                        if (errorMsg != null) {
                            result.addReport(errorMsg);
                            continue;
                        }                       
                        // The net is debits minus credits of the unmatched amounts. For example, a
                        // debit of 100 and a credit of 30 give 70.
                        if (ao.getTransactionCategory() == OperationCategoryEnum.DEBIT) {
                            totalAmount = totalAmount.add(ao.getUnMatchingAmount());
                        } else if (ao.getTransactionCategory() == OperationCategoryEnum.CREDIT) {
                            totalAmount = totalAmount.subtract(ao.getUnMatchingAmount());
                        }
                        // Only operations that pass validation are kept. If none pass, the
                        // bordereau is dropped without an error being registered.
                        listAOValid.add(ao);
                    } catch (Exception e) {
                        // Any exception during validation aborts the whole lot operation through
                        // the caller's catch, not just this bordereau.
                        throw new BusinessException("Erreur lors de la récupération des AOs: " + e.getMessage(), e);
                    }
                }
                if (CollectionUtils.isNotEmpty(listAOValid)) {
                    // A positive net means DEBIT. Zero or a negative net means CREDIT, so a net of
                    // 0 counts as a credit.
                    if (totalAmount.compareTo(BigDecimal.ZERO) > 0) {
                        bordereauInfo.setOperationCategory(OperationCategoryEnum.DEBIT);
                    } else {
                        bordereauInfo.setOperationCategory(OperationCategoryEnum.CREDIT);
                    }
                    // Here the direction must match the category the lot operation processes. A
                    // net of 70 (DEBIT) under an operation that processes CREDIT is rejected with
                    // ER00.
                    if(ddrequestLotOp.getPaymentOrRefundEnum().getOperationCategoryToProcess() != bordereauInfo.getOperationCategory()) {
                    	errorBordereauOperationCategoryMessage.append(bordereauInfo.getNumero()).append(", ");
                        result.registerError();
                    	continue;
                    }
                    // Absolute values are compared, so a net of 70 matches a bordereau total of
                    // either 70 or -70. Any other total is rejected with ER01.
                    if (totalAmount.abs().compareTo(bordereauInfo.getMontantTTC().abs()) != 0) {
                        errorBordereauMontantMessage.append(bordereauInfo.getNumero()).append(", ");
                        result.registerError();
                    	continue;
                    }
                    
                    // The bordereau keeps only its valid operations and takes the customer account
                    // of the first one.
                    bordereauInfo.setAccountOperations(listAOValid);
                    CustomerAccount ca = listAOValid.get(0).getCustomerAccount();
                    bordereauInfo.setCustomerAccount(ca);
                    listBordereauAOsToPay.add(bordereauInfo);
                }
            }
            if (StringUtils.isNotBlank(errorBordereauOperationCategoryMessage.toString())) {
                result.addReport("ER00 : incohérence de operation catégorie pour le(s) bordereau(x):  " + errorBordereauOperationCategoryMessage.toString());               
            }
            if (StringUtils.isNotBlank(errorBordereauMontantMessage.toString())) {
                result.addReport("ER01 - Montant total incorrect entre le bordereau et les factures: " + errorBordereauMontantMessage.toString());
            }
        }
        return listBordereauAOsToPay;
    }
   
    /**
     * Writes the window returned by the script onto the operation without persisting it. Any
     * failure is logged, and the operation keeps its previous dates.
     */
    private void updateOperationDateRange(DDRequestLotOp ddrequestLotOp, DateRangeScript dateRangeScript) {
    	try {
			DateRange dueDateRange = dateRangeScript.computeDateRange(new HashMap<String, Object>());			
			Date fromDueDate = dueDateRange.getFrom();
			if(fromDueDate == null) {
				// A missing lower bound becomes one millisecond after the epoch, which in practice
				// leaves the window open at the start.
				fromDueDate = new Date(1);
			}
			ddrequestLotOp.setFromDueDate(fromDueDate);			
			Date toDueDate = dueDateRange.getTo();
			if(toDueDate == null) {
				// A missing upper bound becomes the lower bound plus 1000 years, which in practice
				// leaves the window open at the end.
				toDueDate = DateUtils.addYearsToDate(fromDueDate, 1000);
			}
			ddrequestLotOp.setToDueDate(toDueDate);
		} catch (Exception e) {
			log.error("Error on updateOperationDateRange {} ", e.getMessage(), e);
		}
    } 
    
    /**
     * Returns null when there is no script instance, no code, or no matching script, when the
     * script is not a DateRangeScript, or when the lookup throws. The caller then keeps the stored
     * dates.
     */
    private DateRangeScript getDueDateRangeScript(DDRequestLotOp ddrequestLotOp) {
    	try {
    		ScriptInstance scriptInstance = ddrequestLotOp.getScriptInstance();
    		if(scriptInstance == null) {
    			return null;
    		}    		
    		// The linked script instance is reattached to the persistence context, or reloaded,
    		// before its code is read.
    		scriptInstance = (ScriptInstance) scriptInstanceService.retrieveIfNotManaged(scriptInstance);
        	String scriptCode = scriptInstance.getCode();
        	if(scriptCode == null) {
        		return null;
        	}    		
    		ScriptInterface si = scriptInstanceService.getScriptInstance(scriptCode);
    		if(si == null || !(si instanceof DateRangeScript)) {
    			return null;
    		}    		
    		return (DateRangeScript) si;    		
		} catch (Exception e) {
			 log.error(" Error on getDueDateRangeScript : [{}]",  e.getMessage());
			 return null;
		}      	
    }
    
    /**
     * Queues the next occurrence as a WAIT operation with the same direction, seller, script,
     * builder, filter and operation type. A creation failure is logged only, so the current
     * operation is not affected.
     */
    private void createNewDDRequestLotOp(DDRequestLotOp ddrequestLotOp) {
    	try {    		
    		DDRequestLotOp newDDRequestLotOp =  new DDRequestLotOp();    	
    		newDDRequestLotOp.setPaymentOrRefundEnum(ddrequestLotOp.getPaymentOrRefundEnum());
    		newDDRequestLotOp.setRecurrent(true);
    		newDDRequestLotOp.setStatus(DDRequestOpStatusEnum.WAIT);
    		newDDRequestLotOp.setSeller(ddrequestLotOp.getSeller());
    		ScriptInstance dueDateRange = ddrequestLotOp.getScriptInstance();
    		newDDRequestLotOp.setScriptInstance(dueDateRange);
    		// Fixed dates are copied only when there is no script. With a script, the window is
    		// recomputed when the new operation runs.
    		if(dueDateRange == null) {
        		newDDRequestLotOp.setFromDueDate(ddrequestLotOp.getFromDueDate());
        		newDDRequestLotOp.setToDueDate(ddrequestLotOp.getToDueDate());
    		}
    		newDDRequestLotOp.setDdRequestBuilder(ddrequestLotOp.getDdRequestBuilder());
    		newDDRequestLotOp.setFilter(ddrequestLotOp.getFilter());
    		newDDRequestLotOp.setDdrequestOp(ddrequestLotOp.getDdrequestOp());    		
    		ddRequestLotOpService.create(newDDRequestLotOp);
		} catch (Exception e) {
			 log.error(" error on createNewDdrequestLotOp {} ",  e.getMessage(), e);
		}
    }
    
    /**
     * The filter script reads the lot operation, due dates and payment method from a copy of the
     * job context. It is expected to leave its result under "bordereauInfos". Returns null when no
     * filter script is configured, which the caller treats as nothing to process.
     */
    private List<BordereauInfo> filterAoToPayOrRefund(JobInstance jobInstance, Map<String, Object> context, DDRequestLotOp ddRequestLotOp) {
    	ScriptInterface scriptFilterInterface = getFilterScriptInstanceService(jobInstance);
    	if(scriptFilterInterface != null) {
    		// The context is copied so that the keys set for one operation do not leak into the
    		// shared map used by the next.
    		Map<String, Object> methodContext = new HashMap<String, Object>(context);
        	methodContext.put("DD_REQ_OP", ddRequestLotOp);
        	methodContext.put("FROM_DUE_DATE", ddRequestLotOp.getFromDueDate());
        	methodContext.put("TO_DUE_DATE", ddRequestLotOp.getToDueDate());
        	methodContext.put("PAYMENT_METHOD", PaymentMethodEnum.DIRECTDEBIT);
            scriptFilterInterface.execute(methodContext);
            return (List<BordereauInfo>) methodContext.get("bordereauInfos");
    	}    
    	return null;
    }
    
    /**
     * Resolves the script named by the SepaJob_script parameter. Returns null when the parameter
     * is absent or the lookup fails.
     */
    private ScriptInterface getFilterScriptInstanceService(JobInstance jobInstance) {
    	try {
    		EntityReferenceWrapper entityReferenceWrapper = (EntityReferenceWrapper)this.getParamOrCFValue(jobInstance,"SepaJob_script");
    		if(entityReferenceWrapper == null) {
    			return null;
    		}
        	String scriptCode = entityReferenceWrapper.getCode();
        	return scriptInstanceService.getScriptInstance(scriptCode);
		} catch (Exception e) {
			 log.error(" Error on getFilterScriptInstanceService : [{}]",  e.getMessage());
			 return null;
		}      	
    }   
    
    /**
     * Writes a report under the provider's chroot directory with the OK and KO counts followed by
     * the accumulated report text. A write failure is added to the report and logged but not
     * thrown.
     */
    private void generateJobFileReport(JobExecutionResultImpl result) {
        String outputDirectory = "prelevement/B2B/bordereaux/job/reports";
        String fileNameExtension = ".txt";
        Date dateNow = new Date();
        // The timestamp has second resolution, for example job_report_20240131T142501.txt.
        String fileName = "job_report_" + DateUtils.formatDateWithPattern(dateNow, "yyyyMMdd'T'HHmmss") + ".txt";
        StringBuilder reportContent = new StringBuilder();
        
        reportContent.append("Total de bordereaux traités en OK: " + result.getNbItemsCorrectlyProcessed() + "\n");
        reportContent.append("Total de bordereaux traités en KO: " + result.getNbItemsProcessedWithError() + "\n");
        reportContent.append("\n"); 
        reportContent.append(result.getReport());
       
        ParamBean paramBean = ParamBean.getInstanceByProvider(appProvider.getCode());
        String outputDir = paramBean.getChrootDir(appProvider.getCode());
        outputDir = outputDir + File.separator + outputDirectory;
        // strip parent-directory references from the path
        outputDir = outputDir.replace("\\", "/").replaceAll("\\.\\.", "");
        File dir = new File(outputDir);
        
        if (!dir.exists()) {
            // The directory tree is created when needed before the file is written.
            dir.mkdirs();
        }
        outputDir = outputDir + File.separator + fileName;
        outputDir = outputDir.replace("\\", "/");
        
        try {
            // The content is encoded with the platform default charset, because getBytes() is
            // called without an argument.
            Files.write(Paths.get(outputDir), reportContent.toString().getBytes(), StandardOpenOption.CREATE);
            result.addReport("Fichier rapport généré avec succès à : " + outputDir);
        } catch (IOException e) {
        	result.addReport("Erreur lors de l'écriture du fichier : " + e.getMessage());
            log.error("Erreur lors de l'écriture du fichier : " + e.getMessage());
        }
    }
}
