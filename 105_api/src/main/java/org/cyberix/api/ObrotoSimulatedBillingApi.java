package org.cyberix.api;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.ws.rs.core.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.api.dto.simulation.PeriodDto;
import org.cyberix.api.dto.simulation.SimulatedBillingActionStatus;
import org.cyberix.api.dto.simulation.SimulatedBillingDto;
import org.cyberix.api.dto.simulation.SimulatedBillingResponseDto;
import org.cyberix.api.dto.simulation.SimulatedBillingStatusEnum;
import org.cyberix.commons.utils.ExceptionUtils;
import org.cyberix.compta.ResultLine;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.billing.impl.SubscriptionService;

/**
 * The Class ObrotoSimulatedBillingApi to calculate simulated billing base on
 * subscription code, period and filter (charge or creation date(last run)).
 */
@Stateless
public class ObrotoSimulatedBillingApi extends BaseApi {

    /** The Constant YYYY_MM_DD. */
    private static final String YYYY_MM_DD = "yyyy-MM-dd";
    
    /** The Constant APIsimulBillingFront. Used to guard the Front getSimulatedBillingFront APIs */
    private static final String API_SIMUL_BILLING_FRONT_ROLE = "APIsimulBillingFront";

    /** The subscription service. */
    @Inject
    private SubscriptionService subscriptionService;

    /** The current user. */
    @Inject
    @CurrentUser
    protected CyberixUser currentUser;

    /**
     * The Back module API which calcules the billing
     * 
     * @param simulatedBillingDto
     *            the simulated billing Dto
     * 
     * @return information concerning the subscription, the target period, the
     *         filter applied (charge or creation date)
     */
    public SimulatedBillingActionStatus getSimulatedBilling(SimulatedBillingDto simulatedBillingDto) {
        try {
            if (simulatedBillingDto == null)
                return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter simulatedBillingDto");

            String subscriptionCode = simulatedBillingDto.getSubscriptionCode();
            if (StringUtils.isBlank(subscriptionCode))
                return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter subscriptionCode");

            Subscription subscription = findSubscriptionByCode(subscriptionCode);
            if (subscription == null)
                return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "No subscription found with code " + subscriptionCode);

            String chargeCode = simulatedBillingDto.getChargeCode();
            List<String> chargesCodes = simulatedBillingDto.getChargesCodes();

            List<PeriodDto> periods = simulatedBillingDto.getPeriods();
            if (CollectionUtils.isEmpty(periods)) {
                return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter periods");
            }

            // Period ids must parse as longs; a non-numeric id throws here and ends up in the
            // FAILED response built by the catch block. The sort fixes the order in which periods
            // are processed.
            periods.sort(Comparator.comparingLong(period -> Long.parseLong(period.getPeriodId())));

            // buildQuery returns null only when no usable date range can be derived from the
            // periods. That case is reported as SUCCESS with "no_data", not as a failure.
            Query query = buildQuery(subscriptionCode, chargeCode, periods, simulatedBillingDto.getCreationDate(), chargesCodes);
            if (query == null) {
                return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.SUCCESS, "no_data");
            }

            List<Object[]> resultList = query.getResultList();
            if (CollectionUtils.isEmpty(resultList)) {
                return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.SUCCESS, "no_data");
            }

            List<SimulatedBillingResponseDto> data = new ArrayList<>();

            // Period ==> charge code ==> amount ==> List<ResultLine>
            Map<String, Map<String, Map<String, List<ResultLine>>>> linesByPeriodAndChargeAndAmount = new HashMap<>();
            // Period ==> amount ==> List<ResultLine>
            Map<String, Map<String, List<ResultLine>>> linesByPeriodAndAmount = new HashMap<>();
            Map<String, List<ResultLine>> linesByPeriod = new HashMap<>();

            for (PeriodDto period : periods) {
                String periodId = period.getPeriodId();
                Date periodStartDate = period.getFromDate();
                Date periodEndDate = period.getToDate();

                // Every result row is tested against every period. A row that overlaps several
                // periods is therefore added to each of them, and each period later prorates it on
                // its own.
                for (Object[] line : resultList) {
                    Date startDate = DateUtils.setTimeToZero((Date) line[0]);
                    Date endDate = DateUtils.setTimeToZero((Date) line[1]);
                    BigDecimal quantity = (BigDecimal) line[2];
                    BigDecimal montantTtc = (BigDecimal) line[3];
                    BigDecimal montantHtc = (BigDecimal) line[4];
                    Date creationDate = DateUtils.setTimeToZero((Date) line[5]);
                    Boolean simulationQuantity = (Boolean) line[6];
                    Boolean simulationAmount = (Boolean) line[7];
                    Boolean simulationDayNumberAbo = (Boolean) line[8];
                    // A null unit amount is mapped to zero. This keeps the toPlainString grouping
                    // key non-null, so such rows all share the "0" group.
                    BigDecimal unitAmountWithoutTax = (BigDecimal) (line[9] != null ? line[9] : BigDecimal.ZERO);
                    // The charge code is read only when the query returns an eleventh column.
                    // Without it, charge stays null, and even a non-empty chargesCodes list falls
                    // through to the chargeCode or plain branch below.
                    String charge = line.length >= 11 ? (String) line[10] : null;

                    ResultLine resultLine = new ResultLine(startDate, endDate, quantity, montantTtc, montantHtc, creationDate, simulationQuantity, simulationAmount, simulationDayNumberAbo, unitAmountWithoutTax);

                    // The three branches are tested in the same order as the filters in
                    // buildQuery. A charges list wins over a single chargeCode, and a chargeCode
                    // wins over no filter. Grouping gets finer with each filter: by charge and
                    // unit amount, by unit amount only, or not at all.
                    if (CollectionUtils.isNotEmpty(chargesCodes) && StringUtils.isNotBlank(charge)) {
                        // This is an inclusive overlap test, so a line that ends on the period
                        // start day, or starts on its end day, still counts. For example, a line
                        // covering 01-01 to 01-31 matches a period of 01-31 to 02-28.
                        if (resultLine.getStartDate().compareTo(periodEndDate) <= 0 && resultLine.getEndDate().compareTo(periodStartDate) >= 0) {
                            // Unit amounts are keyed by their plain string, so "10.0" and "10.00"
                            // form separate groups. Each key is parsed back into a BigDecimal when
                            // the responses are built.
                            linesByPeriodAndChargeAndAmount.computeIfAbsent(periodId, k -> new HashMap<>()).computeIfAbsent(charge, k -> new HashMap<>()).computeIfAbsent(unitAmountWithoutTax.toPlainString(), k -> new ArrayList<>()).add(resultLine);
                        }
                    } else if (StringUtils.isNotBlank(chargeCode)) {
                        if (resultLine.getStartDate().compareTo(periodEndDate) <= 0 && resultLine.getEndDate().compareTo(periodStartDate) >= 0) {
                            linesByPeriodAndAmount.computeIfAbsent(periodId, k -> new HashMap<>()).computeIfAbsent(unitAmountWithoutTax.toPlainString(), k -> new ArrayList<>()).add(resultLine);
                        }
                    } else {
                        if (resultLine.getStartDate().compareTo(periodEndDate) <= 0 && resultLine.getEndDate().compareTo(periodStartDate) >= 0) {
                            linesByPeriod.computeIfAbsent(periodId, k -> new ArrayList<>()).add(resultLine);
                        }
                    }
                }
            }

            // A second pass over the periods ensures every period yields at least one response,
            // even when nothing matched it. An empty list produces a "no_data" entry with zero
            // totals and a null unit price.
            for (PeriodDto period : periods) {
                String periodId = period.getPeriodId();
                Date periodStartDate = period.getFromDate();
                Date periodEndDate = period.getToDate();

                if (CollectionUtils.isNotEmpty(chargesCodes)) {
                    // With a charges list, a period can yield several responses, one per charge
                    // and unit amount pair. The HashMap iteration order of those entries is not
                    // defined; the final sort is only by period id.
                    if (linesByPeriodAndChargeAndAmount.containsKey(periodId)) {

                        linesByPeriodAndChargeAndAmount.get(periodId).forEach(
                            (charge, amountMap) -> amountMap.forEach(
                                (amount, linesGroup) -> data.add(calculatePeriod(linesGroup, new BigDecimal(amount), subscription.getSubscriptionDate(), period, periodStartDate, periodEndDate, charge))
                            )
                        );

                    } else {
                        // Note that this fallback uses the overload without a charge code, so the
                        // charge on these responses is null.
                        data.add(calculatePeriod(Collections.emptyList(), null, subscription.getSubscriptionDate(), period, periodStartDate, periodEndDate));
                    }

                } else if (StringUtils.isNotBlank(chargeCode)) {

                    if (linesByPeriodAndAmount.containsKey(periodId)) {

                        linesByPeriodAndAmount.get(periodId).forEach(
                                (amountString, linesGroup) -> data.add(calculatePeriod(linesGroup, new BigDecimal(amountString), subscription.getSubscriptionDate(), period, periodStartDate, periodEndDate))
                        );

                    } else {
                        data.add(calculatePeriod(Collections.emptyList(), null, subscription.getSubscriptionDate(), period, periodStartDate, periodEndDate));
                    }

                } else {

                    if (linesByPeriod.containsKey(periodId)) {
                        data.add(calculatePeriod(linesByPeriod.get(periodId), null, subscription.getSubscriptionDate(), period, periodStartDate, periodEndDate));

                    } else {
                        data.add(calculatePeriod(Collections.emptyList(), null, subscription.getSubscriptionDate(), period, periodStartDate, periodEndDate));
                    }
                }
            }

            // The sort is stable, so responses that share a period id keep their insertion order.
            data.sort(Comparator.comparingLong(SimulatedBillingResponseDto::getPeriodId));

            SimulatedBillingActionStatus simulatedBillingActionStatus = new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.SUCCESS, "");
            simulatedBillingActionStatus.setData(data);

            return simulatedBillingActionStatus;

        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, getMessageError(e));
        }
    }
    
    private Subscription findSubscriptionByCode(String code) {
        if (code == null) {
            return null;
        }

        // The code is upper-cased before comparison, so lookup only matches subscriptions whose
        // stored code is upper case. setMaxResults(1) keeps getSingleResult from failing when
        // several rows share the code.
        final TypedQuery<Subscription> query = subscriptionService.getEntityManager().createQuery("select be from " + Subscription.class.getSimpleName()
                + " be where be.code=:code", Subscription.class)
                .setParameter("code", code.toUpperCase()).setMaxResults(1);

        try {
            return query.getSingleResult();
        } catch (NoResultException nue) {
            log.debug("No {} with code {} found", Subscription.class.getSimpleName(), code);
            return null;
        }
    }

    /**
     * This method compute the numberDayAbo, quantity and amount totals
     * corresponding to a period, subscription code and charge code
     * 
     * <ol>
     * <li>minD is the later of the period start and the earliest simulated
     * operation start; period from date if there is no operation.</li>
     * <li>maxD is the earlier of the period end and the latest simulated
     * operation end; period to date if there is no operation.</li>
     * <li>Operations overlapping the period boundaries are prorated by the
     * number of days inside the period.</li>
     * <li>Status is no_data without lines, err_date if the period starts before
     * the subscription date, all_data if minD and maxD match the period,
     * partial_data otherwise.</li>
     * </ol>
     * 
     * @param periodLines
     *            linked to IOs
     * @param unitAmount
     *            linked to IOs (but also AOs)
     * @param dateSubscription
     *            the subscription date
     * @param period
     *            the period configured with period start and end dates
     * @param periodStartDate
     *            the periodS tart date
     * @param periodEndDate
     *            the period end date
     * @param charge
     *            the charge code set on the response
     * 
     * @return the Simulated Billing
     */
    public SimulatedBillingResponseDto calculatePeriod(List<ResultLine> periodLines, BigDecimal unitAmount, Date dateSubscription, PeriodDto period, Date periodStartDate, Date periodEndDate, String charge) {
        // creationDate ends up holding the value from the last line iterated, not the earliest or
        // latest one.
        Date creationDate = null;
        String status = null;

        BigDecimal periodQuantity = BigDecimal.ZERO;
        BigDecimal periodNbDayAbo = BigDecimal.ZERO;
        BigDecimal periodMontantTtc = BigDecimal.ZERO;
        BigDecimal periodMontantHtc = BigDecimal.ZERO;

        // IMP : les dates minDate et maxDate sont les dates min et max des
        // opération simulées si elles existent, sinon ce sont les dates from et
        // to de la période
        // sinon si pas d'op alors status = no_data
        Date minDate = null;
        Date maxDate = null;

        if (CollectionUtils.isNotEmpty(periodLines)) {
            // Both get() calls are safe here because the list was just checked to be non-empty.
            // Start and end dates are assumed non-null; a null one would throw inside the
            // comparator.
            minDate = periodLines.stream().map(line -> line.getStartDate()).min(Comparator.comparing(Date::getTime)).get();
            maxDate = periodLines.stream().map(line -> line.getEndDate()).max(Comparator.comparing(Date::getTime)).get();

            // The tmp values are reset to zero for each line. A line whose dates are missing, or
            // which matches the zero-day branch, therefore contributes nothing to the totals.
            BigDecimal tmpQuantity = null;
            BigDecimal tmpMontantTtc = null;
            BigDecimal tmpMontantHtc = null;

            for (ResultLine resLine : periodLines) {

                creationDate = resLine.getCreationDate();
                tmpQuantity = BigDecimal.ZERO;
                tmpMontantTtc = BigDecimal.ZERO;
                tmpMontantHtc = BigDecimal.ZERO;

                // Only lines flagged for at least one simulation kind are counted. The flags then
                // decide which totals receive the prorated values.
                if (isSimulationQuantity(resLine) || isSimulationAmount(resLine) || isSimulationDayNumberAbo(resLine)) {
                    Date soStartDate = resLine.getStartDate(); // operation.dateFrom
                    Date soEndDate = resLine.getEndDate(); // operation.dateTo
                    BigDecimal soQuantity = resLine.getQuantity(); // operation.quantity
                    BigDecimal soMontantTtc = resLine.getMontantTtc(); // operation.montantTtc
                    BigDecimal soMontantHtc = resLine.getMontantHtc(); // operation.montantHt

                    if (soStartDate != null && soEndDate != null) {
                        // This is the operation length in days, counting both ends. For example,
                        // 01-01 to 01-10 gives 10. It can be zero only when the end date is the
                        // day before the start.
                        BigDecimal daysBetweenOpEndStart = daysBetweenPlusOne(soEndDate, soStartDate);

                        // The operation starts before the period. If it also ends after the
                        // period, the prorata is period days over operation days; otherwise it is
                        // the days from the period start to the operation end over operation days.
                        if (soStartDate.before(periodStartDate) && BigDecimal.ZERO.compareTo(daysBetweenOpEndStart) != 0) {
                            if (soEndDate.after(periodEndDate)) {
                                BigDecimal daysBetweenEndAndStartPeriodPlusOne = daysBetweenPlusOne(periodEndDate, periodStartDate);

                                // The ratio is kept to 7 decimals. For example, a 31-day period
                                // inside a 62-day operation gives 0.5000000, so 100 becomes
                                // 50.0000000.
                                BigDecimal prorata = daysBetweenEndAndStartPeriodPlusOne.divide(daysBetweenOpEndStart, 7, RoundingMode.HALF_UP);

                                if (soQuantity != null) {
                                    tmpQuantity = soQuantity.multiply(prorata);
                                }
                                if (soMontantTtc != null) {
                                    tmpMontantTtc = soMontantTtc.multiply(prorata);
                                }
                                if (soMontantHtc != null) {
                                    tmpMontantHtc = soMontantHtc.multiply(prorata);
                                }
                            } else {

                                BigDecimal daysBetweenSoEndStartDatesPlusOne = daysBetweenPlusOne(soEndDate, periodStartDate);

                                BigDecimal prorata = daysBetweenSoEndStartDatesPlusOne.divide(daysBetweenOpEndStart, 7, RoundingMode.HALF_UP);
                                if (soQuantity != null) {
                                    tmpQuantity = soQuantity.multiply(prorata);
                                }
                                if (soMontantTtc != null) {
                                    tmpMontantTtc = soMontantTtc.multiply(prorata);
                                }
                                if (soMontantHtc != null) {
                                    tmpMontantHtc = soMontantHtc.multiply(prorata);
                                }

                            }
                        } else if (soEndDate.after(periodEndDate) && BigDecimal.ZERO.compareTo(daysBetweenOpEndStart) != 0) {

                            BigDecimal daysBetweenPeriodEndSoStartPlusOne = daysBetweenPlusOne(periodEndDate, soStartDate);

                            BigDecimal prorata = daysBetweenPeriodEndSoStartPlusOne.divide(daysBetweenOpEndStart, 7, RoundingMode.HALF_UP);
                            if (soQuantity != null) {
                                tmpQuantity = soQuantity.multiply(prorata);
                            }
                            if (soMontantTtc != null) {
                                tmpMontantTtc = soMontantTtc.multiply(prorata);
                            }
                            if (soMontantHtc != null) {
                                tmpMontantHtc = soMontantHtc.multiply(prorata);
                            }

                        } else if (soEndDate.after(periodEndDate) && BigDecimal.ZERO.compareTo(daysBetweenOpEndStart) == 0) {
                            // no day to prorate: the operation counts as zero
                        } else {
                            if (soQuantity != null) {
                                tmpQuantity = soQuantity;
                            }
                            if (soMontantTtc != null) {
                                tmpMontantTtc = soMontantTtc;
                            }
                            if (soMontantHtc != null) {
                                tmpMontantHtc = soMontantHtc;
                            }
                        }
                    }
                    // The day count is fed from the prorated quantity, not from a date difference.
                    // A line flagged for both day number and quantity adds the same value to both
                    // totals.
                    if (isSimulationDayNumberAbo(resLine)) {
                        periodNbDayAbo = periodNbDayAbo.add(tmpQuantity);
                    }
                    if (isSimulationQuantity(resLine)) {
                        periodQuantity = periodQuantity.add(tmpQuantity);
                    }
                    if (isSimulationAmount(resLine)) {
                        periodMontantTtc = periodMontantTtc.add(tmpMontantTtc);
                        periodMontantHtc = periodMontantHtc.add(tmpMontantHtc);
                    }
                }
            }
        } else {
            status = "no_data";
        }

        Date minD = period.getFromDate();
        Date maxD = period.getToDate();

        if (minDate != null) {
            // minD is clamped to the later of the period start and the earliest line start. maxD
            // is clamped to the earlier of the period end and the latest line end.
            minD = periodStartDate.compareTo(minDate) >= 0 ? periodStartDate : minDate;
        }
        if (maxDate != null) {
            maxD = periodEndDate.compareTo(maxDate) >= 0 ? maxDate : periodEndDate;
        }

        // Status is already "no_data" when there were no lines. The subscription date check takes
        // precedence over the data coverage check.
        if (StringUtils.isBlank(status)) {
            // The raw period dates are compared here, with their time parts untouched, while the
            // line dates were truncated to midnight. A period date with a time of day can
            // therefore fail the equality check and yield "partial_data".
            if (dateSubscription != null && period.getFromDate().before(dateSubscription)) {
                status = "err_date";
            } else if (minD != null && period.getFromDate().compareTo(minD) == 0 && (maxD != null && period.getToDate().compareTo(maxD) == 0)) {
                status = "all_data";

            } else {
                status = "partial_data";
            }
        }

        SimulatedBillingResponseDto periodResponse = new SimulatedBillingResponseDto();
        periodResponse.setPeriodId(Long.valueOf(period.getPeriodId()));
        periodResponse.setPeriod(period);

        periodResponse.setCharge(charge);
        periodResponse.setMinSimulatedOpeartionDate(DateUtils.formatAsDate(minD));
        periodResponse.setMaxSimulatedOpeartionDate(DateUtils.formatAsDate(maxD));

        // sum of ios
        periodResponse.setQuantity(periodQuantity);

        periodResponse.setAmountWithoutTax(periodMontantHtc);
        periodResponse.setAmountWithTax(periodMontantTtc);
        periodResponse.setStatus(status);

        // Only the day count is rounded to whole days. Quantity and amounts keep the scale
        // produced by the 7-decimal prorata.
        periodResponse.setNumberDayAbo(periodNbDayAbo.setScale(0, RoundingMode.HALF_UP));
        periodResponse.setUnitPrice(unitAmount);

        SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);
        // With no lines, creationDate stays null, so every "no_data" response logs an error and
        // leaves the creation date unset.
        if (creationDate == null) {
            log.error("creation date is null");
        } else {
            try {
                periodResponse.setCreationDate(sdf.format(creationDate));
            } catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
                try {
                    periodResponse.setCreationDate(DateUtils.formatAsDate(creationDate));
                } catch (Exception e2) {
                    log.error(e.getLocalizedMessage(), e2);
                    periodResponse.setCreationDate(StringUtils.EMPTY);
                }
            }
        }

        return periodResponse;
    }

    /**
     * Same as
     * {@link #calculatePeriod(List, BigDecimal, Date, PeriodDto, Date, Date, String)}
     * without a charge code.
     * 
     * @param periodLines
     *            linked to IOs
     * @param unitAmount
     *            linked to IOs (but also AOs)
     * @param dateSubscription
     *            the subscription date
     * @param period
     *            the period configured with period start and end dates
     * @param periodStartDate
     *            the periodS tart date
     * @param periodEndDate
     *            the period end date
     * 
     * @return the Simulated Billing
     */
    public SimulatedBillingResponseDto calculatePeriod(List<ResultLine> periodLines, BigDecimal unitAmount, Date dateSubscription, PeriodDto period, Date periodStartDate, Date periodEndDate) {
        return calculatePeriod(periodLines, unitAmount, dateSubscription, period, periodStartDate, periodEndDate, null);
    }

    /**
     * This method constructs the query that will get the simulated billing
     * based on subscription code, period and filter (charge or creation date)
     * 
     * @param subscriptionCode
     *            the sub code
     * @param chargeCode
     *            the Charge code
     * @param periods
     *            the target period
     * @param creationDate
     *            the creation date (last run)
     * @param chargesCodes
     *            the charge codes
     * 
     * @return the query to execute to get the data, null if the subscription
     *         code or the periods are missing
     */
    private Query buildQuery(String subscriptionCode, String chargeCode, List<PeriodDto> periods, String creationDate, List<String> chargesCodes) {
        Query query;
        if (StringUtils.isBlank(subscriptionCode) || CollectionUtils.isEmpty(periods)) {
            return null;
        }

        // get() cannot fail, because an empty periods list has already returned. A null from or to
        // date, however, makes Date::compareTo throw before the null checks below are reached.
        Date minFromDate = periods.parallelStream().map(PeriodDto::getFromDate).min(Date::compareTo).get();

        Date maxToDate = periods.parallelStream().map(PeriodDto::getToDate).max(Date::compareTo).get();

        if (minFromDate == null || maxToDate == null) {
            return null;
        }

        EntityManager entityManager = subscriptionService.getEntityManager();

        if (CollectionUtils.isNotEmpty(chargesCodes)) {
            // Unlike the other branches, the creation date here is parsed without being validated
            // first. An empty or malformed value goes straight to parseDateWithPattern.
            query = entityManager.createNamedQuery("SimulatedBilling.basicByChargesAndCreationDate");
            query.setParameter("chargeCode", chargesCodes);
            query.setParameter("creationDate", DateUtils.parseDateWithPattern(creationDate, YYYY_MM_DD));
        } else if (StringUtils.isNotBlank(chargeCode) && StringUtils.isNotBlank(creationDate) && isValidDateFormat(creationDate, YYYY_MM_DD)) {
            query = entityManager.createNamedQuery("SimulatedBilling.basicByChargeAndCreationDate");
            query.setParameter("chargeCode", chargeCode);
            query.setParameter("creationDate", DateUtils.parseDateWithPattern(creationDate, YYYY_MM_DD));

        } else if (StringUtils.isNotBlank(chargeCode)) {
            query = entityManager.createNamedQuery("SimulatedBilling.basicByCharge");
            query.setParameter("chargeCode", chargeCode);
        } else if (StringUtils.isNotBlank(creationDate) && isValidDateFormat(creationDate, YYYY_MM_DD)) {
            query = entityManager.createNamedQuery("SimulatedBilling.basicByCreationDate");
            query.setParameter("creationDate", DateUtils.parseDateWithPattern(creationDate, YYYY_MM_DD));
        } else {
            query = entityManager.createNamedQuery("SimulatedBilling.basic");
        }

        // These three parameters are bound after the branches, so every named query used above
        // must declare "subscription", "maxToDate" and "minFromDate".
        query.setParameter("subscription", subscriptionCode.toUpperCase());
        query.setParameter("maxToDate", maxToDate);
        query.setParameter("minFromDate", minFromDate);
        return query;
    }

    /**
     * This method constructs the query that will get the simulated billing
     * based on subscription code, period and filter (charge or creation date)
     * 
     * @param subscriptionCode
     *            the sub code
     * @param chargeCode
     *            the Charge code
     * @param periods
     *            the target period
     * @param creationDate
     *            the creation date (last run)
     * 
     * @return the query to execute to get the data
     */
    private Query buildQuery(String subscriptionCode, String chargeCode, List<PeriodDto> periods, String creationDate) {
        return buildQuery(subscriptionCode, chargeCode, periods, creationDate, null);
    }

    /**
     * Gets the message error.
     *
     * @param e
     *            the exception
     * @return the message error
     */
    private String getMessageError(Exception e) {
        // When a cause exists, the deepest root cause message is reported instead of the wrapper
        // message, which is often less specific.
        if (e.getCause() != null) {
            return ExceptionUtils.getRootCause(e).getLocalizedMessage();
        } else {
            return e.getLocalizedMessage();
        }
    }

    /**
     * Checks if is simulation quantity.
     *
     * @param resLine
     *            the res line
     * @return true, if is simulation quantity
     */
    private boolean isSimulationQuantity(ResultLine resLine) {
        return resLine.getSimulationQuantity() != null ? resLine.getSimulationQuantity().booleanValue() : false;
    }

    /**
     * Checks if is simulation amount.
     *
     * @param resLine
     *            the res line
     * @return true, if is simulation amount
     */
    private boolean isSimulationAmount(ResultLine resLine) {
        return resLine.getSimulationAmount() != null ? resLine.getSimulationAmount().booleanValue() : false;
    }

    /**
     * Checks if is simulation day number abo.
     *
     * @param resLine
     *            the res line
     * @return true, if is simulation day number abo
     */
    private boolean isSimulationDayNumberAbo(ResultLine resLine) {
        return resLine.getSimulationDayNumberAbo() != null ? resLine.getSimulationDayNumberAbo().booleanValue() : false;
    }

    /**
     * Days between plus one.
     *
     * @param date1
     *            the date 1
     * @param date2
     *            the date 2
     * @return the big decimal
     */
    private BigDecimal daysBetweenPlusOne(Date date1, Date date2) {
        // This counts both end dates. For example, date2 = 01-01 and date1 = 01-10 gives 9 + 1 =
        // 10. Note that the arguments are passed in reverse order: the later date comes first.
        return BigDecimal.ONE.add(BigDecimal.valueOf(DateUtils.daysBetween(date2, date1)));
    }

    /**
     * Checks if is valid date format.
     * 
     * @param dateValue the date value
     * @param format the format
     * 
     * @return true, if is valid date format
     */
    private boolean isValidDateFormat(String dateValue, String format) {
        if (StringUtils.isNoneBlank(dateValue, format)) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Strict parsing rejects values such as "2023-02-30" that a lenient parser would roll
            // over into the next month. Trailing text after a valid date is still accepted by
            // parse(String).
            sdf.setLenient(false);
            try {
                sdf.parse(dateValue);
                return true;
            } catch (ParseException e) {
                return false;
            }
        }

        return false;
    }

    /**
     * Front API - calculates simulated billing based on the portal view
     * ve_simulated_portal_view.
     * 
     * @param simulatedBillingDto The simulated billing DTO containing the request parameters
     * @return Response with SimulatedBillingActionStatus containing the simulation response
     */
    public Response getSimulatedBillingFront(SimulatedBillingDto simulatedBillingDto) {

        // This role check runs before any input is read, so a missing role is reported even when
        // the request body is null. It returns 400 rather than 403.
        if (!currentUser.hasRole(API_SIMUL_BILLING_FRONT_ROLE)) {
            return Response.status(Response.Status.BAD_REQUEST)
                    .entity(new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "User does not have required role"))
                    .build();
        }

        try {
            if (simulatedBillingDto == null) {
                return Response.status(Response.Status.BAD_REQUEST)
                        .entity(new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter simulatedBillingDto"))
                        .build();
            }

            String subscriptionCode = simulatedBillingDto.getSubscriptionCode();
            if (StringUtils.isBlank(subscriptionCode)) {
                return Response.status(Response.Status.BAD_REQUEST)
                        .entity(new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter subscriptionCode"))
                        .build();
            }

            Subscription subscription = findSubscriptionByCode(subscriptionCode);
            if (subscription == null) {
                return Response.status(Response.Status.BAD_REQUEST)
                        .entity(new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "No subscription found with code " + subscriptionCode))
                        .build();
            }

            // Check FRONT_GRAPH_LOCK using native query
            boolean frontGraghLock = getInfoFrontGraghLock(subscriptionCode);
            // A locked graph is not an error: it returns HTTP 200 with status BLOCKED and no data.
            // The lock is checked before the periods, so a locked subscription with no periods
            // still reports BLOCKED.
            if (frontGraghLock) {
                return Response.status(Response.Status.OK)
                        .entity(new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.BLOCKED, "Graphe temporairement bloqué " + subscriptionCode))
                        .build();
            }

            List<PeriodDto> periods = simulatedBillingDto.getPeriods();
            if (CollectionUtils.isEmpty(periods)) {
                return Response.status(Response.Status.BAD_REQUEST)
                        .entity(new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter periods"))
                        .build();
            }

            periods.sort(Comparator.comparingLong(period -> Long.parseLong(period.getPeriodId())));

            // Extract parameters for query
            String chargeCode = simulatedBillingDto.getChargeCode();
            String creationDate = simulatedBillingDto.getCreationDate();
            
            // Calculate date range for all periods
            Date minFromDate = periods.stream().map(PeriodDto::getFromDate).min(Date::compareTo).get();
            Date maxToDate = periods.stream().map(PeriodDto::getToDate).max(Date::compareTo).get();

            // Execute query on ve_simulated_portal_view (single query for all periods)
            List<Object[]> viewLines = queryPortalView(subscriptionCode, chargeCode, creationDate, minFromDate, maxToDate);

            // For each period, aggregate data from viewLines
            List<SimulatedBillingResponseDto> data = new ArrayList<>();
            for (PeriodDto period : periods) {
                data.add(calculatePeriodFront(viewLines, period, subscription.getSubscriptionDate()));
            }

            data.sort(Comparator.comparingLong(SimulatedBillingResponseDto::getPeriodId));

            SimulatedBillingActionStatus result = new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.SUCCESS, "");
            result.setData(data);

            return Response.status(Response.Status.OK).entity(result).build();

        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            return Response.status(Response.Status.BAD_REQUEST)
                    .entity(new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, getMessageError(e)))
                    .build();
        }
    }

    /**
     * Gets the FRONT_GRAPH_LOCK value from the database using a native query.
     * 
     * @param subscriptionCode The subscription code
     * @return true if FRONT_GRAPH_LOCK is true, false otherwise
     */
    private boolean getInfoFrontGraghLock(String subscriptionCode) {
        // Only the current record, whose validity end is the open-ended value, is consulted. LIMIT
        // 1 keeps getSingleResult from failing when several pods match.
        String sql = "SELECT pm.front_graph_lock " +
                "FROM billing_subscription bs " +
                "JOIN medina_access ma ON ma.subscription_id = bs.id " +
                "JOIN maco_d_pod_maco pm ON pm.ext_id = ma.acces_user_id " +
                "WHERE bs.code = :subscriptionCode " +
                "AND pm.validity_end_date = '9999-12-31' " +
                "LIMIT 1";

        EntityManager em = subscriptionService.getEntityManager();
        try {
            Object res = em.createNativeQuery(sql)
                    .setParameter("subscriptionCode", subscriptionCode)
                    .getSingleResult();
            if (res == null) {
                return false;
            }
            // The cast assumes the column maps to a Boolean; any other type throws
            // ClassCastException, which the caller's catch turns into a FAILED response.
            return (Boolean) res;
        } catch (NoResultException e) {
            return false;
        }
    }

    /**
     * Queries the portal view ve_simulated_portal_view.
     * 
     * <p>Columns used:</p>
     * <ul>
     * <li>start_date, end_date: validity period</li>
     * <li>period_days: number of days</li>
     * <li>quantity: total quantity</li>
     * <li>daily_quantity: daily quantity</li>
     * <li>daily_amount_ttc: daily TTC amount</li>
     * <li>total_amount_ttc: total TTC amount</li>
     * <li>created: creation date</li>
     * <li>subscription_code: subscription code</li>
     * <li>code: charge code</li>
     * </ul>
     * 
     * @param subscriptionCode Subscription code
     * @param chargeCode Optional charge code filter
     * @param creationDate Optional creation date filter (last run) - ensures we only get data created before or on this date
     * @param minFromDate Minimum date to fetch (to cover all periods)
     * @param maxToDate Maximum date to fetch (to cover all periods)
     * @return List of Object[] - each row contains: [start_date, end_date, period_days, quantity, daily_quantity, daily_amount_ttc, total_amount_ttc, created]
     */
    private List<Object[]> queryPortalView(String subscriptionCode, String chargeCode, String creationDate, Date minFromDate, Date maxToDate) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT start_date, end_date, period_days, quantity, daily_quantity, daily_amount_ttc, total_amount_ttc, created ");
        sql.append("FROM ve_simulated_portal_view ");
        sql.append("WHERE subscription_code = :subscriptionCode ");
        // This is an inclusive overlap with the union of all periods, consistent with the
        // per-period test in calculatePeriodFront.
        sql.append("AND start_date <= :maxToDate AND end_date >= :minFromDate ");
        
        if (StringUtils.isNotBlank(chargeCode)) {
            sql.append("AND code = :chargeCode ");
        }
        
        // This condition must match the one guarding setParameter below. If one appended the
        // clause and the other did not bind it, the query would fail on an unbound or unknown
        // parameter.
        if (StringUtils.isNotBlank(creationDate) && isValidDateFormat(creationDate, YYYY_MM_DD)) {
            sql.append("AND created <= :creationDate ");
        }
        
        // Ascending start_date ordering is what lets calculatePeriodFront take the first and last
        // overlapping lines as the edge lines for gap filling.
        sql.append("ORDER BY start_date ASC");

        EntityManager em = subscriptionService.getEntityManager();
        Query query = em.createNativeQuery(sql.toString());
        query.setParameter("subscriptionCode", subscriptionCode);
        query.setParameter("maxToDate", maxToDate);
        query.setParameter("minFromDate", minFromDate);
        
        if (StringUtils.isNotBlank(chargeCode)) {
            query.setParameter("chargeCode", chargeCode);
        }
        
        if (StringUtils.isNotBlank(creationDate) && isValidDateFormat(creationDate, YYYY_MM_DD)) {
            query.setParameter("creationDate", DateUtils.parseDateWithPattern(creationDate, YYYY_MM_DD));
        }

        return query.getResultList();
    }

    /**
     * Calculates simulated billing for a period using the portal view ve_simulated_portal_view.
     * 
     * <p>Logic:</p>
     * <ol>
     * <li>Filter lines that overlap with the period (line.start_date <= period.end_date AND line.end_date >= period.start_date)</li>
     * <li>If the period starts before the subscription date: return status "err_date" with zero values</li>
     * <li>If no data: return status "no_data" with zero values</li>
     * <li>If line exactly matches period (start_date == period.start_date AND end_date == period.end_date):
     *     take period_days, quantity, total_amount_ttc directly</li>
     * <li>Otherwise: calculate nbJours = overlap_end - overlap_start + 1,
     *     multiply daily values by nbJours</li>
     * <li>Gaps at the start or end of the period are filled with the daily values of the first or last line</li>
     * <li>Calculate amount_ht = amount_ttc / 1.2 (TVA fixed at 20%)</li>
     * </ol>
     * 
     * @param allLines All view lines for the entire query range
     * @param period Target period
     * @param subscriptionDate Subscription date
     * @return Simulated billing response DTO
     */
    private SimulatedBillingResponseDto calculatePeriodFront(List<Object[]> allLines, PeriodDto period, Date subscriptionDate) {
        Date periodStart = DateUtils.setTimeToZero(period.getFromDate());
        Date periodEnd = DateUtils.setTimeToZero(period.getToDate());

        // ------------------------------------------------------------------
        // Step 1: Filter lines that overlap with the period
        // ------------------------------------------------------------------
        List<Object[]> overlappingLines = new ArrayList<>();
        for (Object[] line : allLines) {
            Date lineStart = DateUtils.setTimeToZero((Date) line[0]);
            Date lineEnd = DateUtils.setTimeToZero((Date) line[1]);
            
            if (lineStart.compareTo(periodEnd) <= 0 && lineEnd.compareTo(periodStart) >= 0) {
                overlappingLines.add(line);
            }
        }

        SimulatedBillingResponseDto response = new SimulatedBillingResponseDto();
        response.setPeriodId(Long.valueOf(period.getPeriodId()));
        response.setPeriod(period);
        // The min and max operation dates are always the period bounds here, even when the lines
        // cover only part of the period.
        response.setMinSimulatedOpeartionDate(DateUtils.formatAsDate(periodStart));
        response.setMaxSimulatedOpeartionDate(DateUtils.formatAsDate(periodEnd));

        // ------------------------------------------------------------------
        // Step 2: Check if period is before subscription date
        // ------------------------------------------------------------------
        if (subscriptionDate != null && periodStart.before(DateUtils.setTimeToZero(subscriptionDate))) {
            response.setStatus("err_date");
            response.setQuantity(BigDecimal.ZERO);
            response.setAmountWithTax(BigDecimal.ZERO);
            response.setAmountWithoutTax(BigDecimal.ZERO);
            response.setNumberDayAbo(BigDecimal.ZERO);
            return response;
        }

        // ------------------------------------------------------------------
        // Step 3: If no overlapping lines → "no_data"
        // ------------------------------------------------------------------
        if (overlappingLines.isEmpty()) {
            response.setStatus("no_data");
            response.setQuantity(BigDecimal.ZERO);
            response.setAmountWithTax(BigDecimal.ZERO);
            response.setAmountWithoutTax(BigDecimal.ZERO);
            response.setNumberDayAbo(BigDecimal.ZERO);
            return response;
        }

        // ------------------------------------------------------------------
        // Step 4: Calculate total for the period
        // ------------------------------------------------------------------
        BigDecimal totalQuantity = BigDecimal.ZERO;
        BigDecimal totalAmountTtc = BigDecimal.ZERO;
        BigDecimal totalDays = BigDecimal.ZERO;
        Date creationDate = null;

        // Track overall date range to detect gaps
        Date minLineStart = null;
        Date maxLineEnd = null;
        Object[] lastEndingLine = null;

        for (Object[] line : overlappingLines) {
            Date lineStart = DateUtils.setTimeToZero((Date) line[0]);
            Date lineEnd = DateUtils.setTimeToZero((Date) line[1]);
            
            BigDecimal quantity = line[3] != null ? (BigDecimal) line[3] : BigDecimal.ZERO;
            BigDecimal dailyQuantity = line[4] != null ? (BigDecimal) line[4] : BigDecimal.ZERO;
            BigDecimal dailyAmountTtc = line[5] != null ? (BigDecimal) line[5] : BigDecimal.ZERO;
            BigDecimal totalAmountTtcLine = line[6] != null ? (BigDecimal) line[6] : BigDecimal.ZERO;
            // As with calculatePeriod, the creation date reported is the one from the last
            // overlapping line.
            creationDate = (Date) line[7];

            // Track min/max dates
            if (minLineStart == null || lineStart.before(minLineStart)) {
                minLineStart = lineStart;
            }
            if (maxLineEnd == null || !lineEnd.before(maxLineEnd)) {
                maxLineEnd = lineEnd;
                lastEndingLine = line;
            }

            // If exact match with period, take values directly
            if (lineStart.compareTo(periodStart) == 0 && lineEnd.compareTo(periodEnd) == 0) {
                totalQuantity = totalQuantity.add(quantity);
                totalAmountTtc = totalAmountTtc.add(totalAmountTtcLine);
                // Days = number of days in the period
                BigDecimal periodDays = line[2] != null ? new BigDecimal(((Number) line[2]).longValue()) : daysBetweenPlusOne(lineEnd, lineStart);
                totalDays = totalDays.add(periodDays);
            } else {
                // Partial overlap: calculate proportional values
                Date overlapStart = lineStart.after(periodStart) ? lineStart : periodStart;
                Date overlapEnd = lineEnd.before(periodEnd) ? lineEnd : periodEnd;
                // This counts overlap days inclusively. For example, a line from 01-20 to 02-10
                // against a period of 02-01 to 02-28 gives 02-01 to 02-10, which is 10 days.
                BigDecimal nbJours = daysBetweenPlusOne(overlapEnd, overlapStart);

                // Multiply daily values by number of days
                totalQuantity = totalQuantity.add(dailyQuantity.multiply(nbJours));
                totalAmountTtc = totalAmountTtc.add(dailyAmountTtc.multiply(nbJours));
                totalDays = totalDays.add(nbJours);
            }
        }

        // ------------------------------------------------------------------
        // Step 4.5: Handle gaps - prolong the first or last line's values
        // ------------------------------------------------------------------
        // Case 1: Gap at the beginning (minLineStart > periodStart)
        // → Prolong the first line's value to cover from periodStart to minLineStart
        boolean hasGapAtStart = minLineStart != null && minLineStart.after(periodStart);
        
        // Case 2: Gap at the end (maxLineEnd < periodEnd)
        // → Prolong the last line's value to cover from maxLineEnd to periodEnd
        boolean hasGapAtEnd = maxLineEnd != null && maxLineEnd.before(periodEnd);
        
        if (hasGapAtStart) {
            // Prolong first line's value
            Object[] firstLine = overlappingLines.get(0);
            BigDecimal dailyQuantity = firstLine[4] != null ? (BigDecimal) firstLine[4] : BigDecimal.ZERO;
            BigDecimal dailyAmountTtc = firstLine[5] != null ? (BigDecimal) firstLine[5] : BigDecimal.ZERO;
            // Gap days are counted exclusively. For example, a period starting 01-01 with the
            // first line at 01-05 gives 4 days (01-01 to 01-04).
            BigDecimal gapDays = BigDecimal.valueOf(DateUtils.daysBetween(periodStart, minLineStart));
            totalQuantity = totalQuantity.add(dailyQuantity.multiply(gapDays));
            totalAmountTtc = totalAmountTtc.add(dailyAmountTtc.multiply(gapDays));
            totalDays = totalDays.add(gapDays);
        }
        
        if (hasGapAtEnd) {
            // Prolong last line's value
            Object[] lastLine = lastEndingLine;
            BigDecimal dailyQuantity = lastLine[4] != null ? (BigDecimal) lastLine[4] : BigDecimal.ZERO;
            BigDecimal dailyAmountTtc = lastLine[5] != null ? (BigDecimal) lastLine[5] : BigDecimal.ZERO;
            // This is also exclusive. For example, the last line ending 01-28 in a period ending
            // 01-31 gives 3 days (01-29 to 01-31).
            BigDecimal gapDays = BigDecimal.valueOf(DateUtils.daysBetween(maxLineEnd, periodEnd));
            totalQuantity = totalQuantity.add(dailyQuantity.multiply(gapDays));
            totalAmountTtc = totalAmountTtc.add(dailyAmountTtc.multiply(gapDays));
            totalDays = totalDays.add(gapDays);
        }

        // ------------------------------------------------------------------
        // Step 5: Calculate HT from TTC (divide by 1.2, TVA fixed at 20%)
        // ------------------------------------------------------------------
        BigDecimal amountHt = totalAmountTtc.divide(new BigDecimal("1.2"), 7, RoundingMode.HALF_UP);

        // ------------------------------------------------------------------
        // Step 6: Build final response
        // ------------------------------------------------------------------
        String status = "all_data";

        response.setQuantity(totalQuantity);
        response.setAmountWithTax(totalAmountTtc);
        response.setAmountWithoutTax(amountHt);
        response.setNumberDayAbo(totalDays.setScale(0, RoundingMode.HALF_UP));
        response.setStatus(status);

        // Set creation date
        SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);
        if (creationDate != null) {
            try {
                response.setCreationDate(sdf.format(creationDate));
            } catch (Exception e) {
                response.setCreationDate(StringUtils.EMPTY);
            }
        }

        return response;
    }
}
