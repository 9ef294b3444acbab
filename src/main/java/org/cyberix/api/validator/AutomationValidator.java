/*
 * Checks an account creation payload for required fields and duplicates before it is used to build
 * an account hierarchy. Missing or blank fields are collected into one list across the account,
 * its subscriptions and their services, then reported together in a single
 * IngenicoBusinessApiException. Duplicate subscriptions or services instead throw
 * ActionForbiddenException at once, which takes precedence over any missing fields already
 * collected.
 */
package org.cyberix.api.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.api.exception.ActionForbiddenException;
import org.cyberix.dto.automation.AccountDTO;
import org.cyberix.dto.automation.ServiceDTO;
import org.cyberix.dto.automation.SubscriptionDTO;
import org.cyberix.exception.IngenicoBusinessApiException;

public class AutomationValidator {

    public static void validateRequestDTO(AccountDTO accountRequestDTO) throws IngenicoBusinessApiException {

        // Errors accumulate instead of failing fast, so one response lists every missing field
        // found.
        List<String> errors = new ArrayList<>();
        if (StringUtils.isBlank(accountRequestDTO.getSalesOrg())) {
            errors.add("salesOrg");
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
        if(CollectionUtils.isEmpty(accountRequestDTO.getSubscriptions())) {
        	errors.add("subscriptions");
        }
        
        // Subscriptions are only inspected when the list is non-empty, since validateSubscriptions
        // iterates it directly.
        if(!errors.contains("subscriptions")) {
        	validateSubscriptions(accountRequestDTO, errors);
        }  
        
        if (!errors.isEmpty()) {
        	// e.g. errors payer and currency give "fields payer, currency are missing"; a single
        	// error gives "field payer is missing".
        	if(errors.size() == 1) {
        		throw new IngenicoBusinessApiException("field " + errors.get(0) + " is missing");
        	}
        	else {
            	StringBuilder errorsPropre =  new StringBuilder();
            	errors.forEach(s -> errorsPropre.append(s).append(", "));       	
            	// Drops the trailing comma and space left by the last append.
            	errorsPropre.delete(errorsPropre.length() - 2, errorsPropre.length());
            	
        		throw new IngenicoBusinessApiException("fields " + errorsPropre + " are missing");
        	}
        }
    }
    

	/**
	 * Duplicate detection relies on SubscriptionDTO's equals and hashCode: if the set ends smaller
	 * than the list, two entries were equal.
	 */
	private static void validateSubscriptions(AccountDTO accountRequestDTO, List<String> errors) {
		Set<SubscriptionDTO> verifSouscriptions = new HashSet<>(); 
		int nbSubscriptions = accountRequestDTO.getSubscriptions().size();
		for(SubscriptionDTO subscriptionDTO : accountRequestDTO.getSubscriptions()) {
			verifSouscriptions.add(subscriptionDTO);
			if(StringUtils.isBlank(subscriptionDTO.getOffer())) {
				// The salesDoc is used to identify the subscription in messages and prints as null
				// when it is missing itself.
				errors.add("offer for subscription " + subscriptionDTO.getSalesDoc());
			}		
			if(StringUtils.isBlank(subscriptionDTO.getSalesDoc())) {
				errors.add("salesDoc");
			}
			if(StringUtils.isBlank(subscriptionDTO.getBillingCycle())) {
				errors.add("billingCycle for subscription " + subscriptionDTO.getSalesDoc());
			}
			boolean servicesEmptyErreur = false;
			if(CollectionUtils.isEmpty(subscriptionDTO.getServices())) {
				errors.add("services for subscription " + subscriptionDTO.getSalesDoc());
				servicesEmptyErreur = true;
			} 
			
			// Services are checked only when present, since validateServices iterates them without
			// a null check.
			if(!servicesEmptyErreur) {
				validateServices(subscriptionDTO, errors);	
			} 
			
			
			// An externalReference is required when a trackerName other than SLM is given.
			if(StringUtils.isBlank(subscriptionDTO.getExternalReference()) && StringUtils.isNotBlank(subscriptionDTO.getTrackerName()) && !subscriptionDTO.getTrackerName().equals("SLM")) {
				errors.add("externalReference for subscription " + subscriptionDTO.getSalesDoc());
			} 
			// A trackerName is required whenever an externalReference is given.
			if(StringUtils.isNotBlank(subscriptionDTO.getExternalReference()) && StringUtils.isBlank(subscriptionDTO.getTrackerName()) && !"SLM".equals(subscriptionDTO.getTrackerName())) {
				errors.add("trackerName for subscription " + subscriptionDTO.getSalesDoc());
			}
			if(StringUtils.isBlank(subscriptionDTO.getContractCode())) {
				errors.add("contractCode for subscription " + subscriptionDTO.getSalesDoc());
			}
		}
		
		if(verifSouscriptions.size() != nbSubscriptions) {
			// This unchecked exception leaves the method before the collected field errors are
			// reported, so duplicates win over missing fields.
			throw new ActionForbiddenException("A subscription is duplicated");
		}
	}

	private static void validateServices(SubscriptionDTO subscriptionDTO, List<String> errors) {
		HashMap<String, String> commandPostList = new HashMap<>();
		for(ServiceDTO serviceDTO : subscriptionDTO.getServices()) {
			// A service is a duplicate when an earlier one in the same subscription had the same
			// product and the same commandPost, e.g. two services with product P and commandPost A
			// throw; a null product is never treated as a duplicate.
			if(serviceDTO.getProduct() != null && commandPostList.get(serviceDTO.getProduct()) != null && commandPostList.get(serviceDTO.getProduct()).equals(serviceDTO.getCommandPost())) {
				throw new ActionForbiddenException("Service with code " +serviceDTO.getProduct() + " and command_post " + serviceDTO.getCommandPost() + " is duplicated" );
			}
			else {
				commandPostList.put(serviceDTO.getProduct(), serviceDTO.getCommandPost());
			}
			if(StringUtils.isBlank(serviceDTO.getCommandPost())) {
				errors.add("commandPost for subscription " + subscriptionDTO.getSalesDoc());
			}
			if(StringUtils.isBlank(serviceDTO.getHwCode())) {
				errors.add("HWCode for subscription " + subscriptionDTO.getSalesDoc());
			}					
			if(StringUtils.isBlank(serviceDTO.getProduct())) {
				errors.add("product for subscription " + subscriptionDTO.getSalesDoc());
			}				
			// refuseStatus is optional, but if sent it must not be an empty string; whitespace
			// still passes.
			if(serviceDTO.getRefuseStatus() != null && serviceDTO.getRefuseStatus().equals("")) {
				errors.add("refuseStatus for subscription " + subscriptionDTO.getSalesDoc());
			}					
			if(serviceDTO.getQuantity() == null) {
				errors.add("quantity for subscription " + subscriptionDTO.getSalesDoc());
			}					
			if(serviceDTO.getPrice() == null) {
				errors.add("price for subscription " + subscriptionDTO.getSalesDoc());
			}
		}
		
	}
}
