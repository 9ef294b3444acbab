package org.cyberix.service.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.inject.Named;

import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.SimulatedCdr;
import org.cyberix.service.CDRSimParsingService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cyberix CDR CSV Reader.
 */
@Named
@Dependent
public class CYBERIXCdrSimReader implements ICdrSimCsvReader {

    /**
     * The log
     */
    private static Logger log = LoggerFactory.getLogger(CYBERIXCdrSimReader.class);

    /**
     * MessageDigest to store the MD5 algorithm
     */
    static MessageDigest messageDigest = null;

    static {
        // If MD5 is unavailable, the digest stays null and getOriginRecord returns null for
        // records outside the API username form.
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            log.error("No message digest of type MD5", e);
        }
    }

    /**
     * Batch that is processed by the CYBERIXCdrSimReader class
     */
    private String batchName;
    /**
     * Username of the user who initiated the call
     */
    private String username;
    /**
     * API or JOB
     */
    private CDRSimParsingService.CDR_ORIGIN_ENUM origin;
    /**
     * Reader of the CDR file lines
     */
    private BufferedReader cdrReader = null;
    /**
     * Injected CDR parser
     */
    @Inject
    CYBERIXCdrSimParser cyberixCdrSimParser;

    /**
     * initialize the CYBERIXCdrSimReader reader which reads from a file
     *
     * @param cdrFile file to process
     * @throws FileNotFoundException file not found
     */
    public void init(File cdrFile) throws FileNotFoundException {
        batchName = "CDR_" + cdrFile.getName();
        origin = CDRSimParsingService.CDR_ORIGIN_ENUM.JOB;

        // Lines are decoded with the platform default charset, while the origin hash re-encodes
        // them as UTF-8.
        cdrReader = new BufferedReader(new InputStreamReader(new FileInputStream(cdrFile)));
    }

    /**
     * Initialize the CYBERIXCdrSimReader reader which reads from a API call
     *
     * @param user each call has a unique user associated
     * @param ip   client which initiated the call
     */
    public void init(String user, String ip) {
        // Only this init sets a username and the API origin, which switches getOriginRecord to the
        // user-and-timestamp form.
        batchName = "API_" + ip;
        origin = CDRSimParsingService.CDR_ORIGIN_ENUM.API;
        this.username = user;
    }

    public String getBatchName() {
        return batchName;
    }

    public String getUsername() {
        return username;
    }

    public CDRSimParsingService.CDR_ORIGIN_ENUM getOrigin() {
        return origin;
    }

    @Override
    public synchronized SimulatedCdr getNextRecord(ICdrSimParser cdrParser) throws IOException {
        // Synchronized because callers share one BufferedReader, and each call consumes one line.
        // With no file opened, as after the API init, there is nothing to read.
        if (cdrReader == null) {
            return null;
        }

        // At end of file readLine gives null, which is still passed to the parser; a null parse
        // result is returned to the caller as the end marker.
        String line = cdrReader.readLine();

        SimulatedCdr cdr = cdrParser.parse(line);
        if (cdr == null) {
            return null;
        }
        cdr.setOriginBatch(batchName);
        cdr.setOriginRecord(getOriginRecord(line));
        return cdr;
    }

    /**
     * Obtain a list of {{@link SimulatedCdr}} which are obtained from API
     * call
     *
     * @param cdrParser  used for parsing the string to {{@link SimulatedCdr}}
     * @param cdrLineStr list of String cdr's from API call
     * @return a list of objects {{@link SimulatedCdr}}
     */
    @Override
    public List<SimulatedCdr> getRecords(ICdrSimParser cdrParser, List<String> cdrLineStr) {
        List<SimulatedCdr> cdrs = new ArrayList<>();
        for (String line : cdrLineStr) {
            SimulatedCdr cdr = cdrParser.parse(line);
            cdr.setOriginBatch(batchName);
            cdr.setOriginRecord(getOriginRecord(line));
            cdrs.add(cdr);
        }
        return cdrs;
    }


    @Override
    public void close() throws IOException {
        if (cdrReader != null) {
            cdrReader.close();
        }
    }

    @Override
    public void init(String user) {
        // Sets only the batch name; origin and username keep whatever an earlier init left.
        this.batchName = user;
    }

    /**
     * API calls by a user get "{username}_{timestamp}", otherwise the MD5 hex digest of the line.
     */
    private String getOriginRecord(String cdr) {
        // The timestamp form applies only when a username is set and the origin is not JOB.
        if (!StringUtils.isBlank(username) && CDRSimParsingService.CDR_ORIGIN_ENUM.JOB != origin) {
            String name = username;
            return name + "_" + new Date().getTime();
        } else if (messageDigest != null) {
            synchronized (messageDigest) {
                // The digest is static and shared across instances, hence the lock. The reset
                // clears any partial state before hashing.
                messageDigest.reset();
                messageDigest.update(cdr.getBytes(Charset.forName("UTF8")));
                final byte[] resultByte = messageDigest.digest();
                final StringBuffer sb = new StringBuffer();
                for (int idx = 0; idx < resultByte.length; ++idx) {
                    // OR-ing 0x100 forces three hex digits, so the substring keeps a leading zero.
                    // For example, byte 0x0A gives 10a and then 0a, and byte 0xFF gives 1ff and
                    // then ff. MD5's 16 bytes yield 32 characters.
                    sb.append(Integer.toHexString((resultByte[idx] & 0xFF) | 0x100).substring(1, 3));
                }
                return sb.toString();
            }
        } else {
            return null;
        }
    }

}
