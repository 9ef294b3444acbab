/*
 * Turns one semicolon-separated simulated CDR line into a SimulatedCdr, then finds the Access rows
 * whose accessUserId equals the CDR's access code. It builds one SimulatedEdr per access found.
 * The expected order of calls is parse, then accessPointLookup, then convertCdrToEdr. parse never
 * throws for bad content: it records the failure in the CDR's status and reject reason.
 * isApplicable and getType let a caller pick this parser by the type string.
 */
package org.cyberix.service.impl;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.inject.Named;

import org.cyberix.billing.impl.SimulatedEdrService;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.SimulatedCdr;
import org.cyberix.model.SimulatedEdr;
import org.cyberix.model.mediation.Access;
import org.cyberix.model.rating.EDRStatusEnum;
import org.cyberix.service.medina.impl.CDRParsingException;
import org.cyberix.service.medina.impl.InvalidAccessException;

/**
 * Cyberix CDR CSV parser for the simulated billing.
 *
 * A line is "eventDate;quantity;accessCode;parameter1;...;parameter9", the date as
 * yyyy-MM-dd'T'HH:mm:ss, for example "2024-01-31T00:00:00;12.5;PDL123;CONSO".
 */
@Named
@Dependent
public class CYBERIXCdrSimParser implements ICdrSimParser {

    /**
     * The identifier that isApplicable compares against, case-sensitive.
     */
    private static final String TYPE = "CYBERIX_SIM_CSV";

    /**
     * Matches text such as "2024-01-31T00:00:00".
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    @Inject
    private SimulatedEdrService simulatedEdrService;

    /**
     * Returns null only for null input. Any other line gives a CDR with status OPEN or, on any
     * parse or runtime failure, ERROR with a reason.
     */
    @Override
    public SimulatedCdr parse(Object cdrLine) {
        if (cdrLine == null) {
            return null;
        }
        String line = cdrLine.toString();
        SimulatedCdr cdr = new SimulatedCdr();
        // The -1 limit keeps empty trailing fields, so "…;PDL123;;" still yields empty parameter
        // slots instead of dropping them.
        String[] fields = line.split(";", -1);
        try {
            // Thrown inside the try on purpose, so a short line becomes an ERROR CDR rather than
            // an exception to the caller.
            if (fields.length < 3) {
                throw new IllegalArgumentException("Expected at least eventDate;quantity;accessCode");
            }
            // A new SimpleDateFormat per call, because the class is not thread-safe. It is lenient
            // by default, so an out-of-range day such as the 30th of February rolls into March
            // instead of failing.
            cdr.setEventDate(new SimpleDateFormat(DATE_FORMAT).parse(fields[0].trim()));
            // A non-numeric quantity raises NumberFormatException, a RuntimeException caught
            // below.
            cdr.setQuantity(new BigDecimal(fields[1].trim()));
            cdr.setAccessCode(fields[2].trim());
            String[] parameters = new String[9];
            // Fills at most nine slots from fields 3 onward. For
            // "2024-01-31T00:00:00;12.5;PDL123;CONSO" only parameters[0] = "CONSO" is set and the
            // other eight stay null; fields past the twelfth are ignored.
            for (int i = 0; i < parameters.length && i + 3 < fields.length; i++) {
                parameters[i] = StringUtils.isBlank(fields[i + 3]) ? null : fields[i + 3].trim();
            }
            cdr.setParameter1(parameters[0]);
            cdr.setParameter2(parameters[1]);
            cdr.setParameter3(parameters[2]);
            cdr.setParameter4(parameters[3]);
            cdr.setParameter5(parameters[4]);
            cdr.setParameter6(parameters[5]);
            cdr.setParameter7(parameters[6]);
            cdr.setParameter8(parameters[7]);
            cdr.setParameter9(parameters[8]);
            cdr.setStatus("OPEN");
        } catch (ParseException | RuntimeException e) {
            cdr.setStatus("ERROR");
            // Stores the exception's simple class name, then ": " and its message, for example
            // "IllegalArgumentException: Expected at least eventDate;quantity;accessCode".
            cdr.setRejectReason(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return cdr;
    }

    @Override
    public List<Access> accessPointLookup(SimulatedCdr cdrLine) throws InvalidAccessException {
        List<Access> accesses = simulatedEdrService.getEntityManager()
            .createQuery("SELECT a FROM Access a WHERE a.accessUserId = :accessUserId", Access.class)
            .setParameter("accessUserId", cdrLine.getAccessCode()).getResultList();
        if (accesses.isEmpty()) {
            throw new InvalidAccessException("No access point for " + cdrLine.getAccessCode());
        }
        return accesses;
    }

    @Override
    public List<SimulatedEdr> convertCdrToEdr(SimulatedCdr cdr, List<Access> accessPoints) throws CDRParsingException {
        List<SimulatedEdr> edrs = new ArrayList<>();
        for (Access access : accessPoints) {
            SimulatedEdr edr = new SimulatedEdr();
            edr.setEventDate(cdr.getEventDate());
            edr.setQuantity(cdr.getQuantity());
            edr.setAccessCode(cdr.getAccessCode());
            // Only parameter1 to parameter6 are copied to the EDR.
            edr.setParameter1(cdr.getParameter1());
            edr.setParameter2(cdr.getParameter2());
            edr.setParameter3(cdr.getParameter3());
            edr.setParameter4(cdr.getParameter4());
            edr.setParameter5(cdr.getParameter5());
            edr.setParameter6(cdr.getParameter6());
            edr.setOriginBatch(cdr.getOriginBatch());
            edr.setOriginRecord(cdr.getOriginRecord());
            // An access with no subscription gives an EDR whose subscription id is null.
            edr.setSubscriptionId(access.getSubscription() == null ? null : access.getSubscription().getId());
            edr.setStatus(EDRStatusEnum.OPEN);
            edrs.add(edr);
        }
        return edrs;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Exact, case-sensitive comparison; a null type gives false.
     */
    @Override
    public boolean isApplicable(String type) {
        return TYPE.equals(type);
    }
}
