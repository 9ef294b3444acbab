/*
 * Links one WorkflowInstance, through a lazy one-to-one association, to a row of wf_instance_ext
 * that also carries custom fields through BusinessCFEntity. The class also hosts named JPQL and
 * native queries over other entities: wallet operations, payments, account operations and rated
 * transactions. JPA registers these in the persistence unit by name, whatever the host class, so
 * callers look them up by name only. All of the queries carry the Hibernate cacheable hint.
 */
package org.cyberix.model;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.QueryHint;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.cyberix.model.generic.wf.WorkflowInstance;

@Entity
@Cacheable
@CustomFieldEntity(cftCodePrefix = "WorkflowInstanceExt")
@Table(name = "wf_instance_ext")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {@Parameter(name = "sequence_name", value = "wf_instance_ext_seq")})
@NamedQueries({
        // RatedTransaction.getMaxEndDateByBaAndInvoiceDate takes the latest end date over numbered
        // invoices of the billing account dated before dateParam. It skips the invoice type coded
        // ECH and keeps only charges flagged simulationDayNumberAbo. findRTsByDatesAndSubCats
        // keeps BILLED transactions that overlap the period strictly. For example, with a period
        // running from day 10 to day 20, a transaction from day 5 to day 10 is excluded, because
        // its endDate is not greater than 10.
        @NamedQuery(name = "WorkflowInstanceExt.findByWorkflowInstance", query = "select wiext from WorkflowInstanceExt wiext where wiext.workflowInstance=:workflowInstance", hints = @QueryHint(name = "org.hibernate.cacheable", value = "TRUE")),

        @NamedQuery(name = "DDPaymentMethod.countByUpperIban", query = "select count(1) from DDPaymentMethod ddPm where upper(ddPm.bankCoordinates.iban)=:upperIban", hints = @QueryHint(name = "org.hibernate.cacheable", value = "TRUE")),

        @NamedQuery(
                name = "WalletOperation.rejectWosByIds",
                query = "update WalletOperation wo set wo.status=:status, wo.rejectReason=:rejectReason, wo.updated=:now where wo.id in :ids ",
                hints = @QueryHint(name = "org.hibernate.cacheable", value = "TRUE")
        ),
        @NamedQuery(name = "CustomWalletOperation.deleteById", query = "DELETE FROM WalletOperation wo WHERE wo.id = :woId", hints = {@QueryHint(name = "org.hibernate.cacheable", value = "TRUE")}),

        @NamedQuery(name = "Payment.GetPaymentCount", query = "select count (ao.id) from AccountOperation ao   " +
                "\tleft join Invoice inv on ao.reference=inv.invoiceNumber  " +
                "   \tleft join DDRequestItem dr on ao.ddRequestItem.id =dr.id" +
                "   \tleft join AccountOperation aor on ao.id=aor.rejectedPayment.id" +
                "  where ao.customerAccount.id =:customerAccountId", hints = {@QueryHint(name = "org.hibernate.cacheable", value = "TRUE")}),

        //Query that will retrieve the latest end date of invoiced rated transactions for a billing account
        @NamedQuery(
                name = "RatedTransaction.getMaxEndDateByBaAndInvoiceDate",
                query = "select max(rt.endDate) from RatedTransaction rt " +
                        "join SimulatedCharge sc on rt.code = sc.rtCode " +
                        "join rt.invoice inv " +
                        "join inv.invoiceType it where " +
                        "inv.invoiceNumber is not null and it.code != 'ECH' and " +
                        "inv.billingAccount = :ba and " +
                        "inv.invoiceDate < :dateParam and sc.simulationDayNumberAbo is true",
                hints = @QueryHint(name = "org.hibernate.cacheable", value = "TRUE")
        ),

        //Query that will select all invoiced RTs by dates and sub-category code filtering
        @NamedQuery(
                name = "RatedTransaction.findRTsByDatesAndSubCats",
                query = "select rt from RatedTransaction rt " +
                        "join rt.invoice inv " +
                        "join rt.invoiceSubCategory subCat " +
                        "where " +
                        "rt.status = org.cyberix.model.billing.RatedTransactionStatusEnum.BILLED and " +
                        "rt.userAccount = :ua and rt.usageDate < :usageDateParam " +
                        "and rt.startDate < :endDatePeriodeParam and rt.endDate > :startDatePeriodeParam " +
                        "and inv.invoiceNumber is not null " +
                        "and inv.invoiceDate < :invoiceDateParam " +
                        "and subCat.code in (:subCatCodesParam)",
                hints = @QueryHint(name = "org.hibernate.cacheable", value = "TRUE")
        )
})
@NamedNativeQueries({
        // CONFO.findOperations returns open wallet operations with one of the two listed codes and
        // a null or empty reject reason. Their cf_values type entry must differ from SIMULEE, and
        // the operation id must match either the cf_wo_id_operation_de_traitement entry or
        // edr.parameter_5. When the type path is missing, #>> yields NULL, the != test is not
        // true, and the row is left out.
        @NamedNativeQuery(
                name = "CONFO.findOperations",
                query = "select wo.* from billing_wallet_operation_open wo " +
                        "join rating_edr_other edr on wo.edr_id = edr.id " +
                        "where wo.code in ('CH_AQ_USG_CONSO_ENERGIE', 'CH_AQ_USG_CONSO_TURPE') " +
                        "and (wo.reject_reason is null or wo.reject_reason = '') " +
                        "and cast(wo.cf_values as json)#>>'{cf_wo_type_operation,0,string}' != 'SIMULEE' " +
                        "and (cast(wo.cf_values as json)#>>'{cf_wo_id_operation_de_traitement,0,string}' = :operationId " +
                        "or edr.parameter_5 = :operationId)",
                hints = @QueryHint(name = "org.hibernate.cacheable", value = "TRUE")
        )
})
public class WorkflowInstanceExt extends BusinessCFEntity implements IWFEntity {

    private static final long serialVersionUID = 1L;

    // The association is lazy, so reading the WorkflowInstance's fields requires an open
    // persistence context. It is the owning side, through workflow_instance_id.
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "workflow_instance_id")
    private WorkflowInstance workflowInstance;

    // JPA needs a no-argument constructor to build instances when loading them.
    public WorkflowInstanceExt() {

    }

    // Sets only this side of the link. Nothing here updates the WorkflowInstance.
    public WorkflowInstanceExt(WorkflowInstance workflowInstance) {
        this.workflowInstance = workflowInstance;
    }

    public WorkflowInstance getWorkflowInstance() {
        return workflowInstance;
    }

    public void setWorkflowInstance(WorkflowInstance workflowInstance) {
        this.workflowInstance = workflowInstance;
    }
}
