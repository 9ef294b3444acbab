/*
 * Drives the pod event import job end to end through a shared folder. CSV files written to its in
 * folder are read, each valid row is stored as an event, and each file is moved to processed or
 * rejected. The first test checks row and file rejection, and the values a stored event pushes
 * onto the draft order offer, its billing account and the point of delivery. The second test posts
 * two homes through the REST endpoint and checks that the event's CAR values land on only one of
 * them.
 */
package com.oc.pod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.Auditable;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.cpq.commercial.CommercialOrder;
import org.cyberix.model.cpq.commercial.OrderOffer;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PodEventSynchronizeJobTest {

    /** One folder for the class: the job's bean keeps the provider, with its folder, it first ran with. */
    private static Path folder;

    @BeforeAll
    static void boot() throws Exception {
        TestPlatform.boot();
        folder = com.obroto.pod.PodEventSynchronizeJobTest.podEventFolder();
    }

    @Test
    void storesEventsAndPushesTheirValuesOntoTheDraftOrderOfferItsAccountAndThePod() throws Exception {
        // The nanoTime value serves both as EVENT_ID and inside the point code, so each run's rows
        // are unique.
        long id = System.nanoTime();
        String pod = "PRM" + id;
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            PointOfDeliveryElec elec = new PointOfDeliveryElec();
            elec.setCode(pod);
            em.persist(elec);
            OrderOffer offer = offer(em, pod, "DRAFT", null);
            BillingAccount ba = offer.getUserAccount().getBillingAccount();
            // The billing account has payment day 5 and an initial payment date in June. After the
            // event, the date is expected to move to day 5 of the event's month.
            ba.setCfValue("ve_ba_selected_payment_day", "5");
            ba.setCfValue("ve_ba_init_payment_date", Date.valueOf("2024-06-05"));
            return new Long[] { offer.getId(), ba.getId(), elec.getId() };
        });
        // File 1 has a full header. Its first row is valid; its second lacks EVENT_ID, so that row
        // goes to a _rejected copy while the file itself ends up in processed.
        Files.writeString(folder.resolve("in/C15_POD_EVENT_1.csv"), "EVENT_ID,EXT_ID,EVENT_TYPE,EVENT_NATURE,EVENT_DATE,FTA,CODE_INSEE,PUISS_SOUSCRITE\n"
            + id + "," + pod + ",CONTRAT,MES,2024-03-15,BTINFCU4,75056,9\n" + "," + pod + ",CONTRAT,MES,2024-03-15,BTINFCU4,75056,9\n");
        // File 2's header lacks EXT_ID, EVENT_DATE and the value columns, and the whole file is
        // expected in rejected.
        Files.writeString(folder.resolve("in/C15_POD_EVENT_2.csv"), "EVENT_ID,EVENT_TYPE,EVENT_NATURE\n" + (id + 1) + ",CONTRAT,MES\n" + (id + 2) + ",CONTRAT,MES\n");

        JobExecutionResultImpl result = JobRunner.run(PodEventSynchronizeJob.class.getName(), Collections.emptyMap());

        // The report is passed as the failure message so that a mismatch shows what the job
        // logged.
        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        assertEquals(2, result.getNbItemsProcessedWithError(), result.getReport());
        assertTrue(Files.exists(folder.resolve("processed/C15_POD_EVENT_1.csv")));
        assertTrue(Files.exists(folder.resolve("rejected/C15_POD_EVENT_2.csv")), result.getReport());
        assertTrue(Files.exists(folder.resolve("rejected/C15_POD_EVENT_1_rejected.csv")));
        List<Map<String, Object>> rows = com.obroto.pod.PodEventSynchronizeJobTest.events(pod);
        assertEquals(1, rows.size());
        // Only the valid row is stored for this point, with status 'Crée' and its EVENT_ID kept as
        // cf_pevent_id.
        assertEquals("Crée", rows.get(0).get("cf_pevent_statut_core"));
        assertEquals(id, ((Number) rows.get(0).get("cf_pevent_id")).longValue());
        OrderOffer offer = Jpa.inNewTransaction(() -> Jpa.entityManager().find(OrderOffer.class, ids[0]));
        assertEquals("BTINFCU4", offer.getCfValue("ve_orderoffer_requested_fta"));
        // The requested FTA and the delivery date come from the event row. The dates are compared
        // through getTime because java.sql.Date is imported here while the stored value may be
        // another Date type.
        assertEquals(Date.valueOf("2024-03-15").getTime(), offer.getDeliveryDate().getTime());
        BillingAccount ba = Jpa.inNewTransaction(() -> Jpa.entityManager().find(BillingAccount.class, ids[1]));
        // Event date 2024-03-15 with payment day 5 gives 2024-03-05. The cast names java.util.Date
        // in full because the imported Date is java.sql.Date.
        assertEquals(Date.valueOf("2024-03-05").getTime(), ((java.util.Date) ba.getCfValue("ve_ba_init_payment_date")).getTime());
        PointOfDeliveryElec elec = Jpa.inNewTransaction(() -> Jpa.entityManager().find(PointOfDeliveryElec.class, ids[2]));
        // The INSEE code from the row is written to the point of delivery.
        assertEquals("75056", elec.getCfValue("ve_pod_code_insee"));
    }

    @Test
    void putsTheEventCarOnTheLaterOfTwoHomesPostedForThePod() throws Exception {
        long id = System.nanoTime();
        String pod = "PRM" + id;
        Long podId = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            PointOfDeliveryElec elec = new PointOfDeliveryElec();
            elec.setCode(pod);
            em.persist(elec);
            Customer customer = new Customer();
            customer.setCode(pod);
            em.persist(customer);
            CustomerAccount ca = new CustomerAccount();
            ca.setCode(pod);
            ca.setCustomer(customer);
            em.persist(ca);
            // The billing account is tied to a customer account whose customer shares the point's
            // code, and it keeps the same payment settings as in the first test.
            BillingAccount ba = offer(em, pod, "DRAFT", null).getUserAccount().getBillingAccount();
            ba.setCustomerAccount(ca);
            ba.setCfValue("ve_ba_selected_payment_day", "5");
            ba.setCfValue("ve_ba_init_payment_date", Date.valueOf("2024-06-05"));
            return elec.getId();
        });
        // HOME_A and then HOME_B are posted for the same point and user account, and each answer
        // must report SUCCESS.
        for (String code : new String[] { "HOME_A" + id, "HOME_B" + id }) {
            String body = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(TestPlatform.serve() + "/ve/homeInfo/")).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"code\":\"" + code + "\",\"pointOfDelivery\":{\"id\":" + podId + "},\"userAccount\":{\"code\":\"" + pod + "\"}}"))
                .build(), HttpResponse.BodyHandlers.ofString()).body();
            assertTrue(body.contains("\"status\":\"SUCCESS\""), body);
        }
        // CAR packs named values as NAME:value pairs joined by '#', here HP 1200 and HC 800.
        Files.writeString(folder.resolve("in/C15_POD_EVENT_3.csv"), "EVENT_ID,EXT_ID,EVENT_TYPE,EVENT_NATURE,EVENT_DATE,CAR\n" + id + "," + pod + ",CONTRAT,MES,2024-03-15,HP:1200#HC:800\n");

        JobExecutionResultImpl result = JobRunner.run(PodEventSynchronizeJob.class.getName(), Collections.emptyMap());

        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        // Ordered by code, HOME_A comes first and must keep a null carUpdated, while HOME_B,
        // posted later, gets both values.
        assertEquals("[null, {HC=800, HP=1200}]", Jpa.inNewTransaction(() -> Jpa.entityManager()
            .createQuery("select h.carUpdated from HomeInfo h where h.pointOfDelivery.id = :pod order by h.code").setParameter("pod", podId).getResultList().toString()));
    }

    /** An order offer of the POD in an order of that status, for a new user account and billing account. */
    static OrderOffer offer(EntityManager em, String pod, String orderStatus, Subscription subscription) {
        BillingAccount ba = new BillingAccount();
        ba.setCode(pod);
        em.persist(ba);
        UserAccount ua = new UserAccount();
        ua.setCode(pod);
        ua.setBillingAccount(ba);
        em.persist(ua);
        CommercialOrder order = new CommercialOrder();
        order.setStatus(orderStatus);
        em.persist(order);
        OrderOffer offer = new OrderOffer();
        // The order is persisted before its id is read. The offer refers to the order by that id
        // and to the point by its code in ve_orderoffer_POD.
        offer.setOrderId(order.getId());
        offer.setUserAccount(ua);
        offer.setSubscription(subscription);
        offer.setAuditable(new Auditable("test"));
        offer.setCfValue("ve_orderoffer_POD", pod);
        em.persist(offer);
        return offer;
    }
}
