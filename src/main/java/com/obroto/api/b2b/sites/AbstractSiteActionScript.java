package com.obroto.api.b2b.sites;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.notification.InboundRequest;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.script.Script;

/**
 * Shared steps of the site action scripts that BaseSiteInboundScript dispatches to: they read the
 * JSON body of the inbound request under "event", work on the sites (subscriptions found by code)
 * and record each business error under "errors" before throwing, so that the inbound script
 * reports them.
 */
public abstract class AbstractSiteActionScript extends Script {

    private static final long serialVersionUID = 1L;

    protected static final String EVENT = "event";
    protected static final String ERRORS = "errors";
    protected static final String DATE_FORMAT = "yyyy-MM-dd";

    // Business errors
    protected static final String ERR_SITE_001 = "ERR_SITE_001";
    protected static final String ERR_SITE_001_MSG = "Request body cannot be read: ";
    protected static final String ERR_SITE_002 = "ERR_SITE_002";
    protected static final String ERR_SITE_002_MSG = "Mandatory field missing: ";
    protected static final String ERR_SITE_003 = "ERR_SITE_003";
    protected static final String ERR_SITE_003_MSG = "Unknown site: ";
    protected static final String ERR_SITE_004 = "ERR_SITE_004";
    protected static final String ERR_SITE_004_MSG = "Invalid date (yyyy-MM-dd expected): ";

    protected static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Transient: the service reference is left out when the script is serialized.
     */
    protected final transient SubscriptionService subscriptionService = (SubscriptionService) getServiceInterface(SubscriptionService.class.getSimpleName());

    protected EntityManager getEntityManager() {
        return subscriptionService.getEntityManager();
    }

    protected InboundRequest getInboundRequest(Map<String, Object> context) {
        return (InboundRequest) context.get(EVENT);
    }

    /** The request body as a JSON object. */
    protected Map<String, Object> readBody(Map<String, Object> context) {
        InboundRequest inboundRequest = getInboundRequest(context);
        try {
            // A body that is not a JSON object, such as an array, fails here too and is reported
            // as ERR_SITE_001.
            return MAPPER.readValue(inboundRequest.getBody(), new TypeReference<Map<String, Object>>() { });
        } catch (Exception e) {
            fail(context, ERR_SITE_001, ERR_SITE_001_MSG + e.getMessage());
            // Never reached, because fail always throws. It is only there so the method compiles.
            return null;
        }
    }

    /** The list of JSON objects under the given field; a missing or empty list is an error. */
    @SuppressWarnings("unchecked")
    protected List<Map<String, Object>> getItems(Map<String, Object> context, Map<String, Object> body, String field) {
        Object items = body.get(field);
        // A field that is absent, not a list, or an empty list is the same error, so callers can
        // loop without checks.
        if (!(items instanceof List) || ((List<?>) items).isEmpty()) {
            fail(context, ERR_SITE_002, ERR_SITE_002_MSG + field);
        }
        return (List<Map<String, Object>>) items;
    }

    protected String getMandatoryString(Map<String, Object> context, Map<String, Object> item, String field) {
        Object value = item.get(field);
        // Non-string values are accepted through their text, so a number 42 is read as "42".
        if (value == null || StringUtils.isBlank(value.toString())) {
            fail(context, ERR_SITE_002, ERR_SITE_002_MSG + field);
        }
        // Surrounding spaces are dropped, so " S1 " looks up site "S1".
        return value.toString().trim();
    }

    protected Subscription findSite(Map<String, Object> context, String siteCode) {
        Subscription site = subscriptionService.findByCode(siteCode);
        if (site == null) {
            fail(context, ERR_SITE_003, ERR_SITE_003_MSG + siteCode);
        }
        return site;
    }

    /** A yyyy-MM-dd date, null when the value is absent. */
    protected Date parseDate(Map<String, Object> context, Object value) {
        // Absent or blank gives null. Callers that need the date go through getMandatoryString
        // first.
        if (value == null || StringUtils.isBlank(value.toString())) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
            // Strict parsing rejects a month 13 or a day 31 in a 30-day month, instead of rolling
            // it into the next month.
            format.setLenient(false);
            return format.parse(value.toString());
        } catch (ParseException e) {
            fail(context, ERR_SITE_004, ERR_SITE_004_MSG + value);
            return null;
        }
    }

    /** Custom field values of a JSON object: each field is a custom field code, its value stored as is. */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> getCustomFields(Map<String, Object> item) {
        Object customFields = item.get("customFields");
        // Anything other than a JSON object under "customFields" is treated as no fields, so
        // nothing is changed.
        return customFields instanceof Map ? (Map<String, Object>) customFields : new HashMap<>();
    }

    protected List<String> getStrings(Map<String, Object> body, String field) {
        List<String> values = new ArrayList<>();
        if (body.get(field) instanceof List) {
            for (Object value : (List<?>) body.get(field)) {
                // Each element is kept as its text, so numeric site codes are accepted.
                values.add(String.valueOf(value));
            }
        }
        return values;
    }

    /**
     * Records the error for the inbound script's failure response and stops the action; the
     * transaction of the action is rolled back.
     */
    @SuppressWarnings("unchecked")
    protected void fail(Map<String, Object> context, String code, String message) {
        Map<String, String> errors = (Map<String, String>) context.get(ERRORS);
        // The errors map is created on the first failure and then shared through the context. It
        // is keyed by code, so a second error with the same code replaces the message.
        if (errors == null) {
            errors = new HashMap<>();
            context.put(ERRORS, errors);
        }
        errors.put(code, message);
        // Always throws. Code after a call to fail is never run.
        throw new BusinessException(message);
    }
}
