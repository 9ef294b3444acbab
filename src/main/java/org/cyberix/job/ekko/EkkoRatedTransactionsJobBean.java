/*
 * Turns open wallet operations of two recurring charge codes into aggregated rated transactions,
 * one per user account within each code. Setup deletes zero-rated operations, stamps the run's
 * invoicing date into a field and builds the groups; the base job then hands each group to
 * convertWosToAggregatedRt, which builds and saves one RatedTransaction. That transaction takes
 * its references and descriptive fields from the group's first operation, its end date from the
 * last, and its amounts from rounded sums over all of them. The invoicingDate field links setup to
 * processing and is cleared once execute returns.
 */
package org.cyberix.job.ekko;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.async.SynchronizedIterator;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.IteratorBasedJobBean;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.InvoiceSubCategory;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.RatedTransactionTypeEnum;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.Tax;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.billing.WalletInstance;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.tax.TaxClass;
import org.cyberix.service.admin.impl.SellerService;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.ChargeInstanceService;
import org.cyberix.service.billing.impl.RatedTransactionService;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.billing.impl.UserAccountService;
import org.cyberix.service.billing.impl.WalletOperationService;
import org.cyberix.service.billing.impl.WalletService;
import org.cyberix.service.catalog.impl.InvoiceSubCategoryService;
import org.cyberix.service.catalog.impl.TaxService;
import org.cyberix.service.tax.TaxClassService;

/**
 * Stateless bean whose unit of work is one list of wallet operations, all sharing a charge code
 * and user account.
 */
@Stateless
public class EkkoRatedTransactionsJobBean extends IteratorBasedJobBean<List<WalletOperation>> {

    private static final long serialVersionUID = 5722941915986153255L;

    @Inject
    private WalletOperationService walletOperationService;

    @Inject
    private RatedTransactionService ratedTransactionService;

    @Inject
    private ServiceInstanceService serviceInstanceService;

    @Inject
    private ChargeInstanceService<ChargeInstance> chargeInstanceService;

    @Inject
    private UserAccountService userAccountService;

    @Inject
    private InvoiceSubCategoryService invoiceSubCategoryService;

    @Inject
    private BillingAccountService billingAccountService;

    @Inject
    private TaxService taxService;

    @Inject
    private SubscriptionService subscriptionService;

    @Inject
    private SellerService sellerService;

    @Inject
    private TaxClassService taxClassService;

    @Inject
    private WalletService walletService;

    /**
     * Set by initJobAndGetDataToProcess and read by convertWosToAggregatedRt, so setup must run
     * before any group is processed.
     */
    private Date invoicingDate;


    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
        super.execute(jobExecutionResult, jobInstance, this::initJobAndGetDataToProcess, this::convertWosToAggregatedRt, null, null);
        // Reset so that each run sets its own date during setup.
        invoicingDate = null;
    }

    private Optional<Iterator<List<WalletOperation>>> initJobAndGetDataToProcess(JobExecutionResultImpl jobExecutionResult) {
        log.info("Remove wallet operations rated to 0");
    	// Runs before the queries below, so whatever it removes is not collected into any group.
    	walletOperationService.removeZeroWalletOperation();
    	invoicingDate = new Date();
    	// The REM code's groups come first and the other code's groups are appended after them;
    	// getEkkoAggregatedWalletOperation returns a new ArrayList, so addAll works on it.
    	List<List<WalletOperation>> aggregatedWo = getEkkoAggregatedWalletOperation("CH_REC_EKKO_ABO_REM");
    	aggregatedWo.addAll(getEkkoAggregatedWalletOperation("CH_REC_EKKO_ABO"));
        // The combined group list is wrapped in a SynchronizedIterator, which the base job draws
        // work items from.
        return Optional.of(new SynchronizedIterator(aggregatedWo));
    }

    /**
     * Selects OPEN operations of one charge code whose invoicing date is null or earlier than the
     * given date, ordered by operation date ascending. That ordering is what lets
     * createRatedTransaction take the earliest operation as first and the latest as last.
     */
    public List<WalletOperation> listToRate(Date invoicingDate, String chargeCode) {
        return walletOperationService.getEntityManager()
                .createQuery("SELECT o FROM WalletOperation o WHERE o.status='OPEN' and (o.invoicingDate is NULL or o.invoicingDate<:invoicingDate ) and o.code = :chargeCode  order by o.operationDate")
                .setParameter("invoicingDate", invoicingDate)
                .setParameter("chargeCode", chargeCode)
                .getResultList();
    }

    // Groups the open wallet operations of the given charge code by user account
    private List<List<WalletOperation>> getEkkoAggregatedWalletOperation(String chargeCode) {
    	// Called with the current time, not the invoicingDate field.
    	List<WalletOperation> walletOperations = listToRate(new Date(), chargeCode);
    	log.info("WalletOperations to convert into rateTransactions={}", walletOperations.size());
    	
    	// Keys are the refreshed user accounts, so grouping depends on UserAccount equality. For
    	// example, operations A(ua1), B(ua2), C(ua1) give the lists [A, C] and [B]. Each list
    	// keeps query order, so it stays sorted by operation date.
    	Map<UserAccount, List<WalletOperation>> woByBA = new HashMap<>();
    	 
		List<List<WalletOperation>> result = new ArrayList<>();
    	
    	for(WalletOperation wo : walletOperations ){
    		UserAccount ua = userAccountService.refreshOrRetrieve(wo.getUserAccount());
    		List<WalletOperation> listWo = new ArrayList<WalletOperation>();
    		if(woByBA.containsKey(ua)){
    			woByBA.get(ua).add(wo);
    			continue;
    		}else{
    			listWo.add(wo);
    			woByBA.put(ua,listWo);
    		}
    	}
    	// HashMap iteration order is not defined, so the order of groups across user accounts is
    	// arbitrary.
    	for(UserAccount ua : woByBA.keySet()){
    		result.add(woByBA.get(ua));
    	}
    	
        return result;
    }

    private void convertWosToAggregatedRt(List<WalletOperation> wos, JobExecutionResultImpl jobExecutionResult) {
    	 // Guards against an empty group, because createRatedTransaction reads element 0 without
    	 // checking.
    	 if (wos == null || wos.isEmpty()) {
    		 log.info("convertWosToAggregatedRt list wos empty");
        	return;
         }
    	 createRatedTransaction(wos, invoicingDate);
    }
    
    
    /**
     * Builds one AGGREGATED rated transaction from a non-empty group, saves it, then links every
     * operation in the group to it. The group is expected to be sorted by operation date.
     */
    public RatedTransaction createRatedTransaction(List<WalletOperation> wos, Date invoicingDate) throws BusinessException {
        RatedTransaction ratedTransaction = new RatedTransaction();
        WalletOperation firstWo = wos.get(0);
        // For a single operation, first and last are the same object, so the start date and end
        // date both come from it.
        WalletOperation lastWo = wos.get(0);
        if (wos.size()>1){
            lastWo = wos.get(wos.size() - 1);
        }
        ratedTransaction.setUsageDate(firstWo.getOperationDate());
        InvoiceSubCategory isc = invoiceSubCategoryService.refreshOrRetrieve(firstWo.getInvoiceSubCategory());
        ChargeInstance ci = chargeInstanceService.refreshOrRetrieve(firstWo.getChargeInstance());
        // Each reference comes from a fallback source only when the operation lacks it and that
        // source is present. Otherwise the operation's own reference is refreshed, which may be
        // null. For example, a missing subscription is taken from the charge instance, and a
        // missing user account from that subscription.
        ServiceInstance si = firstWo.getServiceInstance() == null && ci != null ? ci.getServiceInstance() : serviceInstanceService.refreshOrRetrieve(firstWo.getServiceInstance());
        Subscription sub = firstWo.getSubscription() == null && ci != null ? ci.getSubscription() : subscriptionService.refreshOrRetrieve(firstWo.getSubscription());
        UserAccount ua = firstWo.getUserAccount() == null && sub != null ? sub.getUserAccount() : userAccountService.refreshOrRetrieve(firstWo.getUserAccount());
        BillingAccount ba = firstWo.getBillingAccount() == null && ua != null ? ua.getBillingAccount() : billingAccountService.refreshOrRetrieve(firstWo.getBillingAccount());
        Seller seller = firstWo.getSeller() == null && sub != null ? sub.getSeller() : sellerService.refreshOrRetrieve(firstWo.getSeller());
        // The code is chosen in this order: charge instance code, then service instance code, then
        // invoice subcategory code. The last branch needs isc to be non-null.
        String code = null;
        if (ci != null) {
            code = ci.getCode();
        } else if (si != null) {
            code = si.getCode();
        } else {
            code = isc.getCode();
        }
        String description = firstWo.getDescription();
		ratedTransaction.setOrderNumber(firstWo.getOrderNumber());
        ratedTransaction.setParameter1(firstWo.getParameter1());
        ratedTransaction.setParameter2(firstWo.getParameter2());
        ratedTransaction.setParameter3(firstWo.getParameter3());
        ratedTransaction.setParameterExtra(firstWo.getParameterExtra());
        Tax tax = taxService.refreshOrRetrieve(firstWo.getTax());
        TaxClass taxClass = taxClassService.refreshOrRetrieve(firstWo.getTaxClass());
        ratedTransaction.setCode(code);
        ratedTransaction.setType(RatedTransactionTypeEnum.AGGREGATED);
        ratedTransaction.setDescription(description);
        ratedTransaction.setTax(tax);
        // The first operation must reference a tax, because its percent is read directly.
        ratedTransaction.setTaxPercent(tax.getPercent());
        ratedTransaction.setInvoiceSubCategory(isc);
        ratedTransaction.setSeller(seller);
        ratedTransaction.setBillingAccount(ba);
        ratedTransaction.setUserAccount(ua);
        ratedTransaction.setSubscription(sub);
        ratedTransaction.setChargeInstance(ci);
        
        // Each call re-sums the whole group. Index 0 is the amount without tax, 1 the tax, 2 the
        // amount with tax, and 3 the quantity. Every per-operation value is rounded to 2 decimals
        // before it is added.
        BigDecimal amountWithoutTax = sumAmounts(wos)[0];
        BigDecimal amountTax = sumAmounts(wos)[1];
        BigDecimal amountWithTax = sumAmounts(wos)[2];
        ratedTransaction.setAmountWithTax(amountWithTax);
        ratedTransaction.setAmountTax(amountTax);
        ratedTransaction.setAmountWithoutTax(amountWithoutTax);

        BigDecimal quantity = sumAmounts(wos)[3];
        ratedTransaction.setQuantity(quantity);
        ratedTransaction.setTaxClass(taxClass);
        // Unit amounts are the summed amount divided by the summed quantity, to 34 significant
        // digits. For example, 30.00 over 3.00 gives 10. A total quantity of zero throws
        // ArithmeticException, and this includes quantities that round to 0.00.
        ratedTransaction.setUnitAmountWithTax(amountWithTax.divide(quantity, MathContext.DECIMAL128));
        ratedTransaction.setUnitAmountTax(amountTax.divide(quantity, MathContext.DECIMAL128));
        ratedTransaction.setUnitAmountWithoutTax(amountWithoutTax.divide(quantity, MathContext.DECIMAL128));
        ratedTransaction.setSortIndex(firstWo.getSortIndex());
        ratedTransaction.setStartDate(firstWo.getStartDate());
        ratedTransaction.setEndDate(lastWo.getEndDate());
        WalletInstance wallet = walletService.refreshOrRetrieve(firstWo.getWallet());
        ratedTransaction.setWallet(wallet);
        // The transaction is created before the operations are linked to it by id, so it exists
        // when updateAggregatedWalletOperations receives it.
        ratedTransactionService.create(ratedTransaction);
        ratedTransactionService.updateAggregatedWalletOperations(getWosIds(wos)  , ratedTransaction);
        return ratedTransaction;
    }

    private List<Long> getWosIds(List<WalletOperation> wos) {
        List<Long> ids = new ArrayList<>();
        for (WalletOperation wo : wos) {
            ids.add(wo.getId());
        }
        return ids;
    }
    
    private BigDecimal[] sumAmounts(List<WalletOperation> wos) {
        // Four running totals start at zero, in the index order that createRatedTransaction reads.
        BigDecimal[] amounts = new BigDecimal[4];
        amounts[0] = BigDecimal.ZERO;
        amounts[1] = BigDecimal.ZERO;
        amounts[2] = BigDecimal.ZERO;
        amounts[3] = BigDecimal.ZERO;
        for (WalletOperation wo : wos) {
            amounts[0] = amounts[0].add(round(wo.getAmountWithoutTax()));
            amounts[1] = amounts[1].add(round(wo.getAmountTax()));
            amounts[2] = amounts[2].add(round(wo.getAmountWithTax()));
            amounts[3] = amounts[3].add(round(wo.getQuantity()));
        }
        return amounts;
    }
    
    private BigDecimal round(BigDecimal amount) {
        return round(amount, false);
    }

    /**
     * A null amount counts as zero. Every value is set to scale 2 with HALF_UP rounding, for
     * example 1.005 becomes 1.01 and 2.004 becomes 2.00, which sum to 3.01. Trailing zeros are
     * stripped only when asked, turning 2.50 into 2.5, and the one-argument overload never asks.
     */
    private BigDecimal round(BigDecimal amount, boolean stripTrailingZeros) {
        if (amount == null) {
            amount = BigDecimal.ZERO;
        }
        int scale = 2;

        amount = amount.setScale(scale, RoundingMode.HALF_UP);

        if (stripTrailingZeros) {
            amount = amount.stripTrailingZeros();
        }

        return amount;
    }

}
