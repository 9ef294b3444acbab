/*
 * Builds the measure-history order request for an in-memory provider, POD and customer, then
 * checks the printed XML text.
 */
package com.obroto.contrat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.CustomerCategory;
import org.cyberix.model.crm.Provider;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.Test;

/** The measure-history order request, built on the started platform, names the grid contract and login of the provider. */
class DocumentCmdTranmissionHistoMesuresTest {

    @Test
    void namesTheProvidersGridContractAndLogin() throws Exception {
        String xml = request("PRM0001", "B2C");

        // The assertion message is the whole XML, so a failure shows what was written.
        assertTrue(xml.contains("<contratId>GRD-F-042</contratId>") && xml.contains("<initiateurLogin>login.h21</initiateurLogin>"), xml);
    }

    @Test
    void writesTheActivityCodeOnceForABusinessCustomer() throws Exception {
        String xml = request("PRM0002", "B2B");

        // With limit -1, split keeps trailing empty pieces, so n tags always give n + 1 pieces;
        // one tag, even at the very end, gives 2 pieces and so 1.
        assertEquals(1, xml.split("<activiteCode>", -1).length - 1, xml);
    }

    private static String request(String podCode, String categoryCode) throws Exception {
        // The platform is booted in each call, before the document is built.
        TestPlatform.boot();
        // The provider is not persisted; its login and contract exist only as custom-field values
        // set in memory.
        Provider provider = new Provider();
        provider.setCfValue("cf_prv_ixnebex_login", "login.h21");
        provider.setCfValue("cf_prv_ixnebex_contract", "GRD-F-042");
        PointOfDeliveryElec pod = new PointOfDeliveryElec();
        pod.setCode(podCode);
        CustomerCategory category = new CustomerCategory();
        category.setCode(categoryCode);
        Customer customer = new Customer();
        customer.setCustomerCategory(category);

        // The period runs from now to now, so these checks cover only the identifying fields, not
        // the dates.
        DocumentCmdTranmissionHistoMesures command = new DocumentCmdTranmissionHistoMesures(provider, pod, customer, "BTINFCU4", new Date(), new Date());
        return command.printDoc(command.createDocumentCmdTranmissionHistoMesures());
    }
}
