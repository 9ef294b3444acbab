/*
 * Builds a customer, customer account, billing account and user account chain plus two points of
 * delivery, then drives the homeInfo endpoints with ModifySubscriptionRsTest.send. After each
 * call, stored reloads the home and flattens it into one pipe-joined string. The create links the
 * user account by code and the first point by id, and the update moves the home to the second
 * point. Two failing updates follow: one naming point id -1, which must leave the stored string
 * unchanged, and one on home id -1.
 */
package org.cyberix.api.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.cyberix.model.HomeInfo;
import org.cyberix.model.PointOfDelivery;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.Test;

/**
 * POST and PUT /ve/homeInfo over HTTP create the home of a stored point of delivery and user account with every field sent, then
 * update it; an unknown point of delivery or id is refused.
 */
class HomeInfoRsTest {

    @Test
    void createsHomeOfStoredPodThenUpdatesItAndRefusesUnknownPodOrId() throws Exception {
        TestPlatform.boot();
        // Returns both point ids: index 0 is linked on create and index 1 on update, so the test
        // can check the move.
        Long[] podIds = Jpa.inNewTransaction(() -> {
            Customer customer = new Customer();
            customer.setCode("CUST_REST_HOME");
            Jpa.entityManager().persist(customer);
            CustomerAccount ca = new CustomerAccount();
            ca.setCode("CA_REST_HOME");
            ca.setCustomer(customer);
            Jpa.entityManager().persist(ca);
            BillingAccount ba = new BillingAccount();
            ba.setCode("BA_REST_HOME");
            ba.setCustomerAccount(ca);
            Jpa.entityManager().persist(ba);
            UserAccount ua = new UserAccount();
            ua.setCode("UA_REST_HOME");
            ua.setBillingAccount(ba);
            Jpa.entityManager().persist(ua);
            PointOfDelivery pod = new PointOfDelivery();
            pod.setCode("PRM_REST_HOME");
            Jpa.entityManager().persist(pod);
            PointOfDelivery other = new PointOfDelivery();
            other.setCode("PRM_REST_HOME2");
            Jpa.entityManager().persist(other);
            return new Long[] { pod.getId(), other.getId() };
        });

        // car and carUpdated are sent as JSON objects, and the expected string reads them back in
        // map text form, so {"HC":900} is expected as {HC=900}.
        HttpResponse<String> created = ModifySubscriptionRsTest.send("POST", "/ve/homeInfo/", "{\"code\":\"HOME_REST\",\"description\":\"first\",\"car\":{\"HC\":900},\"carUpdated\":{\"HP\":1100},"
            + "\"consentHourlyElec\":true,\"consentDailyElec\":false,\"consentMonthlyElec\":true,\"consentMaxpowerElec\":false,"
            + "\"pointOfDelivery\":{\"id\":" + podIds[0] + "},\"userAccount\":{\"code\":\"UA_REST_HOME\"},\"customFields\":{\"customField\":[{\"code\":\"cf_homeinfo_budget_calculated\",\"stringValue\":\"120\"}]}}");
        assertTrue(created.body().contains("\"status\":\"SUCCESS\""), created.body());
        Long id = Jpa.inNewTransaction(() -> (Long) Jpa.entityManager().createQuery("select h.id from HomeInfo h where h.code = 'HOME_REST'").getSingleResult());
        // CUST_REST_HOME is never sent; it is reachable only through the user account UA_REST_HOME
        // built above, yet it must appear as the home's customer.
        assertEquals("HOME_REST|first|{HC=900}|{HP=1100}|true|false|true|false|120|" + podIds[0] + "|UA_REST_HOME|CUST_REST_HOME", stored(id));

        // The update omits userAccount, and the expected string still ends with UA_REST_HOME and
        // CUST_REST_HOME, so an absent user account leaves that link as it was.
        HttpResponse<String> updated = ModifySubscriptionRsTest.send("PUT", "/ve/homeInfo/" + id, "{\"code\":\"HOME_REST2\",\"description\":\"second\",\"car\":{\"HC\":950},\"carUpdated\":{\"HP\":1200},"
            + "\"consentHourlyElec\":false,\"consentDailyElec\":true,\"consentMonthlyElec\":true,\"consentMaxpowerElec\":true,"
            + "\"pointOfDelivery\":{\"id\":" + podIds[1] + "},\"customFields\":{\"customField\":[{\"code\":\"cf_homeinfo_budget_calculated\",\"stringValue\":\"150\"}]}}");
        assertTrue(updated.body().contains("\"status\":\"SUCCESS\""), updated.body());
        assertEquals("HOME_REST2|second|{HC=950}|{HP=1200}|false|true|true|true|150|" + podIds[1] + "|UA_REST_HOME|CUST_REST_HOME", stored(id));

        // Point id -1 was never stored, so the call must report ENTITY_DOES_NOT_EXISTS_EXCEPTION,
        // and the unchanged stored string shows that description third was not written either.
        HttpResponse<String> unknownPod = ModifySubscriptionRsTest.send("PUT", "/ve/homeInfo/" + id, "{\"description\":\"third\",\"pointOfDelivery\":{\"id\":-1}}");
        assertTrue(unknownPod.body().contains("ENTITY_DOES_NOT_EXISTS_EXCEPTION"), unknownPod.body());
        assertEquals("HOME_REST2|second|{HC=950}|{HP=1200}|false|true|true|true|150|" + podIds[1] + "|UA_REST_HOME|CUST_REST_HOME", stored(id));

        // Home id -1 is refused the same way; no stored state is checked here.
        HttpResponse<String> unknown = ModifySubscriptionRsTest.send("PUT", "/ve/homeInfo/-1", "{\"description\":\"third\"}");
        assertTrue(unknown.body().contains("ENTITY_DOES_NOT_EXISTS_EXCEPTION"), unknown.body());
    }

    /**
     * Reads the home in a fresh transaction and joins code, description, both car maps, the four
     * consent flags, the budget custom field, the point id, the user account code and the customer
     * code with |, so one assertEquals covers every field.
     */
    private static String stored(Long id) {
        return Jpa.inNewTransaction(() -> {
            HomeInfo home = Jpa.entityManager().find(HomeInfo.class, id);
            return String.join("|", home.getCode(), home.getDescription(), String.valueOf(home.getCar()), String.valueOf(home.getCarUpdated()),
                String.valueOf(home.getConsentHourlyElec()), String.valueOf(home.getConsentDailyElec()), String.valueOf(home.getConsentMonthlyElec()),
                String.valueOf(home.getConsentMaxpowerElec()), String.valueOf(home.getCfValue("cf_homeinfo_budget_calculated")),
                String.valueOf(home.getPointOfDelivery().getId()), home.getUserAccount().getCode(), home.getCustomer().getCode());
        });
    }
}
