/*
 * Computes billed consumption totals, per requested period, for the user account behind a
 * subscription. getRatedConsumption checks the request and finds the subscription.
 * buildNativeQuery then loads billed, invoiced rated transactions over the whole span of all
 * periods, with their simulated-charge flags. The rows become ResultLine objects in a parallel
 * stream, and each period gets the lines that overlap it, grouped by sub-category and unit amount,
 * by unit amount alone, or not at all. calculePeriode prorates each line by days and adds it to
 * totals chosen by its flags. Results are collected from parallel streams into thread-safe
 * collections and sorted by period id.
 */
package org.cyberix.api;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.dto.simulation.PeriodDto;
import org.cyberix.api.dto.simulation.RatedConsumptionActionStatus;
import org.cyberix.api.dto.simulation.RatedConsumptionDto;
import org.cyberix.api.dto.simulation.RatedConsumptionResponseDto;
import org.cyberix.api.dto.simulation.SimulatedBillingStatusEnum;
import org.cyberix.commons.utils.ExceptionUtils;
import org.cyberix.compta.ResultLine;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.billing.impl.SubscriptionService;

/**
 * A stateless EJB whose fields hold only constant SQL fragments and the injected service, so a
 * call keeps no state in the instance.
 */
@Stateless
public class ObrotoRatedConsumptionApi extends BaseApi {
    private final static String YYYY_MM_DD = "yyyy-MM-dd";
    // --- RT Native Querys --- //
    private final String QUERY_SELECT_1="select rt.start_date,rt.end_date,rt.quantity,rt.amount_with_tax,rt.amount_without_tax,rt.usage_date,inv.invoice_date,sc.simulation_quantity,sc.simulation_amount,sc.simulation_day_number_abo,rt.unit_amount_without_tax";
    /**
     * Transactions with no row in ct_simulated_charges still come back with null flags; these
     * count as false, so such lines add nothing to any total.
     */
    private final String QUERY_SELECT_2=" from billing_rated_transaction_other rt left join billing_invoice inv on inv.id=rt.invoice_id left join  ct_simulated_charges sc on sc.rt_code=rt.code ";
    /**
     * Appended only when a sub-category filter or the sub_category column needs the subCat alias.
     */
    private final String QUERY_JOIN_SUB_CAT=" left join billing_invoice_sub_cat subCat on rt.invoice_sub_category_id=subCat.id ";
    /**
     * The where clause keeps lines whose start to end range overlaps the combined period span,
     * whose usage date is no later than usageDate, and whose invoice has a number and an invoice
     * date no later than invoiceDate. The doubled backslashes leave a backslash before each colon
     * of the ::date cast, so the native query parser reads it as a literal colon and not as a
     * named parameter.
     */
    private final String QUERY_WHERE=" where rt.status='BILLED' and rt.user_account_id=:idUA and rt.start_date\\:\\:date <= :endDatePeriode and rt.end_date\\:\\:date >= :startDatePeriode and rt.usage_date\\:\\:date <= :usageDate and inv.invoice_number is not null and inv.invoice_date\\:\\:date <= :invoiceDate ";
    /**
     * Both filter variants use the parameter name codeSubCat; buildNativeQuery binds a single
     * String for this one and a List for the IN form.
     */
    private final String QUERY_WHERE_SUB_CAT=" and subCat.code = :codeSubCat";
    private final String QUERY_WHERE_SUB_CAT_IN=" and subCat.code in (:codeSubCat)";
    // --- END RT Native Querys --- //
    @Inject
    private SubscriptionService subscriptionService;

    /**
     * Returns null for a null code or when no match exists. The code is upper-cased before the
     * lookup, and setMaxResults(1) makes getSingleResult take the first match if several rows
     * share the code.
     */
    private Subscription findSubscriptionByCode(String code) {
        if (code == null) {
            return null;
        }

        TypedQuery<Subscription> query = subscriptionService.getEntityManager().createQuery(
                "select be from " + Subscription.class.getSimpleName() + " be where code=:code", Subscription.class)
                .setParameter("code", code.toUpperCase()).setMaxResults(1);

        Subscription result;
        try {
            result = query.getSingleResult();

        } catch (NoResultException e) {
            log.debug("No {} with code {} found", Subscription.class.getSimpleName(), code);
            result = null;
        }

        return result;
    }

    /**
     * @param ratedConsumptionDto RatedConsumptionDto
     * @return RatedConsumptionActionStatus
     */
    public RatedConsumptionActionStatus getRatedConsumption(RatedConsumptionDto ratedConsumptionDto) {
        // Validates in a fixed order: subscription code not blank, subscription found, periods not
        // empty, usage date given and parsed, invoice date given and parsed. The first failed
        // check returns FAILED with its message. A null request skips all of this and returns
        // SUCCESS with NO_DATA at the end. Any exception thrown while building the answer is
        // logged and returned as FAILED with the root-cause message from getMessageError.
        try {
            if (ratedConsumptionDto != null) {
                String subscriptionCode=ratedConsumptionDto.getSubscriptionCode();
                /** Check SubscriptionCode **/
                if(StringUtils.isNotBlank(subscriptionCode)) {
                    Subscription subscription=this.findSubscriptionByCode(subscriptionCode);
                    if(subscription != null) {
                        List<PeriodDto> periods = ratedConsumptionDto.getPeriods();
                        /** Check Intervals **/
                        if (CollectionUtils.isNotEmpty(periods)) {
                            /** Search parameter usage date: **/
                            if (ratedConsumptionDto.getUsageDate()==null) {
                                return new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter usageDate");
                            }
                            // A null here with a non-null raw value means the text did not parse,
                            // so this is reported as a format error and not as a missing
                            // parameter.
                            Date usageDateParam = ratedConsumptionDto.getDateUsageDate();
                            if (usageDateParam == null) {
                                return new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.FAILED, "Format usageDate doit être yyyy-MM-dd");
                            }
                            /** Search parameter invoice date: **/
                            if (ratedConsumptionDto.getInvoiceDate()==null) {
                                return new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter invoiceDate");
                            }
                            Date invoiceDateParam = ratedConsumptionDto.getDateInvoiceDate();
                            if (invoiceDateParam == null) {
                                return new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.FAILED, "Format invoiceDate doit être yyyy-MM-dd");
                            }
                            String codeSubCat = ratedConsumptionDto.getSubCategoryCode();
                            List<String> subCats = ratedConsumptionDto.getSubCats();
                            //** Search All RT Simulated By SubscriptionCode and ... **//
                            List<Object[]> resultList = buildNativeQuery(subscription.getUserAccount().getId(), codeSubCat, periods, usageDateParam, invoiceDateParam, subCats);
                            if (CollectionUtils.isNotEmpty(resultList)) {
                                // filled from parallel streams, so the collections must be thread-safe
                                Map<String, Map<BigDecimal, List<ResultLine>>> linesBySubCatAndAmount = new ConcurrentHashMap<>();
                                List<RatedConsumptionResponseDto> data = Collections.synchronizedList(new ArrayList<>());
                                List<ResultLine> resultLines = Collections.synchronizedList(new ArrayList<>());
                                // A row that fails to convert, for example on an unexpected column
                                // type, is logged at debug level and skipped; the other rows still
                                // count.
                                resultList.parallelStream().forEach((line) -> {
                                    try {
                                        Date startDate = line[0] != null ? (Date) line[0] : null;
                                        Date endDate = line[1] != null ? (Date) line[1] : null;
                                        BigDecimal quantity = line[2] != null ? (BigDecimal) line[2] : BigDecimal.ZERO;
                                        BigDecimal montantTtc = line[3] != null ? (BigDecimal) line[3] : BigDecimal.ZERO;
                                        BigDecimal montantHtc = line[4] != null ? (BigDecimal) line[4] : BigDecimal.ZERO;
                                        Date usageDate = line[5] != null ? (Date) line[5] : null;
                                        Date invoiceDate = line[6] != null ? (Date) line[6] : null;
                                        Boolean simulationQuantity = line[7] != null ? (Boolean) line[7] : null;
                                        Boolean simulationAmount = line[8] != null ? (Boolean) line[8] : null;
                                        Boolean simulationDayNumberAbo = line[9] != null ? (Boolean) line[9] : null;
                                        BigDecimal unitAmountWithoutTax = line[10] != null ? (BigDecimal) line[10] : BigDecimal.ZERO;
                                        // Index 11 exists only when buildNativeQuery added the
                                        // sub_category column, which happens when subCats is not
                                        // empty.
                                        String subCat = line.length >= 12 ? (String) line[11] : null;

                                        ResultLine resultLine = new ResultLine(startDate, endDate, quantity, montantTtc,
                                                montantHtc, usageDate, invoiceDate, simulationQuantity, simulationAmount,
                                                simulationDayNumberAbo, unitAmountWithoutTax);
                                        resultLine.setSubCat(subCat);

                                        if (CollectionUtils.isNotEmpty(subCats) && StringUtils.isNotBlank(subCat) && startDate != null && endDate != null && unitAmountWithoutTax != null) {
                                            // A line goes into the sub-category groups when it
                                            // overlaps any requested period. In the grouped
                                            // branch below, each period keeps only its own lines.
                                            if (periods.stream().anyMatch((periodDto) -> startDate.compareTo(periodDto.getToDate()) <= 0 && endDate.compareTo(periodDto.getFromDate()) >= 0)) {
                                                // Builds a two-level map from sub-category to unit
                                                // amount to lines. BigDecimal keys use equals, so
                                                // 10.0 and 10.00 form separate groups.
                                                linesBySubCatAndAmount.computeIfAbsent(subCat, k -> new ConcurrentHashMap<>())
                                                        .computeIfAbsent(unitAmountWithoutTax, k -> Collections.synchronizedList(new ArrayList<>()))
                                                        .add(resultLine);
                                            }
                                        }

                                        // Every converted line goes into resultLines whether or
                                        // not it was grouped; the codeSubCat and plain branches
                                        // read this list.
                                        resultLines.add(resultLine);

                                    } catch (Exception e) {
                                        log.debug("erreur transforme resultList to resultLines: {}", getMessageError(e));
                                    }
                                });

                                // If every row failed to convert, no period is computed and the
                                // call still returns SUCCESS with an empty data list.
                                if (CollectionUtils.isNotEmpty(resultLines)) {
                                    // Periods run in parallel and add to data in any order; the
                                    // sort by period id below restores a stable order across
                                    // periods.
                                    periods.parallelStream().forEach((period) -> {
                                        Date periodStartDate = period.getFromDate();
                                        Date periodEndDate = period.getToDate();
                                        if (CollectionUtils.isNotEmpty(subCats)) {
                                            // Produces one response for each period, sub-category
                                            // and unit amount that has at least one overlapping
                                            // line. For example, two periods, both overlapped by
                                            // sub-category A lines at unit amounts 10 and 12, give
                                            // four entries, and a period with no overlapping line
                                            // gets none.
                                            linesBySubCatAndAmount.forEach((subCat, amountMap) -> {
                                                amountMap.forEach((unitAmount, linesGroup) -> {
                                                    List<ResultLine> periodLines = linesGroup.stream()
                                                            .filter((line) -> line.getStartDate().compareTo(periodEndDate) <= 0 && line.getEndDate().compareTo(periodStartDate) >= 0)
                                                            .collect(Collectors.toList());
                                                    if (!periodLines.isEmpty()) {
                                                        data.add(calculePeriode(periodLines, unitAmount, subscription.getSubscriptionDate(), period, periodStartDate, periodEndDate, subCat));
                                                    }
                                                });
                                            });

                                        } else if (StringUtils.isNotBlank(codeSubCat)) {
                                            // With a single sub-category code, the overlapping
                                            // lines are grouped by unit amount and each amount
                                            // gets its own response, with no sub-category set on
                                            // it.
                                            Map<BigDecimal, List<ResultLine>> periodLinesGroupedByUnitAmount = resultLines.parallelStream()
                                                    .filter((line) -> line.getStartDate().compareTo(periodEndDate) <= 0 && line.getEndDate().compareTo(periodStartDate) >= 0)
                                                    .collect(Collectors.groupingBy(ResultLine::getUnitAmountWithoutTax));
                                            periodLinesGroupedByUnitAmount.keySet().parallelStream().forEach((unitAmount) -> {
                                                List<ResultLine> periodLines = periodLinesGroupedByUnitAmount.get(unitAmount);
                                                data.add(calculePeriode(periodLines, unitAmount, subscription.getSubscriptionDate(), period, periodStartDate, periodEndDate));
                                            });

                                        } else {
                                            // Without any sub-category filter, every period gets
                                            // exactly one response, even with no overlapping line;
                                            // calculePeriode then marks it no_data and sets a unit
                                            // price of zero.
                                            List<ResultLine> periodLines = resultLines.parallelStream().filter((line) -> line.getStartDate().compareTo(periodEndDate) <= 0 && line.getEndDate().compareTo(periodStartDate) >= 0).collect(Collectors.toList());
                                            data.add(calculePeriode(periodLines, null, subscription.getSubscriptionDate(), period, periodStartDate, periodEndDate));
                                        }
                                    });
                                }
                                RatedConsumptionActionStatus ratedConsumptionActionStatus = new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.SUCCESS, "");
                                // Entries that share a period id keep the arbitrary order in which
                                // the parallel streams added them.
                                List<RatedConsumptionResponseDto> sortedData = data.stream()
                                        .sorted(Comparator.comparingLong(RatedConsumptionResponseDto::getPeriodId))
                                        .collect(Collectors.toList());
                                ratedConsumptionActionStatus.setData(sortedData);
                                return ratedConsumptionActionStatus;
                            } else {
                                // Lowercase no_data here means the query matched no rows; the
                                // uppercase NO_DATA at the end means the request itself was null.
                                return new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.SUCCESS, "no_data");
                            }
                        } else {
                            return new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter periods");
                        }
                    } else {
                        return new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.FAILED, "No subscription found with code " + subscriptionCode);
                    }
                } else {
                    return new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter subscriptionCode");
                }
            }
        }  catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            return new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.FAILED, getMessageError(e));
        }
        return new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.SUCCESS, "NO_DATA");
    }

    /**
     * Adds up one group of lines for one period. For each line with at least one simulation flag,
     * it computes the part of the line's quantity and amounts that falls inside the period, then
     * adds them to the totals the flags select. It then sets a status, clips the reported dates to
     * the period, and formats the usage and invoice dates. An empty group gives zero totals, the
     * period bounds as dates, and the status no_data.
     */
    private RatedConsumptionResponseDto calculePeriode(List<ResultLine> linesGroup, BigDecimal unitAmount, Date subscriptionDate, PeriodDto period, Date periodStartDate, Date periodEndDate, String subCat) {
        Date usageDate=null;
        Date invoiceDate=null;
        String status=null;
        BigDecimal periodQuantity = BigDecimal.ZERO;
        BigDecimal periodNbDayAbo = BigDecimal.ZERO;
        BigDecimal periodMontantTtc = BigDecimal.ZERO;
        BigDecimal periodMontantHtc = BigDecimal.ZERO;
        Date minDate=null;
        Date maxDate=null;
        if (CollectionUtils.isNotEmpty(linesGroup)) {
            // The earliest start and latest end across the group feed both the all_data check and
            // the reported simulated dates.
            minDate = linesGroup.parallelStream().map((line) -> line.getStartDate()).min(Comparator.comparing(Date::getTime)).get();
            maxDate = linesGroup.parallelStream().map((line) -> line.getEndDate()).max(Comparator.comparing(Date::getTime)).get();
            for (ResultLine resLine : linesGroup) {
                // Overwritten on each pass, so the response carries the usage and invoice dates of
                // the last line in list order.
                usageDate = resLine.getUsageDate();
                invoiceDate = resLine.getInvoiceDate();
                /** Caclule Price **/
                BigDecimal tmpQuantity = BigDecimal.ZERO;
                BigDecimal tmpMontantTtc = BigDecimal.ZERO;
                BigDecimal tmpMontantHtc = BigDecimal.ZERO;
                //ct.simulation_quantity=true or ct.simulation_amount=true or ct.simulation_day_number_abo = true
                if (isSimulationQuantity(resLine) || isSimulationAmount(resLine) || isSimulationDayNumberAbo(resLine)) {
                    Date soStartDate = resLine.getStartDate();
                    Date soEndDate = resLine.getEndDate();
                    BigDecimal soQuantity = resLine.getQuantity();
                    BigDecimal soMontantTtc = resLine.getMontantTtc();
                    BigDecimal soMontantHtc = resLine.getMontantHtc();
                    if (soStartDate!=null && soEndDate!=null) {

                        // The line length in days, as one plus DateUtils.daysBetween; each prorata
                        // below divides by it. The zero checks on it keep those divisions from
                        // running with a zero divisor.
                        BigDecimal daysBetweenOpEndStart = daysBetweenPlusOne(soEndDate, soStartDate);

                            // The line starts before the period. If it also ends after the period,
                            // the share is the period length over the line length. For example, a
                            // 31-day line with a 10-day period gives 10/31 = 0.3225806 at scale 7,
                            // so a quantity of 31 becomes 9.9999986. The product keeps the extra
                            // digits and is not rounded again.
                            if (soStartDate.before(periodStartDate) && BigDecimal.ZERO.compareTo(daysBetweenOpEndStart) != 0) {
                                if (soEndDate.after(periodEndDate)) {
                                    BigDecimal daysBetweenEndAndStartPeriodPlusOne = daysBetweenPlusOne(periodEndDate, periodStartDate);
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
                                    // The line starts before the period and ends inside it, so the
                                    // share is the days from period start to line end over the
                                    // line length. For example, a 20-day line ending on the
                                    // period's fifth day gives 5/20 = 0.5000000.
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
                                // The line starts inside the period and runs past its end, so the
                                // share is the days from line start to period end over the line
                                // length.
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
                            } else if (!soEndDate.after(periodEndDate) || BigDecimal.ZERO.compareTo(daysBetweenOpEndStart) != 0) {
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
                }
                /** END Caclule Price **/

                if (isSimulationDayNumberAbo(resLine)) {
                    periodNbDayAbo = periodNbDayAbo.add(tmpQuantity);
                }
                if (isSimulationQuantity(resLine)) {
                    periodQuantity = periodQuantity.add(tmpQuantity);
                }
                if (isSimulationAmount(resLine)) {
                    /** Add tmpMontant to period Montant **/
                    periodMontantTtc = periodMontantTtc.add(tmpMontantTtc);
                    periodMontantHtc = periodMontantHtc.add(tmpMontantHtc);
                }
            }

        } else {
            status="no_data";
        }

        // err_date takes precedence when the period starts before the subscription date. all_data
        // needs the period bounds to equal the earliest line start and the latest line end
        // exactly, to the millisecond. For example, period 1 to 31 January with lines covering 1
        // to 15 January gives partial_data.
        if (StringUtils.isBlank(status)) {
            /** Check date from period with subscriptionDate **/
            if (subscriptionDate!=null && period.getFromDate().before(subscriptionDate)) {
                status= "err_date";
            } else if(minDate!=null && period.getFromDate().compareTo(minDate) == 0 && maxDate!=null && period.getToDate().compareTo(maxDate) == 0) {
                status="all_data";
            } else {
                status="partial_data";
            }
        }

        // The reported range is the overlap of the period and the lines' span: the later of the
        // two starts and the earlier of the two ends. With no lines it stays at the period bounds.
        Date minD=period.getFromDate(); Date maxD=period.getToDate();
        // set Simulated dates
        if(minDate!=null) { minD = periodStartDate.compareTo(minDate)>=0 ? periodStartDate : minDate; }
        if(maxDate!=null) { maxD = periodEndDate.compareTo(maxDate)>=0 ? maxDate : periodEndDate; }


        RatedConsumptionResponseDto periodResponse = new RatedConsumptionResponseDto();
        periodResponse.setPeriodId(Long.valueOf(period.getPeriodId()));
        periodResponse.setMinSimulatedOpeartionDate(convertDateWithPattern(minD));
        periodResponse.setMaxSimulatedOpeartionDate(convertDateWithPattern(maxD));

        periodResponse.setQuantity(periodQuantity);
        periodResponse.setAmountWithoutTax(periodMontantHtc);
        periodResponse.setAmountWithTax(periodMontantTtc);
        periodResponse.setStatus(status);
        periodResponse.setNumberDayAbo(periodNbDayAbo);

        /** Set unit price **/
        periodResponse.setUnitPrice((unitAmount!=null && unitAmount.doubleValue()!=0)?unitAmount:BigDecimal.ZERO);

        /** Set subcategory code  **/
        periodResponse.setSubCat(subCat);

        // A new formatter is made on each call, so the parallel callers never share one;
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);
        // A null usage date is only logged, and the response field stays unset.
        if(usageDate==null) {
            log.error("creation date is null");
        } else if(sdf==null){
            log.error("Date formatter is null");
            try { periodResponse.setUsageDate(convertDateWithPattern(usageDate)); } catch (Exception e) { log.error(e.getLocalizedMessage(), e); }
        } else {
            // If formatting fails, convertDateWithPattern is tried as a fallback, and a second
            // failure is only logged.
            try { periodResponse.setUsageDate(sdf.format(usageDate)); } catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
                try { periodResponse.setUsageDate(convertDateWithPattern(usageDate)); } catch (Exception e2) {  log.error(e.getLocalizedMessage(), e2); }
            }
        }
        // The invoice date is formatted as yyyy-MM-dd through convertDateWithPattern; when it is
        // null the failure is logged and the field stays unset.
        if(invoiceDate==null) {
            log.error("creation date is null");
        } else if(sdf==null){
            log.error("Date formatter is null");
            try { periodResponse.setInvoiceDate(convertDateWithPattern(invoiceDate)); } catch (Exception e) { log.error(e.getLocalizedMessage(), e); }
        } else {
            try { periodResponse.setInvoiceDate(convertDateWithPattern(invoiceDate)); } catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
                try { periodResponse.setInvoiceDate(convertDateWithPattern(invoiceDate)); } catch (Exception e2) {  log.error(e.getLocalizedMessage(), e2); }
            }
        }
        return periodResponse;
    }

    /**
     * Overload for the paths without sub-category grouping; it passes a null sub-category, so the
     * response's subCat is null.
     */
    public RatedConsumptionResponseDto calculePeriode(List<ResultLine> periodLines, BigDecimal unitAmount, Date dateSubscription, PeriodDto period, Date periodStartDate, Date periodEndDate) {
        return calculePeriode(periodLines, unitAmount, dateSubscription, period, periodStartDate, periodEndDate, null);
    }

    /**
     * Assembles the SQL from the constant fragments in order: select, optional sub_category
     * column, from, optional join, where, optional filter. A single codeSubCat takes precedence
     * over subCats. One query covers the earliest start and latest end of all periods, and the
     * split into periods happens in Java. For example, periods in January and March fetch February
     * lines too, which then match neither period. Any failure is wrapped in a BusinessException,
     * which getRatedConsumption turns into a FAILED status.
     */
    private List<Object[]> buildNativeQuery(Long idUA, String codeSubCat, List<PeriodDto> periods, Date usageDate, Date invoiceDate, List<String> subCats) {
        try {
            StringBuilder queryBuilder = new StringBuilder(
                this.QUERY_SELECT_1
            );
            if (CollectionUtils.isNotEmpty(subCats)) {
                queryBuilder.append(", subCat.code as sub_category");
            }

            queryBuilder.append(this.QUERY_SELECT_2);

            if(StringUtils.isNotBlank(codeSubCat) || CollectionUtils.isNotEmpty(subCats)) { queryBuilder.append(this.QUERY_JOIN_SUB_CAT); }

            queryBuilder.append(this.QUERY_WHERE);

            if(StringUtils.isNotBlank(codeSubCat)) { queryBuilder.append(this.QUERY_WHERE_SUB_CAT); } else if (CollectionUtils.isNotEmpty(subCats)) { queryBuilder.append(this.QUERY_WHERE_SUB_CAT_IN); }

            // getRatedConsumption only calls this with a non-empty period list, so min and max
            // find a value for get().
            Date minFromDate = periods.parallelStream().map(PeriodDto::getFromDate).min(Date::compareTo).get();
            Date maxToDate = periods.parallelStream().map(PeriodDto::getToDate).max(Date::compareTo).get();
            // Each Date becomes a LocalDate in the server's default zone, so it compares by
            // calendar day with the ::date casts in the SQL.
            Query query = subscriptionService.getEntityManager().createNativeQuery(queryBuilder.toString())
                                    .setParameter("idUA", idUA)
                                    .setParameter("endDatePeriode", dateToLocalDate(maxToDate))
                                    .setParameter("startDatePeriode", dateToLocalDate(minFromDate))
                                    .setParameter("usageDate", dateToLocalDate(usageDate))
                                    .setParameter("invoiceDate", dateToLocalDate(invoiceDate));
            if(StringUtils.isNotBlank(codeSubCat)) {
                query.setParameter("codeSubCat", codeSubCat);
            } else if (CollectionUtils.isNotEmpty(subCats)) {
                // Binding a List to the name used in the IN clause supplies one value for each
                // requested sub-category.
                query.setParameter("codeSubCat", subCats);
            }
            return query.getResultList();
        } catch (Exception e) {
            throw new BusinessException("Error when execute first request in api rated consumption " + getMessageError(e));
        }
    }

    /**
     * Formats as yyyy-MM-dd in the default time zone. Any failure, including a null date, is
     * rethrown as a BusinessException without the original cause.
     */
    private String convertDateWithPattern(Date date) {
        try {
            String DATE_PATTERN = YYYY_MM_DD;
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
            return sdf.format(date);
        } catch (Exception e) {
            throw new BusinessException("Probleme de formatDateWithPattern");
        }
    }

    /**
     * A null flag, which is what a transaction with no simulated-charge row returns, counts as
     * false; the next two helpers follow the same rule.
     */
    private boolean isSimulationQuantity(ResultLine resLine) {
        return (resLine.getSimulationQuantity()!=null ? resLine.getSimulationQuantity().booleanValue() : false);
    }
    private boolean isSimulationAmount(ResultLine resLine) {
        return (resLine.getSimulationAmount()!=null ? resLine.getSimulationAmount().booleanValue() : false);
    }
    private boolean isSimulationDayNumberAbo(ResultLine resLine) {
        return (resLine.getSimulationDayNumberAbo()!=null ? resLine.getSimulationDayNumberAbo().booleanValue() : false);
    }
    /**
     * The arguments are passed to DateUtils.daysBetween in reverse order (date2, then date1) and
     * one is added, so callers pass the later date first.
     */
    private BigDecimal daysBetweenPlusOne(Date date1, Date date2) {
        return BigDecimal.ONE.add(BigDecimal.valueOf(DateUtils.daysBetween(date2,date1)));
    }
    /**
     * When a cause exists, returns the message of the root cause of that cause; otherwise it
     * returns the exception's own message, which may be null.
     */
    private String getMessageError(Exception e) {
        if (e.getCause() != null) {
            return ExceptionUtils.getRootCause(e.getCause()).getLocalizedMessage();
        } else {
            return e.getLocalizedMessage();
        }
    }

    /**
     * Uses the JVM default zone, so the calendar day can change with the server's zone. A null
     * date fails inside the try and becomes a BusinessException.
     */
    private LocalDate dateToLocalDate(Date date) {
        try {
            return date.toInstant()
                    .atZone(ZoneId.systemDefault())
                    .toLocalDate();
        } catch (Exception e) {
            throw new BusinessException("Error when convert date " + date + " to localDate");
        }
    }

    /**
     * Returns false when either argument is blank or the text does not parse. Non-lenient parsing
     * rejects dates such as 2024-02-30, but parse(String) reads only a leading match, so trailing
     * text after a valid date is accepted.
     */
    private boolean isValidDateFormat(String dateValue, String format) {
        if (StringUtils.isNoneBlank(dateValue, format)) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setLenient(false);
            try { sdf.parse(dateValue); } catch (ParseException e) { return false; } return true;
        } else { return false; }
    }

}
