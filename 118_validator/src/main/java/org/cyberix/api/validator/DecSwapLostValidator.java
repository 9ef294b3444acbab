/*
 * Validates a request that marks terminals as decommissioned, lost or swapped, in two passes.
 * validateDecSwapLostCT checks the request's own fields: that the event date is well formed and
 * not in the future, and that each entry has an external reference and serial numbers.
 * validateDecSwapLostCF checks the same entries against stored data. It resolves each external
 * reference to a subscription under the tracker name "GEMS", then each serial number to a terminal
 * that must belong to that subscription and must not already be lost or decommissioned. Both
 * methods gather every error first, then throw one IngenicoBusinessApiException whose message
 * joins them.
 */
package org.cyberix.api.validator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.poi.util.StringUtil;
import org.cyberix.dto.terminal.action.declostswap.DecListSwapDTO;
import org.cyberix.dto.terminal.action.declostswap.DecomissionListSwapDTO;
import org.cyberix.dto.terminal.action.declostswap.TerminalDecLostSwapRequestDTO;
import org.cyberix.exception.IngenicoBusinessApiException;
import org.cyberix.model.Terminal;
import org.cyberix.model.TerminalStatusEnum;
import org.cyberix.model.billing.Subscription;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.subscription.SubscriptionServiceIngenico;
import org.cyberix.service.terminal.TerminalService;

public class DecSwapLostValidator {
	/**
	 * Runs the field checks without any lookup and returns nothing; it signals failure only by
	 * throwing, after all three lists have been scanned, so a caller sees every problem in one
	 * message.
	 */
	public static void validateDecSwapLostCT(TerminalDecLostSwapRequestDTO terminals) throws IngenicoBusinessApiException {
		
		// Collects messages in the order they are found: date first, then the decommission, lost
		// and swap entries.
		List<String> errors = new ArrayList<String>();
		
		//Validation Date
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
			Date d = df.parse(terminals.getEventDate());
			Date now = GregorianCalendar.getInstance().getTime();
			// A date equal to today passes because its midnight is not after the current instant,
			// while tomorrow's date is rejected.
			if(d.after(now)) {
				errors.add("GEMS_CT_MANDATORY_DATE : Date fields is in the futur");	
			}
		
        }catch (ParseException e) {
        	errors.add("GEMS_CT_MANDATORY_DATE : Date Bad format. Expected : yyyy-MM-dd");
		}
        catch (NullPointerException ex) {
			errors.add("GEMS_CT_MANDATORY_DATE : Date fields is missing or empty");
		}
        catch (Exception e) {
        	errors.add("GEMS_CT_MANDATORY_DATE : Date fields is missing or empty");
        }
        
		List<DecomissionListSwapDTO> decomissionList = terminals.getDecomission();
		List<DecomissionListSwapDTO> lostList = terminals.getLost();
		List<DecListSwapDTO> swapList = terminals.getSwap();
		
		// Each list is optional and a null list is skipped, so a request with none of the three
		// lists passes as long as the date is valid.
		if(decomissionList != null) {
			for(DecomissionListSwapDTO decomission : decomissionList) {
				if(StringUtil.isBlank(decomission.getExternalReference())) {
					errors.add("GEMS_CT_MANDATORY_CT_MANDATORY_EXTERNAL_REFERENCE : Decommissioned -External reference field is missing or empty");
				}
				// Only emptiness is tested here; a list holding blank strings passes and is looked
				// up as is in validateDecSwapLostCF.
				if(decomission.getSerialNumbers().isEmpty()) {
					errors.add("GEMS_CT_MANDATORY_SN :  Decommissioned -Serial Number fields is missing or empty");
				}
			}
		}
		 
		
		if(lostList != null) {
			for(DecomissionListSwapDTO lost : lostList) {
				if(StringUtil.isBlank(lost.getExternalReference())) {
					errors.add("GEMS_CT_MANDATORY_CT_MANDATORY_EXTERNAL_REFERENCE : Lost -External reference field is missing or empty");
				}
				if(lost.getSerialNumbers().isEmpty()) {
					errors.add("GEMS_CT_MANDATORY_SN : Lost -Serial Number fields is missing or empty");
				}
			}
		}
	
		
		// A swap entry names a single old and a single new serial number instead of a list, and
		// both must be non-blank.
		if(swapList != null) {
			for(DecListSwapDTO swap : swapList) {
				if(StringUtil.isBlank(swap.getExternalReference())) {
					errors.add("GEMS_CT_MANDATORY_CT_MANDATORY_EXTERNAL_REFERENCE : Swap -External reference field is missing or empty");
				}
				if(StringUtil.isBlank(swap.getOldSN())) {
					errors.add("GEMS_CT_MANDATORY_SN : Swap -Serial Number fields is missing or empty");
				}
				if(StringUtil.isBlank(swap.getNewSN())) {
					errors.add("GEMS_CT_MANDATORY_SN2 : Destination Serial Number fields is missing or empty");
				}
			}
		}
		
			
		// With one error the message is that error alone; with several they are joined with ", ".
		// For errors A and B the builder holds "A, B, ", and the delete removes the last two
		// characters, leaving "A, B".
		if (!errors.isEmpty()) {
			if (errors.size() == 1) {
				throw new IngenicoBusinessApiException(errors.get(0));
			} else {
				StringBuilder errorsPropre=new StringBuilder();
				errors.forEach(s -> errorsPropre.append(s).append(", "));
				errorsPropre.delete(errorsPropre.length()-2,errorsPropre.length());
				throw new IngenicoBusinessApiException(errorsPropre.toString());
			}
		}
	}
	
	
	/**
	 * Checks each entry against stored subscriptions and terminals. eventDate arrives already
	 * parsed and is used only for the leasing check on decommissioned terminals. Each entry's
	 * external reference is resolved to a subscription code with tracker name "GEMS", and the
	 * subscription is then loaded by that code.
	 */
	public static void validateDecSwapLostCF(TerminalDecLostSwapRequestDTO terminals, Date eventDate, SubscriptionServiceIngenico subscriptionServiceIngenico, SubscriptionService subscriptionService, TerminalService terminalService) throws IngenicoBusinessApiException {
		
		List<String> errors = new ArrayList<String>();	
		
		List<DecomissionListSwapDTO> decomissionList = terminals.getDecomission();
		List<DecomissionListSwapDTO> lostList = terminals.getLost();
		List<DecListSwapDTO> swapList = terminals.getSwap();
		
		if(decomissionList != null) {
			for(DecomissionListSwapDTO decomission : decomissionList) {				
				Subscription subscription = null;
				String subscriptionId = subscriptionServiceIngenico.findSubscriptionCodeByTrackerNameAndExternalReference("GEMS", decomission.getExternalReference());
				
				// With an unknown reference, none of that entry's serial numbers are looked up, so
				// one bad reference yields one error however many serials it lists.
				if(subscriptionId == null) {					
					errors.add("GEMS_CF_ER_UNKNOWN : Decommissioned-The external reference "+decomission.getExternalReference()+" is unknown in Opencell");
				}				
				else {
					subscription = subscriptionService.findByCode(subscriptionId);
					for(String serial : decomission.getSerialNumbers()) {
						Terminal terminal = terminalService.findTerminalBySerialNumber(serial);
					
						// The three branches are exclusive: an unknown serial, or one attached to
						// another subscription, skips the status checks.
						if(terminal == null) {
							errors.add ("GEMS_CF_SUB_UNKNOWN : Decommissioned-The serial number "+serial+" is unknown in Opencell");
						}
						
						else if (!terminal.getSubscription().equals(subscription)) {
							errors.add ("GEMS_CF_BAD_SUB : Decommissioned-The serial number "+serial+" does not exist on the referred subscription (which is identified in Opencell through the external reference)");
						}
						
						else {
							// Only decommissioning requires the leasing to be paid as of
							// eventDate; the lost and swap loops below skip this test.
							if(!subscriptionServiceIngenico.isLeasingPayed(subscription, eventDate)) {
								errors.add(" GEMS_CF_BAD_DECO : The device (identified through its serial number) shouldn\u2019t be decommissioned (because the leasing payments are not over)");
							}
							// Status is held as a string and compared with the enum constant's
							// name; a null status passes both checks.
							if(terminal.getStatus() != null && terminal.getStatus().equals(TerminalStatusEnum.LOST.name())) {
								errors.add("GEMS_CF_ALR_LOST :  The device "+serial+ " shouldn\u2019t be eligible to being tagged as lost, decommissioned or swap, because it is already lost.");
							}
							if(terminal.getStatus() != null && terminal.getStatus().equals(TerminalStatusEnum.DECOMMISSIONED.name())) {
								errors.add("GEMS_CF_ALR_DECO : The device "+serial+ " shouldn\u2019t be eligible to being tagged as lost, decommissioned or swap, because it is already decommissioned.");
							}
						}
					}					
				}
			}
		}
			
			if(lostList != null) {
				for(DecomissionListSwapDTO lost : lostList) {				
					Subscription subscription = null;
					String subscriptionId = subscriptionServiceIngenico.findSubscriptionCodeByTrackerNameAndExternalReference("GEMS", lost.getExternalReference());
					
					if(subscriptionId == null) {					
						errors.add("GEMS_CF_ER_UNKNOWN : Lost-The external reference "+lost.getExternalReference()+" is unknown in Opencell");
					}
					
					else {							
						subscription = subscriptionService.findByCode(subscriptionId);
						for(String serial : lost.getSerialNumbers()) {
							Terminal terminal = terminalService.findTerminalBySerialNumber(serial);
						
							if(terminal == null) {
								errors.add ("GEMS_CF_SUB_UNKNOWN : Lost-The serial number "+serial+" is unknown in Opencell");
							}
							
							else if (!terminal.getSubscription().equals(subscription)) {
								errors.add ("GEMS_CF_BAD_SUB : Lost-The serial number "+serial+" does not exist on the referred subscription (which is identified in Opencell through the external reference)");
							}
							
							else {
								if(terminal.getStatus() != null && terminal.getStatus().equals(TerminalStatusEnum.LOST.name())) {
									errors.add("GEMS_CF_ALR_LOST :  The device "+serial+ " shouldn\u2019t be eligible to being tagged as lost, decommissioned or swap, because it is already lost.");
								}
								if(terminal.getStatus() != null && terminal.getStatus().equals(TerminalStatusEnum.DECOMMISSIONED.name())) {
									errors.add("GEMS_CF_ALR_DECO : The device "+serial+ " shouldn\u2019t be eligible to being tagged as lost, decommissioned or swap, because it is already decommissioned.");
								}
							}
						}					
					}
				}
			}
			
			// For a swap, only the old serial is looked up and matched to the subscription; the
			// new serial is not checked against stored terminals here.
			if(swapList != null) {
				for(DecListSwapDTO swap : swapList) {				
					Subscription subscription = null;
					String subscriptionId = subscriptionServiceIngenico.findSubscriptionCodeByTrackerNameAndExternalReference("GEMS", swap.getExternalReference());
					if(subscriptionId == null) {					
						errors.add("GEMS_CF_ER_UNKNOWN : Swap-The external reference "+swap.getExternalReference()+" is unknown in Opencell");
					}					
					else {						
						subscription = subscriptionService.findByCode(subscriptionId);
						Terminal oldTerminal = terminalService.findTerminalBySerialNumber(swap.getOldSN());
						if(oldTerminal == null) {
							errors.add ("GEMS_CF_SUB_UNKNOWN : Lost-The serial number "+swap.getOldSN()+" is unknown in Opencell");
						}
						else if (!oldTerminal.getSubscription().equals(subscription)) {
							errors.add ("GEMS_CF_BAD_SUB : Lost-The serial number "+swap.getOldSN()+" does not exist on the referred subscription (which is identified in Opencell through the external reference)");
						}
						
						else {
							if(oldTerminal.getStatus() != null && oldTerminal.getStatus().equals(TerminalStatusEnum.LOST.name())) {
								errors.add("GEMS_CF_ALR_LOST :  The device "+swap.getOldSN()+ " shouldn\u2019t be eligible to being tagged as lost, decommissioned or swap, because it is already lost.");
							}
							if(oldTerminal.getStatus() != null && oldTerminal.getStatus().equals(TerminalStatusEnum.DECOMMISSIONED.name())) {
								errors.add("GEMS_CF_ALR_DECO : The device "+swap.getOldSN()+ " shouldn\u2019t be eligible to being tagged as lost, decommissioned or swap, because it is already decommissioned.");
							}
						}	
					}
				}
			}
		
			
		// Errors are joined as in validateDecSwapLostCT, so one exception carries every problem
		// from all three lists.
		if (!errors.isEmpty()) {
			if (errors.size() == 1) {
				throw new IngenicoBusinessApiException(errors.get(0));
			} else {
				StringBuilder errorsPropre=new StringBuilder();
				errors.forEach(s -> errorsPropre.append(s).append(", "));
				errorsPropre.delete(errorsPropre.length()-2,errorsPropre.length());
				throw new IngenicoBusinessApiException(errorsPropre.toString());
			}
		}
	}

}
