/*
 * Converts automation account and subscription payloads into the billing API's account hierarchy
 * and subscription DTOs, and turns order attribute DTOs into order attribute entities. The code
 * built from four account fields serves as both customer code and email local part, and the
 * account's billing cycle depends on the offers of its subscriptions. Each subscription maps to
 * one DTO, and each of its services becomes a product to instantiate whose attributes come from
 * its price conditions plus three fixed codes. All methods are static and keep no state.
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
     * Fills a new hierarchy DTO with fixed category, title, name, language, tax category and
     * prefix settings, and takes seller and currency from the sales org and currency fields.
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
        List<String> taasOffers = List.of("002", "005");
        // True when any subscription's offer is "002" or "005", which selects the TAAS cycle; an
        // empty subscription list gives false and the plain monthly cycle.
        boolean hasTaasOffer = accountDto.getSubscriptions().stream().anyMatch(subscriptionDTO -> taasOffers.contains(subscriptionDTO.getOffer()));
        if (hasTaasOffer) {
            accountHierarchyDto.setBillingCycleCode("BC_ANDROID_MONTHLY_25TH_TAAS");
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
     * Joins sales org, payer, bill-to and sold-to with underscores in that order, so "FR01", "P1",
     * "B2" and "S3" give "FR01_P1_B2_S3"; String.concat throws NullPointerException if any of the
     * four is null.
     */
    public static String buildAccountCode(AccountDTO accountDto) {
        return accountDto.getSalesOrg().concat("_").concat(accountDto.getPayer()).concat("_")
                .concat(accountDto.getBillTo()).concat("_").concat(accountDto.getSoldTo());
    }

    /**
     * Builds one subscription DTO per input entry, in input order, with the offer as template and
     * the sales document as code, and attaches every one to the given user account.
     */
    public static List<SubscriptionDto> toSubscriptionsDtoCore(List<SubscriptionDTO> subscriptionDTOList, String userAccountCode) {
        List<SubscriptionDto> subscriptions = new ArrayList<>();
        for (SubscriptionDTO subscriptionPostDataDTO : subscriptionDTOList) {
            SubscriptionAndProductsToInstantiateDto subscriptionDto = new SubscriptionAndProductsToInstantiateDto();
            subscriptionDto.setOfferTemplate(subscriptionPostDataDTO.getOffer());
            subscriptionDto.setCode(subscriptionPostDataDTO.getSalesDoc());
            // Three known cycle codes are rewritten to their ANDROID variants and any other code
            // passes through unchanged; a null code makes the string switch throw
            // NullPointerException.
            switch (subscriptionPostDataDTO.getBillingCycle()) {
                case "BC_MONTHLY_25TH":
                    subscriptionDto.setBillingCycle("BC_ANDROID_MONTHLY_25TH");
                    break;
                case "BC_QUATERLY_25TH":
                    subscriptionDto.setBillingCycle("BC_ANDROID_QUATERLY_25TH");
                    break;
                case "BC_YEARLY_25TH":
                    subscriptionDto.setBillingCycle("BC_ANDROID_YEARLY_25TH");
                    break;
                default:
                    subscriptionDto.setBillingCycle(subscriptionPostDataDTO.getBillingCycle());
                    break;

            }
            subscriptionDto.setUserAccount(userAccountCode);
            List<ProductToInstantiateDto> productInstancesDto = new ArrayList<>();
            for (ServiceDTO serviceDTO : subscriptionPostDataDTO.getServices()) {
                ProductToInstantiateDto productToInstantiateDto = new ProductToInstantiateDto();
                List<OrderAttributeDto> orderAttributeDtos = new ArrayList<>();
                for (PriceCondDTO priceCondDTO : serviceDTO.getPriceCond()) {
                    orderAttributeDtos.add(instantiateAttributeInstance(priceCondDTO.getName(), priceCondDTO.getPrice()));
                }
                // The three fixed attributes always follow the price-condition attributes, so each
                // product has at least three attributes even when it has no price conditions.
                orderAttributeDtos.add(instantiateAttributeInstance("HWCODE", serviceDTO.getHwCode()));
                orderAttributeDtos.add(instantiateAttributeInstance("COMMAND_POST", serviceDTO.getCommandPost()));
                orderAttributeDtos.add(instantiateAttributeInstance("REFUSE_STATUS", serviceDTO.getRefuseStatus()));
                productToInstantiateDto.setAttributeInstances(orderAttributeDtos);
                // intValue keeps only the integer part of the quantity before it becomes a
                // BigDecimal.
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
     * Sets the value by runtime type: a String fills the string value and a Double fills the
     * double value, while null or any other type leaves only the code set.
     */
    private static OrderAttributeDto instantiateAttributeInstance(String code, Object value) {
        OrderAttributeDto orderAttributeDto = new OrderAttributeDto();
        orderAttributeDto.setOrderAttributeCode(code);
        if (value instanceof String) {
            orderAttributeDto.setStringValue((String) value);
        }
        if (value instanceof Double) {
            orderAttributeDto.setDoubleValue((Double) value);
        }
        return orderAttributeDto;
    }

    /**
     * A null attribute code gives back an empty entity with no attribute or values. Otherwise a
     * matching attribute is required, else EntityDoesNotExistsException names the code, and the
     * date, string, double and boolean values are copied as they are.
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
