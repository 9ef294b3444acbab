/*
 * Creates an EMETTEUR customer and a PRO customer, then feeds card entries through
 * traiterAndSaveEntry, each in its own transaction. Three refusals are checked. An unknown
 * contract code gives CARTE000. An issuer-category customer gives CARTE001. A PRO customer without
 * a billing account gives an error naming the expected billing account code.
 */
package leclerc.siplec.ccpro.beans.mdd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import javax.enterprise.inject.spi.CDI;

import leclerc.siplec.ccpro.utils.scripts.HandlingResult;

import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.CustomerCategory;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CarteHandlerServiceTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void refusesCardsOfUnknownOrIssuerAccountsAndOfAccountsWithoutBillingAccount() {
        String s = String.valueOf(System.nanoTime());
        Jpa.inNewTransaction(() -> {
            customer("EMET-" + s, "EMETTEUR", s);
            customer("PRO-" + s, "PRO", s);
            return null;
        });
        CarteHandlerService service = CDI.current().select(CarteHandlerService.class).get();

        HandlingResult unknown = Jpa.inNewTransaction(() -> service.traiterAndSaveEntry(entry("NONE-" + s)));
        assertEquals(HandlingResult.ResultType.ERROR, unknown.type);
        assertEquals("CARTE000", unknown.code);
        assertEquals("Aucun customer pour le code NONE-" + s, unknown.error);

        HandlingResult issuer = Jpa.inNewTransaction(() -> service.traiterAndSaveEntry(entry("EMET-" + s)));
        assertEquals("CARTE001", issuer.code);
        assertEquals("Le compte à rattacher de code EMET-" + s + " a une categorie EMETTEUR", issuer.error);

        HandlingResult noBa = Jpa.inNewTransaction(() -> service.traiterAndSaveEntry(entry("PRO-" + s)));
        assertEquals(HandlingResult.ResultType.ERROR, noBa.type);
        // The expected billing account code is the customer code plus -BA, and no such account was
        // created.
        assertEquals("can't find BA with code PRO-" + s + "-BA", noBa.error);
    }

    /**
     * The entry carries an id and a cf_contenu JSON whose contratNumero is the customer code
     * looked up.
     */
    private static Map<String, Object> entry(String contrat) {
        return Map.of("id", 1L, "cf_contenu", "{\"contratNumero\":\"" + contrat + "\",\"concaId\":\"C1\",\"concaOffre\":\"CCPRO\","
                + "\"concaStatus\":\"Facturable\",\"concaDate\":\"05/03/2024\"}");
    }

    private static void customer(String code, String category, String s) {
        // Each call persists a new category whose code is the given category name.
        CustomerCategory cat = new CustomerCategory();
        cat.setCode(category);
        Jpa.entityManager().persist(cat);
        Customer c = new Customer();
        c.setCode(code);
        c.setCustomerCategory(cat);
        Jpa.entityManager().persist(c);
    }
}
