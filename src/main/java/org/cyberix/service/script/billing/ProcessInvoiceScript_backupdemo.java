package org.cyberix.service.script.billing;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.apiv2.billing.ImmutableInvoiceLinesToReplicate;
import org.cyberix.apiv2.billing.InvoiceLinesToReplicate;
import org.cyberix.apiv2.common.HugeEntity;
import org.cyberix.apiv2.common.ImmutableHugeEntity;
import org.cyberix.commons.utils.QueryBuilder;
import org.cyberix.model.BaseEntity;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.billing.InvoiceStatusEnum;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.RatedTransactionAction;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.service.billing.impl.BatchEntityService;
import org.cyberix.service.billing.impl.InvoiceLineService;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.billing.impl.InvoiceTypeService;
import org.cyberix.service.billing.impl.WalletOperationService;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.cyberix.service.job.JobInstanceService;
import org.cyberix.service.script.Script;
import org.cyberix.service.securityDeposit.impl.FinanceSettingsService;
import org.cyberix.service.settings.impl.AdvancedSettingsService;

public class ProcessInvoiceScript_backupdemo extends Script {

    InvoiceService invoiceService = (InvoiceService) getServiceInterface(InvoiceService.class.getSimpleName());
    InvoiceLineService invoiceLineService = (InvoiceLineService) getServiceInterface(InvoiceLineService.class.getSimpleName());
    WalletOperationService walletOperationService = (WalletOperationService) getServiceInterface(WalletOperationService.class.getSimpleName());
    InvoiceTypeService invoiceTypeService = (InvoiceTypeService) getServiceInterface(InvoiceTypeService.class.getSimpleName());
    AdvancedSettingsService advancedSettingsService = (AdvancedSettingsService) getServiceInterface(AdvancedSettingsService.class.getSimpleName());
    FinanceSettingsService financeSettingsService = (FinanceSettingsService) getServiceInterface(FinanceSettingsService.class.getSimpleName());
    BatchEntityService batchEntityService = (BatchEntityService) getServiceInterface(BatchEntityService.class.getSimpleName());
    JobInstanceService jobInstanceService = (JobInstanceService) getServiceInterface(JobInstanceService.class.getSimpleName());
    CustomFieldInstanceService customFieldInstanceService = (CustomFieldInstanceService) getServiceInterface(CustomFieldInstanceService.class.getSimpleName());

    @Override
    public void execute(Map<String, Object> methodContext) throws BusinessException {
        // The result of shouldExecute is returned to the caller, but process runs regardless of
        // its value.
        boolean result = shouldExecute();

        Invoice invoice = (Invoice) methodContext.get(Script.CONTEXT_ENTITY);

        process(invoice);

        methodContext.put(Script.RESULT_VALUE, result);
    }

    // ==================== Main Business Logic ====================

    private void process(Invoice invoice) throws BusinessException {
        log.info("Starting process for invoice: {} with status: {}", invoice.getInvoiceNumber(), invoice.getStatus());

        // Extract custom fields from the principal invoice (source invoice)
        final Boolean shouldRerate = getCustomFieldAsBoolean(invoice, "CF_INVOICE_TO_RERATE");
        final Boolean shouldReopen = getCustomFieldAsBoolean(invoice, "CF_INVOICE_TO_REOPEN");

        log.info("Principal invoice custom fields - CF_INVOICE_TO_RERATE: {}, CF_INVOICE_TO_REOPEN: {}", 
            shouldRerate, shouldReopen);

        // Get all invoices from the same date onwards for the same customer
        Date invoiceDate = invoice.getInvoiceDate();
        // The query keeps only invoices whose type code is "COM" and whose status is DRAFT,
        // SUSPECT, REJECTED or VALIDATED, ordered by date ascending. Invoices dated the same day
        // as the principal invoice are included, so the principal invoice is usually already in
        // this list.
        List<Invoice> futureInvoices = getAllFutureInvoicesByCustomer(invoice, invoiceDate);

        log.info("Found {} future invoices for customer after date {}", futureInvoices.size(), invoiceDate);

        // Create a list containing the principal invoice and all future invoices
        List<Invoice> allInvoices = new ArrayList<>();
        
        // Check if principal invoice is already in the list
        boolean invoiceAlreadyInList = futureInvoices.stream()
            .anyMatch(inv -> inv.getId().equals(invoice.getId()));
        
        // Add principal invoice only if it's not already in the list
        if (!invoiceAlreadyInList) {
            // The principal invoice goes first only when the query did not return it, for example
            // when its type is not "COM" or its status is outside the queried set. It is then
            // still processed, or skipped by the status branch below.
            allInvoices.add(invoice);
        }
        allInvoices.addAll(futureInvoices);

        log.info("Total invoices to process: {}", allInvoices.size());

        // Iterate and process each invoice based on its status
        for (Invoice currentInvoice : allInvoices) {
            InvoiceStatusEnum status = currentInvoice.getStatus();
            log.debug("Processing invoice {} with status {}", currentInvoice.getInvoiceNumber(), status);

            // Handle DRAFT, SUSPECT, and REJECTED invoices using shouldReopen custom field
            if (status == InvoiceStatusEnum.DRAFT || 
                status == InvoiceStatusEnum.SUSPECT || 
                status == InvoiceStatusEnum.REJECTED) {
                processUnvalidatedInvoice(currentInvoice, shouldReopen);
                // Flush and clear the persistence context
                invoiceService.getEntityManager().flush();
                invoiceService.getEntityManager().clear();
            }
            // Handle VALIDATED invoices using shouldRerate custom field (create credit note via adjustment)
            else if (status == InvoiceStatusEnum.VALIDATED) {
                processValidatedInvoice(currentInvoice, shouldRerate);
                // Flush and clear the persistence context
                invoiceService.getEntityManager().flush();
                invoiceService.getEntityManager().clear();
            } else {
                log.debug("Skipping invoice {} with status {}", currentInvoice.getInvoiceNumber(), status);
            }
        }

        log.info("Completed processing for all invoices");
    }

    // ==================== Invoice Processing Methods ====================

    /**
     * Process unvalidated invoices (DRAFT, SUSPECT, REJECTED)
     * Cancel with REOPEN or CANCEL action and mark the related wallet operations for rerating
     */
    private void processUnvalidatedInvoice(Invoice invoice, Boolean shouldReopen) throws BusinessException {
        log.warn("Processing unvalidated invoice: {} with status: {}", invoice.getInvoiceNumber(), invoice.getStatus());

        // Get fresh instance of the invoice
        Invoice freshInvoice = invoiceService.findById(invoice.getId());

        if (freshInvoice == null) {
            log.warn("Invoice {} no longer exists in database, skipping", invoice.getInvoiceNumber());
            return;
        }

        // STEP 1: Get the rated transactions BEFORE cancellation
        List<RatedTransaction> ratedTransactions = getRatedTransactionsFromInvoice(freshInvoice);
        log.info("Found {} rated transactions for invoice {} before cancellation", 
            ratedTransactions.size(), freshInvoice.getInvoiceNumber());
        
        // Get the associated wallet operation IDs from rated transactions
        List<Long> walletOperationIds = getWalletOperationIdsFromRatedTransactions(ratedTransactions);
        log.info("Found {} wallet operations to rerate for invoice {}", 
            walletOperationIds.size(), freshInvoice.getInvoiceNumber());

        // Determine the action based on shouldReopen flag
        RatedTransactionAction action = (shouldReopen != null && shouldReopen)
                ? RatedTransactionAction.REOPEN
                : RatedTransactionAction.CANCEL;

        log.info("Canceling invoice {} with action: {}", freshInvoice.getInvoiceNumber(), action);

        // STEP 2: Cancel the invoice
        try {
            invoiceService.cancelInvoice(freshInvoice, false, action);
            log.info("Invoice {} cancelled successfully with action {}", 
                freshInvoice.getInvoiceNumber(), action);

            // STEP 3: After cancellation, mark the previously identified wallet operations for rerating
            if (!walletOperationIds.isEmpty()) {
                // The third argument is true only for CANCEL, so the wallet operations are marked
                // differently depending on whether the invoice was cancelled or reopened.
                int reratedCount = walletOperationService.markToRerate(
                    walletOperationIds, 
                    true,
                    action.equals(RatedTransactionAction.CANCEL)
                );
                log.info("Successfully marked {} wallet operations for rerating from invoice {}", 
                    reratedCount, freshInvoice.getInvoiceNumber());
            } else {
                log.warn("No wallet operations found to mark for rerating for invoice {}", 
                    freshInvoice.getInvoiceNumber());
            }

        } catch (Exception e) {
            log.error("Failed to cancel invoice {}: {}", freshInvoice.getInvoiceNumber(), e.getMessage(), e);
            throw new BusinessException("Failed to cancel invoice: " + e.getMessage(), e);
        }
    }

    /**
     * Process validated invoices
     * Creates an ADJUSTMENT invoice (credit note) using invoiceService.createAdjustment
     * with rerate parameter based on shouldRerate custom field
     */
    private void processValidatedInvoice(Invoice invoice, Boolean shouldRerate) 
            throws BusinessException {

        log.info("Processing validated invoice: {} with adjustment creation", invoice.getInvoiceNumber());

        // Reload the invoice with its lines, type and linked invoices
        invoice = invoiceService.findById(invoice.getId(), 
            List.of("invoiceLines", "invoiceType", "invoiceType.occTemplate", "linkedInvoices"));

        // Check if this invoice is already linked to an adjustment invoice
        if (invoice.getLinkedInvoices() != null && !invoice.getLinkedInvoices().isEmpty()) {
            // Get the list of adjustment invoice type codes
            List<String> adjustmentCodes = invoiceTypeService.getListAdjustementCode();
            
            // Check if any linked invoice is an adjustment invoice
            boolean isRelatedToAdjustment = invoice.getLinkedInvoices().stream()
                .anyMatch(linkedInvoice -> {
                    if (linkedInvoice.getLinkedInvoiceValue() != null && 
                        linkedInvoice.getLinkedInvoiceValue().getInvoiceType() != null) {
                        String invoiceTypeCode = linkedInvoice.getLinkedInvoiceValue().getInvoiceType().getCode();
                        return adjustmentCodes.contains(invoiceTypeCode);
                    }
                    return false;
                });
            
            if (isRelatedToAdjustment) {
                log.info("Skipping invoice {} because it is related to an adjustment invoice", 
                    invoice.getInvoiceNumber());
                return;
            }
        }

        // Basic validation
        if (invoice.getStatus() != InvoiceStatusEnum.VALIDATED) {
            log.error("Invoice {} should be Validated but has status: {}", invoice.getInvoiceNumber(), invoice.getStatus());
            throw new BusinessException("Invoice should be Validated");
        }

        // A missing type gives an empty code, which passes the adjustment check. The occ template
        // check below would then still read getInvoiceType() and fail.
        String invoiceType = invoice.getInvoiceType() != null ? invoice.getInvoiceType().getCode() : "";
        boolean invoiceTypeForbidden = invoiceTypeService.getListAdjustementCode().contains(invoiceType);
        if (invoiceTypeForbidden) {
            log.error("Cannot create ADJ from another ADJ invoice: {}", invoice.getInvoiceNumber());
            throw new BusinessException("You cannot create ADJ from another ADJ invoice");
        }

        // Only invoices whose occ template category is DEBIT may receive a credit note.
        // Credit-category invoices are rejected.
        if (!OperationCategoryEnum.DEBIT.equals(invoice.getInvoiceType().getOccTemplate().getOccCategory())) {
            log.error("Cannot make a credit note over another for invoice: {}", invoice.getInvoiceNumber());
            throw new BusinessException("You cannot make a credit note over another");
        }

        // Rerating billed items requires the advanced setting "rating.allowBilledItemsRerating" to
        // be exactly Boolean.TRUE. A missing or non-Boolean value forbids it whenever rerate is
        // requested.
        if (Boolean.TRUE.equals(shouldRerate) && 
            !Boolean.TRUE.equals(advancedSettingsService.getParameter("rating.allowBilledItemsRerating"))) {
            log.error("Rerating is not allowed by system settings for invoice: {}", invoice.getInvoiceNumber());
            throw new BusinessException("Adjustment rerating action is forbidden");
        }

        // Get invoice line IDs using a separate query
        List<Long> invoiceLineIds = getInvoiceLineIds(invoice);
        
        if (invoiceLineIds.isEmpty()) {
            log.warn("No invoice lines found for validated invoice {}. Skipping adjustment creation.", 
                invoice.getInvoiceNumber());
            return;
        }

        log.info("Found {} invoice lines for adjustment in invoice {}", invoiceLineIds.size(), invoice.getInvoiceNumber());

        // Create InvoiceLinesToReplicate for global adjustment
        InvoiceLinesToReplicate invoiceLinesToReplicate = ImmutableInvoiceLinesToReplicate.builder()
                .invoiceLinesIds(invoiceLineIds)
                .globalAdjustment(true)
                .rerate(shouldRerate)
                .comment("Adjustment created by automated script for invoice " + invoice.getInvoiceNumber())
                .build();

        try {
            // Create the adjustment invoice
            Invoice adjInvoice = invoiceService.createAdjustment(invoice, invoiceLinesToReplicate);
            log.info("Successfully created adjustment invoice {} for validated invoice {}", 
                adjInvoice.getInvoiceNumber(), invoice.getInvoiceNumber());

            // Initialize and update only the original invoice
            if (invoice.getLinkedInvoices() != null) {
                invoice.getLinkedInvoices().size(); // Initialize
            } else {
                invoice.setLinkedInvoices(new HashSet<>());
            }
            invoiceService.update(invoice);

            // If rerate was requested, mark the corresponding wallet operations for rerating
            if (Boolean.TRUE.equals(shouldRerate)) {
                markWalletOperationsForRerating(invoice.getId(), invoiceLinesToReplicate);
            }

        } catch (Exception e) {
            log.error("Failed to create adjustment for validated invoice {}: {}", 
                invoice.getInvoiceNumber(), e.getMessage(), e);
            throw new BusinessException("Failed to create adjustment invoice: " + e.getMessage(), e);
        }
    }

    /**
     * Mark wallet operations for rerating when creating an adjustment with rerate=true
     * This method handles both direct updates and batch entity processing for large volumes
     */
    private void markWalletOperationsForRerating(Long invoiceId, InvoiceLinesToReplicate invoiceLinesToReplicate) 
            throws BusinessException {

        log.info("Marking wallet operations for rerating for invoice ID: {}", invoiceId);

        try {
            Map<String, Object> filters = new HashMap<>();

            // Build filters based on whether it's a global adjustment or not
            if (Boolean.TRUE.equals(invoiceLinesToReplicate.getGlobalAdjustment())) {
                // For global adjustment, filter by invoice ID
                filters.put("ratedTransaction.invoiceLine.invoice.id", invoiceId);
            } else {
                // For partial adjustment, filter by specific invoice line IDs
                filters.put("inList ratedTransaction.invoiceLine.id", invoiceLinesToReplicate.getInvoiceLinesIds());
                
                // Add rated transaction IDs if specified
                if (invoiceLinesToReplicate.getInvoiceLinesRTs() != null && 
                    !invoiceLinesToReplicate.getInvoiceLinesRTs().isEmpty()) {
                    filters.put("ratedTransaction.id", invoiceLinesToReplicate.getInvoiceLinesRTs());
                }
            }

            // Check if wallet operations entity is considered huge volume
            if (financeSettingsService.isEntityWithHugeVolume(WalletOperation.class.getSimpleName())) {
                log.info("Using batch entity processing for huge volume");
                
                // Create batch entity targeting the rerate marking job
                final HugeEntity batchEntity = ImmutableHugeEntity.builder()
                        .filters(filters)
                        .targetJob("MarkWOToRerateFromInvoiceJob")
                        .build();
                batchEntityService.create(batchEntity, batchEntity.getFilters(), WalletOperation.class.getSimpleName());
                
            } else {
                log.info("Using direct update for normal volume");
                
                // Get job instance for custom field configuration
                final JobInstance jobInstance = this.jobInstanceService.findByCode("MarkWOToRerateFromInvoiceJob");
                
                // Select matching wallet operations
                String selectQuery = batchEntityService.getSelectQuery(WalletOperation.class, filters, null, false);
                List<Long> ids = batchEntityService.getEntityManager().createQuery(selectQuery).getResultList();
                
                log.info("Found {} wallet operations to mark for rerating", ids.size());
                
                // Build update query with custom fields
                StringBuilder updateQuery = new StringBuilder("UPDATE ")
                        .append(WalletOperation.class.getSimpleName())
                        .append(" SET updated=").append(QueryBuilder.paramToString(new Date()));
                
                // Add custom field updates from job instance
                String fieldsToUpdate = (String) this.customFieldInstanceService.getCFValue(jobInstance, "fieldsToUpdate");
                updateQuery.append(", ").append(fieldsToUpdate);
                
                // Execute update
                batchEntityService.update(updateQuery, ids);
                
                log.info("Successfully marked {} wallet operations for rerating", ids.size());
            }
            
        } catch (Exception e) {
            log.error("Failed to mark wallet operations for rerating: {}", e.getMessage(), e);
            throw new BusinessException("Failed to mark wallet operations for rerating: " + e.getMessage(), e);
        }
    }

    // ==================== Helper Methods ====================

    /**
     * Get invoice line IDs of an invoice by querying its invoice lines directly
     */
    private List<Long> getInvoiceLineIds(Invoice invoice) {
        if (invoice == null || invoice.getId() == null) {
            log.warn("Invoice is null or has no ID, returning empty list");
            return new ArrayList<>();
        }
        
        try {
            // Query invoice lines separately instead of using the invoice's collection
            String invoiceLineQuery = "SELECT il FROM InvoiceLine il WHERE il.invoice.id = :invoiceId";
            List<InvoiceLine> invoiceLines = invoiceService.getEntityManager()
                .createQuery(invoiceLineQuery, InvoiceLine.class)
                .setParameter("invoiceId", invoice.getId())
                .getResultList();
            
            if (invoiceLines == null || invoiceLines.isEmpty()) {
                log.debug("No invoice lines found for invoice {}", invoice.getInvoiceNumber());
                return new ArrayList<>();
            }
            
            return invoiceLines.stream()
                .map(BaseEntity::getId)
                .filter(id -> id != null)
                .collect(Collectors.toList());
                
        } catch (Exception e) {
            log.error("Error querying invoice lines for invoice {}: {}", 
                invoice.getInvoiceNumber(), e.getMessage(), e);
            return new ArrayList<>();
        }
    }

    /**
     * Helper method to safely get a custom field value as Boolean from an invoice
     * Handles cases where the custom field might be null or not exist
     * Supports Boolean, String ("true"/"1"/"yes"), and Number types
     * 
     * @param invoice The invoice to get custom field from
     * @param customFieldCode The code of the custom field to retrieve
     * @return The Boolean value of the custom field, or null if not found or cannot be converted
     */
    private Boolean getCustomFieldAsBoolean(Invoice invoice, String customFieldCode) {
        try {
            if (invoice.getCfValues() == null) {
                log.debug("No custom field values found for invoice {}", invoice.getInvoiceNumber());
                return null;
            }
            
            Object customFieldValue = invoice.getCfValues().getValue(customFieldCode);
            
            // Return null if custom field is not set or doesn't exist
            if (customFieldValue == null) {
                log.debug("Custom field {} not found or is null for invoice {}", 
                    customFieldCode, invoice.getInvoiceNumber());
                return null;
            }
            
            // Handle Boolean type
            if (customFieldValue instanceof Boolean) {
                return (Boolean) customFieldValue;
            }
            
            // Handle String type (e.g., "true", "false", "1", "0", "yes", "no")
            if (customFieldValue instanceof String) {
                String stringValue = ((String) customFieldValue).trim().toLowerCase();
                return "true".equals(stringValue) || "1".equals(stringValue) || "yes".equals(stringValue);
            }
            
            // Handle Number type (e.g., 1 = true, 0 = false)
            if (customFieldValue instanceof Number) {
                return ((Number) customFieldValue).intValue() != 0;
            }
            
            // Unsupported type: log a warning and return null
            log.warn("Custom field {} has unexpected type {} for invoice {}", 
                customFieldCode, customFieldValue.getClass().getSimpleName(), invoice.getInvoiceNumber());
            return null;
            
        } catch (Exception e) {
            // If custom field can't be retrieved, return null
            log.error("Error reading custom field {} from invoice {}: {}", 
                customFieldCode, invoice.getInvoiceNumber(), e.getMessage(), e);
            return null;
        }
    }

    /**
     * Get all invoices for the same customer from the given date onwards
     * Filters by invoice type code and status
     */
    private List<Invoice> getAllFutureInvoicesByCustomer(Invoice invoice, Date invoiceDate) throws BusinessException {
        try {
            String query = "SELECT i FROM Invoice i " +
                    "WHERE i.billingAccount.customerAccount.customer = :customer " +
                    "AND i.invoiceDate >= :invoiceDate " +
                    "AND i.status IN (:statuses) " +
                    "AND i.invoiceType.code = :invoiceTypeCode " +
                    "ORDER BY i.invoiceDate ASC";

            List<InvoiceStatusEnum> allowedStatuses = List.of(
                InvoiceStatusEnum.DRAFT, 
                InvoiceStatusEnum.SUSPECT, 
                InvoiceStatusEnum.REJECTED, 
                InvoiceStatusEnum.VALIDATED
            );

            return invoiceService.getEntityManager()
                    .createQuery(query, Invoice.class)
                    .setParameter("customer", invoice.getBillingAccount().getCustomerAccount().getCustomer())
                    .setParameter("invoiceDate", invoiceDate)
                    .setParameter("statuses", allowedStatuses)
                    .setParameter("invoiceTypeCode", "COM")  // Filter by invoice type code "COM"
                    .getResultList();
        } catch (Exception e) {
            log.error("Error fetching future invoices for customer: {}", e.getMessage(), e);
            throw new BusinessException("Failed to fetch future invoices: " + e.getMessage(), e);
        }
    }

    /**
     * Get rated transactions of an invoice by querying its invoice lines and their rated transactions directly
     */
    private List<RatedTransaction> getRatedTransactionsFromInvoice(Invoice invoice) {
        if (invoice == null || invoice.getId() == null) {
            log.warn("Invoice is null or has no ID, returning empty list");
            return new ArrayList<>();
        }
        
        try {
            // Query invoice lines first
            String invoiceLineQuery = "SELECT il FROM InvoiceLine il WHERE il.invoice.id = :invoiceId";
            List<InvoiceLine> invoiceLines = invoiceLineService.getEntityManager()
                .createQuery(invoiceLineQuery, InvoiceLine.class)
                .setParameter("invoiceId", invoice.getId())
                .getResultList();
            
            if (invoiceLines == null || invoiceLines.isEmpty()) {
                log.debug("No invoice lines found for invoice {}", invoice.getInvoiceNumber());
                return new ArrayList<>();
            }
            
            log.debug("Found {} invoice lines for invoice {}", invoiceLines.size(), invoice.getInvoiceNumber());
            
            // Collect invoice line IDs
            List<Long> invoiceLineIds = invoiceLines.stream()
                .map(BaseEntity::getId)
                .filter(id -> id != null)
                .collect(Collectors.toList());
            
            if (invoiceLineIds.isEmpty()) {
                log.debug("No valid invoice line IDs found for invoice {}", invoice.getInvoiceNumber());
                return new ArrayList<>();
            }
            
            // Query rated transactions for all invoice lines in a single query
            String ratedTransactionQuery = "SELECT r FROM RatedTransaction r WHERE r.invoiceLine.id IN :invoiceLineIds";
            List<RatedTransaction> ratedTransactions = invoiceService.getEntityManager()
                .createQuery(ratedTransactionQuery, RatedTransaction.class)
                .setParameter("invoiceLineIds", invoiceLineIds)
                .getResultList();
            
            log.debug("Found {} rated transactions for invoice {} through {} invoice lines", 
                ratedTransactions.size(), invoice.getInvoiceNumber(), invoiceLines.size());
            
            return ratedTransactions;
                
        } catch (Exception e) {
            log.error("Error querying rated transactions for invoice {}: {}", 
                invoice.getInvoiceNumber(), e.getMessage(), e);
            return new ArrayList<>();
        }
    }

    /**
     * Get wallet operation IDs from a list of rated transactions
     * A rated transaction can be associated with multiple wallet operations
     */
    private List<Long> getWalletOperationIdsFromRatedTransactions(List<RatedTransaction> ratedTransactions) {
        // One named query runs per rated transaction. Ids are not deduplicated, so a wallet
        // operation reached through two transactions appears twice.
        List<Long> walletOperationIds = new ArrayList<>();
        
        for (RatedTransaction rt : ratedTransactions) {
            if (rt.getId() != null) {
                // Query all wallet operations for this rated transaction
                List<WalletOperation> walletOperations = walletOperationService.getEntityManager()
                    .createNamedQuery("WalletOperation.listByRatedTransactionId", WalletOperation.class)
                    .setParameter("ratedTransactionId", rt.getId())
                    .getResultList();
                
                for (WalletOperation wo : walletOperations) {
                    if (wo.getId() != null) {
                        walletOperationIds.add(wo.getId());
                    }
                }
            }
        }
        
        log.debug("Collected {} wallet operation IDs from {} rated transactions", 
            walletOperationIds.size(), ratedTransactions.size());
        
        return walletOperationIds;
    }

    public boolean shouldExecute() throws BusinessException {
        return true;
    }
}
