/*
 * Mutable holder grouping one bordereau's id, number, amount, due date, customer account, account
 * operations and operation category. Nothing is validated; callers fill it through the
 * constructors, setters and the two add methods.
 */
package org.cyberix.admin.sepa.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.OperationCategoryEnum;

public class BordereauInfo {

    private Long id;

    private String numero;

    private BigDecimal montantTTC;

    private Date dateEcheance;

    private CustomerAccount customerAccount;

    /**
     * Starts as an empty list, so the add methods work after either constructor;
     * setAccountOperations replaces it by reference, and later adds then go to the list passed in,
     * which must accept additions.
     */
    private List<AccountOperation> accountOperations = new ArrayList<>();
    
    private OperationCategoryEnum operationCategory;

    public BordereauInfo() {
    }

    /**
     * Leaves customerAccount and operationCategory null and the operation list empty until set.
     */
    public BordereauInfo(Long id, String numero, BigDecimal montantTTC, Date dateEcheance) {
        this.id = id;
        this.numero = numero;
        this.montantTTC = montantTTC;
        this.dateEcheance = dateEcheance;
    }
    
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public BigDecimal getMontantTTC() {
        return montantTTC;
    }

    public void setMontantTTC(BigDecimal montantTTC) {
        this.montantTTC = montantTTC;
    }

    public Date getDateEcheance() {
        return dateEcheance;
    }

    public void setDateEcheance(Date dateEcheance) {
        this.dateEcheance = dateEcheance;
    }

    public CustomerAccount getCustomerAccount() {
        return customerAccount;
    }

    public void setCustomerAccount(CustomerAccount customerAccount) {
        this.customerAccount = customerAccount;
    }

    public List<AccountOperation> getAccountOperations() {
        return accountOperations;
    }

    public void setAccountOperations(List<AccountOperation> accountOperations) {
        this.accountOperations = accountOperations;
    }

    public OperationCategoryEnum getOperationCategory() {
        return operationCategory;
    }

    public void setOperationCategory(OperationCategoryEnum operationCategory) {
        this.operationCategory = operationCategory;
    }

    public void addAccountOperation(AccountOperation ao) {
        this.accountOperations.add(ao);
    }

    /**
     * Appends in the given order; a null list makes ArrayList.addAll throw NullPointerException.
     */
    public void addAccountOperation(List<AccountOperation> aos) {
        this.accountOperations.addAll(aos);
    }

    /**
     * Leaves out customerAccount and operationCategory; each account operation is printed through
     * its own toString.
     */
    @Override
    public String toString() {
        return "BordereauInfo{" +
                "id=" + id +
                ", numero='" + numero + '\'' +
                ", montantTTC=" + montantTTC +
                ", dateEcheance=" + dateEcheance +
                ", accountOperations=" + accountOperations +
                '}';
    }
}
