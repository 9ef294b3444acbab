/*
 * Checks the message request flow. A JSON request naming a template and a customer account is
 * validated into a field map, which is then stored as a queued message. Setup inserts the account
 * and a template row, the template through native SQL. An unknown template code and an empty
 * request must each fail with a specific exception.
 */
package com.oc.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.exception.MissingParameterException;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class OCMessageScriptHelperTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    /**
     * Builds the request by string concatenation, so the codes passed in are kept to letters,
     * digits and dashes.
     */
    private static JsonObject request(String template, String customerAccount) {
        return JsonParser.parseString("{\"custmsgTemplate\":\"" + template + "\",\"custmsgCustomerAccountCode\":\"" + customerAccount + "\"}")
                .getAsJsonObject();
    }

    @Test
    void checksTheMessageRequestAndQueuesTheMessage() throws Exception {
        String suffix = String.valueOf(System.nanoTime());
        Jpa.inNewTransaction(() -> {
            CustomerAccount ca = new CustomerAccount();
            ca.setCode("CA-" + suffix);
            Jpa.entityManager().persist(ca);
            // Templates live in a custom table filled with native SQL, and this one has type SMS.
            return Jpa.entityManager().createNativeQuery("insert into ct_customer_message_template (cf_custmsgtemp_code, cf_custmsgtemp_type)"
                    + " values (:code, 'SMS')").setParameter("code", "RELANCE-" + suffix).executeUpdate();
        });

        Map<String, Object> message = Jpa.inNewTransaction(() -> OCMessageScriptHelper.verifDataParameters(
                request("RELANCE-" + suffix, "CA-" + suffix), new ArrayList<>(), new ArrayList<>()));
        // The JSON keys are renamed to their custom field names, and the map holds exactly these
        // two entries.
        assertEquals(Map.of("cf_custmsg_template", "RELANCE-" + suffix, "cf_custmsg_customer_account_code", "CA-" + suffix), message);
        Long id = Jpa.inNewTransaction(() -> OCMessageScriptHelper.addMessage(message));
        Object[] stored = (Object[]) Jpa.inNewTransaction(() -> Jpa.entityManager()
                .createNativeQuery("select cf_custmsg_statut, cf_custmsg_essais, cf_custmsg_customer_account_code from ct_customer_message where id = :id")
                .setParameter("id", id).getSingleResult());
        // A new message starts with status A_ENVOYER and zero tries. The tries column is read
        // through Number so the check does not depend on the integral type returned.
        assertEquals("A_ENVOYER", stored[0]);
        assertEquals(0L, ((Number) stored[1]).longValue());
        assertEquals("CA-" + suffix, stored[2]);

        BusinessException unknown = assertThrows(BusinessException.class, () -> Jpa.inNewTransaction(() -> OCMessageScriptHelper.verifDataParameters(
                request("INCONNU-" + suffix, "CA-" + suffix), new ArrayList<>(), new ArrayList<>())));
        // The whole message text is compared, including the space before each colon and the
        // closing '!.'.
        assertEquals("The following parameters contain invalid values : template with code :INCONNU-" + suffix + " not found!.", unknown.getMessage());
        // An empty object has neither key and must fail with MissingParameterException.
        assertThrows(MissingParameterException.class, () -> Jpa.inNewTransaction(() -> OCMessageScriptHelper.verifDataParameters(
                new JsonObject(), new ArrayList<>(), new ArrayList<>())));
    }
}
