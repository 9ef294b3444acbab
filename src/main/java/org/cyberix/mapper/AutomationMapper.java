/*
 * Converts automation input into the platform's API and model objects. An account DTO becomes a
 * customer hierarchy keyed by a composite code, subscription DTOs become subscriptions with
 * products to instantiate, and order attribute DTOs become OrderAttribute entities.
 * buildAccountCode is the shared key: AutomationService calls it to find the created user account
 * again, so both sides build it the same way. All methods are static and keep no state.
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
import org.cyberix.dto.automation.ServiceDTO;
import org.cyberix.dto.automation.SubscriptionDTO;
import org.cyberix.model.cpq.Attribute;
import org.cyberix.model.cpq.commercial.OrderAttribute;

public class AutomationMapper {

    public static AccountHierarchyDto accountDtoToHierarchyDto (AccountDTO accountDto) {
        AccountHierarchyDto accountHierarchyDto = new AccountHierarchyDto();
        String identifier = buildAccountCode(accountDto);
        accountHierarchyDto.setCustomerCode(identifier);
        accountHierarchyDto.setCustomerCategoryCode("CLIENT");
        accountHierarchyDto.setSellerCode(accountDto.getSalesOrg());
        accountHierarchyDto.setCurrencyCode(accountDto.getCurrency());
        accountHierarchyDto.setTitleCode("CIE");
        accountHierarchyDto.setLastName("Automation account");
        accountHierarchyDto.setBillingCycleCode("BC_MONTHLY_25TH");
        accountHierarchyDto.setLanguageCode("ENG");
        accountHierarchyDto.setEmail(identifier + "@mailbox.example");
        accountHierarchyDto.setUsePrefix(false);
        accountHierarchyDto.setTaxCategoryCode("EXEMPTED");
        return accountHierarchyDto;
    }

    /**
     * Joins sales org, payer, bill-to and sold-to with underscores, so S1, P, B and T give
     * S1_P_B_T. A null in any part raises NullPointerException from getSalesOrg or concat.
     */
    public static String buildAccountCode(AccountDTO accountDto) {
        return accountDto.getSalesOrg().concat("_").concat(accountDto.getPayer()).concat("_").concat(accountDto.getBillTo()).concat("_").concat(accountDto.getSoldTo());
    }

    /**
     * Every subscription is attached to the same userAccountCode and takes its code from the sales
     * document. Each service becomes one product carrying four attributes in fixed order: PRICE,
     * HWCODE, COMMAND_POST, REFUSE_STATUS.
     */
    public static List<SubscriptionDto> toSubscriptionsDtoCore(List<SubscriptionDTO> SubscriptionDTOList, String userAccountCode) {
        List<SubscriptionDto> subscriptions = new ArrayList<>();
        for (SubscriptionDTO subscriptionPostDataDTO : SubscriptionDTOList) {
            SubscriptionAndProductsToInstantiateDto subscriptionDto = new SubscriptionAndProductsToInstantiateDto();
            subscriptionDto.setOfferTemplate(subscriptionPostDataDTO.getOffer());
            subscriptionDto.setCode(subscriptionPostDataDTO.getSalesDoc());
            subscriptionDto.setBillingCycle(subscriptionPostDataDTO.getBillingCycle());
            subscriptionDto.setUserAccount(userAccountCode);
            List<ProductToInstantiateDto> productInstancesDto = new ArrayList<>();
            for (ServiceDTO serviceDTO : subscriptionPostDataDTO.getServices()) {
                ProductToInstantiateDto productToInstantiateDto = new ProductToInstantiateDto();
                List<OrderAttributeDto> orderAttributeDtos = new ArrayList<>();
                orderAttributeDtos.add(instantiateAttributeInstance("PRICE", serviceDTO.getPrice()));
                orderAttributeDtos.add(instantiateAttributeInstance("HWCODE", serviceDTO.getHwCode()));
                orderAttributeDtos.add(instantiateAttributeInstance("COMMAND_POST", serviceDTO.getCommandPost()));
                orderAttributeDtos.add(instantiateAttributeInstance("REFUSE_STATUS", serviceDTO.getRefuseStatus()));
                productToInstantiateDto.setAttributeInstances(orderAttributeDtos);
                // The quantity passes through intValue, so any fractional part is dropped before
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
     * Sets a value only when its runtime type is String or Double. A null or any other type, such
     * as an Integer, leaves just the code set.
     */
    private static OrderAttributeDto instantiateAttributeInstance(String code, Object value) {
        OrderAttributeDto orderAttributeDto = new OrderAttributeDto();
        orderAttributeDto.setOrderAttributeCode(code);
        if (value instanceof String)
            orderAttributeDto.setStringValue((String) value);
        if (value instanceof Double)
            orderAttributeDto.setDoubleValue((Double) value);
        return orderAttributeDto;
    }

    /**
     * A DTO without a code yields an empty OrderAttribute with no attribute or values. With a
     * code, the looked-up attribute must be non-null, else EntityDoesNotExistsException names that
     * code.
     */
    public static OrderAttribute instantiateOrderAttribute(OrderAttributeDto orderAttributeDto, Attribute attribute) {
        OrderAttribute orderAttribute = new OrderAttribute();
        if (orderAttributeDto.getOrderAttributeCode() != null) {
            if (attribute != null) {
                orderAttribute.setAttribute(attribute);
                // All four value kinds are copied as the DTO holds them, so kinds the DTO did not
                // set are copied unset.
                orderAttribute.setDateValue(orderAttributeDto.getDateValue());
                orderAttribute.setStringValue(orderAttributeDto.getStringValue());
                orderAttribute.setDoubleValue(orderAttributeDto.getDoubleValue());
                orderAttribute.setBooleanValue(orderAttributeDto.getBooleanValue());
            } else {
                throw new EntityDoesNotExistsException(Attribute.class, orderAttributeDto.getOrderAttributeCode());
            }
        }
        return orderAttribute;
    }

}
