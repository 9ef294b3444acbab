/*
 * Turns a batch of simulated wallet operations into simulated provision rows, then deletes the
 * source operations within the same new transaction. createProvisionAndDeleteSource loads the
 * operations. toProvision builds each provision from subscription, charge instance and service
 * instance data, fetched through bounded least-recently-used caches, plus the operation's own
 * fields and custom field values. Custom field values are read by turning the first entry for a
 * code into a JSON tree and taking the first non-null property from a list of candidate names. The
 * price level depends on the charge code, may come from a tariff table lookup, and is cached by
 * charge and price code. The caches are instance fields of a stateless bean, so they last as long
 * as the pooled instance and carry over between the calls it serves.
 */
package org.cyberix.billing.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;

import org.obroto.admin.async.SimulationProvisionsCounters;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.SimulatedProvision;
import org.cyberix.model.SimulatedProvisionStatusEnum;
import org.cyberix.model.SimulatedWalletOperation;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;

@Stateless
public class SimulatedProvisionCreationService {

    /**
     * Custom field codes looked up through firstTypedValue. Every cf_wo_ code is read from the
     * operation's values; CF_SUB_TARIFF_OPTION alone is read from the subscription's values.
     */
    private static final String CF_WO_PDL = "cf_wo_id_prm";
    private static final String CF_WO_PROCESSING_ID = "cf_wo_id_operation_de_traitement";
    private static final String CF_WO_OPERATION_START = "cf_wo_date_debut_operation";
    private static final String CF_WO_OPERATION_END = "cf_wo_date_fin_operation";
    private static final String CF_WO_SUBSCRIBED_POWER = "cf_wo_ps";
    private static final String CF_WO_FTA = "cf_wo_fta";
    private static final String CF_WO_GREEN_LEVEL = "cf_wo_niveau_elec_verte";
    private static final String CF_WO_GREEN_ORIGIN = "cf_wo_origine_elec_verte";
    private static final String CF_WO_GREEN_TECHNOLOGY = "cf_wo_techno_elec_verte";
    private static final String CF_WO_START_INDEX = "cf_wo_index_debut";
    private static final String CF_WO_END_INDEX = "cf_wo_index_fin";
    private static final String CF_WO_PRICE_CODE = "cf_wo_code_prix";
    private static final String CF_WO_PRICE_LEVEL = "cf_wo_niveau_prix";
    private static final String CF_SUB_TARIFF_OPTION = "cf_sub_option_tarifaire";

    // charge codes driving the price-level resolution
    private static final String CONSO_ENERGIE = "CH_AQ_USG_CONSO_ENERGIE";
    private static final String CONSO_ENERGIE_VERTE = "CH_AQ_USG_CONSO_ENERGIE_VERTE";
    private static final String CONSO_TURPE = "CH_AQ_USG_CONSO_TURPE";

    // bounds the per-entity caches, evicting the least recently used entries
    private static final int MAX_CACHE_SIZE = 10_000;

    /**
     * Shared mapper used only to turn custom field entries into JSON trees in firstTypedValue.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Used only to borrow its EntityManager, so queries and persists join that service's
     * persistence context.
     */
    @Inject
    private SimulatedWalletOperationService simulatedWalletOperationService;

    @Inject
    @CurrentUser
    protected CyberixUser currentUser;

    /**
     * Keyed by entity id and holding already truncated values, so operations that share a
     * subscription, charge or service instance skip the repeated query.
     */
    private final Map<Long, SubscriptionInfo> subscriptionCache = newBoundedCache();
    private final Map<Long, ChargeInstanceInfo> chargeInstanceCache = newBoundedCache();
    private final Map<Long, ServiceInstanceInfo> serviceInstanceCache = newBoundedCache();
    // chargeCode|priceCode -> price level, resolved from the tariff tables
    private final Map<String, String> priceLevelCache = newBoundedCache();

    private static <K, V> Map<K, V> newBoundedCache() {
        // The third constructor argument true gives access order, so every get or put moves an
        // entry to the tail. removeEldestEntry runs after each put and drops the head once size
        // exceeds MAX_CACHE_SIZE: the 10,001st distinct key evicts the entry touched longest ago.
        // The map is not synchronized; it relies on a stateless bean instance serving one call at
        // a time.
        return new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > MAX_CACHE_SIZE;
            }
        };
    }

    /**
     * Creates a simulated provision for each given simulated wallet operation and deletes the source operations.
     *
     * Runs in a new transaction, so the inserts and the deletion of one batch are committed or rolled back together.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void createProvisionAndDeleteSource(List<Long> operationIds, SimulationProvisionsCounters counters) throws BusinessException {

        // An empty id list returns before any query runs, leaving both counters unchanged.
        if (operationIds.isEmpty()) {
            return;
        }

        // Use only its EntityManager as a carrier of the current persistence context.
        EntityManager em = simulatedWalletOperationService.getEntityManager();
        // Without a current user the creator stays null.
        String currentUserName = currentUser == null ? null : currentUser.getUserName();

        // Ids with no matching row are simply absent from the result, so createdLines counts only
        // the operations actually found.
        List<SimulatedWalletOperation> operations = em.createQuery("SELECT wo FROM SimulatedWalletOperation wo WHERE wo.id IN :ids", SimulatedWalletOperation.class)
            .setParameter("ids", operationIds)
            .getResultList();

        // A BusinessException or runtime parse error from toProvision leaves the loop at once, so
        // the delete below never runs for this call.
        for (SimulatedWalletOperation operation : operations) {
            SimulatedProvision provision = toProvision(em, operation, currentUserName);
            em.persist(provision);
        }

        // Flushing writes the pending inserts before the native DELETE. The native query goes
        // straight to the database and does not pass through the persistence context, so this
        // order puts the provisions in ahead of the source rows being removed.
        em.flush();
        counters.createdLines.addAndGet(operations.size());

        // Deletes by the requested id list rather than the loaded entities; deletedLines gets the
        // row count the database reports.
        int deletedCount = em.createNativeQuery("DELETE FROM billing_wallet_simulated_operation WHERE id IN (:ids)").setParameter("ids", operationIds).executeUpdate();
        counters.deletedLines.addAndGet(deletedCount);
    }

    /**
     * The populate calls must stay in this order. populateTariffFields falls back to
     * provision.getCode(), which populateIdentity has already set from the charge instance.
     */
    private SimulatedProvision toProvision(EntityManager em, SimulatedWalletOperation operation, String currentUserName) throws BusinessException {

        SubscriptionInfo subscriptionInfo = getSubscriptionInfo(em, operation.getSubscriptionId());
        ChargeInstanceInfo chargeInstanceInfo = getChargeInstanceInfo(em, operation.getChargeInstanceId());
        // The service instance is optional. A null id or a missing row gives a null label rather
        // than an error, unlike the subscription and the charge instance.
        ServiceInstanceInfo serviceInstanceInfo = operation.getServiceInstanceId() == null ? null : getServiceInstanceInfo(em, operation.getServiceInstanceId());
        CustomFieldValues operationCfValues = operation.getCfValues();

        SimulatedProvision provision = new SimulatedProvision();
        populateIdentity(provision, subscriptionInfo, chargeInstanceInfo, serviceInstanceInfo, operation);
        populateOperationFields(provision, operationCfValues);
        populateTariffFields(em, provision, operation, operationCfValues, subscriptionInfo.cfValues);
        populateConsumptionFields(provision, operation, operationCfValues);
        populateMetadata(provision, currentUserName);

        return provision;
    }

    /**
     * Throws a BusinessException for a null id or an unknown subscription. The LEFT JOINs keep a
     * subscription that has no user account or billing account, and billingAccountId is then null.
     */
    private SubscriptionInfo getSubscriptionInfo(EntityManager em, Long subscriptionId) throws BusinessException {
        if (subscriptionId == null) {
            throw new BusinessException("Subscription id is missing");
        }

        SubscriptionInfo info = subscriptionCache.get(subscriptionId);
        if (info != null) {
            return info;
        }

        Object[] row;
        try {
            row = (Object[]) em.createQuery(
                    "SELECT s.code, ba.id, s.cfValues "
                            + "FROM Subscription s "
                            + "LEFT JOIN s.userAccount ua "
                            + "LEFT JOIN ua.billingAccount ba "
                            + "WHERE s.id = :id")
                    .setParameter("id", subscriptionId)
                    .getSingleResult();
        } catch (NoResultException e) {
            throw new BusinessException("Subscription not found: " + subscriptionId);
        }

        // The code is cut to 50 characters. cfValues is cached by reference, and later operations
        // of the same subscription read their tariff option from it.
        info = new SubscriptionInfo(limit((String) row[0], 50), (Long) row[1], (CustomFieldValues) row[2]);
        subscriptionCache.put(subscriptionId, info);
        return info;
    }

    private ChargeInstanceInfo getChargeInstanceInfo(EntityManager em, Long chargeInstanceId) throws BusinessException {
        if (chargeInstanceId == null) {
            throw new BusinessException("Charge instance id is missing");
        }

        ChargeInstanceInfo info = chargeInstanceCache.get(chargeInstanceId);
        if (info != null) {
            return info;
        }

        Object[] row;
        try {
            row = (Object[]) em.createQuery("SELECT ci.code, ci.description FROM ChargeInstance ci WHERE ci.id = :id").setParameter("id", chargeInstanceId).getSingleResult();
        } catch (NoResultException e) {
            throw new BusinessException("Charge instance not found: " + chargeInstanceId);
        }

        // Code and description are each cut to 80 characters, and that cut code is the fallback
        // charge code for the price level.
        info = new ChargeInstanceInfo(limit((String) row[0], 80), limit((String) row[1], 80));
        chargeInstanceCache.put(chargeInstanceId, info);
        return info;
    }

    private ServiceInstanceInfo getServiceInstanceInfo(EntityManager em, Long serviceInstanceId) {
        ServiceInstanceInfo info = serviceInstanceCache.get(serviceInstanceId);
        if (info != null) {
            return info;
        }

        // getResultList avoids the NoResultException that getSingleResult would raise. A missing
        // row returns null and is not cached, so the lookup is queried again for each operation
        // that references it.
        List<String> codes = em.createQuery("SELECT si.code FROM ServiceInstance si WHERE si.id = :id", String.class).setParameter("id", serviceInstanceId).getResultList();
        if (codes.isEmpty()) {
            return null;
        }

        info = new ServiceInstanceInfo(limit(codes.get(0), 255));
        serviceInstanceCache.put(serviceInstanceId, info);
        return info;
    }

    private void populateIdentity(SimulatedProvision provision, SubscriptionInfo subscriptionInfo, ChargeInstanceInfo chargeInstanceInfo, ServiceInstanceInfo serviceInstanceInfo,
            SimulatedWalletOperation operation) {
        provision.setSubscriptionCode(subscriptionInfo.code);
        // The billing run is always cleared on a new provision.
        provision.setBillingRunId(null);
        provision.setBillingAccountId(subscriptionInfo.billingAccountId);
        provision.setServiceInstanceId(operation.getServiceInstanceId());
        provision.setLabel(serviceInstanceInfo == null ? null : serviceInstanceInfo.code);
        provision.setCode(chargeInstanceInfo.code);
        provision.setDescription(chargeInstanceInfo.description);
        provision.setChargeInstanceId(operation.getChargeInstanceId());
    }

    private void populateOperationFields(SimulatedProvision provision, CustomFieldValues operationCfValues) {
        // Runtime exceptions from readLong, readDecimal and readDate on malformed values are
        // unchecked and abort the whole batch.
        provision.setPdl(limit(readString(operationCfValues, CF_WO_PDL), 50));
        provision.setProcessingOperationId(readLong(operationCfValues, CF_WO_PROCESSING_ID));
        provision.setOperationStartDate(readDate(operationCfValues, CF_WO_OPERATION_START));
        provision.setOperationEndDate(readDate(operationCfValues, CF_WO_OPERATION_END));
        provision.setSubscribedPower(readDecimal(operationCfValues, CF_WO_SUBSCRIBED_POWER));
    }

    private void populateTariffFields(EntityManager em, SimulatedProvision provision, SimulatedWalletOperation operation, CustomFieldValues operationCfValues,
            CustomFieldValues subscriptionCfValues) throws BusinessException {
        provision.setTariffOption(limit(readString(subscriptionCfValues, CF_SUB_TARIFF_OPTION), 50));
        provision.setFta(limit(readString(operationCfValues, CF_WO_FTA), 50));

        // price level depends on the charge (see resolvePriceLevel).
        String chargeCode = isBlank(operation.getCode()) ? provision.getCode() : operation.getCode().trim();
        provision.setPriceLevel(limit(resolvePriceLevel(em, operation, operationCfValues, chargeCode), 50));

        provision.setGreenLevel(limit(readString(operationCfValues, CF_WO_GREEN_LEVEL), 50));
        provision.setGreenOrigin(limit(readString(operationCfValues, CF_WO_GREEN_ORIGIN), 50));
        provision.setGreenTechnology(limit(readString(operationCfValues, CF_WO_GREEN_TECHNOLOGY), 50));
    }

    /**
     * Resolves the price level of the wallet operation.
     * <ul>
     *   <li>CH_AQ_USG_CONSO_ENERGIE: taken from cf_wo_niveau_prix;
     *       if blank, the single distinct niv_prix of the price code in tab_conso_four is used.</li>
     *   <li>CH_AQ_USG_CONSO_TURPE: none.</li>
     *   <li>CH_AQ_USG_CONSO_ENERGIE_VERTE: taken from tab_conso_energie_verte where
     *       code_prix = <code>cf_wo_code_prix</code>; all distinct results must be equal.</li>
     * </ul>
     * Any other charge code simply takes the literal operation value.
     */
    private String resolvePriceLevel(EntityManager em, SimulatedWalletOperation operation, CustomFieldValues operationCfValues, String chargeCode) throws BusinessException {

        // trimToNull makes a whitespace-only value count as missing, so an energy charge with a
        // value of "  " goes on to the table lookup.
        String literal = trimToNull(readString(operationCfValues, CF_WO_PRICE_LEVEL));

        // The branches below give these results. Energy with a literal of "B" returns "B". TURPE
        // always returns null. Green energy ignores the literal and always goes to its table. Any
        // other code returns the literal, which may be null. Energy with a blank literal falls
        // through to tab_conso_four.
        if (CONSO_ENERGIE.equals(chargeCode) && literal != null) {
            return literal;
        }
        if (CONSO_TURPE.equals(chargeCode)) {
            // no price level for TURPE consumption
            return null;
        }
        if (!CONSO_ENERGIE.equals(chargeCode) && !CONSO_ENERGIE_VERTE.equals(chargeCode)) {
            // charges driven by the literal operation value
            return literal;
        }
        // At this point: CH_AQ_USG_CONSO_ENERGIE with a blank price level, or
        // CH_AQ_USG_CONSO_ENERGIE_VERTE -> look up the tariff table.

        String priceCode = trimToNull(readString(operationCfValues, CF_WO_PRICE_CODE));
        // The price code is required only on the two table paths; other charges never read it.
        if (priceCode == null) {
            throw new BusinessException("Missing " + CF_WO_PRICE_CODE + " for simulated wallet operation " + operation.getId() + " (charge " + chargeCode + ")");
        }

        // The key has the form "CH_AQ_USG_CONSO_ENERGIE|P1". Failures are not cached, so a price
        // code with no level or several levels is queried and fails again for every operation that
        // uses it.
        String cacheKey = chargeCode + "|" + priceCode;
        String cached = priceLevelCache.get(cacheKey);
        if (cached != null) {
            return cached;
        }

        String table;
        String levelColumn;
        // The table and column names come only from these fixed literals and are joined into the
        // SQL text. The price code is the only bound parameter.
        if (CONSO_ENERGIE.equals(chargeCode)) {
            table = "tab_conso_four";
            levelColumn = "niv_prix";
        } else {
            table = "tab_conso_energie_verte";
            levelColumn = "niveau_prix_elec_verte";
        }

        @SuppressWarnings("unchecked")
        List<Object> rows = em.createNativeQuery("SELECT DISTINCT " + levelColumn + " FROM " + table + " WHERE code_prix = :priceCode AND " + levelColumn + " IS NOT NULL")
            .setParameter("priceCode", priceCode)
            .getResultList();

        // SQL DISTINCT still returns values that differ only by surrounding whitespace. Trimming
        // into a set merges them, so "HP" and "HP " count as one level, and a non-string column is
        // compared through toString.
        Set<String> distinct = new LinkedHashSet<>();
        for (Object row : rows) {
            String value = trimToNull(row == null ? null : row.toString());
            if (value != null) {
                distinct.add(value);
            }
        }

        String resolved;
        // Exactly one distinct level is accepted. Zero or several raise a BusinessException that
        // names the table and the price code.
        if (distinct.isEmpty()) {
            throw new BusinessException("No price level found in " + table + " for code_prix=" + priceCode + " (simulated wallet operation " + operation.getId() + ")");
        } else if (distinct.size() > 1) {
            throw new BusinessException("Several price levels found in " + table + " for code_prix=" + priceCode + ": " + distinct);
        } else {
            resolved = distinct.iterator().next();
        }

        priceLevelCache.put(cacheKey, resolved);
        return resolved;
    }

    private void populateConsumptionFields(SimulatedProvision provision, SimulatedWalletOperation operation, CustomFieldValues operationCfValues) {
        // The time slot comes from parameter3, cut to 50 characters.
        provision.setTimeSlot(limit(operation.getParameter3(), 50));
        provision.setStartDate(operation.getStartDate());
        provision.setEndDate(operation.getEndDate());
        // Null when either date is missing; see inclusiveDays for how the count is made.
        provision.setPeriodDays(inclusiveDays(operation.getStartDate(), operation.getEndDate()));
        provision.setQuantity(operation.getQuantity());
        provision.setStartIndex(readLong(operationCfValues, CF_WO_START_INDEX));
        provision.setEndIndex(readLong(operationCfValues, CF_WO_END_INDEX));
        provision.setPriceHt(operation.getUnitAmountWithoutTax());
        provision.setTaxRate(operation.getTaxPercent());
        provision.setAmountHt(operation.getAmountWithoutTax());

        // index types are not mapped
        provision.setStartIndexType(null);
        provision.setEndIndexType(null);
    }

    private void populateMetadata(SimulatedProvision provision, String currentUserName) {
        provision.setFrontData(false);
        // A new provision always starts as a DRAFT that is not front data, with no update stamp.
        provision.setStatus(SimulatedProvisionStatusEnum.DRAFT);
        provision.setCreated(new Date());
        provision.setCreator(limit(currentUserName, 50));
        provision.setUpdated(null);
        provision.setUpdator(null);
    }

    private String readString(CustomFieldValues values, String code) {
        // Candidate properties are tried in the order given here, so a non-null "string" wins over
        // "value". A number node is returned as its text.
        JsonNode value = firstTypedValue(values, code, "string", "stringValue", "value");
        return value == null || value.isNull() ? null : value.asText();
    }

    private Long readLong(CustomFieldValues values, String code) {
        // The candidate list reaches down to string properties, so numeric text is accepted.
        JsonNode value = firstTypedValue(values, code, "long", "longValue", "integer", "integerValue", "decimal", "decimalValue", "string", "stringValue", "value");
        if (isEmpty(value)) {
            return null;
        }
        if (value.isIntegralNumber()) {
            return value.longValue();
        }
        // Non-integral nodes are parsed as text through BigDecimal. "12.0" gives 12, "12.5" throws
        // ArithmeticException from longValueExact, and non-numeric text throws
        // NumberFormatException.
        return new BigDecimal(value.asText()).longValueExact();
    }

    private BigDecimal readDecimal(CustomFieldValues values, String code) {
        JsonNode value = firstTypedValue(values, code, "decimal", "decimalValue", "double", "doubleValue", "long", "longValue", "string", "stringValue", "value");
        // Accepts any property that BigDecimal can parse; whitespace-only text counts as empty and
        // gives null.
        return isEmpty(value) ? null : new BigDecimal(value.asText());
    }

    private Date readDate(CustomFieldValues values, String code) {
        JsonNode value = firstTypedValue(values, code, "date", "dateValue", "string", "stringValue", "value");
        if (isEmpty(value)) {
            return null;
        }
        // A numeric node is taken as epoch milliseconds.
        if (value.isNumber()) {
            return new Date(value.longValue());
        }

        String date = value.asText();
        try {
            // Instant.parse needs an ISO instant ending in Z. Otherwise an explicit offset such as
            // +02:00 is parsed through OffsetDateTime. Text without any offset throws
            // DateTimeParseException out of this method.
            return Date.from(Instant.parse(date));
        } catch (DateTimeParseException ignored) {
            return Date.from(OffsetDateTime.parse(date).toInstant());
        }
    }

    /**
     * Returns null when the values, the map, the list for the code or its first entry is missing.
     * Only the first entry is used, and the candidate names are checked in the caller's order.
     */
    private JsonNode firstTypedValue(CustomFieldValues values, String code, String... fields) {
        if (values == null || values.getValuesByCode() == null) {
            return null;
        }

        Map<String, List<CustomFieldValue>> valuesByCode = values.getValuesByCode();
        List<CustomFieldValue> entries = valuesByCode.get(code);
        if (entries == null || entries.isEmpty() || entries.get(0) == null) {
            return null;
        }

        // valueToTree serializes the entry as a bean, so the property names found here come from
        // how Jackson maps CustomFieldValue.
        JsonNode node = OBJECT_MAPPER.valueToTree(entries.get(0));
        if (node == null || node.isNull()) {
            return null;
        }
        for (String field : fields) {
            JsonNode value = node.get(field);
            if (value != null && !value.isNull()) {
                return value;
            }
        }
        return null;
    }

    private boolean isEmpty(JsonNode value) {
        // Covers null, JSON null, and text that trims to empty. Object and array nodes have empty
        // asText too, so they also count as empty.
        return value == null || value.isNull() || value.asText().trim().isEmpty();
    }

    private boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private String trimToNull(String value) {
        return isBlank(value) ? null : value.trim();
    }

    /**
     * Dates are converted to UTC calendar days before counting.
     */
    private Long inclusiveDays(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return null;
        }

        LocalDate start = startDate.toInstant().atZone(ZoneOffset.UTC).toLocalDate();
        LocalDate end = endDate.toInstant().atZone(ZoneOffset.UTC).toLocalDate();
        // The count includes both ends. Start and end on the same UTC day give 1, days 30 apart
        // give 31, and an end before the start gives zero or less.
        return ChronoUnit.DAYS.between(start, end) + 1L;
    }

    /**
     * Null and short values pass through unchanged. Longer values keep their first maxLength
     * chars, so a 60-character code limited to 50 keeps the first 50.
     */
    private String limit(String value, int maxLength) {
        if (value == null || value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, maxLength);
    }

    /**
     * Cached per subscription id. cfValues is kept here so the tariff option can be read without
     * another query.
     */
    private static final class SubscriptionInfo {

        private final String code;
        private final Long billingAccountId;
        private final CustomFieldValues cfValues;

        private SubscriptionInfo(String code, Long billingAccountId, CustomFieldValues cfValues) {
            this.code = code;
            this.billingAccountId = billingAccountId;
            this.cfValues = cfValues;
        }
    }

    private static final class ChargeInstanceInfo {

        private final String code;
        private final String description;

        private ChargeInstanceInfo(String code, String description) {
            this.code = code;
            this.description = description;
        }
    }

    private static final class ServiceInstanceInfo {

        private final String code;

        private ServiceInstanceInfo(String code) {
            this.code = code;
        }
    }
}
