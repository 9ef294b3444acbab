/*
 * Finishes automation setup against stored entities. It copies three party descriptions onto an
 * existing user account hierarchy. It also instantiates a subscription's products by resolving
 * product and attribute codes before handing them to the commercial order service. Lookups happen
 * per product, so a missing code fails that product and stops the remaining ones.
 */
package org.cyberix.service.automation;

import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.api.dto.billing.SubscriptionAndProductsToInstantiateDto;
import org.cyberix.api.dto.cpq.ProductToInstantiateDto;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.dto.automation.AccountDTO;
import org.cyberix.mapper.AutomationMapper;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.cpq.Product;
import org.cyberix.model.cpq.commercial.OrderProduct;
import org.cyberix.service.billing.impl.UserAccountService;
import org.cyberix.service.cpq.AttributeService;
import org.cyberix.service.cpq.ProductService;
import org.cyberix.service.cpq.order.CommercialOrderService;

@Stateless
public class AutomationService {

	@Inject
	private ProductService productService;

	@Inject
	private AttributeService attributeService;
	
	@Inject
	private UserAccountService userAccountService;

	@Inject
	private CommercialOrderService commercialOrderService;

	/**
	 * Finds the user account by the composite code the mapper built at creation, fetching
	 * billingAccount and its customerAccount. The sold-to, bill-to and payer descriptions go to
	 * the user, billing and customer account respectively.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void setDescriptions(AccountDTO accountDTO) {
		String code = AutomationMapper.buildAccountCode(accountDTO);
		UserAccount userAccount = userAccountService.findByCode(code, List.of("billingAccount","billingAccount.customerAccount"));
		userAccount.setDescription(accountDTO.getDescriptionSoldTo());
		userAccount.getBillingAccount().setDescription(accountDTO.getDescriptionBillTo());
		userAccount.getBillingAccount().getCustomerAccount().setDescription(accountDTO.getDescriptionPayer());
	}

	/**
	 * A null product list does nothing; otherwise products are processed in list order.
	 */
	public void instantiateProducts(Subscription subscription, SubscriptionAndProductsToInstantiateDto postData) {
		if (postData.getProductToInstantiateDto() != null)
			postData.getProductToInstantiateDto().forEach(product -> processProduct(subscription,product));
	}

	/**
	 * Throws for an unknown product code before any attribute is read. Each attribute code is then
	 * looked up and mapped, so an unknown one throws from the mapper. Finally the product is
	 * passed on with its quantity and delivery date and no parent OrderProduct.
	 */
	private void processProduct(Subscription subscription, ProductToInstantiateDto productDto) {
		var product = productService.findByCode(productDto.getProductCode());
		if(product == null)
			throw new EntityDoesNotExistsException(Product.class,productDto.getProductCode());
		var orderAttributes = productDto.getAttributeInstances().stream().map(orderAttributeDto -> {
			var attribute = attributeService.findByCode(orderAttributeDto.getOrderAttributeCode());
			return AutomationMapper.instantiateOrderAttribute(orderAttributeDto, attribute);
		}).collect(Collectors.toList());
		commercialOrderService.processProduct(subscription,product,productDto.getQuantity(),orderAttributes,(OrderProduct) null,productDto.getDeliveryDate());
	}

}
