/*
 * Validates a terminal decommission, lost and swap request in two separate static passes.
 * validateDecSwapLostCT checks the request's own form: an event date that parses with
 * DateUtils.DATE_PATTERN and is not in the future, plus external references and serial numbers on
 * every decommission, lost and swap entry. validateDecSwapLostCF checks those entries against
 * stored data through the services it is given: the external reference must resolve to a
 * subscription, and each terminal must exist, belong to that subscription and not already be lost
 * or decommissioned. Both passes collect every message in a list and throw one
 * IngenicoBusinessApiException with the messages joined by line breaks.
 */
package org.cyberix.api.validator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.poi.util.StringUtil;
import org.cyberix.dto.Constantes;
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
import org.cyberix.service.utils.DateUtils;

public class DecSwapLostValidator {

  /**
   * Null decommission, lost or swap lists are skipped, so a request carrying only a valid date
   * passes.
   */
  public static void validateDecSwapLostCT(TerminalDecLostSwapRequestDTO terminals) throws IngenicoBusinessApiException {
    List<String> errors = new ArrayList<>();
    // Date formatter
    SimpleDateFormat df = new SimpleDateFormat(DateUtils.DATE_PATTERN);
    // -> Checking if the date is valid and not in the future.
    try {
      // The raw string is parsed directly, so a null date throws NullPointerException and ends in
      // the "missing or empty" branch. SimpleDateFormat is lenient by default, so an out-of-range
      // value such as month 13 rolls over rather than being rejected.
      Date d = df.parse(terminals.getEventDate());
      Date now = GregorianCalendar.getInstance().getTime();
      // Compared with the current moment when validation runs.
      if (d.after(now)) errors.add("GEMS_CT_MANDATORY_DATE : Date fields is in the futur");
    } catch (ParseException e) {
      errors.add("GEMS_CT_MANDATORY_DATE : Date Bad format. Expected : yyyy-MM-dd");
    } catch (NullPointerException ex) {
      errors.add("GEMS_CT_MANDATORY_DATE : Date fields is missing or empty");
    } catch (Exception e) {
      // Any other failure during parsing is reported the same way as a missing date.
      errors.add("GEMS_CT_MANDATORY_DATE : Date fields is missing or empty");
    }

    List<DecomissionListSwapDTO> decomissionList = terminals.getDecomission();
    List<DecomissionListSwapDTO> lostList = terminals.getLost();
    List<DecListSwapDTO> swapList = terminals.getSwap();
    // -> Checking if the decommissioned item has External Reference AND Serial Number
    if (decomissionList != null) {
      for (DecomissionListSwapDTO decomission : decomissionList) {
        if (StringUtil.isBlank(decomission.getExternalReference()))
          errors.add("GEMS_CT_MANDATORY_CT_MANDATORY_EXTERNAL_REFERENCE : Decommissioned -External reference field is missing or empty");
        // One entry can carry several serial numbers; only an empty list is reported, not blank
        // values inside it.
        if (decomission.getSerialNumbers().isEmpty())
          errors.add("GEMS_CT_MANDATORY_SN :  Decommissioned -Serial Number fields is missing or empty");
      }
    }
    // -> Checking if the lost item has External Reference AND Serial Number
    if (lostList != null) {
      for (DecomissionListSwapDTO lost : lostList) {
        if (StringUtil.isBlank(lost.getExternalReference())) errors.add("GEMS_CT_MANDATORY_CT_MANDATORY_EXTERNAL_REFERENCE : Lost -External reference field is missing or empty");
        if (lost.getSerialNumbers().isEmpty()) errors.add("GEMS_CT_MANDATORY_SN : Lost -Serial Number fields is missing or empty");
      }
    }
    // -> Checking if the swap item has External Reference AND both Serial Numbers
    if (swapList != null) {
      for (DecListSwapDTO swap : swapList) {
        if (StringUtil.isBlank(swap.getExternalReference()))
          errors.add("GEMS_CT_MANDATORY_CT_MANDATORY_EXTERNAL_REFERENCE : Swap -External reference field is missing or empty");
        // A swap carries exactly one old and one new serial number rather than a list.
        if (StringUtil.isBlank(swap.getOldSN())) errors.add("GEMS_CT_MANDATORY_SN : Swap -Serial Number fields is missing or empty");
        if (StringUtil.isBlank(swap.getNewSN()))
          errors.add("GEMS_CT_MANDATORY_SN2 : Destination Serial Number fields is missing or empty");
      }
    }

    if (!errors.isEmpty()) {
      // Errors are joined with " \n ", so each message appears on its own line.
      throw new IngenicoBusinessApiException(String.join(" \n ", errors));
    }
  }

  /**
   * Resolves each entry against stored data. eventDate is used only for the leasing check on
   * decommissioned terminals, and the new serial number of a swap is not looked up here.
   */
  public static void validateDecSwapLostCF(TerminalDecLostSwapRequestDTO terminals, Date eventDate,
                                         SubscriptionServiceIngenico subscriptionServiceIngenico, SubscriptionService subscriptionService,
                                         TerminalService terminalService) throws IngenicoBusinessApiException {
    List<String> errors = new ArrayList<>();
    List<DecomissionListSwapDTO> decomissionList = terminals.getDecomission();
    List<DecomissionListSwapDTO> lostList = terminals.getLost();
    List<DecListSwapDTO> swapList = terminals.getSwap();

    if (decomissionList != null) {
      for (DecomissionListSwapDTO decomission : decomissionList) {
        // The external reference is searched under every tracker name from
        // Constantes.trackerNameEnum.allValues(). With no match, the entry's serial numbers are
        // skipped, because there is no subscription to compare them with.
        String subscriptionCode = subscriptionServiceIngenico.findSubscriptionCodeByTrackerNameAndExternalReference(Constantes.trackerNameEnum.allValues(), decomission.getExternalReference());
        if (subscriptionCode == null) {
          errors.add("GEMS_CF_ER_UNKNOWN : Decommissioned-The external reference " + decomission.getExternalReference() + " is unknown in Opencell");
          continue;
        }

        Subscription subscription = subscriptionService.findByCode(subscriptionCode);
        // Each serial number is checked on its own. A terminal that is unknown or belongs to
        // another subscription gets one error and no further checks.
        for (String serial : decomission.getSerialNumbers()) {
          Terminal terminal = terminalService.findTerminalBySerialNumber(serial);
          if (terminal == null) {
            errors.add("GEMS_CF_SUB_UNKNOWN : Decommissioned-The serial number " + serial + " is unknown in Opencell");
            continue;
          }
          // Compared with the subscription's equals, so the terminal's subscription must match the
          // one found by code.
          if (!terminal.getSubscription().equals(subscription)) {
            errors.add("GEMS_CF_BAD_SUB : Decommissioned-The serial number " + serial + " does not exist on the referred subscription (which is identified in Opencell through the external reference)");
            continue;
          }
          // Only decommission entries call isLeasingPayed with eventDate; lost and swap entries
          // skip this check.
          if (!subscriptionServiceIngenico.isLeasingPayed(subscription, eventDate)) {
            errors.add(" GEMS_CF_BAD_DECO : The device " + serial + " (identified through its serial number) shouldn’t be decommissioned (because the leasing payments are not over)");
          }
          // The status checks are independent of the leasing check, so one terminal can add both a
          // leasing error and a status error.
          if (terminal.getStatus() != null && terminal.getStatus().equals(TerminalStatusEnum.LOST.name()))
            errors.add("GEMS_CF_ALR_LOST :  The device " + serial + " shouldn’t be eligible to being tagged as lost, decommissioned or swap, because it is already lost.");
          if (terminal.getStatus() != null && terminal.getStatus().equals(TerminalStatusEnum.DECOMMISSIONED.name()))
            errors.add("GEMS_CF_ALR_DECO : The device " + serial + " shouldn’t be eligible to being tagged as lost, decommissioned or swap, because it is already decommissioned.");
        }
      }
    }

    if (lostList != null) {
      for (DecomissionListSwapDTO lost : lostList) {
        String subscriptionCode = subscriptionServiceIngenico.findSubscriptionCodeByTrackerNameAndExternalReference(Constantes.trackerNameEnum.allValues(), lost.getExternalReference());
        if (subscriptionCode == null) {
          errors.add("GEMS_CF_ER_UNKNOWN : Lost-The external reference " + lost.getExternalReference() + " is unknown in Opencell");
          continue;
        }

        Subscription subscription = subscriptionService.findByCode(subscriptionCode);

        // Same checks as for decommission, without the leasing one.
        for (String serial : lost.getSerialNumbers()) {
          Terminal terminal = terminalService.findTerminalBySerialNumber(serial);

          if (terminal == null) {
            errors.add("GEMS_CF_SUB_UNKNOWN : Lost-The serial number " + serial + " is unknown in Opencell");
            continue;
          }

          if (!terminal.getSubscription().equals(subscription)) {
            errors.add("GEMS_CF_BAD_SUB : Lost-The serial number " + serial + " does not exist on the referred subscription (which is identified in Opencell through the external reference)");
            continue;
          }
          if (terminal.getStatus() != null && terminal.getStatus().equals(TerminalStatusEnum.LOST.name()))
            errors.add("GEMS_CF_ALR_LOST :  The device " + serial + " shouldn’t be eligible to being tagged as lost, decommissioned or swap, because it is already lost.");
          if (terminal.getStatus() != null && terminal.getStatus().equals(TerminalStatusEnum.DECOMMISSIONED.name()))
            errors.add("GEMS_CF_ALR_DECO : The device " + serial + " shouldn’t be eligible to being tagged as lost, decommissioned or swap, because it is already decommissioned.");
        }
      }
    }

    if (swapList != null) {
      for (DecListSwapDTO swap : swapList) {
        String subscriptionCode = subscriptionServiceIngenico.findSubscriptionCodeByTrackerNameAndExternalReference(Constantes.trackerNameEnum.allValues(), swap.getExternalReference());
        if (subscriptionCode == null) {
          errors.add("GEMS_CF_ER_UNKNOWN : Swap-The external reference " + swap.getExternalReference() + " is unknown in Opencell");
          continue;
        }

        Subscription subscription = subscriptionService.findByCode(subscriptionCode);
        // Only the old serial number is resolved; a missing terminal or one on another
        // subscription stops the checks for this swap.
        Terminal oldTerminal = terminalService.findTerminalBySerialNumber(swap.getOldSN());

        if (oldTerminal == null) {
          errors.add("GEMS_CF_SUB_UNKNOWN : Swap-The serial number " + swap.getOldSN() + " is unknown in Opencell");
          continue;
        }

        if (!oldTerminal.getSubscription().equals(subscription)) {
          errors.add("GEMS_CF_BAD_SUB : Swap-The serial number " + swap.getOldSN() +
              " does not exist on the referred subscription (which is identified in Opencell through the external reference)");
          continue;
        }

        if (oldTerminal.getStatus() != null && oldTerminal.getStatus().equals(TerminalStatusEnum.LOST.name()))
          errors.add("GEMS_CF_ALR_LOST :  The device " + swap.getOldSN() + " shouldn’t be eligible to being tagged as lost, decommissioned or swap, because it is already lost.");

        if (oldTerminal.getStatus() != null && oldTerminal.getStatus().equals(TerminalStatusEnum.DECOMMISSIONED.name()))
          errors.add("GEMS_CF_ALR_DECO : The device " + swap.getOldSN() + " shouldn’t be eligible to being tagged as lost, decommissioned or swap, because it is already decommissioned.");
      }
    }

    if (!errors.isEmpty()) {
      // Joined with " \n" here, without the trailing space used by the CT pass.
      throw new IngenicoBusinessApiException(String.join(" \n", errors));
    }
  }
}
