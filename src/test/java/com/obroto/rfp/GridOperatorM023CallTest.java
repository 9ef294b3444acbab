/*
 * Each test sets the target environment on the first provider, starts the grid operator's SOAP
 * replacement, points the matching endpoint system property at it, posts requests and checks what
 * the server received and what the request entity kept. System properties and the provider's
 * target are shared state of the JVM and database, so each test restores them in a finally block.
 * The M023 calls go through CallWsM023Script, while the contract requests go through
 * WorkflowHelper's connection.
 */
package com.obroto.rfp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;

import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.CustomerCategory;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.rfp.IxnebexReturnCodeEnum;
import org.cyberix.model.rfp.IxnebexReturnRequest;
import org.cyberix.model.shared.Name;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.cyberix.start.outside.GridOperatorSoapServer;
import org.cyberix.start.outside.GridOperatorSoapServer.Affaire;
import org.cyberix.start.outside.OutsideServer.Request;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.obroto.api.IxnebexEndPointLocator;
import com.obroto.api.IxnebexService;
import com.obroto.contrat.DocumentCmdConsultationAffaires;
import com.obroto.contrat.DocumentCmdSouscription;
import com.obroto.contrat.DocumentCmdTranmissionHistoMesures;
import com.obroto.contrat.workflow.WorkflowHelper;

/**
 * The M023 call of CallWsM023Script (request XML built by M023DocumentHelper, endpoint from the settings of the
 * provider's target environment, posted with Basic auth to the grid operator's SOAP replacement on localhost), and
 * what it keeps of the answer; the subscription, case-consultation and measure-history requests of the contract part
 * posted as WorkflowHelper posts to that target.
 */
class GridOperatorM023CallTest {

    /**
     * System property that gives the measure-history endpoint for the BOUCHONS target, following
     * the same ixnebex.bouchons. prefix as the keys built further down.
     */
    private static final String ENDPOINT = "ixnebex.bouchons.commande.historique.donnees.mesures.facturantes";

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void postsTheMeasureRequestAndKeepsTheCaseOrTheFaultCode() throws Exception {
        // The former target is kept and set back in finally, so later tests see the provider
        // unchanged.
        Object previous = setProviderChoice("BOUCHONS");
        // The server knows the contract CTR-M023 with its login and two points; any other point is
        // unknown to it.
        try (GridOperatorSoapServer sge = new GridOperatorSoapServer(0).credentials(CallWsM023Script.OPENCELL_ADMIN, CallWsM023Script.OPENCELL_ADMIN).contract("CTR-M023", "m023@grid.example")
            .points("30000000000011", "30000000000012")) {
            // The endpoint value ends with a space, and the path assertion below expects the
            // request to arrive without it.
            System.setProperty(ENDPOINT, sge.url() + "/CommandeHistoriqueDonneesMesuresFacturantes/v1 ");
            CallWsM023Script script = script("MFA", IxnebexService.CommandeHistoriqueDonneesMesuresFacturantes);
            IxnebexReturnRequest accepted = new IxnebexReturnRequest();
            // The start date new Date(0) is the epoch, which the server shows as dateDebut
            // 1970-01-01; the last argument, a TLS context, is null here.
            script.callWsIxnebex(List.of("30000000000011", "30000000000012"), new Date(0), new Date(), "CTR-M023", "m023@grid.example", accepted, null);

            Affaire affaire = sge.affaires().get(accepted.getAffaireId());
            assertEquals(List.of("30000000000011", "30000000000012"), affaire.pointIds);
            assertEquals("demandePublicationMesuresFacturantes", affaire.requestTag);
            assertEquals("1970-01-01", affaire.demande.get("dateDebut"));
            assertEquals("/CommandeHistoriqueDonneesMesuresFacturantes/v1", sge.requests().get(0).path);
            // Read back in a new transaction: the request entity was persisted with the script's
            // request type MFA.
            assertEquals("MFA", Jpa.inNewTransaction(() -> Jpa.entityManager().find(IxnebexReturnRequest.class, accepted.getId())).getRequestType());

            IxnebexReturnRequest refused = new IxnebexReturnRequest();
            // Point 30000000000019 is not among the server's points, so the call is refused with
            // SGT404 and creates no case; the count stays at 1.
            script.callWsIxnebex(List.of("30000000000019"), new Date(0), new Date(), "CTR-M023", "m023@grid.example", refused, null);
            assertEquals(IxnebexReturnCodeEnum.SGT404, refused.getReturnCode());
            assertEquals(1, sge.affaires().size());
        } finally {
            // Cleared so that later tests do not post to this closed server.
            System.clearProperty(ENDPOINT);
            setProviderChoice(previous);
        }
    }

    @Test
    void postsWithTheBasicCredentialsOfTheSettings() throws Exception {
        Object previous = setProviderChoice("BOUCHONS");
        // Here the server expects other credentials, which the request can only get from the
        // bouchon.opencell settings set below.
        try (GridOperatorSoapServer sge = new GridOperatorSoapServer(0).credentials("m023-robot", "m023-pw").contract("CTR-M023", "m023@grid.example")
            .points("30000000000041")) {
            System.setProperty(ENDPOINT, sge.url() + "/CommandeHistoriqueDonneesMesuresFacturantes/v1");
            System.setProperty("bouchon.opencell.login", "m023-robot");
            System.setProperty("bouchon.opencell.password", "m023-pw");
            CallWsM023Script script = script("MFA", IxnebexService.CommandeHistoriqueDonneesMesuresFacturantes);
            IxnebexReturnRequest accepted = new IxnebexReturnRequest();
            script.callWsIxnebex(List.of("30000000000041"), new Date(0), new Date(), "CTR-M023", "m023@grid.example", accepted, null);

            // A null return code means the server accepted the call, so the credentials from the
            // settings were used.
            assertNull(accepted.getReturnCode());
            assertEquals(List.of("30000000000041"), sge.affaires().get(accepted.getAffaireId()).pointIds);
        } finally {
            System.clearProperty(ENDPOINT);
            System.clearProperty("bouchon.opencell.login");
            System.clearProperty("bouchon.opencell.password");
            setProviderChoice(previous);
        }
    }

    @Test
    void postsANonAsciiLoginInTheUtf8ThatTheXmlDeclares() throws Exception {
        Object previous = setProviderChoice("BOUCHONS");
        // The login contains a non-ASCII letter, so it arrives unchanged only if the request body
        // is encoded as the charset the XML declares.
        try (GridOperatorSoapServer sge = new GridOperatorSoapServer(0).contract("CTR-M023", "relève@grid.example").points("30000000000051")) {
            System.setProperty(ENDPOINT, sge.url() + "/CommandeHistoriqueDonneesMesuresFacturantes/v1");
            CallWsM023Script script = script("MFA", IxnebexService.CommandeHistoriqueDonneesMesuresFacturantes);
            IxnebexReturnRequest accepted = new IxnebexReturnRequest();
            script.callWsIxnebex(List.of("30000000000051"), new Date(0), new Date(), "CTR-M023", "relève@grid.example", accepted, null);

            // The return XML is the assertion message, showing the server's fault if the login was
            // garbled.
            assertNull(accepted.getReturnCode(), accepted.getReturnXml());
            assertEquals("relève@grid.example", sge.affaires().get(accepted.getAffaireId()).login);
        } finally {
            System.clearProperty(ENDPOINT);
            setProviderChoice(previous);
        }
    }

    @Test
    void postsOverTlsWithTheClientCertificateForTheHomologationTarget() throws Exception {
        Path dir = Files.createTempDirectory("m023-tls");
        // The server certificate names localhost in its CN and SAN, so hostname checks pass for
        // the local URL; it is valid for two days.
        keytool(dir, "-genkeypair", "-alias", "sge", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost", "-ext", "san=dns:localhost",
            "-storetype", "PKCS12", "-keystore", "sge.p12");
        keytool(dir, "-genkeypair", "-alias", "obroto", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=m023-client,O=Obroto",
            "-storetype", "PKCS12", "-keystore", "obroto.p12");
        // Each side's certificate is exported and imported into the other side's trust store, so
        // server and client trust each other.
        keytool(dir, "-exportcert", "-alias", "sge", "-keystore", "sge.p12", "-file", "sge.cer");
        keytool(dir, "-exportcert", "-alias", "obroto", "-keystore", "obroto.p12", "-file", "obroto.cer");
        keytool(dir, "-importcert", "-noprompt", "-alias", "sge", "-file", "sge.cer", "-storetype", "PKCS12", "-keystore", "obroto-trust.p12");
        keytool(dir, "-importcert", "-noprompt", "-alias", "obroto", "-file", "obroto.cer", "-storetype", "PKCS12", "-keystore", "sge-trust.p12");

        // The homologation target reads its endpoint from a property with the homologation prefix
        // instead of bouchons.
        Object previous = setProviderChoice("HOMOLOGATION");
        String endpoint = "ixnebex.homologation.commande.informations.techniques.et.contractuelles";
        try (GridOperatorSoapServer sge = new GridOperatorSoapServer(0, tls(dir.resolve("sge.p12"), dir.resolve("sge-trust.p12"))).contract("CTR-TLS",
            "m023@grid.example").points("30000000000021")) {
            System.setProperty(endpoint, sge.url() + "/CommandeInformationsTechniquesEtContractuelles/v1");
            CallWsM023Script script = script("ITC", IxnebexService.CommandeInformationsTechniquesEtContractuelles);
            IxnebexReturnRequest accepted = new IxnebexReturnRequest();
            // No dates here; the client TLS context is passed as the last argument, and the server
            // must see its certificate.
            script.callWsIxnebex(List.of("30000000000021"), null, null, "CTR-TLS", "m023@grid.example", accepted,
                tls(dir.resolve("obroto.p12"), dir.resolve("obroto-trust.p12")));

            Request sent = sge.requests().get(0);
            // The server saw the client certificate's subject, so the key store of the context was
            // used.
            assertTrue(sent.clientCertificate.startsWith("CN=m023-client"), sent.clientCertificate);
            assertEquals("MUST", sent.header("SOAPAction"));
            assertEquals("demandePublicationITC", sge.affaires().get(accepted.getAffaireId()).requestTag);
        } finally {
            System.clearProperty(endpoint);
            setProviderChoice(previous);
        }
    }

    @Test
    void answersTheSubscriptionConsultationAndMeasureHistoryRequests() throws Exception {
        Object previous = setProviderChoice("BOUCHONS");
        List<String> points = List.of("30000000000031", "30000000000032");
        try (GridOperatorSoapServer sge = new GridOperatorSoapServer(0).credentials("bouchon", "bouchon-pw").contract("CTR-SOUS", "sous@grid.example")
            .points(points.toArray(new String[0]))) {
            for (IxnebexService service : List.of(IxnebexService.CommanderSouscription, IxnebexService.ConsulterAffaire, IxnebexService.CommandeTransmissionHistoriqueMesures)) {
                System.setProperty("ixnebex.bouchons." + service.getPropertyCore(), sge.url() + "/" + service.name() + "/v1");
            }
            System.setProperty("bouchon.opencell.login", "bouchon");
            System.setProperty("bouchon.opencell.password", "bouchon-pw");
            // Login and contract are committed on the first provider, and the provider returned is
            // the one the documents are built from.
            Provider provider = Jpa.inNewTransaction(() -> {
                Provider p = Jpa.entityManager().createQuery("select p from Provider p order by p.id", Provider.class).setMaxResults(1).getSingleResult();
                p.setCfValue("cf_prv_ixnebex_login", "sous@grid.example");
                p.setCfValue("cf_prv_ixnebex_contract", "CTR-SOUS");
                return p;
            });
            // An in-memory chain from order item through user, billing and customer account to a
            // B2C customer, with an empty name, for the subscription document.
            Customer customer = new Customer();
            customer.setName(new Name());
            customer.setCustomerCategory(new CustomerCategory());
            customer.getCustomerCategory().setCode("B2C");
            UserAccount userAccount = new UserAccount();
            userAccount.setBillingAccount(new BillingAccount());
            userAccount.getBillingAccount().setCustomerAccount(new CustomerAccount());
            userAccount.getBillingAccount().getCustomerAccount().setCustomer(customer);
            for (String point : points) {
                OrderItem orderItem = new OrderItem();
                orderItem.setUserAccount(userAccount);
                orderItem.setCfValue("cf_orderit_pod_id", new EntityReferenceWrapper(PointOfDeliveryElec.class.getName(), null, point));
                orderItem.setCfValue("cf_orderit_request_code", "MES");
                String answer = post(IxnebexService.CommanderSouscription, new DocumentCmdSouscription().createDocumentCmdSouscription(provider, orderItem));
                // (?s) lets .* run across line breaks; when there is no affaireId the whole answer
                // is left, the lookup gives null, and the assertion shows the answer.
                String affaireId = answer.replaceFirst("(?s).*<v1:affaireId>([^<]*)</v1:affaireId>.*", "$1");
                Affaire affaire = sge.affaires().get(affaireId);
                assertTrue(affaire != null, answer);
                assertEquals(List.of(point), affaire.pointIds);
                assertEquals("commanderSouscription", affaire.requestTag);

                // The case number from the subscription answer is what the consultation request
                // asks about.
                orderItem.setCfValue("cf_orderit_case_number", affaireId);
                answer = post(IxnebexService.ConsulterAffaire, new DocumentCmdConsultationAffaires(provider, orderItem).createDocumentCmdConsultationAffaires());
                // The consultation answer must list the case with status EN_COURS and this point.
                assertTrue(answer.contains("<v1:affaireId>" + affaireId + "</v1:affaireId><v1:statut>EN_COURS</v1:statut><v1:pointIds>" + point + "<"), answer);
            }
            for (String point : points) {
                PointOfDeliveryElec pod = new PointOfDeliveryElec();
                pod.setCode(point);
                org.w3c.dom.Document history = new DocumentCmdTranmissionHistoMesures(provider, pod, customer, "BTINFCU4", new Date(0), new Date())
                    .createDocumentCmdTranmissionHistoMesures();
                String answer = post(IxnebexService.CommandeTransmissionHistoriqueMesures, history);
                Affaire affaire = sge.affaires().get(answer.replaceFirst("(?s).*<v1:affaireId>([^<]*)</v1:affaireId>.*", "$1"));
                assertTrue(affaire != null, answer);
                assertEquals(List.of(point), affaire.pointIds);
                assertEquals("commanderTransmissionHistoriqueMesures", affaire.requestTag);
            }
        } finally {
            // All three endpoint properties are cleared, whatever the loop above reached.
            for (IxnebexService service : List.of(IxnebexService.CommanderSouscription, IxnebexService.ConsulterAffaire, IxnebexService.CommandeTransmissionHistoriqueMesures)) {
                System.clearProperty("ixnebex.bouchons." + service.getPropertyCore());
            }
            System.clearProperty("bouchon.opencell.login");
            System.clearProperty("bouchon.opencell.password");
            setProviderChoice(previous);
        }
    }

    /** Posts the request to its endpoint of the provider's target as WorkflowHelper does (Basic auth of bouchon.opencell.*); returns the answer. */
    private static String post(IxnebexService service, org.w3c.dom.Document request) throws Exception {
        // The endpoint comes from IxnebexEndPointLocator for the provider's target, as in
        // WorkflowHelper.
        HttpURLConnection connection = WorkflowHelper.getHttpOpencellConnectWS(IxnebexEndPointLocator.getEndPoint(service), WorkflowHelper.printDoc(request));
        // HttpURLConnection throws on getInputStream for error codes, so any code other than 200
        // is read from the error stream and returned as text.
        try (InputStream in = connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void keytool(Path dir, String... args) throws Exception {
        // keytool is taken from the running JDK's java.home, so no tool on the PATH is needed.
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
        command.addAll(List.of(args));
        // Every store gets the password changeit, the same one tls() uses to open them.
        command.addAll(List.of("-storepass", "changeit"));
        // Error output is merged into standard output, so the failure message shows keytool's
        // errors.
        Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // The output is read before waitFor, so a full output pipe cannot block the process.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
    }

    /** A TLS context as IxnebexSslContextBuilder makes one: own key pair from a PKCS12 store, trusted peers from another. */
    private static SSLContext tls(Path keys, Path trusted) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keys)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(trusted)) {
            trustStore.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        SSLContext context = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the JSSE provider use its default source.
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    /** Sets the provider's target environment (the first provider); returns the former value. */
    /** The script set for one request type and its service, as the request script sets it before a call. */
    private static CallWsM023Script script(String type, IxnebexService service) {
        // Anonymous subclass whose initializer sets the request type and service, and only then
        // calls setStatusColumn.
        return new CallWsM023Script() {
            {
                requestType = type;
                ixnebexService = service;
                setStatusColumn();
            }
        };
    }

    /**
     * Reads and writes the target on the first provider by id in one committed transaction, so the
     * call after it sees the new target; the former value, null included, is returned for the
     * finally block.
     */
    private static Object setProviderChoice(Object choice) {
        return Jpa.inNewTransaction(() -> {
            Provider provider = Jpa.entityManager().createQuery("select p from Provider p order by p.id", Provider.class).setMaxResults(1).getSingleResult();
            Object former = provider.getCfValue("cf_prv_choice_cmd_sous");
            provider.setCfValue("cf_prv_choice_cmd_sous", choice);
            return former;
        });
    }
}
