/*
 * Adds subscription lookups and duration and price helpers to the base subscription persistence.
 * Native queries return subscription or service-instance ids: self-declaration subscriptions, SLM
 * server instances billed on a given billing-run date, the subscription of an invoice, and a
 * subscription code matched through JSON custom-field values. The driver returns these ids as
 * BigInteger, which are converted to Long. Duration helpers read the contract-duration custom
 * field, usually like "M12", turn it into months, and compare it with the subscription's age or
 * dates. The amount helpers fall back from custom fields to the contract duration to the
 * application-wide default. Unit prices come from service-instance attributes chosen through the
 * offer/product mapping in Constantes.
 */
package org.cyberix.service.subscription;

import java.math.BigInteger;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.json.Json;
import javax.persistence.NoResultException;

import org.apache.tika.utils.StringUtils;
import org.cyberix.api.exception.InvalidParameterException;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.dto.Constantes;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.Terminal;
import org.cyberix.model.billing.InstanceStatusEnum;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.cpq.AttributeValue;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.terminal.TerminalService;
import org.cyberix.service.utils.DateUtils;
import org.cyberix.service.walletoperation.WalletOperationServiceIngenico;

/**
 * Service for the Entitites Subscription to complete default cyberix SubscriptionService additionals Methodes.
 *
 */
@Stateless
public class SubscriptionServiceIngenico extends PersistenceService<Subscription> {

    @Inject
    private SubscriptionService subscriptionService;

    @Inject
    private WalletOperationServiceIngenico walletOperationServiceIngenico;

    @Inject
    private TerminalService terminalService;

    /**
     * Returns ids of subscriptions that have a service instance coded PR_SELF_DECLARATION. Without
     * DISTINCT, a subscription with several such instances appears once per instance.
     */
    private static final String FIND_SELF_SUBSCRIPTION = "SELECT bs.id FROM billing_subscription bs JOIN billing_service_instance bsi on bsi.subscription_id = bs.id WHERE bsi.code = 'PR_SELF_DECLARATION' ";

    /**
     * Distinct PR_SLM_SERVER service-instance ids. Their subscription must have a rated
     * transaction on an invoice line of a billing run processed on the given date. Its
     * billing-cycle calendar must also contain a day in that run's month. PostgreSQL's to_char
     * with 'MONTH' gives an upper-case, blank-padded month name, hence the trim before the
     * comparison.
     */
    private static final String FIND_SLM_SERVICE = new StringBuilder()
            .append("SELECT DISTINCT bsi.id  ")
            .append("FROM billing_billing_run bbr ")
            .append(" JOIN billing_invoice bi on bbr.id=bi.billing_run_id ")
            .append(" JOIN billing_invoice_line bil on bil.invoice_id=bi.id ")
            .append(" JOIN billing_rated_transaction brt on brt.invoice_line_id=bil.id ")
            .append(" JOIN billing_subscription bs on brt.subscription_id =bs.id ")
            .append(" JOIN billing_service_instance bsi on bsi.subscription_id = bs.id ")
            .append(" JOIN billing_cycle bc on bc.id = bs.billing_cycle ")
            .append(" JOIN cat_calendar cc on cc.id = bc.calendar ")
            .append(" JOIN cat_calendar_days ccd on ccd.calendar_id = cc.id")
            .append(" JOIN cat_day_in_year cdiy on cdiy.id = ccd.day_id")
            .append(" WHERE bsi.code = 'PR_SLM_SERVER' AND bbr.process_date\\:\\:date = :formatedDate\\:\\:date AND cdiy.month = trim(to_char(bbr.process_date\\:\\:date, 'MONTH'))")
            .toString();

    /**
     * Subscription ids rather than service-instance ids. It reaches the invoice through the rated
     * transaction's invoice_id, with no calendar condition and no DISTINCT.
     */
    private static final String FIND_SLM_SUBSCRIPTION = "SELECT bs.id FROM billing_billing_run bbr" +
                                                        " JOIN billing_invoice bi on bbr.id=bi.billing_run_id" +
                                                        " JOIN billing_rated_transaction brt on brt.invoice_id=bi.id" +
                                                        " JOIN billing_subscription bs on brt.subscription_id =bs.id" +
                                                        " JOIN billing_service_instance bsi on bsi.subscription_id = bs.id" +
                                                        " WHERE bsi.code = 'PR_SLM_SERVER' AND bbr.process_date\\:\\:date = :formatedDate\\:\\:date";

    /**
     * Prefix only; findByInvoice appends the numeric invoice id after "bi.id = ".
     */
    private static final String FIND_SUBSCRIPTION_BY_INVOICE = new StringBuilder()
            .append("SELECT DISTINCT bs.id\n")
            .append("FROM billing_subscription bs\n")
            .append("JOIN billing_rated_transaction brt ON bs.id= brt.subscription_id\n")
            .append("JOIN billing_invoice bi ON bi.id=brt.invoice_id\n")
            .append("WHERE bi.id = ")
            .toString();

    @SuppressWarnings("unchecked")
    public List<Long> findSelfSubscription() {
        try {
            // Each id comes back from the native query as a BigInteger and is narrowed to Long.
            return (List<Long>) getEntityManager()
            		.createNativeQuery(FIND_SELF_SUBSCRIPTION)
            		.getResultList()
            		.stream()
            		.map(
            			object -> ((BigInteger) object).longValue()
            		)
            		.collect(Collectors.toList());
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Find active slms for the given day, customDate
     * @param customDate
     */
    @SuppressWarnings("unchecked")
    public List<Long> findSLMService(Date customDate){
        try {
            // The date is passed as a "yyyy-MM-dd" string; the query casts it and the run's
            // process date to date, so the time of day is ignored.
            String formattedDate = DateUtils.formatDateWithPattern(customDate, "yyyy-MM-dd");

            return (List<Long>) getEntityManager()
                    .createNativeQuery(FIND_SLM_SERVICE)
                    .setParameter("formatedDate", formattedDate)
                    .getResultList()
                    .stream()
                    .map(object -> ((BigInteger) object).longValue())
                    .collect(Collectors.toList());
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Find all SLM server subscriptions invoiced in a billing run processed on the given date
     *
     * @param customDate given date
     * @return list of subscription id
     */
    @SuppressWarnings("unchecked")
    public List<Long> findSLMSubscription(Date customDate) {
        try {
            String formatedDate = DateUtils.formatDateWithPattern(customDate, DateUtils.DATE_PATTERN);
            return (List<Long>) getEntityManager().createNativeQuery(FIND_SLM_SUBSCRIPTION).setParameter("formatedDate", formatedDate).getResultList()
                    .stream().map(elt -> ((BigInteger) elt).longValue()).collect(Collectors.toList());
        } catch (NoResultException e) {
            return Collections.emptyList();
        }

    }

    /**
     * Find subscription by trackerName and externalReference
     * @param trackerNameList: tracker name list of the subscription to find
     * @param externalReference: externalReference reference of the subscription to find
     * @return code of the subscription, null if none or on error
     */
    public String findSubscriptionCodeByTrackerNameAndExternalReference(List<String> trackerNameList, String externalReference) {

        try {

            // Each tracker name becomes one JSONB containment test against an array holding
            // {"string": name}. Single quotes are doubled so the JSON stays inside the SQL
            // literal, so ab'c becomes ab''c. The tests are joined with "or", and the
            // external-reference test is joined to them with "and".
            ArrayList<String> queryTrackerName = new ArrayList<String>();
            for( String trackerName : trackerNameList ) {
            	queryTrackerName.add(
            		" (cf_values -> 'CF_SUB_TRACKER_NAME' @> '[" + Json.createObjectBuilder().add("string", trackerName).build().toString().replace("'", "''") + "]' ) "
            	);
            }

            return (String) getEntityManager()
                    .createNativeQuery(
                    	"SELECT bs.code FROM billing_subscription bs  " + 
                    	" where (cf_values -> 'CF_SUB_EXTERNAL_REFERENCE' @> '[" + Json.createObjectBuilder().add("string", externalReference).build().toString().replace("'", "''") + "]' ) and ( " + 
                    	String.join( " or ", queryTrackerName ) + " )"
                    )
                    .getSingleResult();

        } catch (Exception e) {
            // Every exception gives null, including the ones getSingleResult raises when no row or
            // more than one row matches.
            return null;
        }

    }

    /**
     * For a list of subscription IDs gives an ID list of subscription that meet all requested conditions:
     * 1-Active terminal on subscription.
     * 2-Lastest period of terminal must be the lastest wallet operation of the subscription.
     * @param selfSubscriptionIdList
     */
    public List<Long> getAdmissibleSubscriptionId( List<Long> selfSubscriptionIdList ) {

        // Keeps ids in input order. A subscription qualifies only if it has both a last wallet
        // operation and a first active terminal. The terminal's last active period must also equal
        // the operation's start date exactly, since Date.equals compares to the millisecond.
        List<Long> admissibleIds = new ArrayList<Long>();
        
        for( Long subscriptionId : selfSubscriptionIdList ) {
        	
            Subscription subscription = subscriptionService.findById(subscriptionId);

            WalletOperation lastWo = walletOperationServiceIngenico.findLastWalletOperationBySubscription(subscription);

            // Get the first active terminal
            Terminal terminal = terminalService.findFirstActiveBySubscription(subscription);

            // first active terminal periode must be equals to the last wallet operation period
            if( null != terminal && null != lastWo && terminal.getLastActivePeriod().equals(lastWo.getStartDate())) {
            	admissibleIds.add(subscriptionId);
            }else {
            	log.info("subscription {} not admissible for terminal increment", subscription.getCode());
            }
        }
        
        return admissibleIds;
    }

    /**
     * Search for "CF_CONTRACT_DURATION" value on Subscription
     * @param subscription
     * @return duration in months like "M00"
     */
    public String getSubscriptionContractDuration(Subscription subscription) {
    	// The custom field value is cast to String, so another stored type fails with
    	// ClassCastException.
    	return (String)customFieldInstanceService.getCFValue(subscription, "CF_CONTRACT_DURATION");
    }

    /**
     * Retrieve the contract duration month value from subscription if any, 0 if no contract duration value
     * or if it holds no number.
     * 
     * @param subscription
     * @return subscription contract duration converted in months
     * @throws IngenicoBusinessException
     */
    public int getSubscriptionContractDurationMonth(Subscription subscription) throws IngenicoBusinessException {

        if (subscription == null) {
            // A null subscription is rejected before the custom field is read.
            throw new InvalidParameterException("subscription", null);
        }

        String contractDurationMonthString = getSubscriptionContractDuration(subscription);
        int contractDurationMonth = 0;

        if (!StringUtils.isBlank(contractDurationMonthString)) {
            // remove letters and whitespace
            contractDurationMonthString = contractDurationMonthString.replaceAll("[\\p{L}\\s]", "");
            // After stripping letters and whitespace, "M12" becomes "12" → 12 and "M 06" → 6.
            // "12.5" fails the pattern and leaves 0.
            if (contractDurationMonthString.matches("-?\\d+")) {
                contractDurationMonth = Integer.parseInt(contractDurationMonthString);
            }
        }

        return contractDurationMonth;
    }
    
    
    /**
     * @param subscription
     * @param eventDate
     * @return true if the contract duration has elapsed before eventDate
     */
    public boolean isLeasingPayed(Subscription subscription, Date eventDate) {
    	
    	// A null month count, from a blank value, "M00" or a non-numeric value, returns false.
    	String duration = getSubscriptionContractDuration(subscription);
    	Long durationM = getMonthsFromDuration(duration);
    	
    	if (durationM == null) 
    		return false;
    	
    	Date subscriptionDate = subscription.getSubscriptionDate();
    	// One month is ChronoUnit.MONTHS' estimated duration, 2,629,746 seconds, so 12 months adds
    	// 31,556,952 seconds (365.2425 days). The result is true only if that instant is strictly
    	// before eventDate.
    	return subscriptionDate.toInstant()
    			.plus(durationM*ChronoUnit.MONTHS.getDuration().getSeconds(), ChronoUnit.SECONDS)
    			.isBefore(eventDate.toInstant());
    	
    }
    
    /**
     * Returns null for a null or blank value, for "M00" in any case, and for anything that still
     * fails Long parsing. Only upper-case "M" is removed, so "M12" → 12 and "12" → 12, but "m12" →
     * null. "M0" → 0, not null.
     */
    public Long getMonthsFromDuration(String duration) {
    	
    	if (duration == null || duration.isBlank())
    		return null;
    	
    	duration = duration.trim();
    	
    	if (duration.equalsIgnoreCase("M00"))
    		return null;
    	
    	if (duration.contains("M"))
    		duration = duration.replaceAll("M", "");
    	
    	try {
    		return Long.valueOf(duration);
    	} catch (NumberFormatException e) {
    		return null;
    	}
    }

    /**
     * Get number of months from subscription date (included current month).
     * @param subscription
     * @return months age of subscription (1 = first month)
     * @throws IngenicoBusinessException
     */
    public int getSubscriptionMonthsAge(Subscription subscription) throws IngenicoBusinessException {
        if (subscription == null) {
            throw new InvalidParameterException("subscription", null);
        }

        Date subscriptionDate = subscription.getSubscriptionDate();

        // Both the subscription date and now are moved to the end of their period before counting,
        // so only whole periods are compared.
        LocalDateTime subscriptionDateLocal = DateUtils.getEndDateOfPeriod(DateUtils.toLocalDateTime(subscriptionDate));
        LocalDateTime today = DateUtils.getEndDateOfPeriod(DateUtils.toLocalDateTime(new Date()));

        log.debug("subscriptionDateLocal {} today {}", subscriptionDateLocal, today);
        // Adding 1 counts the current month: same period gives 1. A result below zero is raised to
        // 0.
        return Math.max(0, DateUtils.getMonthBetween(subscriptionDateLocal, today) +1);
    }
    /**
     * Retrieve Subscription id from an Invoice
     * @param invoice
     */
    public BigInteger findByInvoice(Invoice invoice) {
        try {
            // The invoice id is appended to the SQL text. No row gives null. Several subscriptions
            // on one invoice make getSingleResult throw, and that exception is not caught.
            return (BigInteger) getEntityManager().createNativeQuery(FIND_SUBSCRIPTION_BY_INVOICE+ invoice.getId())
                    .getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Check if subscription is on commitment period
     * @param subscription
     * @return true if subscription is on commitment period, false otherwise
     * @throws IngenicoBusinessException
     */
    public boolean isSubscriptionOnTier1 (Subscription subscription) throws IngenicoBusinessException {
        if (subscription == null) {
            throw new InvalidParameterException("subscription", null);
        }

        // With no usable contract duration the month count is 0, and since age is never negative
        // the result is then false.
        int contractDurationMonth = getSubscriptionContractDurationMonth(subscription);
        int subscriptionMonthLifetime = getSubscriptionMonthsAge(subscription);

        // For example, a 12-month contract is on tier 1 at age 11 but not at age 12.
        return (subscriptionMonthLifetime < contractDurationMonth);
    }

    public Long getSubscriptionDefaultDuration () {
    	// Reads the application property, falling back to the Constantes value. A non-numeric
    	// property makes Long.valueOf throw NumberFormatException.
    	return Long.valueOf(
    		ParamBeanFactory.getAppScopeInstance().getProperty(
    			"ing_subscription_default_duration", Constantes.SUBSCRIPTION_DEFAULT_DURATION_VALUE.toString()
    		)
    	);
    }
    
    public Long getSubscriptionRemainingDurationElseDefault (Subscription subscription) throws IngenicoBusinessException {
        if (subscription == null) {
            throw new InvalidParameterException("subscription", null);
        }
        // The order is CF_REMAINING_DURATION if non-null and non-zero, then the contract duration
        // in months if it parses, then the application default. For example, remaining 0 with
        // contract "M24" gives 24.
        Long remainingDuration = (Long) customFieldInstanceService.getCFValue(subscription, "CF_REMAINING_DURATION");
        log.debug("subscription {} CF_REMAINING_DURATION {}", subscription.getId(), remainingDuration);
        if (remainingDuration != null && !remainingDuration.equals(0l))
        	return remainingDuration;
        String contractDuration = getSubscriptionContractDuration(subscription);
        if (!StringUtils.isBlank(contractDuration)) {
        	log.debug("subscription {} contractDuration {}", subscription.getId(), contractDuration);
        	Long duration = getMonthsFromDuration(contractDuration);
        	if (duration != null)
        		return duration;
        }
        Long duration = getSubscriptionDefaultDuration();
        log.debug("subscription {} global {}", subscription.getId(), duration);
        return duration;
    }
    
    /**
     * @param serviceInstance
     * @param attributeCode
     * @return DoubleValue of attribute for the given service instance and attribute code.
     */
    public Double getServiceInstanceUnitPriceFromAttribute(ServiceInstance serviceInstance, String attributeCode) {
    	// Stays 0.0 for a null service instance or a blank attribute code. The code is trimmed
    	// before matching.
    	Double unitPrice = 0.0;  
    	try {
    		String tmpAttributeCode = StringUtils.isBlank(attributeCode)?null:attributeCode.trim();
	    	if (serviceInstance != null) {
	    		if (!StringUtils.isBlank(tmpAttributeCode))
	    			unitPrice = (Double) serviceInstance.getAttributeInstances().stream()
	                		.filter(ai -> ai.getAttribute().getCode().equals(tmpAttributeCode))
	                		.map(AttributeValue::getDoubleValue)
	                		.findFirst().orElse(0.0);
	    	}
	    	log.debug("serviceInstance {} attribute {} unitPrice {}", serviceInstance, attributeCode, unitPrice);
	    	
    	} catch (Exception e) {
    		log.warn("serviceInstance {} attribute {} : No UnitPrice found", serviceInstance, attributeCode);
    	}
    	return unitPrice;
    }
    
    /**
     * @param subscription
     * @param serviceInstance
     * @return unitAmount of serviceInstance for the reco revenue or 0.0 if no mapping
     */
    public Double getServiceInstanceRecoRevenueUnitPriceFromSubscription(Subscription subscription, ServiceInstance serviceInstance) {
    	
    	double unitPrice = 0.0;
    	
    	try {
	        // Offer
	        Map<String, Map<String, String[]>> offerMapping = Constantes.OFFERS_PRODUCTS_AND_PRICE_ATTRIBUTES_MAPPING.getOrDefault(subscription.getOffer().getCode(), null);
	        if (offerMapping != null) {
		        // ServiceInstance Code
		        Map<String, String[]> serviceMapping = offerMapping.getOrDefault(serviceInstance.getServiceTemplate().getCode(), null);	        
		        if( serviceMapping != null) {
		            // List of Attributes to retrieve
		        	// Here we only seek REQ type
		            Set<String> attributesList = serviceMapping.containsKey("REQ")?Set.of(serviceMapping.get("REQ")):new HashSet<>();
		     
		            // ZA01 takes priority over ZB01. A mapping with neither, or any exception such
		            // as a missing offer, gives 0.0.
		            if (attributesList.contains("ZA01")) {
		            	unitPrice = getServiceInstanceUnitPriceFromAttribute(serviceInstance, "ZA01");
		            } else if (attributesList.contains("ZB01")) {
		            	unitPrice = getServiceInstanceUnitPriceFromAttribute(serviceInstance, "ZB01");
		            }
		        }
	        }    		
    	} catch (Exception e) {
    		log.warn("Subscription {} ServiceInstance {} : unable to retrieve RecoRevenue unitPrice", subscription, serviceInstance);
    	}
    	
    	log.debug("unitAmount {}", unitPrice);
    	
    	return unitPrice;
    }
    
    /**
     * @param subscription
     * @return sum of recurring RemainingAmount which considere month duration and initial quantity of serviceInstances
     */
    public Double getSubscriptionInitialRemainingAmount(Subscription subscription) {
    	
    	double initialAmount = 0.0;
    	
    	// Uses the application default duration, not the subscription's own. Null or zero skips
    	// the loop and returns 0.0.
    	Long duration = getSubscriptionDefaultDuration();
		
		if (duration !=null && duration!=0)
			for (ServiceInstance serviceInstance :  subscription.getServiceInstances().stream().filter(si -> si.getStatus().equals(InstanceStatusEnum.ACTIVE)).collect(Collectors.toList())) {
				
				// look for initial quantity: custom field value, else service instance quantity
				Long initalQty = (Long) customFieldInstanceService.getCFValue(serviceInstance, "CF_SI_INITIAL_QUANTITY");
				log.debug("{} {}", "CF_SI_INITIAL_QUANTITY", initalQty);
				// The CF_SI_INITIAL_QUANTITY custom field wins over the instance's current
				// quantity.
				if (initalQty ==null ) {
					initalQty = serviceInstance.getQuantity().longValue();			
					log.debug("{} {}", "serviceInstance.getQuantity()", initalQty);
				}
				
				double unitPrice = getServiceInstanceRecoRevenueUnitPriceFromSubscription(subscription, serviceInstance);
				
				log.debug("subscription {} serviceInstance {} unitPrice {}", subscription, serviceInstance, unitPrice);				
				
				// For example, quantity 2, unit price 10.0 and duration 36 add 720.0.
				initialAmount += initalQty*unitPrice*duration;
			}
		
		log.debug("initialAmount {}", initialAmount);
		
		return initialAmount;
		
    }
}
