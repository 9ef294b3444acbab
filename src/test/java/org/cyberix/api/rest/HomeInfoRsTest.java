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

/** POST and PUT /ve/homeInfo over HTTP create the home of a stored point of delivery and user account, then update it. */
class HomeInfoRsTest {

    @Test
    void createsHomeOfStoredPodThenUpdatesItAndRefusesUnknownId() throws Exception {
        TestPlatform.boot();
        Long podId = Jpa.inNewTransaction(() -> {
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
            return pod.getId();
        });

        HttpResponse<String> created = ModifySubscriptionRsTest.send("POST", "/ve/homeInfo/",
            "{\"code\":\"HOME_REST\",\"description\":\"first\",\"pointOfDelivery\":{\"id\":" + podId + "},\"userAccount\":{\"code\":\"UA_REST_HOME\"}}");
        assertTrue(created.body().contains("\"status\":\"SUCCESS\""), created.body());
        Long id = Jpa.inNewTransaction(() -> (Long) Jpa.entityManager().createQuery("select h.id from HomeInfo h where h.code = 'HOME_REST'").getSingleResult());

        HttpResponse<String> updated = ModifySubscriptionRsTest.send("PUT", "/ve/homeInfo/" + id, "{\"description\":\"second\"}");
        assertTrue(updated.body().contains("\"status\":\"SUCCESS\""), updated.body());
        assertEquals("second", Jpa.inNewTransaction(() -> Jpa.entityManager().find(HomeInfo.class, id).getDescription()));

        HttpResponse<String> unknown = ModifySubscriptionRsTest.send("PUT", "/ve/homeInfo/-1", "{\"description\":\"third\"}");
        assertTrue(unknown.body().contains("ENTITY_DOES_NOT_EXISTS_EXCEPTION"), unknown.body());
    }
}
