/*
 * Reads the body as a map, validates the code and loads the customer account. It then loads every
 * account operation of that account with one JPQL query and folds their unmatched amounts into two
 * running sums. Failures are thrown as InboundRequestGenericException carrying the HTTP status,
 * and success returns an ordered map as the answer.
 */
package com.obroto.api.rest;

import com.obroto.api.exception.InboundRequestGenericException;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.service.payments.impl.CustomerAccountService;

/**
 * Inbound request giving the balance of a customer account: body {"customerAccountCode": code}.
 * Answers {"customerAccountCode", "totalDebit", "totalCredit", "balance"} computed from the
 * unmatched amounts of its account operations (balance = debit - credit); 400 when the code is
 * missing, 404 when the customer account is unknown.
 */
public class CustomerAccountBalanceRsAPIScript extends InboundRequestGenericRsAPIScript {

  /**
   * Looked up by simple class name when the script instance is created; the same service serves
   * findByCode and provides the entity manager for the operations query.
   */
  private final CustomerAccountService customerAccountService = (CustomerAccountService) getServiceInterface(CustomerAccountService.class.getSimpleName());

  @Override
  @SuppressWarnings("unchecked")
  public Object execute() throws InboundRequestGenericException {
    // A request without a body leaves body null, which is handled exactly like a missing code.
    Map<String, Object> body = getRequestBody(Map.class);
    String customerAccountCode = body != null ? (String) body.get("customerAccountCode") : null;
    // isBlank treats null, empty and whitespace-only codes alike, so all three get the 400.
    if (StringUtils.isBlank(customerAccountCode)) {
      throw new InboundRequestGenericException(400, "customerAccountCode is mandatory");
    }
    CustomerAccount customerAccount = customerAccountService.findByCode(customerAccountCode);
    if (customerAccount == null) {
      throw new InboundRequestGenericException(404, "Customer account not found: " + customerAccountCode);
    }
    // Operations are selected only by their customer account, whatever their status, so the loop
    // below decides by category alone.
    List<AccountOperation> accountOperations = customerAccountService.getEntityManager()
            .createQuery("select ao from AccountOperation ao where ao.customerAccount = :customerAccount", AccountOperation.class)
            .setParameter("customerAccount", customerAccount).getResultList();
    BigDecimal totalDebit = BigDecimal.ZERO;
    BigDecimal totalCredit = BigDecimal.ZERO;
    for (AccountOperation accountOperation : accountOperations) {
      // A null unmatched amount counts as zero, so the sums never meet a null.
      BigDecimal amount = accountOperation.getUnMatchingAmount() != null ? accountOperation.getUnMatchingAmount() : BigDecimal.ZERO;
      // Everything not categorised CREDIT, including a null category, is summed as debit; for
      // example, debits of 100 and 30 with a credit of 50 give totalDebit 130, totalCredit 50 and
      // balance 80.
      if (accountOperation.getTransactionCategory() == OperationCategoryEnum.CREDIT) {
        totalCredit = totalCredit.add(amount);
      } else {
        totalDebit = totalDebit.add(amount);
      }
    }
    // LinkedHashMap keeps insertion order, so the JSON fields appear in the order they are put.
    Map<String, Object> response = new LinkedHashMap<>();
    response.put("customerAccountCode", customerAccountCode);
    response.put("totalDebit", totalDebit);
    response.put("totalCredit", totalCredit);
    response.put("balance", totalDebit.subtract(totalCredit));
    return response;
  }
}
