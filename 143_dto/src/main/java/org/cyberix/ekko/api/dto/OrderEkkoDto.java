/*
 * Carries one order between Java and XML through JAXB, which reads and writes the private fields
 * directly because of field access, so the getters and setters serve Java callers only. An order
 * holds a customer code and an order number, subscription, end-of-subscription and installation
 * dates, a payment method, its line items and optional custom fields. When marshalled, the line
 * items sit inside a wrapper element named after the field, with each item written as a "line"
 * element.
 */
package org.cyberix.ekko.api.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.cyberix.api.dto.CustomFieldsDto;
import org.cyberix.model.payments.PaymentMethodEnum;

@XmlRootElement(name = "OrderEkko")
@XmlAccessorType(XmlAccessType.FIELD)
public class OrderEkkoDto implements Serializable {

    /**
     * Fixed value, so the Java serialized form of this class keeps matching as long as this number
     * stays unchanged.
     */
    private static final long serialVersionUID = 7400646648880090530L;

    private String customerCode;

    private String orderNumber;

    private Date subscriptionDate;

    private Date endSubscriptionDate;

    private Date installationDate;

    private PaymentMethodEnum paymentMethod;

    /**
     * Starts as an empty list, so a new order marshals an empty wrapper element and callers can
     * add lines without a null check. setLines replaces the list object itself, so passing null
     * drops that guarantee.
     */
    @XmlElementWrapper
    @XmlElement(name = "line")
    private List<LineOrderEkkoDto> lines = new ArrayList<>();
    
    /**
     * Marked optional for binding, so a null value is simply left out of the XML.
     */
    @XmlElement(required = false)
    private CustomFieldsDto customFields;

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public Date getSubscriptionDate() {
        return subscriptionDate;
    }

    public void setSubscriptionDate(Date subscriptionDate) {
        this.subscriptionDate = subscriptionDate;
    }

    public Date getInstallationDate() {
        return installationDate;
    }

    public void setInstallationDate(Date installationDate) {
        this.installationDate = installationDate;
    }

    public PaymentMethodEnum getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethodEnum paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * Returns the live list, so adding or removing items through it changes this order directly.
     */
    public List<LineOrderEkkoDto> getLines() {
        return lines;
    }

    public void setLines(List<LineOrderEkkoDto> lines) {
        this.lines = lines;
    }

    public Date getEndSubscriptionDate() {
        return endSubscriptionDate;
    }

    public void setEndSubscriptionDate(Date endSubscriptionDate) {
        this.endSubscriptionDate = endSubscriptionDate;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public CustomFieldsDto getCustomFields() {
        return customFields;
    }

    public void setCustomFields(CustomFieldsDto customFields) {
        this.customFields = customFields;
    }

    /**
     * Prints the dates, payment method and the lines, each line using its own toString.
     */
    @Override
    public String toString() {
        return "OrderEkkoDto [customerCode=" + customerCode + ", subscriptionDate=" + subscriptionDate + ", endSubscriptionDate=" + endSubscriptionDate
                + ", installationDate=" + installationDate + ", paymentMethod=" + paymentMethod + ", lines=" + lines + "]";
    }
}
