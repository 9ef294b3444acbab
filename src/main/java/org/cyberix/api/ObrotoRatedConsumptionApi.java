/*
 * Answers a rated-consumption request for one subscription. It checks the request, then loads the
 * billed rated transactions of the subscription's user account with a single native SQL query that
 * spans every requested period. It maps each row into a ResultLine, then splits and prorates the
 * lines over each period and sums quantity, amounts and day count into one response per period, or
 * one per period and unit price when a sub-category code is given. getRatedConsumption drives the
 * flow: it calls findSubscriptionByCode, buildNativeQuery and then calculePeriode for each period.
 * calculePeriode appends to a shared synchronized list, which is sorted by period id at the end.
 */
package org.cyberix.api;

import java.io.Serializable;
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
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.billing.impl.SubscriptionService;

@Stateless
public class ObrotoRatedConsumptionApi extends BaseApi {

    /**
     * Pattern shared by convertDateWithPattern and the local formatter in calculePeriode, so every
     * date in the response reads yyyy-MM-dd.
     */
    private static final String YYYY_MM_DD = "yyyy-MM-dd";
    
    /**
     * The column order here fixes the array indices 0 to 10 that getRatedConsumption casts, so
     * adding or moving a column means changing those casts too. The left join to
     * ct_simulated_charges matches on the transaction code, so the three flag columns are null
     * when no simulated charge row exists.
     */
    private final String QUERY_SELECT="select rt.start_date,rt.end_date,rt.quantity,rt.amount_with_tax,rt.amount_without_tax,rt.usage_date,inv.invoice_date,sc.simulation_quantity,sc.simulation_amount,sc.simulation_day_number_abo,rt.unit_amount_without_tax from billing_rated_transaction_other rt left join billing_invoice inv on inv.id=rt.invoice_id left join  ct_simulated_charges sc on sc.rt_code=rt.code ";
    /**
     * Added only when a sub-category code is given, and it must come before QUERY_WHERE because
     * QUERY_WHERE_SUB_CAT refers to its alias subCat.
     */
    private final String QUERY_JOIN_SUB_CAT = " left join billing_invoice_sub_cat subCat on rt.invoice_sub_category_id=subCat.id ";
    /**
     * The escaped colons leave the ::date casts as literal SQL instead of named parameters, so
     * each comparison uses the date part only. A transaction is kept when its range overlaps the
     * window from startDatePeriode to endDatePeriode, its usage and invoice dates are no later
     * than the request dates, and its invoice has a number.
     */
    private final String QUERY_WHERE = " where rt.status='BILLED' and rt.user_account_id=:idUA and rt.start_date\\:\\:date <= :endDatePeriode and rt.end_date\\:\\:date >= :startDatePeriode and rt.usage_date\\:\\:date <= :usageDate and inv.invoice_number is not null and inv.invoice_date\\:\\:date <= :invoiceDate ";
    /**
     * Starts with "and", so it can only follow QUERY_WHERE.
     */
    private final String QUERY_WHERE_SUB_CAT = " and subCat.code = :codeSubCat";

    
    /**
     * Source of the entity manager that both the subscription lookup and the native query run on.
     */
    @Inject
    private SubscriptionService subscriptionService;

    /**
     * Matches on the upper-cased code and returns null when the code is null or nothing matches.
     * With setMaxResults(1), duplicate codes return the first row instead of failing with a
     * non-unique result.
     */
    private Subscription findSubscriptionByCode(String code) {
        if (code == null ) return null;
        
        TypedQuery<Subscription> query = subscriptionService.getEntityManager().createQuery("select be from " + Subscription.class.getSimpleName() + " be where code=:code", Subscription.class)
                .setParameter("code", code.toUpperCase()).setMaxResults(1);

        try {
            return query.getSingleResult();
        } catch (NoResultException e) {
            log.debug("No {} with code {} found", Subscription.class.getSimpleName(), code);
            return null;
        }
    }
    
    /**
     * Checks run in a fixed order: subscription code, subscription existence, periods, then
     * usageDate and invoiceDate. Each failure returns FAILED with its own message. Any exception
     * thrown during the work is caught and becomes FAILED carrying the root-cause message. A null
     * request falls through to the final SUCCESS "NO_DATA" return.
     */
    public RatedConsumptionActionStatus getRatedConsumption(RatedConsumptionDto ratedConsumptionDto) {

        try {
            if (ratedConsumptionDto !=null) {
                String subscriptionCode=ratedConsumptionDto.getSubscriptionCode();
                if (StringUtils.isNotBlank(subscriptionCode)) {
                    Subscription subscription=findSubscriptionByCode(subscriptionCode);
                    if (subscription !=null) {
                        List<PeriodDto> periods=ratedConsumptionDto.getPeriods();
                        if (CollectionUtils.isNotEmpty(periods)) {
                            // The raw value is checked first and then its parsed Date, so a value
                            // that is present but gives a null Date is reported as a format error
                            // rather than a missing one.
                            if(ratedConsumptionDto.getUsageDate()==null) {
                                return new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter usageDate");
                            }
                            Date usageDateParam=ratedConsumptionDto.getDateUsageDate();
                            if (usageDateParam==null){
                                return new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.FAILED, "Format usageDate doit être yyyy-MM-dd");
                            }
                            if(ratedConsumptionDto.getInvoiceDate()==null) {
                                return new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter invoiceDate");
                            }
                            Date invoiceDateParam=ratedConsumptionDto.getDateInvoiceDate();
                            if (invoiceDateParam==null){
                                return new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.FAILED, "Format invoiceDate doit être yyyy-MM-dd");
                            }
                            
                            String codeSubCat=ratedConsumptionDto.getSubCategoryCode();
                            
                            // One query covers all periods through their combined date window; the
                            // split into individual periods happens in memory below.
                            List<Object[]> resultList = buildNativeQuery(subscription.getUserAccount().getId(),codeSubCat,periods,usageDateParam,invoiceDateParam);
                            
                            if (CollectionUtils.isNotEmpty(resultList)) {
                                // Both lists are synchronized because parallel streams add to them
                                // from several threads. Their order is therefore arbitrary, which
                                // is why the result is sorted by period id before it is returned.
                                List<RatedConsumptionResponseDto> data = Collections.synchronizedList(new ArrayList<>());
                                
                                List<ResultLine> resultLines=Collections.synchronizedList(new ArrayList<>());
                                
                                // Each row is read by column position. Null numbers become zero
                                // and null flags stay null. A row whose cast fails is logged at
                                // debug level and dropped, and the request goes on without it.
                                resultList.parallelStream().forEach(line ->{
                                    try {
                                        
                                        Date startDate = line[0]!=null ? (Date)line[0] : null;
                                        Date endDate = line[1]!=null ? (Date)line[1] : null;
                                        BigDecimal quantity = line[2]!=null ? (BigDecimal)line[2] : BigDecimal.ZERO;
                                        BigDecimal montantTtc = line[3]!=null ? (BigDecimal)line[3] : BigDecimal.ZERO;
                                        BigDecimal montantHtc = line[4]!=null ? (BigDecimal)line[4] : BigDecimal.ZERO;
                                        Date usageDate=line[5]!=null ? (Date)line[5] : null;
                                        Date invoiceDate=line[6]!=null ? (Date)line[6] : null;
                                        Boolean simulationQuantity=line[7]!=null ? (Boolean)line[7] : null;
                                        Boolean simulationAmount=line[8]!=null ? (Boolean)line[8] : null;
                                        Boolean simulationDayNumberAbo=line[9]!=null ? (Boolean)line[9] : null;
                                        BigDecimal unitAmountWithoutTax =line[10] != null ? (BigDecimal) line[10] : BigDecimal.ZERO;
                                        
                                        ResultLine resultLine=new ResultLine(startDate, endDate, quantity, montantTtc, montantHtc, usageDate, invoiceDate, simulationQuantity, simulationAmount, simulationDayNumberAbo, unitAmountWithoutTax);
                                        resultLines.add(resultLine);
                                      
                                    }catch(Exception e1 ) {
                                        log.debug("erreur transforme resultList to resultLines: {}",getMessageError(e1));
                                    }
                                    
                                });
                                
                                // If every row was dropped, no period response is built and the
                                // call still returns SUCCESS with an empty data list.
                                if (CollectionUtils.isNotEmpty(resultLines)) {
                                    // For each period, a line is kept when it overlaps the period:
                                    // it starts no later than the period's end and ends no earlier
                                    // than its start. A line with a null start or end date makes
                                    // this comparison throw, and the outer catch then turns the
                                    // request into FAILED.
                                    periods.parallelStream().forEach(period -> {
                                    Date periodStartDate = period.getFromDate();
                                    Date periodEndDate = period.getToDate();
                                    
                                    if (StringUtils.isNotBlank(codeSubCat)){
                                        // With a sub-category code, the lines are grouped by unit
                                        // amount so that each period gets one response per price.
                                        // For example, lines priced 1.5 and 2.0 in period 3 give
                                        // two responses with period id 3. Null unit amounts were
                                        // already turned into zero, so no null key reaches
                                        // groupingBy.
                                        Map<BigDecimal, List<ResultLine>> periodLinesGroupedByUnitAmount = resultLines.parallelStream()
                                                .filter(line -> line.getStartDate().compareTo(periodEndDate) <= 0 && line.getEndDate().compareTo(periodStartDate) >= 0)
                                                .collect(Collectors.groupingBy(ResultLine::getUnitAmountWithoutTax));
                                        periodLinesGroupedByUnitAmount.keySet().parallelStream().forEach(unitAmount -> {
                                            List<ResultLine> periodLines = periodLinesGroupedByUnitAmount.get(unitAmount);
                                            calculePeriode(periodLines,unitAmount, subscription.getSubscriptionDate(), period, periodStartDate, periodEndDate, data);
                                        });
                                    }else{
                                        // Without a sub-category code, all overlapping lines form
                                        // a single response whose unit price is zero. An empty
                                        // list still produces a response with status no_data.
                                        List<ResultLine> periodLines = resultLines.parallelStream()
                                                .filter(line -> line.getStartDate().compareTo(periodEndDate) <= 0 && line.getEndDate().compareTo(periodStartDate) >= 0)
                                                .collect(Collectors.toList());
                                        calculePeriode(periodLines,null, subscription.getSubscriptionDate(), period, periodStartDate, periodEndDate, data);
                                    }
                                    });
                                }
                                RatedConsumptionActionStatus ratedConsumptionActionStatus = new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.SUCCESS,
                                        "");
                                // Sorting by period id restores a predictable order after the
                                // parallel appends. Responses that share a period id, one per unit
                                // price, keep no defined order among themselves.
                                List<RatedConsumptionResponseDto> sortedData = data.stream().sorted(Comparator.comparingLong(RatedConsumptionResponseDto::getPeriodId)).collect(Collectors.toList());
                                ratedConsumptionActionStatus.setData(sortedData);
                                return ratedConsumptionActionStatus;
                            }else {
                                // The query returned no rows, so the call succeeds without a data
                                // list.
                                return new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.SUCCESS, "no_data");
                            } 
                                
                        }else {
                            return new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter periods");
                        }
                    }else{
                        return new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.FAILED, "No subscription found with code " + subscriptionCode);
                    }
                }else {
                    return new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter subscriptionCode");
                }
            
            }
        
        }
        catch(Exception e) {
            log.error(e.getLocalizedMessage(), e);
            return new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.FAILED, getMessageError(e));
        }
        // Reached only when the request itself is null.
        return new RatedConsumptionActionStatus(SimulatedBillingStatusEnum.SUCCESS, "NO_DATA");
    }

    /**
     * Turns the lines that overlap one period into one response and appends it to data. Each line
     * with at least one simulation flag set gives a share of its quantity and amounts in
     * proportion to its overlap with the period. The sums, the status (no_data, err_date, all_data
     * or partial_data) and the clamped date range then fill the response. data is shared with
     * concurrent callers, so it must be a synchronized list.
     */
    void calculePeriode(List<ResultLine> periodLines,BigDecimal unitAmount, Date dateSubscription, PeriodDto period, 
            Date periodStartDate, Date periodEndDate,
            List<RatedConsumptionResponseDto> data) {
        // These keep the usage and invoice dates of the last line in the loop, and those are the
        // dates that go into the response.
        Date usageDate=null;
        Date invoiceDate=null;
        String status = null;
        BigDecimal periodQuantity = BigDecimal.ZERO;
        BigDecimal periodNbDayAbo = BigDecimal.ZERO;
        BigDecimal periodMontantTtc = BigDecimal.ZERO;
        BigDecimal periodMontantHtc = BigDecimal.ZERO;
        Date minDate = null;
        Date maxDate = null;
        

        if (CollectionUtils.isNotEmpty(periodLines)) {

            // minimum StartDate among the lines of the period
            minDate = periodLines.parallelStream().map(line -> line.getStartDate()).min(Comparator.comparing(Date::getTime)).get();

            // maximum EndDate among the lines of the period
            maxDate = periodLines.parallelStream().map(line -> line.getEndDate()).max(Comparator.comparing(Date::getTime)).get();

            for (ResultLine resLine : periodLines) {
                usageDate=resLine.getUsageDate();
                invoiceDate=resLine.getInvoiceDate();
                BigDecimal tmpQuantity = BigDecimal.ZERO;
                BigDecimal tmpMontantTtc = BigDecimal.ZERO;
                BigDecimal tmpMontantHtc = BigDecimal.ZERO;
                // A line with no flag set adds nothing to the sums, but it still counts toward the
                // min and max dates and can supply the usage and invoice dates.
                if (isSimulationQuantity(resLine) || isSimulationAmount(resLine) || isSimulationDayNumberAbo(resLine)) {
                    Date soStartDate = resLine.getStartDate();
                    Date soEndDate = resLine.getEndDate();
                    BigDecimal soQuantity = resLine.getQuantity();
                    BigDecimal soMontantTtc = resLine.getMontantTtc();
                    BigDecimal soMontantHtc = resLine.getMontantHtc();
                    
                    if (soStartDate !=null && soEndDate!= null) {
                        // difference between endDate and startDate
                        BigDecimal daysBetweenOpEndStart = daysBetweenPlusOne(soEndDate,soStartDate); 
                        // The line starts before the period. The non-zero check keeps divide from
                        // throwing ArithmeticException on a zero day count.
                        if (soStartDate.before(periodStartDate) && BigDecimal.ZERO.compareTo(daysBetweenOpEndStart) != 0) {
                            // The line covers the whole period, so prorata is the period's days
                            // over the line's days. For example, if the line counts 91 days and
                            // the period 28, prorata is 28/91, rounded to 0.3076923, and a
                            // quantity of 91 becomes 27.9999993.
                            if (soEndDate.after(periodEndDate)) {
                                // difference between periodEndDate and periodStartDate
                                BigDecimal daysBetweenEndAndStartPeriodPlusOne = daysBetweenPlusOne(periodEndDate,periodStartDate);
                                BigDecimal prorata = daysBetweenEndAndStartPeriodPlusOne.divide(daysBetweenOpEndStart, 7, RoundingMode.HALF_UP);
    
                                if (soQuantity!= null) {
                                    tmpQuantity = soQuantity.multiply(prorata);
                                }
                                if (soMontantTtc!= null) {
                                    tmpMontantTtc = soMontantTtc.multiply(prorata);
                                }
                                if (soMontantHtc!= null) {
                                    tmpMontantHtc = soMontantHtc.multiply(prorata);
                                }
                            } else {
                                // difference between soEndDate and periodStartDate
                                BigDecimal daysBetweenSoEndStartDatesPlusOne = daysBetweenPlusOne(soEndDate,periodStartDate);                            
                                BigDecimal prorata = daysBetweenSoEndStartDatesPlusOne.divide(daysBetweenOpEndStart, 7, RoundingMode.HALF_UP);
                                if (soQuantity!= null) {
                                    tmpQuantity = soQuantity.multiply(prorata);
                                }
                                if (soMontantTtc!= null) {
                                    tmpMontantTtc = soMontantTtc.multiply(prorata);
                                }
                                if (soMontantHtc!= null) {
                                    tmpMontantHtc = soMontantHtc.multiply(prorata);
                                }
                            }
                        } else if (soEndDate.after(periodEndDate) && BigDecimal.ZERO.compareTo(daysBetweenOpEndStart) != 0) {
                            // difference between periodEndDate and soStartDate
                            BigDecimal daysBetweenPeriodEndSoStartPlusOne = daysBetweenPlusOne(periodEndDate,soStartDate);
                            BigDecimal prorata = daysBetweenPeriodEndSoStartPlusOne.divide(daysBetweenOpEndStart, 7, RoundingMode.HALF_UP);
    
                            if (soQuantity!= null) {
                                tmpQuantity = soQuantity.multiply(prorata);
                            }
                            if (soMontantTtc!= null) {
                                tmpMontantTtc = soMontantTtc.multiply(prorata);
                            }
                            if (soMontantHtc!= null) {
                                tmpMontantHtc = soMontantHtc.multiply(prorata);
                            }
                        } else if (!soEndDate.after(periodEndDate) || BigDecimal.ZERO.compareTo(daysBetweenOpEndStart) != 0) {
                            if (soQuantity!=null) {
                                tmpQuantity=soQuantity;
                            }
                            if (soMontantTtc!=null) {
                                tmpMontantTtc=soMontantTtc;
                            }
                            if (soMontantHtc!=null) {
                                tmpMontantHtc=soMontantHtc;
                            }
                        }
                        // The day-count flag adds the prorated quantity, not an amount, to the day
                        // total. A line that also has the quantity flag adds the same value to the
                        // quantity total.
                        if (isSimulationDayNumberAbo(resLine)) {
                            periodNbDayAbo=periodNbDayAbo.add(tmpQuantity);
                        }
                        if (isSimulationQuantity(resLine)) {
                            periodQuantity=periodQuantity.add(tmpQuantity);
                        }
                        if (isSimulationAmount(resLine)) {
                            periodMontantTtc=periodMontantTtc.add(tmpMontantTtc);
                            periodMontantHtc=periodMontantHtc.add(tmpMontantHtc);
                        }
                    }
                }
            }
           

        } else {
            // With no lines the sums stay zero and the reported dates fall back to the period's
            // own bounds.
            status = "no_data";
        }

        if (StringUtils.isBlank(status)) {
            // err_date wins whenever the period starts before the subscription date, even when
            // lines exist; the sums computed above are still reported.
            if (dateSubscription!=null && period.getFromDate().before(dateSubscription)) {
                status = "err_date";
            }else {
                // all_data needs the earliest line start to equal the period start and the latest
                // line end to equal the period end, both compared as full Date values. A line that
                // starts a day before the period gives partial_data.
                final boolean isSamePeriod =(minDate != null && period.getFromDate().compareTo(minDate) == 0 && 
                                                                maxDate !=null &&period.getToDate().compareTo(maxDate) == 0);
                if(isSamePeriod)//le donnees de la periode sont tous disponible
                    status = "all_data";
                else
                    status = "partial_data";
            }
            
        }
        // The reported range is the line range clipped to the period: the later of the two starts
        // and the earlier of the two ends. For example, a period from Feb 1 to Feb 28 with lines
        // from Jan 15 to Feb 20 reports Feb 1 to Feb 20.
        Date minD = period.getFromDate();
        Date maxD = period.getToDate();
        if (minDate !=null) {
            minD = periodStartDate.compareTo(minDate) >= 0 ? periodStartDate : minDate;
        }
        if (maxDate !=null) {
            maxD = periodEndDate.compareTo(maxDate) >= 0 ? maxDate : periodEndDate;
        }

        RatedConsumptionResponseDto periodResponse = new RatedConsumptionResponseDto();
        periodResponse.setPeriodId(Long.valueOf(period.getPeriodId()));        
        periodResponse.setMinSimulatedOpeartionDate(convertDateWithPattern(minD));
        periodResponse.setMaxSimulatedOpeartionDate(convertDateWithPattern(maxD));
        periodResponse.setQuantity(periodQuantity);
        periodResponse.setAmountWithoutTax(periodMontantHtc);
        periodResponse.setAmountWithTax(periodMontantTtc);
        periodResponse.setStatus(status);
        periodResponse.setNumberDayAbo(periodNbDayAbo);
        // Zero when no grouping price was passed or the price is zero.
        periodResponse.setUnitPrice(unitAmount!=null && unitAmount.doubleValue()!=0 ?unitAmount:BigDecimal.ZERO);
        // A new formatter on each call, because SimpleDateFormat is not thread-safe and this
        // method runs from parallel streams.
        SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);
        
        // The usage date is null only when no line was processed. A formatting failure is logged
        // and leaves the field unset.
        if (usageDate == null) {
            log.error("creation date is null");
        }else if(sdf == null) {
            log.error("Date formatter is null");
            try {
                periodResponse.setUsageDate(convertDateWithPattern(usageDate));
            }catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
            }
        }else {
            try {
                periodResponse.setUsageDate(sdf.format(usageDate));
            }catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
                try {
                    periodResponse.setUsageDate(convertDateWithPattern(usageDate));
                }catch (Exception e2) {
                    log.error(e.getLocalizedMessage(), e2);
                }
            }
        }
        // The invoice date comes from the same last line as the usage date and is handled the same
        // way.
        if (invoiceDate == null) {
            log.error("creation date is null");
        }else if(sdf == null) {
            log.error("Date formatter is null");
            try {
                periodResponse.setInvoiceDate(convertDateWithPattern(invoiceDate));
            }catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
            }
        }else {
            try {
                periodResponse.setInvoiceDate(convertDateWithPattern(invoiceDate));
            }catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
                try {
                    periodResponse.setInvoiceDate(convertDateWithPattern(invoiceDate));
                }catch (Exception e2) {
                    log.error(e.getLocalizedMessage(), e2);
                }
            }
        }
        // The only output of this method: the caller reads data after all periods are done.
        data.add(periodResponse);
    }

    /**
     * The SQL pieces are joined in a fixed order: select, optional join, where, optional
     * sub-category condition. The window runs from the earliest period start to the latest period
     * end. For example, periods in January and in March fetch February lines as well, which the
     * per-period filter then drops. get() needs a non-empty period list, which the caller has
     * already checked.
     */
    private List<Object[]> buildNativeQuery(Long idUA, String codeSubCat, List<PeriodDto> periods, Date usageDate,
            Date invoiceDate) {
        try {
            StringBuilder queryBuilder = new StringBuilder(QUERY_SELECT);
            if (StringUtils.isNotBlank(codeSubCat)){
                queryBuilder.append(QUERY_JOIN_SUB_CAT);
            }
            queryBuilder.append(QUERY_WHERE);
            if (StringUtils.isNotBlank(codeSubCat)){
                queryBuilder.append(QUERY_WHERE_SUB_CAT);
            }
            Date minFromDate = periods.parallelStream().map(PeriodDto::getFromDate).min(Date::compareTo).get();
            Date maxToDate = periods.parallelStream().map(PeriodDto::getToDate).max(Date::compareTo).get();
            
            // The dates are passed as LocalDate to match the ::date casts. The sub-category code
            // is bound as a parameter rather than added to the SQL text.
            Query query=subscriptionService.getEntityManager().createNativeQuery(queryBuilder.toString())
                    .setParameter("idUA", idUA)
                    .setParameter("endDatePeriode",dateToLocalDate(maxToDate))
                    .setParameter("startDatePeriode", dateToLocalDate(minFromDate))
                    .setParameter("usageDate", dateToLocalDate(usageDate))
                    .setParameter("invoiceDate",dateToLocalDate(invoiceDate));
            if (StringUtils.isNotBlank(codeSubCat)){
                query.setParameter("codeSubCat", codeSubCat);
            }
            return query.getResultList();
                
        }catch(Exception e) {
            // Any failure here becomes a BusinessException, which the caller's catch turns into a
            // FAILED status.
            throw new BusinessException("Error when execute first request in api rated consumption "+getMessageError(e));
        }
    }

    

    
    /**
     * Formats a date as yyyy-MM-dd. Any failure, including a null date, is rethrown as
     * BusinessException.
     */
    private String convertDateWithPattern(Date date) {
        try {
            String DATE_PATTERN = YYYY_MM_DD;
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
            return sdf.format(date);
        }catch(Exception e) {
            throw new BusinessException("Probleme de formatDateWithPattern");
        }
        
    }

    /**
     * These three helpers treat a null flag as false, which is the case when the left join found
     * no simulated charge row.
     */
    private boolean isSimulationQuantity(ResultLine resLine) {
        return resLine.getSimulationQuantity() != null ? (boolean) resLine.getSimulationQuantity() : false;
    }

    private boolean isSimulationAmount(ResultLine resLine) {
        return resLine.getSimulationAmount() != null ? (boolean) resLine.getSimulationAmount() : false;
    }

    private boolean isSimulationDayNumberAbo(ResultLine resLine) {
        return resLine.getSimulationDayNumberAbo() != null ? (boolean) resLine.getSimulationDayNumberAbo() : false;
    }

    /**
     * date1 is the later date and date2 the earlier one. The result is one more than
     * DateUtils.daysBetween(date2, date1), so two equal dates count as one day if that difference
     * is zero.
     */
    private BigDecimal daysBetweenPlusOne(Date date1, Date date2) {
        return BigDecimal.ONE.add(BigDecimal.valueOf(DateUtils.daysBetween(date2, date1)));
    }
    
    /**
     * Uses the root cause of the wrapped cause when there is one, otherwise the exception's own
     * message; this text becomes the message of FAILED responses.
     */
    private String getMessageError(Exception e) {
        if(e.getCause()!=null) {
            return ExceptionUtils.getRootCause(e.getCause()).getLocalizedMessage();
        }else {
            return e.getLocalizedMessage();
        }
    }

    /**
     * Converts using the server's default time zone, so the calendar day sent to the query depends
     * on that zone. A null date is rethrown as BusinessException.
     */
    private LocalDate dateToLocalDate(Date date) {
        try {
            return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        }catch(Exception e) {
            throw new BusinessException("Error when convert date "+date+" to localDate");
        }
        
    }
    
    /**
     * Parses strictly because setLenient(false) is called, so a day 30 in February is rejected
     * instead of rolling over. A blank value or format gives false.
     */
    private boolean isValidDateFormat(String dateValue, String format) {
        if (StringUtils.isNoneBlank(dateValue, format)) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setLenient(false);
            try {
                @SuppressWarnings("unused")
                Date date=sdf.parse(dateValue);
            } catch (ParseException e) {
                return false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Typed copy of one query row that the period calculations read. It is a non-static inner
     * class, so each instance holds a reference to the enclosing bean.
     */
    class ResultLine implements Serializable{

        /** serial Version UID. */
        private static final long serialVersionUID = 1L;
        
        /**
         * Leaves every field null.
         */
        public ResultLine() {
        }
        
        /**
         * The fields follow the select columns in order; montantTtc holds amount_with_tax and
         * montantHtc holds amount_without_tax.
         */
        Date startDate;
        Date endDate;
        BigDecimal quantity;
        BigDecimal montantTtc;
        BigDecimal montantHtc;
        Date usageDate;
        Date invoiceDate;
        Boolean simulationQuantity;
        Boolean simulationAmount;
        Boolean simulationDayNumberAbo;
        BigDecimal unitAmountWithoutTax;
        

        public ResultLine(Date startDate, Date endDate, BigDecimal quantity, BigDecimal montantTtc,
                BigDecimal montantHtc, Date usageDate, Date invoiceDate, Boolean simulationQuantity,
                Boolean simulationAmount, Boolean simulationDayNumberAbo, BigDecimal unitAmountWithoutTax) {
            super();
            this.startDate = startDate;
            this.endDate = endDate;
            this.quantity = quantity;
            this.montantTtc = montantTtc;
            this.montantHtc = montantHtc;
            this.usageDate = usageDate;
            this.invoiceDate = invoiceDate;
            this.simulationQuantity = simulationQuantity;
            this.simulationAmount = simulationAmount;
            this.simulationDayNumberAbo = simulationDayNumberAbo;
            this.unitAmountWithoutTax = unitAmountWithoutTax;
        }

        /**
         * Leaves simulationDayNumberAbo and unitAmountWithoutTax null, so a line built this way
         * counts as having no day-count flag and has no unit price.
         */
        public ResultLine(Date startDate, Date endDate, BigDecimal quantity, BigDecimal montantTtc,
                BigDecimal montantHtc, Date usageDate, Date invoiceDate, Boolean simulationQuantity,
                Boolean simulationAmount) {
            super();
            this.startDate = startDate;
            this.endDate = endDate;
            this.quantity = quantity;
            this.montantTtc = montantTtc;
            this.montantHtc = montantHtc;
            this.usageDate = usageDate;
            this.invoiceDate = invoiceDate;
            this.simulationQuantity = simulationQuantity;
            this.simulationAmount = simulationAmount;
        }

        public Date getStartDate() {
            return startDate;
        }

        public void setStartDate(Date startDate) {
            this.startDate = startDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }

        public BigDecimal getQuantity() {
            return quantity;
        }

        public void setQuantity(BigDecimal quantity) {
            this.quantity = quantity;
        }

        public BigDecimal getMontantTtc() {
            return montantTtc;
        }

        public void setMontantTtc(BigDecimal montantTtc) {
            this.montantTtc = montantTtc;
        }

        public Date getUsageDate() {
            return usageDate;
        }

        public void setUsageDate(Date usageDate) {
            this.usageDate = usageDate;
        }

        public Date getInvoiceDate() {
            return invoiceDate;
        }

        public void setInvoiceDate(Date invoiceDate) {
            this.invoiceDate = invoiceDate;
        }

        public Boolean getSimulationQuantity() {
            return simulationQuantity;
        }

        public void setSimulationQuantity(Boolean simulationQuantity) {
            this.simulationQuantity = simulationQuantity;
        }

        public Boolean getSimulationAmount() {
            return simulationAmount;
        }

        public void setSimulationAmount(Boolean simulationAmount) {
            this.simulationAmount = simulationAmount;
        }

        public BigDecimal getMontantHtc() {
            return montantHtc;
        }

        public void setMontantHtc(BigDecimal montantHtc) {
            this.montantHtc = montantHtc;
        }

        public Boolean getSimulationDayNumberAbo() {
            return simulationDayNumberAbo;
        }

        public void setSimulationDayNumberAbo(Boolean simulationDayNumberAbo) {
            this.simulationDayNumberAbo = simulationDayNumberAbo;
        }

        public BigDecimal getUnitAmountWithoutTax() {
            return unitAmountWithoutTax;
        }

        public void setUnitAmountWithoutTax(BigDecimal unitAmountWithoutTax) {
            this.unitAmountWithoutTax = unitAmountWithoutTax;
        }
        
    }
        
}
