package com.obroto.rfp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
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

import org.cyberix.model.crm.Provider;
import org.cyberix.model.rfp.IxnebexReturnCodeEnum;
import org.cyberix.model.rfp.IxnebexReturnRequest;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.cyberix.start.outside.GridOperatorSoapServer;
import org.cyberix.start.outside.GridOperatorSoapServer.Affaire;
import org.cyberix.start.outside.OutsideServer.Request;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.obroto.api.IxnebexService;

/**
 * The M023 call of CallWsM023Script (request XML built by M023DocumentHelper, endpoint from the settings of the
 * provider's target environment, posted with Basic auth to the grid operator's SOAP replacement on localhost), and
 * what it keeps of the answer.
 */
class GridOperatorM023CallTest {

    private static final String ENDPOINT = "ixnebex.bouchons.commande.historique.donnees.mesures.facturantes";

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void postsTheMeasureRequestAndKeepsTheCaseOrTheFaultCode() throws Exception {
        Object previous = setProviderChoice("BOUCHONS");
        try (GridOperatorSoapServer sge = new GridOperatorSoapServer(0).credentials(CallWsM023Script.OPENCELL_ADMIN, CallWsM023Script.OPENCELL_ADMIN).contract("CTR-M023", "m023@grid.example")
            .points("30000000000011", "30000000000012")) {
            System.setProperty(ENDPOINT, sge.url() + "/CommandeHistoriqueDonneesMesuresFacturantes/v1 ");
            CallWsM023Script script = new CallWsM023Script() {
                {
                    requestType = "MFA";
                    ixnebexService = IxnebexService.CommandeHistoriqueDonneesMesuresFacturantes;
                    setStatusColumn();
                }
            };
            IxnebexReturnRequest accepted = new IxnebexReturnRequest();
            script.callWsIxnebex(List.of("30000000000011", "30000000000012"), new Date(0), new Date(), "CTR-M023", "m023@grid.example", accepted, null);

            Affaire affaire = sge.affaires().get(accepted.getAffaireId());
            assertEquals(List.of("30000000000011", "30000000000012"), affaire.pointIds);
            assertEquals("demandePublicationMesuresFacturantes", affaire.requestTag);
            assertEquals("1970-01-01", affaire.demande.get("dateDebut"));
            assertEquals("/CommandeHistoriqueDonneesMesuresFacturantes/v1", sge.requests().get(0).path);
            assertEquals("MFA", Jpa.inNewTransaction(() -> Jpa.entityManager().find(IxnebexReturnRequest.class, accepted.getId())).getRequestType());

            IxnebexReturnRequest refused = new IxnebexReturnRequest();
            script.callWsIxnebex(List.of("30000000000019"), new Date(0), new Date(), "CTR-M023", "m023@grid.example", refused, null);
            assertEquals(IxnebexReturnCodeEnum.SGT404, refused.getReturnCode());
            assertEquals(1, sge.affaires().size());
        } finally {
            System.clearProperty(ENDPOINT);
            setProviderChoice(previous);
        }
    }

    @Test
    void postsOverTlsWithTheClientCertificateForTheHomologationTarget() throws Exception {
        Path dir = Files.createTempDirectory("m023-tls");
        keytool(dir, "-genkeypair", "-alias", "sge", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost", "-ext", "san=dns:localhost",
            "-storetype", "PKCS12", "-keystore", "sge.p12");
        keytool(dir, "-genkeypair", "-alias", "obroto", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=m023-client,O=Obroto",
            "-storetype", "PKCS12", "-keystore", "obroto.p12");
        keytool(dir, "-exportcert", "-alias", "sge", "-keystore", "sge.p12", "-file", "sge.cer");
        keytool(dir, "-exportcert", "-alias", "obroto", "-keystore", "obroto.p12", "-file", "obroto.cer");
        keytool(dir, "-importcert", "-noprompt", "-alias", "sge", "-file", "sge.cer", "-storetype", "PKCS12", "-keystore", "obroto-trust.p12");
        keytool(dir, "-importcert", "-noprompt", "-alias", "obroto", "-file", "obroto.cer", "-storetype", "PKCS12", "-keystore", "sge-trust.p12");

        Object previous = setProviderChoice("HOMOLOGATION");
        String endpoint = "ixnebex.homologation.commande.informations.techniques.et.contractuelles";
        try (GridOperatorSoapServer sge = new GridOperatorSoapServer(0, tls(dir.resolve("sge.p12"), dir.resolve("sge-trust.p12"))).contract("CTR-TLS",
            "m023@grid.example").points("30000000000021")) {
            System.setProperty(endpoint, sge.url() + "/CommandeInformationsTechniquesEtContractuelles/v1");
            CallWsM023Script script = new CallWsM023Script() {
                {
                    requestType = "ITC";
                    ixnebexService = IxnebexService.CommandeInformationsTechniquesEtContractuelles;
                    setStatusColumn();
                }
            };
            IxnebexReturnRequest accepted = new IxnebexReturnRequest();
            script.callWsIxnebex(List.of("30000000000021"), null, null, "CTR-TLS", "m023@grid.example", accepted,
                tls(dir.resolve("obroto.p12"), dir.resolve("obroto-trust.p12")));

            Request sent = sge.requests().get(0);
            assertTrue(sent.clientCertificate.startsWith("CN=m023-client"), sent.clientCertificate);
            assertEquals("MUST", sent.header("SOAPAction"));
            assertEquals("demandePublicationITC", sge.affaires().get(accepted.getAffaireId()).requestTag);
        } finally {
            System.clearProperty(endpoint);
            setProviderChoice(previous);
        }
    }

    private static void keytool(Path dir, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
        command.addAll(List.of(args));
        command.addAll(List.of("-storepass", "changeit"));
        Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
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
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    /** Sets the provider's target environment (the first provider); returns the former value. */
    private static Object setProviderChoice(Object choice) {
        return Jpa.inNewTransaction(() -> {
            Provider provider = Jpa.entityManager().createQuery("select p from Provider p order by p.id", Provider.class).setMaxResults(1).getSingleResult();
            Object former = provider.getCfValue("cf_prv_choice_cmd_sous");
            provider.setCfValue("cf_prv_choice_cmd_sous", choice);
            return former;
        });
    }
}
