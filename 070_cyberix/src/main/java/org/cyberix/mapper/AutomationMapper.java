/*
 * Converts incoming automation DTOs into the billing API's account-hierarchy and subscription
 * DTOs, and order-attribute DTOs into OrderAttribute entities. The account path derives a customer
 * code from four account parts and fills fixed defaults. The subscription path walks each
 * subscription, its services and their price conditions, and turns them into products with
 * attribute instances. Billing-cycle codes are rewritten to Android variants and get a TAAS suffix
 * for TAAS offers; all methods are static and share only the constants.
 */
package org.cyberix.mapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.cyberix.api.dto.account.AccountHierarchyDto;
import org.cyberix.api.dto.billing.SubscriptionAndProductsToInstantiateDto;
import org.cyberix.api.dto.billing.SubscriptionDto;
import org.cyberix.api.dto.cpq.OrderAttributeDto;
import org.cyberix.api.dto.cpq.ProductToInstantiateDto;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.dto.automation.AccountDTO;
import org.cyberix.dto.automation.PriceCondDTO;
import org.cyberix.dto.automation.ServiceDTO;
import org.cyberix.dto.automation.SubscriptionDTO;
import org.cyberix.model.cpq.Attribute;
import org.cyberix.model.cpq.commercial.OrderAttribute;

public class AutomationMapper {
	/**
	 * Appended to a billing-cycle code when a subscription's offer is one of TAAS_OFFERS.
	 */
	private static final String TAAS_BILLING_CYCLE_SUFFIX = "_TAAS";
	/**
	 * Offer codes treated as TAAS, matched by exact string equality against the subscription's
	 * offer code.
	 */
	private static final List<String> TAAS_OFFERS = List.of("002", "005");
    private static final String BC_ANDROID_YEARLY_25TH = "BC_ANDROID_YEARLY_25TH";
    private static final String BC_ANDROID_QUATERLY_25TH = "BC_ANDROID_QUATERLY_25TH";
    private static final String BC_MONTHLY_25TH = "BC_MONTHLY_25TH";
    /**
     * Incoming cycle codes recognised by the switch in toSubscriptionsDtoCore; any other code
     * passes through unchanged.
     */
    private static final String BC_QUATERLY_25TH = "BC_QUATERLY_25TH";
    private static final String BC_YEARLY_25TH = "BC_YEARLY_25TH";

	    /**
	     * Seller and currency come from the account and the customer code from buildAccountCode;
	     * the other fields are fixed defaults. The billing cycle is the monthly Android cycle,
	     * with the TAAS suffix if at least one subscription has a TAAS offer, so a null
	     * subscription list throws here.
	     */
	    public static AccountHierarchyDto accountDtoToHierarchyDto(AccountDTO accountDto) {
	        AccountHierarchyDto accountHierarchyDto = new AccountHierarchyDto();
	        String identifier = buildAccountCode(accountDto);
	        accountHierarchyDto.setCustomerCode(identifier);
	        accountHierarchyDto.setCustomerCategoryCode("CLIENT");
	        accountHierarchyDto.setSellerCode(accountDto.getSalesOrg());
	        accountHierarchyDto.setCurrencyCode(accountDto.getCurrency());
	        accountHierarchyDto.setTitleCode("CIE");
	        accountHierarchyDto.setLastName("Automation account");
	        boolean hasTaasOffer = accountDto.getSubscriptions().stream()
	        		.anyMatch(subscriptionDTO -> TAAS_OFFERS.contains(subscriptionDTO.getOffer()));
	        if (hasTaasOffer) {
	            accountHierarchyDto.setBillingCycleCode("BC_ANDROID_MONTHLY_25TH" + TAAS_BILLING_CYCLE_SUFFIX);
	        } else {
	            accountHierarchyDto.setBillingCycleCode("BC_ANDROID_MONTHLY_25TH");
	        }
	        accountHierarchyDto.setLanguageCode("ENG"); 
	        accountHierarchyDto.setEmail(identifier + "@existepas.com");
	        accountHierarchyDto.setUsePrefix(false);
	        accountHierarchyDto.setTaxCategoryCode("EXEMPTED");
	        return accountHierarchyDto;
	    }
	    
	    /**
	     * Joins sales org, payer, bill-to and sold-to with underscores, e.g. S1, P7, B3 and T9
	     * give S1_P7_B3_T9; String.concat throws NullPointerException if any of the four is null.
	     */
	    public static String buildAccountCode(AccountDTO accountDto) {
			return accountDto.getSalesOrg()
			                .concat("_").concat(accountDto.getPayer())
			                .concat("_").concat(accountDto.getBillTo())
			                .concat("_").concat(accountDto.getSoldTo());
		}
	    
	    /**
	     * Builds one SubscriptionAndProductsToInstantiateDto per input subscription, in input
	     * order and linked to userAccountCode, with the sales document as its code; an empty input
	     * gives an empty list.
	     */
	    public static List<SubscriptionDto> toSubscriptionsDtoCore(List<SubscriptionDTO> subscriptionDTOList, String userAccountCode) {
			List<SubscriptionDto> subscriptions = new ArrayList<>();
			for(SubscriptionDTO subscriptionPostDataDTO : subscriptionDTOList) {
				SubscriptionAndProductsToInstantiateDto subscriptionDto = new SubscriptionAndProductsToInstantiateDto();
				subscriptionDto.setOfferTemplate(subscriptionPostDataDTO.getOffer());
				subscriptionDto.setCode(subscriptionPostDataDTO.getSalesDoc());
				boolean hasTaasOffer = TAAS_OFFERS.contains(subscriptionPostDataDTO.getOffer());
                String subscriptionBillingCycle = ""; 
                // Maps the three generic 25th-of-month cycles to their Android counterparts; a
                // null billing cycle throws NullPointerException in the switch.
                switch (subscriptionPostDataDTO.getBillingCycle()) {
                    case BC_YEARLY_25TH:
                        subscriptionBillingCycle = BC_ANDROID_YEARLY_25TH;
                        break;
                    case BC_QUATERLY_25TH:
                        subscriptionBillingCycle = BC_ANDROID_QUATERLY_25TH;
                        break;
                    case BC_MONTHLY_25TH:
                        subscriptionBillingCycle = "BC_ANDROID_MONTHLY_25TH";
                        break;
                    default:
                    	subscriptionBillingCycle = subscriptionPostDataDTO.getBillingCycle();
                }
				// The suffix check looks at the incoming cycle, not the mapped one, so an input
				// already ending in _TAAS is not suffixed twice. Example: offer 002 with
				// BC_MONTHLY_25TH becomes BC_ANDROID_MONTHLY_25TH_TAAS, while offer 002 with
				// BC_X_TAAS stays BC_X_TAAS.
				if (hasTaasOffer && !subscriptionPostDataDTO.getBillingCycle().endsWith(TAAS_BILLING_CYCLE_SUFFIX)) {
					subscriptionBillingCycle = subscriptionBillingCycle + TAAS_BILLING_CYCLE_SUFFIX;
				}
				subscriptionDto.setBillingCycle(subscriptionBillingCycle);
				subscriptionDto.setUserAccount(userAccountCode);
				List<ProductToInstantiateDto> productInstancesDto = new ArrayList<>();
				// Each service becomes one product whose attributes are its price conditions,
				// keyed by condition name, followed by HWCODE, COMMAND_POST and REFUSE_STATUS in
				// that order.
				for(ServiceDTO serviceDTO : subscriptionPostDataDTO.getServices()) {
					ProductToInstantiateDto productToInstantiateDto = new ProductToInstantiateDto();
					List<OrderAttributeDto> orderAttributeDtos = new ArrayList<>();
					for(PriceCondDTO priceCondDTO : serviceDTO.getPriceCond()) {
						orderAttributeDtos.add(instantiateAttributeInstance(priceCondDTO.getName(), priceCondDTO.getPrice()));
					}
					orderAttributeDtos.add(instantiateAttributeInstance("HWCODE", serviceDTO.getHwCode()));
					orderAttributeDtos.add(instantiateAttributeInstance("COMMAND_POST", serviceDTO.getCommandPost()));
					orderAttributeDtos.add(instantiateAttributeInstance("REFUSE_STATUS", serviceDTO.getRefuseStatus()));
					productToInstantiateDto.setAttributeInstances(orderAttributeDtos);
					// Quantity passes through intValue, so any fractional part is dropped before
					// it becomes a BigDecimal, e.g. 2.7 gives 2.
					productToInstantiateDto.setQuantity(BigDecimal.valueOf(serviceDTO.getQuantity().intValue()));
					productToInstantiateDto.setProductCode(serviceDTO.getProduct());
					productInstancesDto.add(productToInstantiateDto);
				}
				subscriptionDto.setProductToInstantiateDto(productInstancesDto);
                subscriptions.add(subscriptionDto);
			}
			return subscriptions;
		}
		
		/**
		 * Sets a string or double value according to the runtime type; any other type, or null,
		 * leaves both unset so only the code is carried.
		 */
		private static OrderAttributeDto instantiateAttributeInstance(String code, Object value) {
			OrderAttributeDto orderAttributeDto = new OrderAttributeDto();
			orderAttributeDto.setOrderAttributeCode(code);
			if(value instanceof String) {
                orderAttributeDto.setStringValue((String) value);
            }
            if(value instanceof Double) {
                orderAttributeDto.setDoubleValue((Double) value);
            }
			return orderAttributeDto;
		}
		
		/**
		 * When the DTO has a code, the resolved attribute must be non-null or
		 * EntityDoesNotExistsException names that code; all four value kinds are then copied. A
		 * DTO without a code yields an OrderAttribute with no attribute and no values.
		 */
		public static OrderAttribute instantiateOrderAttribute(OrderAttributeDto orderAttributeDto, Attribute attribute) {
	        OrderAttribute orderAttribute = new OrderAttribute();
	        if (orderAttributeDto.getOrderAttributeCode() != null) {
	            if (attribute == null) {
	                throw new EntityDoesNotExistsException(Attribute.class, orderAttributeDto.getOrderAttributeCode());
	            }
	            orderAttribute.setAttribute(attribute);
	            orderAttribute.setDateValue(orderAttributeDto.getDateValue());
	            orderAttribute.setStringValue(orderAttributeDto.getStringValue());
	            orderAttribute.setDoubleValue(orderAttributeDto.getDoubleValue());
	            orderAttribute.setBooleanValue(orderAttributeDto.getBooleanValue());
	        }	        
	        return orderAttribute;
	    }
}
