/*
 * Checks the JSON map built for a customer for the external sync. The map should hold one location
 * per delivery point reached through the customer's subscriptions, with its address, coordinates,
 * currency and one device for the subscription. Setup builds the whole chain in one transaction:
 * customer, customer account, billing account, user account, then an active subscription whose
 * access points to the delivery point. The customer is then updated through the service in a
 * second transaction, and the map is built in a third.
 */
package com.oc.eliq.script.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.PointOfDeliveryEnergyTypeEnum;
import org.cyberix.model.PointOfDeliveryGridEnum;
import org.cyberix.model.admin.Currency;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.SubscriptionStatusEnum;
import org.cyberix.model.billing.TradingCurrency;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.mediation.Access;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.shared.ContactInformation;
import org.cyberix.model.shared.Name;
import org.cyberix.model.shared.Title;
import org.cyberix.service.crm.impl.CustomerService;
import org.cyberix.start.Jpa;
import org.cyberix.start.Platform;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OcEliqSyncHelperTest {

    private static final long DAY = 24L * 3600 * 1000;

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    @SuppressWarnings("unchecked")
    void buildsTheCustomerWithOneLocationPerSubscriptionPod() throws Exception {
        String s = String.valueOf(System.nanoTime());
        // The supply start date the device must report, 15 January 2024, converted to a Date.
        Date created = OcEliqScriptHelper.convertToDate(java.time.LocalDate.of(2024, 1, 15));
        // The customer is created and later updated through CustomerService rather than a bare
        // persist, and the map is expected to show today for both audit dates.
        CustomerService customers = Platform.boot().select(CustomerService.class).get();
        Long customerId = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            Title title = new Title();
            title.setCode("M" + s);
            title.setDescription("Monsieur");
            em.persist(title);
            Customer customer = new Customer();
            customer.setCode("CUS-ELIQ-" + s);
            customer.setName(new Name(title, "Jean", "Martin"));
            ContactInformation contact = new ContactInformation();
            contact.setEmail("jean@example.org");
            contact.setMobile("0611223344");
            customer.setContactInformation(contact);
            customers.create(customer);
            Currency currency = new Currency();
            currency.setCurrencyCode("EUR");
            em.persist(currency);
            // The location's currency_code is read from this trading currency's currency, which
            // gives EUR.
            TradingCurrency tradingCurrency = new TradingCurrency();
            tradingCurrency.setCurrency(currency);
            em.persist(tradingCurrency);
            CustomerAccount ca = new CustomerAccount();
            ca.setCode("CA-ELIQ-" + s);
            ca.setCustomer(customer);
            ca.setTradingCurrency(tradingCurrency);
            em.persist(ca);
            BillingAccount ba = new BillingAccount();
            ba.setCode("BA-ELIQ-" + s);
            ba.setCustomerAccount(ca);
            em.persist(ba);
            UserAccount ua = new UserAccount();
            ua.setCode("UA-ELIQ-" + s);
            ua.setBillingAccount(ba);
            em.persist(ua);
            // The delivery point's code and reference code are equal, and the location and device
            // ids are built from this code.
            PointOfDeliveryElec pod = new PointOfDeliveryElec();
            pod.setCode("PRM-ELIQ-" + s);
            pod.setReferenceCode("PRM-ELIQ-" + s);
            pod.setGrid(PointOfDeliveryGridEnum.IXNEBEX);
            pod.setEnergyType(PointOfDeliveryEnergyTypeEnum.ELEC);
            pod.setAddressStreetNum("12");
            pod.setAddressStreet("Rue des Lilas");
            pod.setZipCode("75011");
            pod.setCity("Paris");
            pod.setCountry("FR");
            pod.setGpsLongitude(2.38);
            pod.setGpsLatitude(48.86);
            em.persist(pod);
            Subscription sub = new Subscription();
            sub.setCode("SUB-ELIQ-" + s);
            sub.setUserAccount(ua);
            sub.setStatus(SubscriptionStatusEnum.ACTIVE);
            sub.setSubscriptionDate(created);
            sub.setOrderNumber("ORD-" + s);
            em.persist(sub);
            Access access = new Access();
            access.setAccessUserId("PRM-ELIQ-" + s);
            access.setSubscription(sub);
            // The access window runs from 30 days back to 30 days ahead, so it covers the moment
            // the map is built.
            access.setStartDate(new Date(System.currentTimeMillis() - 30 * DAY));
            access.setEndDate(new Date(System.currentTimeMillis() + 30 * DAY));
            // The access reaches its delivery point through this reference, which names the
            // point's class and code.
            access.setCfValue("cf_access_pod_id", new EntityReferenceWrapper(PointOfDeliveryElec.class.getName(), null, "PRM-ELIQ-" + s));
            em.persist(access);
            return customer.getId();
        });
        // The update runs in its own transaction, on the customer committed by the first one.
        Jpa.inNewTransaction(() -> customers.update(customers.findById(customerId)));

        Map<String, Object> json = Jpa.inNewTransaction(
                () -> OcEliqSyncHelper.generateCustomerEliqJson(Jpa.entityManager().find(Customer.class, customerId)));

        assertEquals("CUS-ELIQ-" + s, json.get("id"));
        String today = OcEliqConstants.sdfExport.format(new Date());
        assertEquals(today, json.get("created_date"));
        assertEquals(today, json.get("updated_date"));
        assertEquals("active", json.get("status"));
        assertEquals("Monsieur", json.get("title"));
        assertEquals("Martin", json.get("surname"));
        assertEquals("0611223344", json.get("phone"));
        List<Map<String, Object>> locations = (List<Map<String, Object>>) json.get("locations");
        assertEquals(1, locations.size());
        Map<String, Object> location = locations.get(0);
        // The location id joins the customer code and the delivery point code with an underscore.
        // The device id does the same with the subscription code.
        assertEquals("CUS-ELIQ-" + s + "_PRM-ELIQ-" + s, location.get("id"));
        assertEquals("EUR", location.get("currency_code"));
        // street_address is the street number, a space, then the street name, so '12' and 'Rue des
        // Lilas' give '12 Rue des Lilas'.
        assertEquals("12 Rue des Lilas", ((Map<String, Object>) location.get("address")).get("street_address"));
        // The latitude comes back as the Double set on the point and is compared exactly.
        assertEquals(48.86, ((Map<String, Object>) location.get("geo")).get("lat"));
        Map<String, Object> device = ((List<Map<String, Object>>) location.get("devices")).get(0);
        assertEquals("SUB-ELIQ-" + s + "_PRM-ELIQ-" + s, device.get("id"));
        assertEquals("elec", device.get("fuel"));
        // The supply start date is written as year-month-day. No end date is expected for this
        // active subscription, and the subscription's order number appears as orderit_id under
        // custom.
        assertEquals("2024-01-15", device.get("supply_start_date"));
        assertEquals(null, device.get("supply_end_date"));
        assertEquals("ORD-" + s, ((Map<String, Object>) device.get("custom")).get("orderit_id"));
    }
}
