// Stand-in for the billing platform's Seller entity: only the members this project uses.
package org.cyberix.model.admin;

import org.cyberix.model.shared.ContactInformation;
import org.cyberix.model.billing.TradingCountry;
import javax.persistence.*;

@Entity
@Table(name = "crm_seller")
public class Seller extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @Embedded
    private ContactInformation contactInformation;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "trading_country_id")
    private TradingCountry tradingCountry;

    public ContactInformation getContactInformation() {
        return contactInformation;
    }

    public void setContactInformation(ContactInformation contactInformation) {
        this.contactInformation = contactInformation;
    }

    public TradingCountry getTradingCountry() {
        return tradingCountry;
    }

    public void setTradingCountry(TradingCountry tradingCountry) {
        this.tradingCountry = tradingCountry;
    }

    @Embedded
    private org.cyberix.model.shared.Address address;

    public org.cyberix.model.shared.Address getAddress() {
        return address;
    }

    public void setAddress(org.cyberix.model.shared.Address address) {
        this.address = address;
    }

    @Column(name = "vat_no")
    private String vatNo;

    public String getVatNo() {
        return vatNo;
    }

    public void setVatNo(String vatNo) {
        this.vatNo = vatNo;
    }

    @Column(name = "registration_no")
    private String registrationNo;

    public String getRegistrationNo() {
        return registrationNo;
    }

    public void setRegistrationNo(String registrationNo) {
        this.registrationNo = registrationNo;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "trading_currency_id")
    private org.cyberix.model.billing.TradingCurrency tradingCurrency;

    public org.cyberix.model.billing.TradingCurrency getTradingCurrency() {
        return tradingCurrency;
    }

    public void setTradingCurrency(org.cyberix.model.billing.TradingCurrency tradingCurrency) {
        this.tradingCurrency = tradingCurrency;
    }
}
