/*
 * Runs in a fixed order: role check, body parsing and validation, a count query on the account
 * code, then the operation query, so a caller without the role gets that error even with a bad
 * body. Each AccountOperation becomes an insertion-ordered map. The list and its size are put in
 * the shared context under DATA and TOTAL, and createSuccessResponse reads those two entries back
 * to build the answer.
 */
package com.obroto.api.b2b.paiments;

import com.obroto.api.BusinessAPIException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.model.notification.InboundRequest;
import org.cyberix.model.payments.AccountOperation;

/**
 * Payment inbound request listing the payments and other account operations of one customer
 * account: body {"customerAccountCode": code, "onlyUnmatched": true|false}. Answers
 * {"status":"success","total":n,"data":[...]} with one element per account operation, oldest
 * first; needs the GESTION_CLIENT role.
 */
@SuppressWarnings({"unchecked", "serial"})
public class CustomerPaymentsInboundScript extends BasePaymentInboundScript {

    public static final String ERR_F_400 = "ERR_F_400";
    public static final String ERR_F_404 = "ERR_F_404";

    @Override
    protected void executeInboundRequest(InboundRequest inboundRequest, Map<String, Object> context) {
        checkAccessRole(context, GESTION_CLIENT_ROLE);
        Map<String, Object> body;
        try {
            // Any parse failure gives the same 400; the cause is not kept.
            body = MAPPER.readValue(inboundRequest.getBody(), Map.class);
        } catch (Exception e) {
            throw new BusinessAPIException(400, ERR_F_400, "Corps de requête invalide");
        }
        String customerAccountCode = (String) body.get("customerAccountCode");
        // isBlank rejects null, empty and whitespace-only codes alike.
        if (StringUtils.isBlank(customerAccountCode)) {
            throw new BusinessAPIException(400, ERR_F_400, "customerAccountCode est obligatoire");
        }
        // Counting first separates an unknown account (404) from a known one with no operations,
        // which answers success with a total of 0.
        Long nbCustomerAccounts = scriptInstanceService.getEntityManager()
                .createQuery("select count(ca) from CustomerAccount ca where ca.code = :code", Long.class)
                .setParameter("code", customerAccountCode).getSingleResult();
        if (nbCustomerAccounts == 0) {
            throw new BusinessAPIException(404, ERR_F_404, "Compte client inconnu : " + customerAccountCode);
        }
        // Only a JSON true enables the filter; false, a missing field or the text "true" all list
        // every operation.
        boolean onlyUnmatched = Boolean.TRUE.equals(body.get("onlyUnmatched"));
        // The filter is a fixed clause and the code is bound as a parameter. Ordering by id after
        // transactionDate keeps same-day operations in a stable order.
        List<AccountOperation> accountOperations = scriptInstanceService.getEntityManager()
                .createQuery("select ao from AccountOperation ao where ao.customerAccount.code = :code"
                        + (onlyUnmatched ? " and ao.unMatchingAmount <> 0" : "") + " order by ao.transactionDate, ao.id", AccountOperation.class)
                .setParameter("code", customerAccountCode).getResultList();

        // SimpleDateFormat is not thread-safe, so one is made per request; it formats in the JVM
        // default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        List<Map<String, Object>> data = new ArrayList<>();
        for (AccountOperation accountOperation : accountOperations) {
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("reference", accountOperation.getReference());
            // A null date, category or matching status stays null; enums are written by name().
            line.put("transactionDate", accountOperation.getTransactionDate() != null ? format.format(accountOperation.getTransactionDate()) : null);
            line.put("category", accountOperation.getTransactionCategory() != null ? accountOperation.getTransactionCategory().name() : null);
            line.put("amount", accountOperation.getAmount());
            line.put("unMatchingAmount", accountOperation.getUnMatchingAmount());
            line.put("matchingStatus", accountOperation.getMatchingStatus() != null ? accountOperation.getMatchingStatus().name() : null);
            data.add(line);
        }
        context.put(DATA, data);
        // TOTAL counts the returned lines, so with onlyUnmatched it counts only unmatched
        // operations.
        context.put(TOTAL, data.size());
        processSuccessResponse(inboundRequest, context);
    }

    @Override
    protected Map<String, Object> createSuccessResponse(InboundRequest inboundRequest, Map<String, Object> context) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("status", "success");
        response.put(TOTAL, context.get(TOTAL));
        response.put(DATA, context.get(DATA));
        return response;
    }
}
