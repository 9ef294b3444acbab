/*
 * Creates the missing account operations for invoices that have a number but no recorded invoice,
 * working in parallel batches. execute reads tuning settings and an optional script, then loads a
 * map of invoice-type code to invoice ids through a native query. Each priority type in
 * invoiceTypes is processed as its own group, and all remaining types are then processed together
 * as one group. processDistinctGroup splits a group into work sets and launches each through
 * CustomAccOpGenerationAsync. It waits for every future before returning, so groups run one after
 * another. refreshData is called on the async service before the first group and again after each
 * group finishes.
 */
package org.cyberix.admin.job;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.obroto.admin.async.CustomAccOpGenerationAsync;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.cyberix.admin.async.SubListCreator;
import org.cyberix.admin.job.logging.JobLoggingInterceptor;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.interceptor.PerformanceInterceptor;
import org.cyberix.model.billing.AccountingCode;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.billing.impl.AccountingCodeService;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.script.ScriptInstanceService;
import org.cyberix.service.script.ScriptInterface;
import org.slf4j.Logger;

@Stateless
public class CustomAccountOperationsGenerationJobBean extends BaseJobBean {

    @Inject
    private Logger log;
    @Inject
    private InvoiceService invoiceService;
    @Inject
    private CustomAccOpGenerationAsync accOpGenerationAsync;
    @Inject
    private AccountingCodeService accountingCodeService;
    @Inject
    @CurrentUser
    protected CyberixUser currentUser;
    @Inject
    private ScriptInstanceService scriptInstanceService;
    
    /**
     * The accounting code with this code value is looked up once per run and passed unchanged to
     * every async batch.
     */
    private static final String ACC_5120100002 = "512010000";
    /**
     * The query returns one row per distinct pair of invoice-type code and invoice id. An invoice
     * qualifies only if it has a number, has no recorded invoice, and its type is marked
     * accountable.
     */
    public static final String SELECT_QUERY_AO_1 = "select distinct it.code, i.id  from billing_invoice i join billing_invoice_type it on i.invoice_type_id=it.id where i.invoice_number is not null and i.recorded_invoice_id is null and it.invoice_accountable=1";
    /**
     * This filter is appended as an extra AND clause, so it needs its leading space; it drops
     * invoices whose amount with tax is zero.
     */
    public static final String SELECT_QUERY_AO_AMOUNT = " and i.amount_with_tax != 0";

    // Invoice types processed first, each as its own group; remaining types are processed together afterwards
    private String [] invoiceTypes = { "CYCL","RES", "FR"} ;
    
    @Interceptors({ JobLoggingInterceptor.class, PerformanceInterceptor.class })
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {
    	
        // A value of -1 means unset, and the parallelism then equals the number of available
        // processors; on an 8-core host that gives 8 work sets per group.
        Long nbRuns = (Long) this.getParamOrCFValue(jobInstance, "nbRuns", -1L);
        if (nbRuns.longValue() == -1L) {
            nbRuns = Long.valueOf(Runtime.getRuntime().availableProcessors());
        }
        Long waitingMillis = (Long) this.getParamOrCFValue(jobInstance, "waitingMillis", 0L);
        ScriptInterface script = null;
        try {
            // The script is optional. Any failure while reading or resolving it is only logged as
            // a warning and leaves script null, and the run then continues without a script.
            String scriptInstanceCode = ((EntityReferenceWrapper) this.getParamOrCFValue(jobInstance,"CustomAccountOperationsGenerationJob_script")).getCode();
            if (!StringUtils.isBlank(scriptInstanceCode)) {
                script = scriptInstanceService.getScriptInstance(scriptInstanceCode);
            }
        } catch (Exception e) {
            log.warn("Cant get customFields for " + jobInstance.getJobTemplate(), e.getMessage());
        }
        AccountingCode accountingCode = accountingCodeService.findByCode(ACC_5120100002);
       
        try {
        	// The result can be null, either when no rows match or when the query fails;
        	// MapUtils.isNotEmpty treats null as empty, so the run then does nothing.
        	Map<String, List<BigInteger>> queryInvoiceIdsWithNoAccountOperation = queryInvoiceIdsWithNoAccountOperation(jobInstance.isExcludeInvoicesWithoutAmount());
            if (MapUtils.isNotEmpty(queryInvoiceIdsWithNoAccountOperation)) {
                accOpGenerationAsync.refreshData();

                for (String invoiceType : invoiceTypes) {
                    // getOrDefault with null behaves like get here. groupingBy never creates empty
                    // lists, so a type without invoices is simply absent and is skipped.
                    List<BigInteger> invoices = queryInvoiceIdsWithNoAccountOperation.getOrDefault(invoiceType, null);
                    if (CollectionUtils.isNotEmpty(invoices)) {
                        List<Long> invoicesIds = invoices.stream()
                                .map(id -> id.longValue())
                                .collect(Collectors.toList());
                        processDistinctGroup(nbRuns, invoicesIds, result, script, waitingMillis, accountingCode);
                        // Removing a processed type keeps its invoices out of the catch-all group
                        // below. For example, {CYCL:[1,2], X:[3], Y:[4]} runs [1,2] first and then
                        // [3,4].
                        queryInvoiceIdsWithNoAccountOperation.remove(invoiceType);
                    }
                }
                if (MapUtils.isNotEmpty(queryInvoiceIdsWithNoAccountOperation)) {
                    // All types not in invoiceTypes are flattened into a single group; their order
                    // follows the map's iteration order and is not sorted.
                    List<Long> otherInvoices = queryInvoiceIdsWithNoAccountOperation.values().stream().flatMap(Collection::stream)
                            .map(id -> id.longValue())
                            .collect(Collectors.toList());
                    processDistinctGroup(nbRuns, otherInvoices, result, script, waitingMillis, accountingCode);
                }



            }

        } catch (Exception e) {
            // Any failure outside the async batches stops the run and is recorded on the job
            // result rather than rethrown.
            log.error("Failed to run accountOperation generation  job", e);
            result.registerError(e.getMessage());
        }
        
    }

    private void processDistinctGroup(Long nbRuns, List<Long> invoicesIds, JobExecutionResultImpl result, ScriptInterface script, Long waitingMillis, AccountingCode accountingCode) {
        List<Future<String>> futures = new ArrayList<Future<String>>();
        // SubListCreator divides the ids into work sets based on nbRuns, and each work set becomes
        // one async call.
        SubListCreator subListCreator = new SubListCreator(invoicesIds, nbRuns.intValue());
        // The unproxied current user is captured once and handed to every async call in this
        // group.
        CyberixUser lastCurrentUser = currentUser.unProxy();
        while (subListCreator.isHasNext()) {
            futures.add(accOpGenerationAsync.launchAndForget(subListCreator.getNextWorkSet(), result, lastCurrentUser, script, accountingCode));
            // The pause applies only between launches, so no delay follows the last work set; with
            // a waitingMillis of 0 the batches start back to back.
            if (subListCreator.isHasNext()) {
                try {
                    Thread.sleep(waitingMillis.longValue());
                } catch (InterruptedException e) {
                    log.error("", e);
                }
            }
        }

        // Blocking on every future keeps the group finished before the caller moves to the next
        // group. A failed batch is recorded with its cause's message, and the loop keeps waiting
        // on the remaining futures.
        for (Future<String> future : futures) {
            try {
                future.get();
            } catch (InterruptedException e) {
                // ignored

            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                result.registerError(cause.getMessage());
                log.error("Failed to execute async method", cause);
            }
        }
        // Runs after all batches of the group have completed, before the next group starts.
        accOpGenerationAsync.refreshData();
    }

    public  Map<String, List<BigInteger>> queryInvoiceIdsWithNoAccountOperation( boolean excludeInvoicesWithoutAmount) {
    	try {
            String stringQuery = SELECT_QUERY_AO_1;
            // The flag comes from the job instance in execute, so the amount filter can be turned
            // on per instance.
            if (excludeInvoicesWithoutAmount) {
                stringQuery += SELECT_QUERY_AO_AMOUNT;
            }
    		// Each row is an Object array of type code and invoice id; the id column is read as
    		// BigInteger and is narrowed to long later in execute.
    		List<Object[]> rows = invoiceService.getEntityManager().createNativeQuery(stringQuery).getResultList();
            if (CollectionUtils.isNotEmpty(rows)) {
                // groupingBy collects the ids into one list per type code, keeping the row order
                // within each list.
                return rows.stream()
                        .collect(Collectors.groupingBy(row -> (String) row[0],
                                Collectors.mapping(row -> (BigInteger) row[1], Collectors.toList())));
            }

    	} catch (Exception ex ) {
    		// Query failures are logged and swallowed, and the method then returns null, the same
    		// as when no rows match.
    		log.error("failed to get invoices with amount and with no account operation", ex);
    	}
    	return null;
    }
	
}
