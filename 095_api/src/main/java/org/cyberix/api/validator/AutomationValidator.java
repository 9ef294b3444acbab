/*
 * Checks an account request before automation processing, walking the account, then each
 * subscription, then each service, then each price condition. Blank or missing fields are
 * collected as names in one list that every level shares, and validateRequestDTO turns that list
 * into a single exception at the end. Offers, products and price-condition names are checked
 * against Constantes.OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING, which is keyed by offer, then
 * product, then "REQ"/"OPT" name arrays. Unknown offers or products and duplicates throw at once,
 * so any field errors gathered so far are not reported.
 */
package org.cyberix.api.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.api.exception.ActionForbiddenException;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.dto.Constantes;
import org.cyberix.dto.automation.AccountDTO;
import org.cyberix.dto.automation.PriceCondDTO;
import org.cyberix.dto.automation.ServiceDTO;
import org.cyberix.dto.automation.SubscriptionDTO;
import org.cyberix.exception.IngenicoBusinessApiException;

public class AutomationValidator {

  /**
   * Public entry point; it returns normally only when no field error was recorded and no nested
   * check threw.
   */
  public static void validateRequestDTO(AccountDTO accountRequestDTO) throws IngenicoBusinessApiException {
    List<String> errors = new ArrayList<>();
    if (StringUtils.isBlank(accountRequestDTO.getSalesOrg())) {
      errors.add("salesOrg");
    }
    if (StringUtils.isBlank(accountRequestDTO.getCompanyCode())) {
      errors.add("companyCode");
    }
    if (StringUtils.isBlank(accountRequestDTO.getPayer())) {
      errors.add("payer");
    }
    if (StringUtils.isBlank(accountRequestDTO.getDescriptionPayer())) {
      errors.add("descriptionPayer");
    }
    if (StringUtils.isBlank(accountRequestDTO.getBillTo())) {
      errors.add("billTo");
    }
    if (StringUtils.isBlank(accountRequestDTO.getDescriptionBillTo())) {
      errors.add("descriptionBillTo");
    }
    if (StringUtils.isBlank(accountRequestDTO.getSoldTo())) {
      errors.add("soldTo");
    }
    if (StringUtils.isBlank(accountRequestDTO.getDescriptionSoldTo())) {
      errors.add("descriptionSoldTo");
    }
    if (StringUtils.isBlank(accountRequestDTO.getCurrency())) {
      errors.add("currency");
    }

    if (CollectionUtils.isEmpty(accountRequestDTO.getSubscriptions()))
    {
      errors.add("subscriptions");
    }

    // Subscriptions are walked only when the list is non-empty, because validateSubscriptions
    // iterates it without a null check.
    if (!errors.contains("subscriptions")) {
        validateSubscriptions(accountRequestDTO, errors);
    }

    if (!errors.isEmpty()) {
      // One error gives "field X is missing"; several give, for example, "fields payer, currency
      // are missing".
      if (errors.size() == 1) {
        throw new IngenicoBusinessApiException("field " + errors.get(0) + " is missing");
      }
      else {
        StringBuilder errorsPropre = new StringBuilder();
        errors.forEach(s -> errorsPropre.append(s).append(", "));
        // Drops the trailing ", " left after the last name.
        errorsPropre.delete(errorsPropre.length() - 2, errorsPropre.length());
        throw new IngenicoBusinessApiException("fields " + errorsPropre + " are missing");
      }
    }
  }

  /**
   * Walks every subscription and adds its field errors to the shared list; an offer absent from
   * the mapping throws EntityDoesNotExistsException immediately, and the duplicate check runs only
   * after the loop.
   */
  private static void validateSubscriptions(AccountDTO accountRequestDTO, List<String> errors) {
    // Duplicates are found by comparing sizes, so they depend on SubscriptionDTO's equals and
    // hashCode: with three subscriptions of which two are equal, the set holds 2 and the check
    // after the loop throws.
    Set<SubscriptionDTO> verifSouscriptions = new HashSet<>();
    int nbSubscriptions = accountRequestDTO.getSubscriptions().size();
    for (SubscriptionDTO subscriptionDTO : accountRequestDTO.getSubscriptions()) {
      verifSouscriptions.add(subscriptionDTO);
      if (StringUtils.isBlank(subscriptionDTO.getOffer())) {
        // Messages name the subscription by salesDoc, which prints as "null" when that field is
        // absent.
        errors.add("offer for subscription " + subscriptionDTO.getSalesDoc());
      } else {
        if (!Constantes.OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING.containsKey(subscriptionDTO.getOffer())) {
          String errOfferDoesNotExistMsg = "The offer " + subscriptionDTO.getOffer() + " for subscription " + subscriptionDTO.getSalesDoc() + " does not exist";
          throw new EntityDoesNotExistsException(errOfferDoesNotExistMsg);
        }
      }
      if (StringUtils.isBlank(subscriptionDTO.getSalesDoc())) {
        errors.add("salesDoc");
      }
      if (StringUtils.isBlank(subscriptionDTO.getBillingCycle())) {
        errors.add("billingCycle for subscription " + subscriptionDTO.getSalesDoc());
      }
      boolean servicesEmptyErreur = false;
      if (CollectionUtils.isEmpty(subscriptionDTO.getServices())) {
        errors.add("services for subscription " + subscriptionDTO.getSalesDoc());
        servicesEmptyErreur = true;
      }
      if (!servicesEmptyErreur) {
        validateServices(subscriptionDTO, errors);
      }

      // externalReference is required only when trackerName is exactly the GEMS enum name; other
      // or blank trackers skip this check.
      if (org.apache.commons.lang3.StringUtils.isNotBlank(subscriptionDTO.getTrackerName()) &&
              subscriptionDTO.getTrackerName().equals(Constantes.trackerNameEnum.GEMS.name()) &&
              org.apache.commons.lang3.StringUtils.isBlank(subscriptionDTO.getExternalReference())) {
        errors.add("externalReference mandatory for tracker " + Constantes.trackerNameEnum.GEMS.name()
                + " and subscription " + subscriptionDTO.getSalesDoc());
      }
      if (StringUtils.isBlank(subscriptionDTO.getContractCode())) {
        errors.add("contractCode for subscription " + subscriptionDTO.getSalesDoc());
      }
    }

    if (verifSouscriptions.size() != nbSubscriptions) {
      throw new ActionForbiddenException("A subscription is duplicated");
    }
  }
  /**
   * Checks each service of one subscription; validateSubscriptions calls it only with a non-empty
   * services list, and only after the offer was either found in the mapping or found blank.
   */
  private static void validateServices(SubscriptionDTO subscriptionDTO, List<String> errors) {
    // Maps each product to the command post of the last service seen with that product, so two
    // services clash only when both product and commandPost match that stored entry.
    HashMap<String, String> commandPostList = new HashMap<>();
    for (ServiceDTO serviceDTO : subscriptionDTO.getServices()) {
      if (serviceDTO.getProduct() != null && commandPostList.get(serviceDTO.getProduct()) != null) {
        if (commandPostList.get(serviceDTO.getProduct()).equals(serviceDTO.getCommandPost())) {
          throw new ActionForbiddenException("Service with code " + serviceDTO.getProduct() + " and command_post " + serviceDTO.getCommandPost() + " is duplicated");
        }
      }
      // Stored even for a null product or a blank command post, so later services are compared
      // against it.
      commandPostList.put(serviceDTO.getProduct(), serviceDTO.getCommandPost());
      if (StringUtils.isBlank(serviceDTO.getCommandPost())) {
        errors.add("commandPost for subscription " + subscriptionDTO.getSalesDoc());
      }
      if (StringUtils.isBlank(serviceDTO.getHwCode())) {
        errors.add("HWCode for subscription " + subscriptionDTO.getSalesDoc());
      }
      if (StringUtils.isBlank(serviceDTO.getProduct())) {
        errors.add("product for subscription " + subscriptionDTO.getSalesDoc());
      }
      else {
        // This is null only when the offer is blank, and then the product check is skipped; a
        // known offer that lacks this product throws.
        Map<String, Map<String, String[]>> selectedOffer = Constantes.OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING.get(subscriptionDTO.getOffer());
        if (selectedOffer != null && !selectedOffer.containsKey(serviceDTO.getProduct())) {
          String errProductDoesNotExistMsg = "The product " + serviceDTO.getProduct() + " for subscription " + subscriptionDTO.getSalesDoc() +
                  " is not associated with the offer " + subscriptionDTO.getOffer();
          throw new EntityDoesNotExistsException(errProductDoesNotExistMsg);
        }
      }
      if (serviceDTO.getIsSelfdeclaration() == null) {
        errors.add("isSelfDeclaration for subscription " + subscriptionDTO.getSalesDoc());
      }
      if (serviceDTO.getSalesPriceHW() == null) {
        errors.add("salesPriceHW for subscription " + subscriptionDTO.getSalesDoc());
      }
      if (org.apache.commons.lang3.StringUtils.isBlank(serviceDTO.getCurrencySalesPriceHW())) {
        errors.add("currencySalesPriceHW for subscription " + subscriptionDTO.getSalesDoc());
      }
      // A null refuseStatus is accepted; only a value that is present but empty is reported.
      if (serviceDTO.getRefuseStatus() != null && serviceDTO.getRefuseStatus().isEmpty()) {
        errors.add("refuseStatus for subscription " + subscriptionDTO.getSalesDoc());
      }
      if (serviceDTO.getQuantity() == null) {
        errors.add("quantity for subscription " + subscriptionDTO.getSalesDoc());
      }
      if (CollectionUtils.isEmpty(serviceDTO.getPriceCond())) {
        errors.add("priceCond for subscription " + subscriptionDTO.getSalesDoc());
      } else {
        // The subscription's salesDoc and offer are passed on, for error messages and for the
        // mapping lookup.
        validatePriceCond(serviceDTO, errors, subscriptionDTO.getSalesDoc(), subscriptionDTO.getOffer());
      }
    }
  }
  /**
   * Checks a service's price conditions field by field. Then, if no error has been recorded
   * anywhere so far, it compares their names with the REQ and OPT names that the mapping gives for
   * this offer and product.
   */
  private static void validatePriceCond(ServiceDTO serviceDTO, List<String> errors, String salesDoc, String offer) {
    // Holds each distinct non-blank name; a blank or repeated name is reported and is not added
    // again.
    Set<String> priceAttributesInPriceCondDto = new HashSet<>();
    for (PriceCondDTO priceCondDTO : serviceDTO.getPriceCond()) {
      if (StringUtils.isBlank(priceCondDTO.getName())) {
        errors.add("name for one priceCond object of subscription " + salesDoc);
      }
      else if (priceAttributesInPriceCondDto.contains(priceCondDTO.getName())) {
        errors.add("name for " + priceCondDTO.getName() + " priceCond object of subscription " + salesDoc);
      }
      else {
        priceAttributesInPriceCondDto.add(priceCondDTO.getName());
      }
      if (priceCondDTO.getPrice() == null) {
        errors.add("price for " + priceCondDTO.getName() + " priceCond object of subscription " + salesDoc);
      }
      if (org.apache.commons.lang3.StringUtils.isBlank(priceCondDTO.getCurrencyServices())) {
        errors.add("currencyServices for " + priceCondDTO.getName() + " priceCond object of subscription " + salesDoc);
      }
    }

    // A blank offer or product has already been reported as missing, so there is nothing to look up.
    if (StringUtils.isBlank(offer) || StringUtils.isBlank(serviceDTO.getProduct())) {
      return;
    }

    // Offer and product are known to be in the mapping here, because validateSubscriptions and
    // validateServices threw otherwise.
    Set<String> priceAttributesByOfferAndProductReq = Set.of(Constantes.OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING.get(offer)
        .get(serviceDTO.getProduct()).get("REQ"));
    Set<String> priceAttributesByOfferAndProductOpt = Set.of(Constantes.OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING.get(offer)
        .get(serviceDTO.getProduct()).get("OPT"));

    // Names that remain after removing the required and optional ones are not allowed. With REQ
    // {A, B}, OPT {C} and names {A, C, D}, this set ends as {D}, and B is missing too, so the
    // exception is thrown.
    Set<String> priceAttributesInPriceCondDtoCleaned = new HashSet<>(priceAttributesInPriceCondDto);
    priceAttributesInPriceCondDtoCleaned.removeAll(priceAttributesByOfferAndProductReq);
    priceAttributesInPriceCondDtoCleaned.removeAll(priceAttributesByOfferAndProductOpt);

    // Skipped once any error is in the shared list, including errors from earlier subscriptions,
    // so missing fields are reported first and this cross-check runs only on otherwise complete
    // input.
    if (errors.isEmpty() && (!priceAttributesInPriceCondDto.containsAll(priceAttributesByOfferAndProductReq)
        || !priceAttributesInPriceCondDtoCleaned.isEmpty())) {
      String errPriceAttributes = "There is an error with the name field of one of your PriceCond object for " +
          "the subscription " + salesDoc + ". \n This may be due to one of the following problems: " +
          " \n [[1]] The name field for one of the PriceCond object is not associated with the offer and the product selected." +
          " \n [[2]] All price attributes are mandatory for a selected offer and product. There may be a missing PriceCond object whose " +
          "name field is one of the required price attributes. " + List.of(priceAttributesByOfferAndProductReq) +
          " \n [[3]] A name field is duplicated on several PriceCond objects.";
      throw new ActionForbiddenException(errPriceAttributes);
    }
  }
}
