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

/**
 * JAXB binds this class by its fields, not its getters, so the XML element names follow the field
 * names and a renamed field changes the XML format.
 */
@XmlRootElement(name = "OrderEkko")
@XmlAccessorType(XmlAccessType.FIELD)
public class OrderEkkoDto implements Serializable {

	/**
	 * customerCode:Code du client
	 * orderNumber:Code externe de la commande, a renseigner si vous souhaitez associer la commande a une autre système 
	 * subscriptionDate:Date de souscription
	 * endSubscriptionDate:Date de résiliation (optionelle)
	 * installationDate:Date d'installation
	 * alias:Code externe de l'abonnement
	 * paymentMethod:Méthode de règlement
	 * lines:lines
	 * customFields:Champs personnalisés
	 */
	private static final long serialVersionUID = 7400646648880090530L;
	private String customerCode;
    private String orderNumber;
    private Date subscriptionDate;
    private Date endSubscriptionDate;
    private Date installationDate;
    private String alias;
    private PaymentMethodEnum paymentMethod;
    /**
     * With the wrapper, the lines are written as a "lines" element holding one "line" element per
     * entry. A list left empty still produces an empty "lines" element.
     */
    @XmlElementWrapper
    @XmlElement(name = "line")
    private List<LineOrderEkkoDto> lines = new ArrayList<LineOrderEkkoDto>();
    /**
     * When customFields is null, no element is written for it, and the field is also absent from
     * toString.
     */
    @XmlElement(required = false)
    private CustomFieldsDto customFields;

    public OrderEkkoDto() {
    }

	/**
	 * @return customerCode - le code du client
	 */
	public String getCustomerCode() {
		return customerCode;
	}

	/**
	 * @param cstomerCode - le code de client a saisir
	 */
	public void setCustomerCode(String cstomerCode) {
		// The stored value is whatever is passed in, including null. Nothing is trimmed or checked
		// here.
		this.customerCode = cstomerCode;
	}

	/**
	 * @return la date de souscription
	 */
	public Date getSubscriptionDate() {
		return subscriptionDate;
	}

	/**
	 * @param subscriptionDate la date de souscription a saisir
	 */
	public void setSubscriptionDate(Date subscriptionDate) {
		this.subscriptionDate = subscriptionDate;
	}

	/**
	 * @return la date d'installation
	 */
	public Date getInstallationDate() {
		return installationDate;
	}

	/**
	 * @param installationDate la date d'installation à saisir
	 */
	public void setInstallationDate(Date installationDate) {
		this.installationDate = installationDate;
	}

	/**
	 * @return la méthode de règlement choisie
	 */
	public PaymentMethodEnum getPaymentMethod() {
		return paymentMethod;
	}

	/**
	 * @param paymentMethod la méthode de règlement à saisir
	 */
	public void setPaymentMethod(PaymentMethodEnum paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	/**
	 * @return la liste des line a associées a la commande
	 */
	public List<LineOrderEkkoDto> getLines() {
		return lines;
	}


	/**
	 * @param lines la liste des line a associées a la commande
	 */
	public void setLines(List<LineOrderEkkoDto> lines) {
		// The caller's list is stored as it is, not copied, so later changes to that list show up
		// in this DTO.
		this.lines = lines;
	}

	/**
	 * @return la date de la fin de souscription
	 */
	public Date getEndSubscriptionDate() {
		return endSubscriptionDate;
	}
	
	/**
	 * @param endSubscriptionDate la date de fin a saisir
	 */
	public void setEndSubscriptionDate(Date endSubscriptionDate) {
		this.endSubscriptionDate = endSubscriptionDate;
	}
	
	/**
	 * 
	 * @return le code de la commande
	 */
	public String getOrderNumber() {
		return orderNumber;
	}
	
	/**
	 * 
	 * @param orderNumber le code de la commande a saisir
	 */
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	
	/**
	 * 
	 * @return customFields:Champs personnalisés
	 */
	public CustomFieldsDto getCustomFields() {
		return customFields;
	}
	
	/**
	 * 
	 * @param customFields:Champs personnalisés
	 */
	public void setCustomFields(CustomFieldsDto customFields) {
		this.customFields = customFields;
	}
	
	/**
	 * 
	 * @return le nom de la commande
	 */
	public String getAlias() {
		return alias;
	}
	
	/**
	 * 
	 * @param alias le nom de la commande
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public String toString() {
		// This output leaves out customFields, and it prints each line through that line's own
		// toString.
		return "OrderEkkoDto [customerCode=" + customerCode + ", orderNumber=" + orderNumber + ", subscriptionDate=" + subscriptionDate + ", endSubscriptionDate=" + endSubscriptionDate + 
				", installationDate="	+ installationDate + ", alias=" + alias +  ", paymentMethod=" + paymentMethod	+ ", lines=" + lines + "]";
	}
	
}
