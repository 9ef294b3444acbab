/*
 * Turns the unprocessed simulated provisions of one processing operation into draft
 * SimulatedPortalView rows, one row per group of provisions that share subscription, pdl,
 * operation, start date and end date. processOt loads the provisions whose frontData is false and
 * flags the CONSO_TURPE ones without building a view. It indexes the green-energy rows by scope,
 * groups the other rows by period, and hands each group to processPeriod. processPeriod prices
 * consumption from tab_conso_four, prorates a yearly subscription price from tab_abo_four, adds a
 * pro rata share of overlapping green lines, persists one view and flags every provision it used.
 * The two price caches are instance fields that processOt never clears, so their lookups are
 * reused by later calls on the same bean instance.
 */
package org.cyberix.billing.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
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

import org.obroto.admin.async.SimulationFrontCounters;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.SimulatedPortalView;
import org.cyberix.model.SimulatedPortalViewStatusEnum;
import org.cyberix.model.SimulatedProvision;
import org.cyberix.security.CyberixUser;

@Stateless
public class SimulatedFrontCreationService {

    /**
     * Provision codes that steer processing: energy rows drive a portal line, green rows add an
     * allocated amount, and TURPE rows are only flagged. ENERGY is the energie value that both
     * price queries filter on.
     */
    private static final String CONSO_ENERGY = "CH_AQ_USG_CONSO_ENERGIE";
    private static final String CONSO_GREEN_ENERGY = "CH_AQ_USG_CONSO_ENERGIE_VERTE";
    private static final String CONSO_TURPE = "CH_AQ_USG_CONSO_TURPE";
    private static final String ENERGY = "ELEC";

    /**
     * Intermediate products and divisions keep 12 decimals. Stored money values are rounded
     * HALF_UP to 6 decimals.
     */
    private static final int CALCULATION_SCALE = 12;
    private static final int AMOUNT_SCALE = 6;
    private static final BigDecimal ONE_HUNDRED = new BigDecimal("100");

    @Inject
    private SimulatedProvisionService simulatedProvisionService;

    @Inject
    private SimulatedPortalViewService simulatedPortalViewService;

    /**
     * Keys are built from the lookup parameters of each price query, so one database read serves
     * every provision that shares them. Entries are never removed or expired.
     */
    private final Map<String, ConsumptionPrices> consumptionPriceCache = new HashMap<>();
    private final Map<String, SubscriptionPrices> subscriptionPriceCache = new HashMap<>();

    /**
     * Runs in its own new transaction. Every entity change made here, whether a flag set or a view
     * persisted, is written when the two entity managers are flushed at the end.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void processOt(Long processingOperationId, CyberixUser currentUser, SimulationFrontCounters counters) throws BusinessException {
        EntityManager provisionEntityManager = simulatedProvisionService.getEntityManager();
        EntityManager portalEntityManager = simulatedPortalViewService.getEntityManager();
        String creator = currentUser == null ? null : currentUser.getUserName();

        // Rows with frontData true are excluded, so running the same operation again only picks up
        // provisions that were not yet turned into views. The id order fixes both the reference
        // provision and the order in which groups are processed.
        List<SimulatedProvision> provisions = provisionEntityManager.createQuery(
                "SELECT p FROM SimulatedProvision p WHERE p.frontData = false AND p.processingOperationId = :otId ORDER BY p.id",
                SimulatedProvision.class)
            .setParameter("otId", processingOperationId)
            .getResultList();

        // Nothing is flushed or counted when the operation has no pending provisions.
        if (provisions.isEmpty()) {
            return;
        }

        // TURPE rows get no view of their own. They are flagged first and removed before grouping
        // so they never reach processPeriod.
        int turpeMarked = markTurpeAsFrontData(provisions);
        counters.updatedProvisions.addAndGet(turpeMarked);

        List<SimulatedProvision> remainingProvisions = excludeCode(provisions, CONSO_TURPE);
        // Built from all remaining rows, so a green line can be charged to every energy period of
        // its scope that it overlaps, not only to its own period group.
        Map<String, List<SimulatedProvision>> greenIndex = buildGreenIndex(remainingProvisions);
        // Green rows are grouped here as well. A group that holds only green rows has no energy
        // row and is counted as ignored in processPeriod.
        Map<List<Object>, List<SimulatedProvision>> provisionsByPeriod = groupByPeriod(remainingProvisions);

        // The LinkedHashMap keeps insertion order, so groups are handled in the id order of their
        // first provision.
        for (Map.Entry<List<Object>, List<SimulatedProvision>> entry : provisionsByPeriod.entrySet()) {
            processPeriod(entry.getValue(), greenIndex, provisionEntityManager, portalEntityManager, creator, counters);
        }

        // Sends the persisted views and the changed frontData flags to the database before the
        // transaction ends.
        portalEntityManager.flush();
        provisionEntityManager.flush();
    }

    /**
     * Counts only the flags it actually changes from not-true to true, and that number feeds the
     * updatedProvisions counter.
     */
    private int markTurpeAsFrontData(List<SimulatedProvision> provisions) {
        int count = 0;
        for (SimulatedProvision provision : provisions) {
            if (CONSO_TURPE.equals(provision.getCode()) && !Boolean.TRUE.equals(provision.getFrontData())) {
                provision.setFrontData(true);
                count++;
            }
        }

        return count;
    }

    /**
     * Returns a new list that keeps the input order. The code argument must not be null, because
     * equals is called on it.
     */
    private List<SimulatedProvision> excludeCode(List<SimulatedProvision> provisions, String code) {
        List<SimulatedProvision> result = new ArrayList<>();
        for (SimulatedProvision provision : provisions) {
            if (!code.equals(provision.getCode())) {
                result.add(provision);
            }
        }

        return result;
    }

    /**
     * Keeps only green-energy rows, keyed by scopeKey, each list in input order.
     */
    private Map<String, List<SimulatedProvision>> buildGreenIndex(List<SimulatedProvision> provisions) {
        Map<String, List<SimulatedProvision>> index = new HashMap<>();
        for (SimulatedProvision provision : provisions) {
            if (!CONSO_GREEN_ENERGY.equals(provision.getCode())) {
                continue;
            }

            index.computeIfAbsent(scopeKey(provision), k -> new ArrayList<>()).add(provision);
        }

        return index;
    }

    /**
     * A null part is written as the text null, so provisions missing the same field still share a
     * key.
     */
    private String scopeKey(SimulatedProvision provision) {
        return provision.getSubscriptionCode() + "|" + provision.getPdl() + "|" + provision.getProcessingOperationId();
    }

    /**
     * The key list compares element by element, so two Dates fall in the same group only when
     * their instants are equal, and null parts match other nulls.
     */
    private Map<List<Object>, List<SimulatedProvision>> groupByPeriod(List<SimulatedProvision> provisions) {
        Map<List<Object>, List<SimulatedProvision>> result = new LinkedHashMap<>();
        for (SimulatedProvision provision : provisions) {
            List<Object> key = Arrays.asList(
                provision.getSubscriptionCode(),
                provision.getPdl(),
                provision.getProcessingOperationId(),
                provision.getStartDate(),
                provision.getEndDate());

            result.computeIfAbsent(key, ignored -> new ArrayList<>()).add(provision);
        }

        return result;
    }

    /**
     * One period group yields at most one view. The group must hold at least one energy row,
     * otherwise the whole group is counted as ignored and nothing is flagged.
     */
    private void processPeriod(List<SimulatedProvision> periodProvisions, Map<String, List<SimulatedProvision>> greenIndex,
            EntityManager provisionEntityManager, EntityManager portalEntityManager, String creator, SimulationFrontCounters counters) throws BusinessException {

        List<SimulatedProvision> energyProvisions = filterByCode(periodProvisions, CONSO_ENERGY);
        if (energyProvisions.isEmpty()) {
            counters.ignoredProvisions.addAndGet(periodProvisions.size());
            return;
        }

        // The first energy row in id order supplies the period dates, price lookup fields and
        // identity fields copied into the view.
        SimulatedProvision referenceProvision = energyProvisions.get(0);

        // Any missing pricing field or missing price row throws a BusinessException before
        // anything is persisted for this group.
        ConsumptionTotals consumptionTotals = aggregateConsumption(energyProvisions, provisionEntityManager);
        GreenAllocation greenAllocation = calculateGreenAmountTtcForPeriod(greenIndex, referenceProvision);

        // The subscription price is looked up once per group, using only the reference row's
        // tariff option, power and start date.
        SubscriptionPrices subscriptionPrices = findSubscriptionPrices(provisionEntityManager, referenceProvision);
        BigDecimal subscriptionAmountTtc = prorateAnnualAmount(subscriptionPrices.obrotoAnnualTtc, referenceProvision.getStartDate(), referenceProvision.getEndDate());
        BigDecimal subscriptionTrvAmountTtc = prorateAnnualAmount(subscriptionPrices.trvAnnualTtc, referenceProvision.getStartDate(), referenceProvision.getEndDate());

        // A stored periodDays value wins over the count computed from the dates. For example,
        // 2024-01-01 to 2024-01-31 gives 31.
        Long periodDays = referenceProvision.getPeriodDays() == null
                ? inclusiveDays(referenceProvision.getStartDate(), referenceProvision.getEndDate())
                : referenceProvision.getPeriodDays();

        // The green amount is added to both totals unchanged. Only subscription and consumption
        // have separate TRV prices.
        BigDecimal totalAmountTtc = subscriptionAmountTtc.add(consumptionTotals.amountTtc).add(greenAllocation.amountTtc);
        BigDecimal totalTrvAmountTtc = subscriptionTrvAmountTtc.add(consumptionTotals.trvAmountTtc).add(greenAllocation.amountTtc);

        // Totals are passed unrounded, and buildPortalView does all the rounding.
        SimulatedPortalView portalView = buildPortalView(referenceProvision, periodDays, consumptionTotals,
                subscriptionAmountTtc, greenAllocation.amountTtc, totalAmountTtc, totalTrvAmountTtc, creator);
        portalEntityManager.persist(portalView);
        counters.createdLines.incrementAndGet();

        // Flags the whole group, energy and green rows alike, plus any green rows from other
        // groups that received a share here.
        int newlyUpdatedProvisions = markProvisionsAsFrontData(periodProvisions, greenAllocation.usedGreenProvisions);
        counters.updatedProvisions.addAndGet(newlyUpdatedProvisions);
    }

    /**
     * Each energy row is priced on its own fields, so rows in one group may use different unit
     * prices. A null quantity counts as zero, but the row's price is still looked up and its
     * required fields checked.
     */
    private ConsumptionTotals aggregateConsumption(List<SimulatedProvision> energyProvisions, EntityManager provisionEntityManager)
            throws BusinessException {

        BigDecimal totalQuantity = BigDecimal.ZERO;
        BigDecimal consumptionAmountTtc = BigDecimal.ZERO;
        BigDecimal consumptionTrvAmountTtc = BigDecimal.ZERO;

        for (SimulatedProvision energyProvision : energyProvisions) {
            // Products are left unscaled here, and their precision grows with the price scale.
            BigDecimal quantity = zeroIfNull(energyProvision.getQuantity());
            ConsumptionPrices prices = findConsumptionPrices(provisionEntityManager, energyProvision);

            totalQuantity = totalQuantity.add(quantity);
            consumptionAmountTtc = consumptionAmountTtc.add(quantity.multiply(prices.obrotoTtc));
            consumptionTrvAmountTtc = consumptionTrvAmountTtc.add(quantity.multiply(prices.trvTtc));
        }

        return new ConsumptionTotals(totalQuantity, consumptionAmountTtc, consumptionTrvAmountTtc);
    }

    /**
     * Builds a DRAFT view that has not been persisted yet. Text fields are cut to fixed lengths.
     * Amounts are rounded to 6 decimals, quantities to 12.
     */
    private SimulatedPortalView buildPortalView(SimulatedProvision referenceProvision, Long periodDays,
            ConsumptionTotals consumptionTotals, BigDecimal subscriptionAmountTtc, BigDecimal greenAmountTtc,
            BigDecimal totalAmountTtc, BigDecimal totalTrvAmountTtc, String creator) throws BusinessException {

        SimulatedPortalView portalView = new SimulatedPortalView();
        portalView.setSubscriptionCode(limit(referenceProvision.getSubscriptionCode(), 50));
        portalView.setPdl(limit(referenceProvision.getPdl(), 50));
        // The operation id is stored as text, and null is kept as null.
        portalView.setProcessingOperationId(referenceProvision.getProcessingOperationId() == null ? null : String.valueOf(referenceProvision.getProcessingOperationId()));
        portalView.setSimulationProvisionId(referenceProvision.getId());
        portalView.setServiceInstanceId(referenceProvision.getServiceInstanceId());
        portalView.setLabel(limit(referenceProvision.getLabel(), 255));
        portalView.setCode(limit(referenceProvision.getCode(), 80));
        portalView.setDescription(limit(referenceProvision.getDescription(), 80));
        portalView.setChargeInstanceId(referenceProvision.getChargeInstanceId());
        portalView.setStartDate(referenceProvision.getStartDate());
        portalView.setEndDate(referenceProvision.getEndDate());
        portalView.setPeriodDays(periodDays);

        // Daily quantity divides the unrounded total. For example, 100 kWh over 31 days gives
        // 3.225806451613.
        portalView.setQuantity(scaleQuantity(consumptionTotals.quantity));
        portalView.setDailyQuantity(divideQuantityByDays(consumptionTotals.quantity, periodDays));

        // amountTtc holds only the prorated subscription part, while totalAmountTtc holds the sum
        // of all three parts.
        portalView.setAmountTtc(scaleAmount(subscriptionAmountTtc));
        portalView.setConsumptionAmountTtc(scaleAmount(consumptionTotals.amountTtc));
        portalView.setGreenAmountTtc(scaleAmount(greenAmountTtc));
        portalView.setTotalAmountTtc(scaleAmount(totalAmountTtc));
        // Daily amounts divide the unrounded total. For example, 100 over 31 days gives 3.225806.
        portalView.setDailyAmountTtc(divideAmountByDays(totalAmountTtc, periodDays));

        portalView.setTrvAmountTtc(scaleAmount(totalTrvAmountTtc));
        portalView.setTrvDailyAmountTtc(divideAmountByDays(totalTrvAmountTtc, periodDays));

        // Created rows start as DRAFT, with no update stamp.
        portalView.setStatus(SimulatedPortalViewStatusEnum.DRAFT);
        portalView.setCreated(new Date());
        portalView.setCreator(limit(creator, 50));
        portalView.setUpdated(null);
        portalView.setUpdator(null);

        return portalView;
    }

    /**
     * The set merges the group and the used green rows and drops repeats by equality. Rows already
     * flagged, for example a green row shared with an earlier group, are not counted again.
     */
    private int markProvisionsAsFrontData(List<SimulatedProvision> periodProvisions, Set<SimulatedProvision> usedGreenProvisions) {
        Set<SimulatedProvision> processedProvisions = new LinkedHashSet<>();
        processedProvisions.addAll(periodProvisions);
        processedProvisions.addAll(usedGreenProvisions);

        int count = 0;
        for (SimulatedProvision provision : processedProvisions) {
            if (!Boolean.TRUE.equals(provision.getFrontData())) {
                provision.setFrontData(true);
                count++;
            }
        }

        return count;
    }

    /**
     * Keeps matching rows in input order and ignores rows with a null code.
     */
    private List<SimulatedProvision> filterByCode(List<SimulatedProvision> provisions, String code) {
        List<SimulatedProvision> result = new ArrayList<>();
        for (SimulatedProvision provision : provisions) {
            if (code.equals(provision.getCode())) {
                result.add(provision);
            }
        }

        return result;
    }

    /**
     * Requires time slot, price level, subscribed power and start date, and throws on a null or
     * blank value before it looks at the cache or the query.
     */
    private ConsumptionPrices findConsumptionPrices(EntityManager entityManager, SimulatedProvision provision) throws BusinessException {
        requireValue(provision.getTimeSlot(), "time_slot", provision.getId());
        requireValue(provision.getPriceLevel(), "price_level", provision.getId());
        requireValue(provision.getSubscribedPower(), "subscribed_power", provision.getId());
        requireValue(provision.getStartDate(), "start_date", provision.getId());

        // The Date part of the key is its toString text, so one cache entry covers rows with the
        // same instant.
        String cacheKey = provision.getTimeSlot() + "|" + provision.getPriceLevel() + "|" + provision.getSubscribedPower() + "|" + provision.getStartDate();
        ConsumptionPrices cached = consumptionPriceCache.get(cacheKey);
        if (cached != null) {
            return cached;
        }

        // When several rows match, the one with the latest valid_from is taken, and the highest id
        // breaks ties. A null valid_from sorts after every dated row.
        List<?> rows = entityManager.createNativeQuery(
                "SELECT prix_conso_kwh_ttc, prix_conso_trv_kwh_ttc FROM tab_conso_four " +
                        "WHERE energie = :energy AND classe_temporelle_four = :timeSlot AND niv_prix = :priceLevel " +
                        "AND :power BETWEEN puiss_min AND puiss_max " +
                        "AND (valid_from IS NULL OR valid_from <= :priceDate) " +
                        "AND (valid_to IS NULL OR valid_to >= :priceDate) " +
                        "ORDER BY CASE WHEN valid_from IS NULL THEN 1 ELSE 0 END, valid_from DESC, id DESC")
            .setParameter("energy", ENERGY)
            .setParameter("timeSlot", provision.getTimeSlot())
            .setParameter("priceLevel", provision.getPriceLevel())
            .setParameter("power", provision.getSubscribedPower())
            .setParameter("priceDate", provision.getStartDate())
            .setMaxResults(1)
            .getResultList();

        // A missing price stops the whole operation for this call, not just this group.
        if (rows.isEmpty()) {
            throw new BusinessException("No consumption price found for provision " + provision.getId());
        }

        // Each native row holds two columns. Numbers that are not BigDecimal are converted through
        // their text by requiredDecimal.
        Object[] row = (Object[]) rows.get(0);
        ConsumptionPrices prices = new ConsumptionPrices(
            requiredDecimal(row[0], "prix_conso_kwh_ttc", provision.getId()),
            requiredDecimal(row[1], "prix_conso_trv_kwh_ttc", provision.getId()));

        consumptionPriceCache.put(cacheKey, prices);
        return prices;
    }

    /**
     * Same pattern as findConsumptionPrices, but keyed on tariff option, power and start date, and
     * it returns yearly prices.
     */
    private SubscriptionPrices findSubscriptionPrices(EntityManager entityManager, SimulatedProvision provision) throws BusinessException {
        requireValue(provision.getTariffOption(), "tariff_option", provision.getId());
        requireValue(provision.getSubscribedPower(), "subscribed_power", provision.getId());
        requireValue(provision.getStartDate(), "start_date", provision.getId());

        String cacheKey = provision.getTariffOption() + "|" + provision.getSubscribedPower() + "|" + provision.getStartDate();
        SubscriptionPrices cached = subscriptionPriceCache.get(cacheKey);
        if (cached != null) {
            return cached;
        }

        // The tariff option is compared with spaces trimmed and case ignored. Row choice follows
        // the same latest-valid_from ordering as the consumption query.
        List<?> rows = entityManager.createNativeQuery(
                "SELECT prix_abo_annuel_ttc, prix_abo_trv_annuel_ttc FROM tab_abo_four " +
                        "WHERE energie = :energy AND UPPER(TRIM(opt_tarif)) = UPPER(TRIM(:tariffOption)) " +
                        "AND :power BETWEEN puiss_min AND puiss_max " +
                        "AND (valid_from IS NULL OR valid_from <= :priceDate) " +
                        "AND (valid_to IS NULL OR valid_to >= :priceDate) " +
                        "ORDER BY CASE WHEN valid_from IS NULL THEN 1 ELSE 0 END, valid_from DESC, id DESC")
            .setParameter("energy", ENERGY)
            .setParameter("tariffOption", provision.getTariffOption())
            .setParameter("power", provision.getSubscribedPower())
            .setParameter("priceDate", provision.getStartDate())
            .setMaxResults(1)
            .getResultList();

        if (rows.isEmpty()) {
            throw new BusinessException("No subscription price found for provision " + provision.getId());
        }

        Object[] row = (Object[]) rows.get(0);
        SubscriptionPrices prices = new SubscriptionPrices(
            requiredDecimal(row[0], "prix_abo_annuel_ttc", provision.getId()),
            requiredDecimal(row[1], "prix_abo_trv_annuel_ttc", provision.getId()));

        subscriptionPriceCache.put(cacheKey, prices);
        return prices;
    }

    /**
     * Both the consumption period and each candidate green period must have dates with start not
     * after end. Candidates of the same scope that do not overlap are skipped and left out of the
     * used set.
     */
    private GreenAllocation calculateGreenAmountTtcForPeriod(Map<String, List<SimulatedProvision>> greenIndex,
            SimulatedProvision consumptionProvision) throws BusinessException {

        requireValue(consumptionProvision.getStartDate(), "start_date", consumptionProvision.getId());
        requireValue(consumptionProvision.getEndDate(), "end_date", consumptionProvision.getId());

        LocalDate consumptionStart = toLocalDate(consumptionProvision.getStartDate());
        LocalDate consumptionEnd = toLocalDate(consumptionProvision.getEndDate());
        if (consumptionEnd.isBefore(consumptionStart)) {
            throw new BusinessException("Invalid consumption period for provision " + consumptionProvision.getId());
        }

        BigDecimal result = BigDecimal.ZERO;
        Set<SimulatedProvision> usedGreenProvisions = new LinkedHashSet<>();
        // A scope with no green rows gives a zero amount and an empty used set.
        List<SimulatedProvision> candidates = greenIndex.getOrDefault(scopeKey(consumptionProvision), Collections.emptyList());

        for (SimulatedProvision greenProvision : candidates) {
            requireValue(greenProvision.getStartDate(), "start_date", greenProvision.getId());
            requireValue(greenProvision.getEndDate(), "end_date", greenProvision.getId());

            LocalDate greenStart = toLocalDate(greenProvision.getStartDate());
            LocalDate greenEnd = toLocalDate(greenProvision.getEndDate());
            if (greenEnd.isBefore(greenStart)) {
                throw new BusinessException("Invalid green-energy period for provision " + greenProvision.getId());
            }

            // The overlap is the later start and the earlier end. When these cross, the periods
            // share no day.
            LocalDate overlapStart = consumptionStart.isAfter(greenStart) ? consumptionStart : greenStart;
            LocalDate overlapEnd = consumptionEnd.isBefore(greenEnd) ? consumptionEnd : greenEnd;
            if (overlapEnd.isBefore(overlapStart)) {
                continue;
            }

            // The green line amount is spread over its own period, pro rata of the days shared with the consumption period
            BigDecimal fullGreenAmountTtc = calculateGreenLineAmountTtc(greenProvision);
            // Both counts include both end days. A green line from 2024-01-01 to 2024-01-31 with
            // 62 TTC that overlaps 2024-01-16 to 2024-01-31 gives 62 * 16 / 31 = 32.
            long greenPeriodDays = ChronoUnit.DAYS.between(greenStart, greenEnd) + 1;
            long overlapDays = ChronoUnit.DAYS.between(overlapStart, overlapEnd) + 1;

            BigDecimal allocatedAmount = fullGreenAmountTtc
                .multiply(BigDecimal.valueOf(overlapDays))
                .divide(BigDecimal.valueOf(greenPeriodDays), CALCULATION_SCALE, RoundingMode.HALF_UP);

            result = result.add(allocatedAmount);
            usedGreenProvisions.add(greenProvision);
        }

        return new GreenAllocation(result, usedGreenProvisions);
    }

    /**
     * Uses amountHt, falls back to priceHt when it is null, and throws when both are missing or
     * the tax rate is null. For example, 100 HT at rate 20 gives 100 * 1.2 = 120.
     */
    private BigDecimal calculateGreenLineAmountTtc(SimulatedProvision greenProvision) throws BusinessException {
        BigDecimal amountHt = greenProvision.getAmountHt();
        if (amountHt == null) {
            amountHt = greenProvision.getPriceHt();
        }

        requireValue(amountHt, "amount_ht", greenProvision.getId());
        requireValue(greenProvision.getTaxRate(), "tax_rate", greenProvision.getId());

        // The rate is a percentage. Its coefficient is rounded to 12 decimals before the
        // multiplication.
        BigDecimal taxCoefficient = BigDecimal.ONE.add(greenProvision.getTaxRate().divide(ONE_HUNDRED, CALCULATION_SCALE, RoundingMode.HALF_UP));
        return amountHt.multiply(taxCoefficient);
    }

    /**
     * Each calendar-year segment is prorated on its own year length. For example, 365 a year from
     * 2023-12-20 to 2024-01-10 gives 365 * 12 / 365 = 12, plus 365 * 10 / 366 = 9.972677595628,
     * for 21.972677595628 in total.
     */
    private BigDecimal prorateAnnualAmount(BigDecimal annualAmount, Date startDate, Date endDate) throws BusinessException {
        if (startDate == null || endDate == null) {
            throw new BusinessException("Unable to prorate annual amount without period dates");
        }

        LocalDate start = toLocalDate(startDate);
        LocalDate end = toLocalDate(endDate);
        if (end.isBefore(start)) {
            throw new BusinessException("Period end date is before start date");
        }

        BigDecimal result = BigDecimal.ZERO;
        LocalDate cursor = start;

        // Split the period by calendar year so each part is prorated on the length of its own year
        while (!cursor.isAfter(end)) {
            // The segment stops at the earlier of the period end and 31 December of the cursor's
            // year.
            LocalDate lastDayOfYear = LocalDate.of(cursor.getYear(), 12, 31);
            LocalDate segmentEnd = end.isBefore(lastDayOfYear) ? end : lastDayOfYear;
            long daysInSegment = ChronoUnit.DAYS.between(cursor, segmentEnd) + 1;
            int daysInYear = cursor.lengthOfYear();

            BigDecimal segmentAmount = annualAmount
                .multiply(BigDecimal.valueOf(daysInSegment))
                .divide(BigDecimal.valueOf(daysInYear), CALCULATION_SCALE, RoundingMode.HALF_UP);
            result = result.add(segmentAmount);

            // Moving to the day after the segment starts the next year on 1 January, or ends the
            // loop once the period end has been passed.
            cursor = segmentEnd.plusDays(1);
        }

        return result;
    }

    /**
     * Rejects a null or non-positive day count. A null value counts as zero, and the result keeps
     * 6 decimals.
     */
    private BigDecimal divideAmountByDays(BigDecimal value, Long periodDays) throws BusinessException {
        validatePeriodDays(periodDays);
        return zeroIfNull(value).divide(BigDecimal.valueOf(periodDays), AMOUNT_SCALE, RoundingMode.HALF_UP);
    }

    /**
     * Same check as divideAmountByDays, but it keeps 12 decimals, as quantities do.
     */
    private BigDecimal divideQuantityByDays(BigDecimal value, Long periodDays) throws BusinessException {
        validatePeriodDays(periodDays);
        return zeroIfNull(value).divide(BigDecimal.valueOf(periodDays), CALCULATION_SCALE, RoundingMode.HALF_UP);
    }

    private void validatePeriodDays(Long periodDays) throws BusinessException {
        if (periodDays == null || periodDays <= 0) {
            throw new BusinessException("period_days must be strictly greater than zero");
        }
    }

    /**
     * Returns null when a date is missing, and validatePeriodDays would reject that null later. An
     * end before the start throws.
     */
    private Long inclusiveDays(Date startDate, Date endDate) throws BusinessException {
        if (startDate == null || endDate == null) {
            return null;
        }

        long days = ChronoUnit.DAYS.between(toLocalDate(startDate), toLocalDate(endDate)) + 1;
        if (days <= 0) {
            throw new BusinessException("Period end date is before start date");
        }

        return days;
    }

    /**
     * Takes the calendar day in UTC, not in the JVM default zone, so every day count and year
     * split uses UTC dates.
     */
    private LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneOffset.UTC).toLocalDate();
    }

    /**
     * Native query results may come back as other Number types. Their text form is parsed so the
     * exact digits are kept.
     */
    private BigDecimal requiredDecimal(Object value, String column, Long provisionId) throws BusinessException {
        if (value == null) {
            throw new BusinessException(column + " is null for provision " + provisionId);
        }

        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }

        return new BigDecimal(value.toString());
    }

    /**
     * Blank or whitespace-only strings count as missing. The error names the field and the
     * provision id.
     */
    private void requireValue(Object value, String field, Long provisionId) throws BusinessException {
        if (value == null || value instanceof String && ((String) value).trim().isEmpty()) {
            throw new BusinessException(field + " is missing for provision " + provisionId);
        }
    }

    private BigDecimal zeroIfNull(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * Rounds HALF_UP to 6 decimals and maps null to zero.
     */
    private BigDecimal scaleAmount(BigDecimal value) {
        return zeroIfNull(value).setScale(AMOUNT_SCALE, RoundingMode.HALF_UP);
    }

    private BigDecimal scaleQuantity(BigDecimal value) {
        return zeroIfNull(value).setScale(CALCULATION_SCALE, RoundingMode.HALF_UP);
    }

    /**
     * Truncates to at most maxLength characters and passes null through unchanged.
     */
    private String limit(String value, int maxLength) {
        if (value != null && value.length() > maxLength) {
            return value.substring(0, maxLength);
        }

        return value;
    }

    /**
     * Unit prices per kWh from one tab_conso_four row: the first column and the TRV column.
     */
    private static final class ConsumptionPrices {
        private final BigDecimal obrotoTtc;
        private final BigDecimal trvTtc;

        private ConsumptionPrices(BigDecimal obrotoTtc, BigDecimal trvTtc) {
            this.obrotoTtc = obrotoTtc;
            this.trvTtc = trvTtc;
        }
    }

    /**
     * Yearly subscription prices from one tab_abo_four row, before proration.
     */
    private static final class SubscriptionPrices {
        private final BigDecimal obrotoAnnualTtc;
        private final BigDecimal trvAnnualTtc;

        private SubscriptionPrices(BigDecimal obrotoAnnualTtc, BigDecimal trvAnnualTtc) {
            this.obrotoAnnualTtc = obrotoAnnualTtc;
            this.trvAnnualTtc = trvAnnualTtc;
        }
    }

    /**
     * The summed green share for one period, together with the green rows that contributed to it,
     * so they can be flagged.
     */
    private static final class GreenAllocation {
        private final BigDecimal amountTtc;
        private final Set<SimulatedProvision> usedGreenProvisions;

        private GreenAllocation(BigDecimal amountTtc, Set<SimulatedProvision> usedGreenProvisions) {
            this.amountTtc = amountTtc;
            this.usedGreenProvisions = usedGreenProvisions;
        }
    }

    /**
     * Sums for one period's energy rows: total quantity and two unrounded amounts.
     */
    private static final class ConsumptionTotals {
        private final BigDecimal quantity;
        private final BigDecimal amountTtc;
        private final BigDecimal trvAmountTtc;

        private ConsumptionTotals(BigDecimal quantity, BigDecimal amountTtc, BigDecimal trvAmountTtc) {
            this.quantity = quantity;
            this.amountTtc = amountTtc;
            this.trvAmountTtc = trvAmountTtc;
        }
    }
}
