// Stand-in for the billing platform's Customer entity: only the members this project uses.
package org.cyberix.model.crm;

import org.cyberix.model.admin.Seller;
import javax.persistence.ManyToOne;
import javax.persistence.JoinColumn;
import javax.persistence.FetchType;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "crm_customer")
public class Customer extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "seller_id")
    private Seller seller;

    public Seller getSeller() {
        return seller;
    }

    public void setSeller(Seller seller) {
        this.seller = seller;
    }

    @javax.persistence.Embedded
    private org.cyberix.model.shared.Name name;

    public org.cyberix.model.shared.Name getName() {
        return name;
    }

    public void setName(org.cyberix.model.shared.Name name) {
        this.name = name;
    }

    @javax.persistence.Embedded
    private org.cyberix.model.shared.Address address;

    public org.cyberix.model.shared.Address getAddress() {
        return address;
    }

    public void setAddress(org.cyberix.model.shared.Address address) {
        this.address = address;
    }

    @javax.persistence.Embedded
    private org.cyberix.model.shared.ContactInformation contactInformation;

    public org.cyberix.model.shared.ContactInformation getContactInformation() {
        return contactInformation;
    }

    public void setContactInformation(org.cyberix.model.shared.ContactInformation contactInformation) {
        this.contactInformation = contactInformation;
    }

    @javax.persistence.Column(name = "vat_no")
    private String vatNo;

    public String getVatNo() {
        return vatNo;
    }

    public void setVatNo(String vatNo) {
        this.vatNo = vatNo;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "customer_category_id")
    private CustomerCategory customerCategory;

    public CustomerCategory getCustomerCategory() {
        return customerCategory;
    }

    public void setCustomerCategory(CustomerCategory customerCategory) {
        this.customerCategory = customerCategory;
    }

    @javax.persistence.OneToMany(mappedBy = "customer")
    private java.util.List<org.cyberix.model.payments.CustomerAccount> customerAccounts;

    public java.util.List<org.cyberix.model.payments.CustomerAccount> getCustomerAccounts() {
        return customerAccounts;
    }

    public void setCustomerAccounts(java.util.List<org.cyberix.model.payments.CustomerAccount> customerAccounts) {
        this.customerAccounts = customerAccounts;
    }
}
