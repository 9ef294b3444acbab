/*
 * Starts an in-process FTP server holding one PGP-encrypted file, writes the matching
 * passphrase-protected secret key under the provider folder, and runs CustomFtpAdapterJob against
 * that server. The test then expects the file to be decrypted into the in-folder, deleted from the
 * server and logged with code ERR_IMP_900. Connection details, the key passphrase and the
 * providers root reach the job as system properties that are set just for the run and cleared
 * afterwards. writeSecretKey and encrypt build the key and the payload with Bouncy Castle, and
 * MiniFtpServer answers the few commands the transfer needs.
 */
package org.cyberix.custom.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyEncryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs CustomFtpAdapterJob against a small FTP server on localhost holding one PGP file encrypted for the key
 * stored under the chroot: the file is downloaded, decrypted into the in-folder by PgpDecryptionScript, removed
 * from the server, and its success is logged in ct_card_payment_log.
 */
class CustomFtpAdapterJobTest {

    /**
     * Protects the generated secret key and is also handed to the job as the passphrase property,
     * so both sides must use the same string.
     */
    private static final String PASSPHRASE = "axepta-test";

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void downloadsDecryptsAndLogsEachRemoteFile(@TempDir Path root) throws Exception {
        Jpa.inNewTransaction(() -> {
            // Inserts each code only when it is absent, so reruns against the same database add no
            // duplicates; the log row read at the end joins to one of these codes.
            for (String code : new String[] { "ERR_IMP_001", "ERR_IMP_002", "ERR_IMP_900" }) {
                Jpa.entityManager().createNativeQuery("insert into ct_card_payment_error_code (code, libelle) select :c, :c || ' libelle' where not exists (select 1 from ct_card_payment_error_code where code = :c)")
                    .setParameter("c", code).executeUpdate();
            }
            return null;
        });
        // Provider folder under the temporary root; the key file and the decrypted output are both
        // resolved from here.
        Path chroot = root.resolve(System.getProperty("cyberix.provider", "DEMO"));
        PGPSecretKey key = writeSecretKey(chroot.resolve("imports/payment/keys/axeptaPrivateKey.asc"));
        // nanoTime keeps the file name unique across runs, since the log row is looked up by this
        // name.
        String fileName = "PAY" + System.nanoTime() + ".csv.pgp";
        // The payload is encrypted to the public half of the key just written, so only that stored
        // secret key can decrypt it.
        MiniFtpServer ftp = new MiniFtpServer("/out", Map.of(fileName, encrypt(key.getPublicKey(), "ref;amount\nA1;12.50\n")));
        Map<String, String> settings = Map.of("providers.rootDir", root.toString(), "axepta.remote.ftp.server.uri", "localhost",
            "axepta.remote.ftp.server.port", String.valueOf(ftp.port()), "axepta.remote.ftp.user", "axepta", "axepta.remote.ftp.pass", "secret",
            "axepta.pgp.passphrase", PASSPHRASE);
        String previousRoot = System.getProperty("providers.rootDir");
        // Every setting, including the temporary root, becomes a system property before the job
        // runs.
        settings.forEach(System::setProperty);
        JobExecutionResultImpl result;
        try {
            // The remote directory matches the only directory the mini server accepts on CWD.
            result = JobRunner.run("CustomFtpAdapterJob", Map.of("CustomFtpAdapterJob_localDirectory", "/imports/payment/card/download",
                "CustomFtpAdapterJob_remoteDirectory", "/out", "CustomFtpAdapterJob_moveOriginalFile", "FALSE", "CustomFtpAdapterJob_ftpProtocol", "FTP"));
        } finally {
            // Clears every setting first and then puts back the earlier root, so the clear does
            // not undo the restore.
            settings.keySet().forEach(System::clearProperty);
            // compute with a null previous value removes the property instead of storing null.
            System.getProperties().compute("providers.rootDir", (name, value) -> previousRoot);
            ftp.close();
        }

        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        assertEquals(0, result.getNbItemsProcessedWithError());
        // The decrypted file keeps the name without its .pgp suffix and holds the original plain
        // text.
        assertEquals("ref;amount\nA1;12.50\n", Files.readString(chroot.resolve("imports/payment/card/in/" + fileName.replace(".pgp", ""))));
        // Reads the server's map directly: the job must have sent DELE for the file.
        assertFalse(ftp.files.containsKey(fileName));
        // getSingleResult requires exactly one log row for this file name.
        assertEquals("ERR_IMP_900", Jpa.inNewTransaction(() -> Jpa.entityManager().createNativeQuery(
            "select c.code from ct_card_payment_log l join ct_card_payment_error_code c on c.id = l.error_code_id where l.file_name = :f")
            .setParameter("f", fileName).getSingleResult()));
    }

    private static PGPSecretKey writeSecretKey(Path keyFile) throws Exception {
        // Registers Bouncy Castle so the builders below can ask for the BC provider by name;
        // adding it again when it is already installed has no effect.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        PGPKeyPair pair = new JcaPGPKeyPair(PGPPublicKey.RSA_GENERAL, kpg.generateKeyPair(), new Date());
        // SHA-1 serves as the checksum that protects the secret key material inside its encrypted
        // packet.
        PGPDigestCalculator sha1 = new JcaPGPDigestCalculatorProviderBuilder().build().get(HashAlgorithmTags.SHA1);
        // The key self-certifies with SHA-256, and its secret part is encrypted with AES-256 under
        // the passphrase, which the job needs to unlock it.
        PGPSecretKey key = new PGPSecretKey(PGPSignature.DEFAULT_CERTIFICATION, pair, "axepta", sha1, null, null,
            new JcaPGPContentSignerBuilder(pair.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256),
            new JcePBESecretKeyEncryptorBuilder(PGPEncryptedData.AES_256, sha1).setProvider("BC").build(PASSPHRASE.toCharArray()));
        Files.createDirectories(keyFile.getParent());
        // ASCII-armored output matches the .asc file name, and closing the stream writes the armor
        // footer.
        try (ArmoredOutputStream out = new ArmoredOutputStream(new FileOutputStream(keyFile.toFile()))) {
            key.encode(out);
        }
        return key;
    }

    private static byte[] encrypt(PGPPublicKey publicKey, String text) throws Exception {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The content is encrypted with AES-256 and an integrity packet, and the session key is
        // wrapped for the given public key.
        PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(new JcePGPDataEncryptorBuilder(PGPEncryptedData.AES_256)
            .setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()).setProvider("BC"));
        generator.addMethod(new JcePublicKeyKeyEncryptionMethodGenerator(publicKey).setProvider("BC"));
        // Resources close in reverse order, so the literal data packet is finished before the
        // encrypted stream is.
        try (OutputStream encrypted = generator.open(bytes, new byte[4096]);
             OutputStream literal = new PGPLiteralDataGenerator().open(encrypted, PGPLiteralData.BINARY, "pay.csv", plain.length, new Date())) {
            literal.write(plain);
        }
        return bytes.toByteArray();
    }

    /** A one-directory FTP server (passive mode) answering from the files it holds. */
    static final class MiniFtpServer implements AutoCloseable {
        /**
         * Shared between the test thread and the server thread, hence a concurrent map; RETR reads
         * entries, DELE removes them, and the test checks the map after the run.
         */
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
        private final String dir;
        private final ServerSocket server;

        MiniFtpServer(String dir, Map<String, byte[]> content) throws Exception {
            this.dir = dir;
            files.putAll(content);
            // Port 0 lets the system choose a free port, which is read back through port().
            server = new ServerSocket(0);
            // Serves one connection at a time until the listening socket is closed, at which point
            // accept throws and the loop ends.
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        try (Socket s = server.accept()) {
                            session(s);
                        }
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            // The thread is a daemon so that, while it is still blocked in accept, it cannot keep
            // the JVM alive.
            t.setDaemon(true);
            t.start();
        }

        int port() {
            return server.getLocalPort();
        }

        private String name(String arg) {
            // Strips the served directory from a full path, so /out/PAY1.csv.pgp becomes
            // PAY1.csv.pgp; any other argument is used as given.
            return arg.startsWith(dir + "/") ? arg.substring(dir.length() + 1) : arg;
        }

        private void session(Socket s) throws Exception {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            // The greeting must come first, because an FTP client waits for the 220 before sending
            // USER.
            out.print("220 ready\r\n");
            out.flush();
            ServerSocket pasv = null;
            String line;
            while ((line = in.readLine()) != null) {
                // Commands are matched without regard to case, and the argument is everything
                // after the first space, so file names may contain spaces.
                String cmd = line.split(" ", 2)[0].toUpperCase();
                String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
                String reply;
                switch (cmd) {
                case "USER": reply = "331 password"; break;
                // Only the password secret, the value set in the job's properties, logs in.
                case "PASS": reply = "secret".equals(arg) ? "230 logged in" : "530 denied"; break;
                case "SYST": reply = "215 UNIX Type: L8"; break;
                case "TYPE": reply = "200 ok"; break;
                // Only the one served directory exists.
                case "CWD": reply = dir.equals(arg) ? "250 ok" : "550 no such directory"; break;
                case "PASV":
                    // A fresh data socket is opened for each PASV, and each LIST or RETR uses and
                    // closes the latest one, so the client must send PASV before every transfer.
                    pasv = new ServerSocket(0);
                    // The port is split into its high and low bytes: port 50000 gives 195,80, and
                    // the client rebuilds 195 × 256 + 80 = 50000.
                    reply = "227 Entering Passive Mode (127,0,0,1," + (pasv.getLocalPort() >> 8) + "," + (pasv.getLocalPort() & 255) + ")";
                    break;
                case "LIST":
                case "RETR":
                    byte[] data;
                    if (cmd.equals("LIST")) {
                        StringBuilder sb = new StringBuilder();
                        // Unix-style listing lines give each file's size and name in the layout
                        // that a client parses.
                        files.forEach((n, b) -> sb.append("-rw-r--r--   1 ftp      ftp      ").append(b.length).append(" Jan 01 10:00 ").append(n).append("\r\n"));
                        data = sb.toString().getBytes(StandardCharsets.UTF_8);
                    } else {
                        data = files.get(name(arg));
                    }
                    // Only a RETR of an unknown name reaches this branch, since a LIST always has
                    // data, even when it is empty.
                    if (data == null) {
                        reply = "550 not found";
                        break;
                    }
                    // The 150 preliminary reply goes out before the data, and the 226 completion
                    // follows once the data socket closes, which marks the end of the file for the
                    // client.
                    out.print("150 opening data connection\r\n");
                    out.flush();
                    try (Socket d = pasv.accept()) {
                        d.getOutputStream().write(data);
                    }
                    pasv.close();
                    reply = "226 done";
                    break;
                // DELE removes the entry from the shared map, which the test checks afterwards.
                case "DELE": reply = files.remove(name(arg)) != null ? "250 deleted" : "550 not found"; break;
                // QUIT ends the session and returns to the accept loop for the next connection.
                case "QUIT": out.print("221 bye\r\n"); out.flush(); return;
                // Any other command gets 502, which a client treats as unsupported.
                default: reply = "502 not implemented";
                }
                out.print(reply + "\r\n");
                out.flush();
            }
        }

        @Override
        public void close() throws Exception {
            // Closing the listening socket makes the pending accept throw, which ends the server
            // thread.
            server.close();
        }
    }
}
