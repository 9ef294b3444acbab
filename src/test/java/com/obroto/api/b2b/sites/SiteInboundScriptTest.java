/*
 * Runs SiteInboundScript with an "actionScript" context entry naming the action class to dispatch
 * to. Each test seeds subscriptions (sites), accounts, service templates or order items in their
 * own transactions and runs one action with a JSON body. The test then reloads the entities in a
 * fresh transaction to check what was stored. Codes get a System.nanoTime suffix so that each test
 * works on new rows. Two tests cover failure: a batch naming an unknown site must answer failed
 * and leave the earlier site unchanged, and a caller without the role must be refused with nothing
 * written.
 */
package com.obroto.api.b2b.sites;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.InstanceStatusEnum;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.catalog.ServiceTemplate;
import org.cyberix.model.notification.InboundRequest;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.order.OrderStatusEnum;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.script.Script;
import org.cyberix.start.Jpa;
import org.cyberix.start.ScriptRunner;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs SiteInboundScript through the start's script runner with each site action script it dispatches to. */
class SiteInboundScriptTest {

    /**
     * The action's simple name is appended to this prefix to give the full class name placed in
     * the context.
     */
    private static final String PKG = "com.obroto.api.b2b.sites.";

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    /**
     * With no roles given, the user gets GESTION_CLIENT; any roles passed replace it, as in the
     * refused-caller test.
     */
    private static InboundRequest run(String action, String body, String... roles) {
        InboundRequest request = new InboundRequest();
        request.setBody(body);
        Map<String, Object> context = new HashMap<>();
        context.put("event", request);
        context.put("actionScript", PKG + action);
        context.put(Script.CONTEXT_CURRENT_USER, new CyberixUser("api", "DEMO", roles.length == 0 ? Set.of("GESTION_CLIENT") : Set.of(roles)));
        ScriptRunner.run("SiteInboundScript", context);
        return request;
    }

    private static String unique(String prefix) {
        return prefix + System.nanoTime();
    }

    /**
     * Persists an active subscription with description "old" and CF_SITE_NAME "before", the values
     * that the tests later check for change. A null userAccountId leaves it without a user
     * account.
     */
    private static Long site(String code, Object userAccountId) {
        return Jpa.inNewTransaction(() -> {
            Subscription s = new Subscription();
            s.setCode(code);
            s.setDescription("old");
            s.setStatus(org.cyberix.model.billing.SubscriptionStatusEnum.ACTIVE);
            if (userAccountId != null) {
                s.setUserAccount(Jpa.entityManager().find(UserAccount.class, userAccountId));
            }
            s.setCfValue("CF_SITE_NAME", "before");
            Jpa.entityManager().persist(s);
            return s.getId();
        });
    }

    /**
     * Calling size() inside the transaction loads the service instances, so they can still be read
     * after the transaction ends even if the collection is lazily fetched.
     */
    private static Subscription load(Long id) {
        return Jpa.inNewTransaction(() -> {
            Subscription s = Jpa.entityManager().find(Subscription.class, id);
            s.getServiceInstances().size();
            return s;
        });
    }

    @Test
    void readSitesAnswersTheSitesOfTheUserAccount() {
        String ua = unique("UA-");
        Long uaId = Jpa.inNewTransaction(() -> {
            UserAccount userAccount = new UserAccount();
            userAccount.setCode(ua);
            Jpa.entityManager().persist(userAccount);
            return userAccount.getId();
        });
        String code = unique("RS-");
        // B is stored before A, yet the response must list A first, so the listing is not in
        // insertion order.
        site(code + "B", uaId);
        site(code + "A", uaId);
        InboundRequest request = run("ReadSitesScript", "{\"userAccountCode\":\"" + ua + "\"}");
        String response = request.getResponseBody();
        assertTrue(response.startsWith("{\"status\":\"success\",\"total\":2,"), response);
        assertTrue(response.indexOf(code + "A") < response.indexOf(code + "B"), response);
        assertTrue(response.contains("\"CF_SITE_NAME\":\"before\""), response);
    }

    @Test
    void modifySingleSiteChangesDescriptionAndCustomFields() {
        String code = unique("MS-");
        Long id = site(code, null);
        InboundRequest request = run("ModifySingleSiteScript", "{\"code\":\"" + code + "\",\"description\":\"new\",\"customFields\":{\"CF_SITE_NAME\":\"after\"}}");
        assertEquals("{\"status\":\"success\"}", request.getResponseBody());
        Subscription s = load(id);
        assertEquals("new", s.getDescription());
        assertEquals("after", s.getCfValue("CF_SITE_NAME"));
    }

    @Test
    void modifyCustomerAccountsUpdatesEachAccount() {
        String code = unique("CA-");
        Long id = Jpa.inNewTransaction(() -> {
            CustomerAccount ca = new CustomerAccount();
            ca.setCode(code);
            Jpa.entityManager().persist(ca);
            return ca.getId();
        });
        run("ModifyCustomerAccountsScript", "{\"customerAccounts\":[{\"code\":\"" + code + "\",\"description\":\"Client\",\"customFields\":{\"cf_ca_segment\":\"C5\"}}]}");
        CustomerAccount ca = Jpa.inNewTransaction(() -> Jpa.entityManager().find(CustomerAccount.class, id));
        assertEquals("Client", ca.getDescription());
        assertEquals("C5", ca.getCfValue("cf_ca_segment"));
    }

    @Test
    void massAddVersionsStoresValueForItsPeriodOnly() throws Exception {
        String code = unique("AV-");
        Long id = site(code, null);
        // The value 36 is stored for the period from 1 Jan 2030 to 1 Jul 2030; the test expects a
        // read on 1 Mar to return 36 and a read on 1 Aug to return null.
        run("MassAddVersionsSitesScript", "{\"versions\":[{\"site\":\"" + code + "\",\"cfCode\":\"CF_POWER\",\"value\":36,\"startDate\":\"2030-01-01\",\"endDate\":\"2030-07-01\"}]}");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Subscription s = load(id);
        // The cast to Number accepts whichever numeric type the value is stored as.
        assertEquals(36, ((Number) s.getCfValue("CF_POWER", f.parse("2030-03-01"))).intValue());
        assertNull(s.getCfValue("CF_POWER", f.parse("2030-08-01")));
    }

    @Test
    void massCreateOrUpdateSiteServicesCreatesMissingAndUpdatesActiveServices() {
        String code = unique("CS-");
        String serviceCode = unique("SRV-");
        Long id = site(code, null);
        Jpa.inNewTransaction(() -> {
            ServiceTemplate st = new ServiceTemplate();
            st.setCode(serviceCode);
            st.setDescription("Service");
            Jpa.entityManager().persist(st);
            return null;
        });
        // The first call creates the service with quantity 2. The second call has no
        // subscriptionDate and sets the quantity to 5; the test expects it to update that same
        // instance rather than add a second one.
        run("MassCreateOrUpdateSiteServicesApiScript", "{\"services\":[{\"site\":\"" + code + "\",\"serviceCode\":\"" + serviceCode + "\",\"quantity\":2,\"subscriptionDate\":\"2030-01-01\"}]}");
        run("MassCreateOrUpdateSiteServicesApiScript", "{\"services\":[{\"site\":\"" + code + "\",\"serviceCode\":\"" + serviceCode + "\",\"quantity\":5}]}");
        Subscription s = load(id);
        assertEquals(1, s.getServiceInstances().size());
        ServiceInstance si = s.getServiceInstances().get(0);
        // compareTo ignores scale, so 5 and 5.000 count as equal.
        assertEquals(0, new BigDecimal("5").compareTo(si.getQuantity()));
        assertEquals(InstanceStatusEnum.ACTIVE, si.getStatus());
    }

    @Test
    void massSitesCloseServiceTerminatesTheActiveService() throws Exception {
        String code = unique("CL-");
        Long id = site(code, null);
        Long siId = Jpa.inNewTransaction(() -> {
            ServiceInstance si = new ServiceInstance();
            si.setCode("SRV_CLOSE");
            si.setStatus(InstanceStatusEnum.ACTIVE);
            si.setSubscription(Jpa.entityManager().find(Subscription.class, id));
            Jpa.entityManager().persist(si);
            return si.getId();
        });
        run("MassSitesCloseServiceScript", "{\"services\":[{\"site\":\"" + code + "\",\"serviceCode\":\"SRV_CLOSE\",\"terminationDate\":\"2030-06-30\"}]}");
        ServiceInstance si = Jpa.inNewTransaction(() -> Jpa.entityManager().find(ServiceInstance.class, siId));
        assertEquals(InstanceStatusEnum.TERMINATED, si.getStatus());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2030-06-30"), si.getTerminationDate());
    }

    @Test
    void massUpdateSitesCustomFieldsSetsAndRemovesValues() {
        String code = unique("UC-");
        Long id = site(code, null);
        // A null value removes CF_SITE_NAME, while a non-null value sets CF_SEGMENT.
        run("MassUpdateSitesCustomFieldsScript", "{\"sites\":[{\"code\":\"" + code + "\",\"customFields\":{\"CF_SITE_NAME\":null,\"CF_SEGMENT\":\"C4\"}}]}");
        Subscription s = load(id);
        assertNull(s.getCfValue("CF_SITE_NAME"));
        assertEquals("C4", s.getCfValue("CF_SEGMENT"));
    }

    /**
     * Persists an ACKNOWLEDGED order item, linked to a site only when siteId is not null.
     */
    private static Long order(String code, Long siteId) {
        return Jpa.inNewTransaction(() -> {
            OrderItem oi = new OrderItem();
            oi.setCode(code);
            oi.setStatus(OrderStatusEnum.ACKNOWLEDGED);
            if (siteId != null) {
                oi.setSubscription(Jpa.entityManager().find(Subscription.class, siteId));
            }
            Jpa.entityManager().persist(oi);
            return oi.getId();
        });
    }

    private static OrderItem loadOrder(Long id) {
        return Jpa.inNewTransaction(() -> Jpa.entityManager().find(OrderItem.class, id));
    }

    @Test
    void updateOrderContactsStoresTheContactList() {
        String code = unique("OC-");
        Long id = order(code, null);
        run("UpdateOrderContactsScript", "{\"orderCode\":\"" + code + "\",\"contacts\":[{\"role\":\"TECHNIQUE\",\"name\":\"Durand\",\"email\":\"d@x.fr\"}]}");
        // The contact list is expected to be stored as the same JSON array text that was sent.
        assertEquals("[{\"role\":\"TECHNIQUE\",\"name\":\"Durand\",\"email\":\"d@x.fr\"}]", loadOrder(id).getCfValue("cf_orderit_contacts"));
    }

    @Test
    void updateOrderWorkflowStatusSetsTheStatus() {
        String code = unique("OW-");
        Long id = order(code, null);
        // The lowercase "in_progress" is expected to map to OrderStatusEnum.IN_PROGRESS.
        run("UpdateOrderWorkflowStatusScript", "{\"orderCode\":\"" + code + "\",\"workflowStatus\":\"in_progress\"}");
        assertEquals(OrderStatusEnum.IN_PROGRESS, loadOrder(id).getStatus());
    }

    @Test
    void updateOrderContractSetsContractOnOrderAndSite() {
        String code = unique("OK-");
        Long siteId = site(unique("OKS-"), null);
        Long id = order(code, siteId);
        // One contract code is expected on both the order item and its linked site, each under its
        // own custom field.
        run("UpdateOrderContractScript", "{\"orderCode\":\"" + code + "\",\"contractCode\":\"CTR-9\"}");
        assertEquals("CTR-9", loadOrder(id).getCfValue("cf_orderit_contract_code"));
        assertEquals("CTR-9", load(siteId).getCfValue("CF_SUB_CONTRACT_CODE"));
    }

    @Test
    void failedActionIsReportedAndLeavesEarlierSitesOfTheRequestUnchanged() {
        String code = unique("KO-");
        Long id = site(code, null);
        // The second entry names a site that does not exist; the first entry names a real one.
        InboundRequest request = run("MassUpdateSitesCustomFieldsScript",
            "{\"sites\":[{\"code\":\"" + code + "\",\"customFields\":{\"CF_SEGMENT\":\"C4\"}},{\"code\":\"" + code + "X\",\"customFields\":{}}]}");
        assertEquals("{\"status\":\"failed\",\"errors\":[{\"errorCode\":\"ERR_SITE_003\",\"reason\":\"Unknown site: " + code + "X\"}]}", request.getResponseBody());
        // CF_SEGMENT stays unset on the real site, so the first entry's change is not kept once
        // the second fails.
        assertNull(load(id).getCfValue("CF_SEGMENT"));
    }

    @Test
    void callerWithoutRoleIsRefused() {
        String code = unique("NR-");
        Long id = site(code, null);
        // "OTHER" replaces the default role, so the caller lacks GESTION_CLIENT.
        InboundRequest request = run("ModifySingleSiteScript", "{\"code\":\"" + code + "\",\"description\":\"new\"}", "OTHER");
        assertTrue(request.getResponseBody().contains("\"status\":\"failed\""), request.getResponseBody());
        // The description is still "old", so nothing was written.
        assertEquals("old", load(id).getDescription());
    }
}
