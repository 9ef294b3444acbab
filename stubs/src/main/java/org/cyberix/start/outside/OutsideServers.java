// Runtime glue of the stand-in: runs the outside servers' replacements on localhost for a run of the start and writes the settings that point the program at them.
package org.cyberix.start.outside;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;

import com.obroto.api.IxnebexService;

/**
 * {@code OutsideServers <holdings.properties> <settings.properties> <keystore.properties>}: starts each replacement
 * whose port the holdings give, fills it with what the holdings say it holds, writes the program's settings (for
 * -Dcyberix.properties) and credentials store (for -DCYBERIX_KEYSTORE) naming their localhost endpoints, then serves
 * until stopped. Holdings keys:
 * <pre>
 * biztalk.port, biztalk.credentials=user:password
 * bo.port, bo.account.ID=passphrase;login;name;APP1,APP2
 * paytweak.port, paytweak.key.PUBLIC=PRIVATE
 * maco.port, maco.client.ID=secret, maco.user.NAME=password
 * sge.port, sge.credentials=user:password, sge.contract.ID=login, sge.points=PRM1,PRM2
 * sge.tls.keystore=server.p12, sge.tls.truststore=trusted-clients.p12, sge.tls.password (default changeit)
 * slack.port, slack.hooks=maco,acdc (a chat webhook per name N, written as the setting N.slack.webhook)
 * einvoice.port, einvoice.client=id:secret
 * </pre>
 * The grid operator's endpoints are written for the BOUCHONS target (provider custom field
 * cf_prv_choice_cmd_sous), which posts over plain HTTP; with sge.tls.keystore the server asks for client
 * certificates over TLS and the endpoints are written for the HOMOLOGATION and IXNEBEX_PROD targets instead (the
 * program then takes its own key pair from OBROTO_P12_PATH / P12_PASS and trusts the JVM's trust store:
 * -Djavax.net.ssl.trustStore=… naming the server's certificate).
 */
public final class OutsideServers {

    private OutsideServers() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("Usage: OutsideServers <holdings.properties> <settings.properties to write> <keystore.properties to write>");
            System.exit(2);
        }
        Properties holdings = load(Paths.get(args[0]));
        Properties settings = load(Paths.get(args[1]));
        Properties keystore = load(Paths.get(args[2]));
        if (holdings.getProperty("biztalk.port") != null) {
            BiztalkMiddleware biztalk = new BiztalkMiddleware(port(holdings, "biztalk.port"));
            String[] user = holdings.getProperty("biztalk.credentials", "billing:billing").split(":", 2);
            biztalk.credentials(user[0], user[1]);
            keystore.setProperty("biztalk.url", biztalk.url() + "/biztalk/orders");
            keystore.setProperty("biztalk.username", user[0]);
            keystore.setProperty("biztalk.password", user[1]);
            System.out.println("Invoice-export middleware on " + biztalk.url());
        }
        if (holdings.getProperty("bo.port") != null) {
            BackOfficeAuthServer bo = new BackOfficeAuthServer(port(holdings, "bo.port"));
            for (Map.Entry<String, String> e : prefixed(holdings, "bo.account.").entrySet()) {
                String[] v = (e.getValue() + ";;;").split(";", -1);
                bo.account(e.getKey(), v[0], v[1], v[2], v[3].isEmpty() ? new String[0] : v[3].split(","));
            }
            settings.setProperty("DEPLOY_BO_AUTH_URL", bo.url() + "/api/auth");
            System.out.println("Back-office auth on " + bo.url());
        }
        if (holdings.getProperty("paytweak.port") != null) {
            PaytweakServer paytweak = new PaytweakServer(port(holdings, "paytweak.port"));
            prefixed(holdings, "paytweak.key.").forEach(paytweak::keyPair);
            settings.setProperty("paytweak.url", paytweak.url() + "/v1/");
            System.out.println("Payment-link API on " + paytweak.url());
        }
        if (holdings.getProperty("maco.port") != null) {
            MacoServer maco = new MacoServer(port(holdings, "maco.port"));
            prefixed(holdings, "maco.client.").forEach(maco::client);
            prefixed(holdings, "maco.user.").forEach(maco::user);
            settings.setProperty("maco.url", maco.apiUrl());
            settings.setProperty("maco.token.url", maco.tokenUrl());
            System.out.println("MACO API on " + maco.url());
        }
        if (holdings.getProperty("sge.port") != null) {
            String tlsKeystore = holdings.getProperty("sge.tls.keystore");
            GridOperatorSoapServer sge = tlsKeystore == null ? new GridOperatorSoapServer(port(holdings, "sge.port"))
                : new GridOperatorSoapServer(port(holdings, "sge.port"), tls(tlsKeystore, holdings.getProperty("sge.tls.truststore"),
                    holdings.getProperty("sge.tls.password", "changeit")));
            if (holdings.getProperty("sge.credentials") != null) {
                String[] user = holdings.getProperty("sge.credentials").split(":", 2);
                sge.credentials(user[0], user[1]);
            }
            prefixed(holdings, "sge.contract.").forEach(sge::contract);
            if (holdings.getProperty("sge.points") != null) {
                sge.points(holdings.getProperty("sge.points").trim().split("\\s*,\\s*"));
            }
            for (IxnebexService service : IxnebexService.values()) {
                String[] targets = tlsKeystore == null ? new String[] { "ixnebex.bouchons." }
                    : new String[] { "ixnebex.homologation.", "ixnebex.prod." };
                for (String target : targets) {
                    settings.setProperty(target + service.getPropertyCore(), sge.url() + "/" + service.name() + "/v1");
                }
            }
            System.out.println("Grid operator SOAP services on " + sge.url());
        }
        if (holdings.getProperty("slack.port") != null) {
            ChatWebhookServer slack = new ChatWebhookServer(port(holdings, "slack.port"));
            for (String hook : holdings.getProperty("slack.hooks", "maco").trim().split("\\s*,\\s*")) {
                slack.hooks(hook);
                settings.setProperty(hook + ".slack.webhook", slack.hookUrl(hook));
            }
            System.out.println("Chat webhooks on " + slack.url());
        }
        if (holdings.getProperty("einvoice.port") != null) {
            EinvoiceApiServer einvoice = new EinvoiceApiServer(port(holdings, "einvoice.port"));
            String[] client = holdings.getProperty("einvoice.client", "billing:billing").split(":", 2);
            einvoice.client(client[0], client[1]);
            settings.setProperty("mulesoft.token.url", einvoice.tokenUrl());
            settings.setProperty("mulesoft.invoice.url", einvoice.invoiceUrl());
            settings.setProperty("mulesoft.client.id", client[0]);
            settings.setProperty("mulesoft.client.secret", client[1]);
            System.out.println("E-invoice API on " + einvoice.url());
        }
        store(settings, Paths.get(args[1]));
        store(keystore, Paths.get(args[2]));
        System.out.println("Settings written to " + args[1] + " and " + args[2] + "; serving until stopped.");
        Thread.currentThread().join();
    }

    /** The server's TLS context: its key pair (PKCS12) and the client certificates it trusts (PKCS12). */
    private static javax.net.ssl.SSLContext tls(String keystore, String truststore, String password) throws Exception {
        java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(keystore))) {
            keys.load(in, password.toCharArray());
        }
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password.toCharArray());
        java.security.KeyStore trusted = java.security.KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(truststore))) {
            trusted.load(in, password.toCharArray());
        }
        javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    private static int port(Properties holdings, String key) {
        return Integer.parseInt(holdings.getProperty(key).trim());
    }

    private static Map<String, String> prefixed(Properties holdings, String prefix) {
        Map<String, String> found = new java.util.TreeMap<>();
        for (String key : holdings.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                found.put(key.substring(prefix.length()), holdings.getProperty(key).trim());
            }
        }
        return found;
    }

    private static Properties load(Path path) throws IOException {
        Properties p = new Properties();
        if (Files.isRegularFile(path)) {
            try (InputStream in = Files.newInputStream(path)) {
                p.load(in);
            }
        }
        return p;
    }

    private static void store(Properties p, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            p.store(out, "Written by OutsideServers: endpoints of the outside servers' replacements on localhost");
        }
    }
}
