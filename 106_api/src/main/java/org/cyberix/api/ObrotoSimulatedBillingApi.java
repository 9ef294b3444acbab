/*
 * Computes, for each requested period of a subscription, the quantity and amounts of simulated
 * operations that fall into it, prorating operations that cross a period boundary by day count.
 * getSimulatedBilling validates the request, finds the subscription through SubscriptionService,
 * and runs one native SQL query built by buildNativeQuery over a date window spanning all periods
 * at once. Each row becomes a ResultLine; each period then filters those lines by overlap, sums
 * their prorated values according to per-charge simulation flags, and assigns a coverage status.
 * One SimpleDateFormat field is shared by the query builder, the response formatting and
 * ResultLine.getCreationDate. Exceptions are logged and reported as a FAILED status object rather
 * than thrown.
 */
package org.cyberix.api;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.api.dto.simulation.PeriodDto;
import org.cyberix.api.dto.simulation.SimulatedBillingActionStatus;
import org.cyberix.api.dto.simulation.SimulatedBillingDto;
import org.cyberix.api.dto.simulation.SimulatedBillingResponseDto;
import org.cyberix.api.dto.simulation.SimulatedBillingStatusEnum;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.billing.impl.SubscriptionService;

/**
 * Stateless session bean exposing the simulated billing lookup; the log field used for the SQL
 * trace and for all error reporting is not declared here and comes from BaseApi.
 */
@Stateless
public class ObrotoSimulatedBillingApi extends BaseApi {

    /**
     * Day-precision pattern in the JVM default time zone, used to write period bounds into the SQL
     * text, to format response creation dates and, through ResultLine.getCreationDate, to drop the
     * time of day from creation timestamps.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Base select. The mapping loop in getSimulatedBilling reads the eight columns by position, so
     * reordering them here means changing the indices 0 to 7 there. Operations are matched to
     * charges by so.code = sc.charge_code and restricted to the subscription bound as
     * :subscriptionCode.
     */
    private final String QUERY_PART_0="select "
            + "so.start_date, "
            + "so.end_date, "
            + "so.quantity, "
            + "so.amount_with_tax, "
            + "so.amount_without_tax, "
            + "so.creation_date, "
            + "sc.simulation_quantity, "
            + "sc.simulation_amount "
            + "from ct_simulated_operation so "
            + "join ct_simulated_charges sc on (so.code=sc.charge_code) "
            + "where "
            + "so.subscription=:subscriptionCode";
    
    /**
     * Appended only for a non-blank charge code; the caller binds :chargeCode under the same test,
     * so the two conditions must stay identical or the query meets an unbound or unknown
     * parameter.
     */
    private static String QUERY_CHARGE = " and sc.charge_code=:chargeCode";
    /**
     * Keeps operations whose creation day is on or before the requested day; the bound string must
     * be in yyyy-MM-dd form for to_date. Appended and bound under the same non-blank test as the
     * charge clause.
     */
    private static String QUERY_CREATION_DATE = " and date(so.creation_date)<= to_date( :creationDate, 'yyyy-MM-dd')";
    
    @Inject
    private SubscriptionService subscriptionService;
    
    /**
     * Returns one SimulatedBillingResponseDto per requested period inside a SUCCESS status, or a
     * FAILED status with a message. A null request yields SUCCESS with NO_DATA, a query without
     * rows yields SUCCESS with no_data and no data list, and any exception thrown below becomes
     * FAILED with its message.
     */
    public SimulatedBillingActionStatus getSimulatedBilling(SimulatedBillingDto simulatedBillingDto) {
        try {
            if (simulatedBillingDto != null) {
                String subscriptionCode = simulatedBillingDto.getSubscriptionCode();
                // A null, empty or whitespace-only code fails here, before any database access.
                if (!StringUtils.isNotBlank(subscriptionCode)) {
                    return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter subscriptionCode");
                }

                // The subscription is kept for its subscription date, which later decides the
                // err_date status.
                Subscription subscription = subscriptionService.findByCode(subscriptionCode);
                if (subscription != null) {
                    String chargeCode = simulatedBillingDto.getChargeCode();
                    List<PeriodDto> periods = simulatedBillingDto.getPeriods();
                    // Periods are required, since both the SQL date window and the response list
                    // are derived from them; an empty or null list fails.
                    if (CollectionUtils.isNotEmpty(periods)) {
                        // Period bounds are written into the SQL text, while subscription, charge
                        // and creation date are bound as parameters just below.
                        String query = buildNativeQuery(subscriptionCode, chargeCode, periods, simulatedBillingDto.getCreationDate());
                        
                        EntityManager entityManager = subscriptionService.getEntityManager();
                        Query nativeQuery = entityManager.createNativeQuery(query);
                        nativeQuery.setParameter("subscriptionCode", subscriptionCode);
                        if (StringUtils.isNotBlank(chargeCode)) {
                            nativeQuery.setParameter("chargeCode", chargeCode);
                        }
                        if (StringUtils.isNotBlank(simulatedBillingDto.getCreationDate())) {
                            nativeQuery.setParameter("creationDate", simulatedBillingDto.getCreationDate());
                        }
                        List<Object[]> resultList = nativeQuery.getResultList();
                        if (CollectionUtils.isNotEmpty(resultList)) {
                            List<SimulatedBillingResponseDto> data = new ArrayList<>();
                            
                            List<ResultLine> resultLines = new ArrayList();
                            // Each row is copied into a ResultLine: null numbers become zero, null
                            // dates and flags stay null. A column whose driver type differs from
                            // the cast throws ClassCastException, which the outer catch reports as
                            // FAILED.
                            for (Object[] line : resultList) {
                                Date startDate = line[0] != null ? (Date)line[0] : null;
                                Date endDate = line[1] != null ? (Date)line[1] : null;
                                BigDecimal quantity = line[2] != null ? (BigDecimal)line[2] : BigDecimal.ZERO;
                                BigDecimal montantTtc = line[3] != null ? (BigDecimal)line[3] : BigDecimal.ZERO;
                                BigDecimal montantHtc = line[4] != null ? (BigDecimal)line[4] : BigDecimal.ZERO;
                                Date creationDate = line[5] != null ? (Date)line[5] : null; 
                                Boolean simulationQuantity = line[6] != null ? (Boolean)line[6] : null;
                                Boolean simulationAmount = line[7] != null ? (Boolean)line[7] : null;
                                
                                ResultLine resultLine = new ResultLine(startDate, endDate, quantity, montantTtc, montantHtc, creationDate, simulationQuantity, simulationAmount);
                                resultLines.add(resultLine);
                            }
                            
                            if(CollectionUtils.isNotEmpty(resultLines)) {
                                // Periods are handled independently, so a line spanning several
                                // periods adds its prorated share to each of them; responses keep
                                // the order of the request.
                                for (PeriodDto period : periods) {
                                    Date creationDate = null;
                                    String status = null;
                                    BigDecimal periodQuantity = BigDecimal.ZERO;
                                    BigDecimal periodMontantTtc = BigDecimal.ZERO;
                                    BigDecimal periodMontantHtc = BigDecimal.ZERO;
                                    Date minDate = null;
                                    Date maxDate = null;
                                    
                                    Date periodStartDate = period.getFromDate();
                                    Date periodEndDate = period.getToDate();
                                    
                                    // Inclusive overlap test: a line belongs to the period when it
                                    // starts on or before the period end and ends on or after the
                                    // period start. For a period from day 10 to day 20, a line
                                    // from day 5 to day 10 matches, a line starting on day 21 does
                                    // not.
                                    List<ResultLine> periodLines = resultLines.stream().filter((line) -> line.getStartDate().compareTo(periodEndDate)<=0 && line.getEndDate().compareTo(periodStartDate)>=0)
                                            .collect(Collectors.toList());
                                    if(CollectionUtils.isNotEmpty(periodLines)) {
                                        // Earliest start and latest end among overlapping lines
                                        // feed the status and the reported range; get() cannot
                                        // fail because the list was just checked to be non-empty.
                                        minDate = periodLines.stream().map(ResultLine::getStartDate).min(Comparator.comparing(Date::getTime)).get();
                                        maxDate = periodLines.stream().map(ResultLine::getEndDate).max(Comparator.comparing(Date::getTime)).get();
                                        
                                        for (ResultLine resLine : periodLines) {
                                            // Overwritten for every overlapping line, so the
                                            // period reports the creation day of the last one in
                                            // query order, whether or not that line is flagged.
                                            creationDate = resLine.getCreationDate();
                                            
                                            BigDecimal tmpQuantity = BigDecimal.ZERO;
                                            BigDecimal tmpMontantTtc = BigDecimal.ZERO;
                                            BigDecimal tmpMontantHtc = BigDecimal.ZERO;
                                            
                                            
                                            // Lines with neither simulation flag add nothing; with
                                            // one flag set, all three values are prorated but only
                                            // the flagged ones are summed further down.
                                            if(isSimulationQuantity(resLine) || isSimulationAmount(resLine)) {
                                                Date soStartDate = resLine.getStartDate();
                                                Date soEndDate = resLine.getEndDate();
                                                BigDecimal soQuantity = resLine.getQuantity();
                                                BigDecimal soMontantTtc = resLine.getMontantTtc();
                                                BigDecimal soMontantHtc = resLine.getMontantHtc();
                                                // Without both operation dates nothing is prorated
                                                // and the line adds zero.
                                                if(soStartDate != null && soEndDate != null) { 
                                                    // Inclusive day count of the operation, the
                                                    // prorating denominator; a zero count is kept out of
                                                    // both prorating branches, so no division by zero
                                                    // happens there.
                                                    BigDecimal daysBetweenOpEndStart = daysBetweenPlusOne(soEndDate, soStartDate);
                                                    if (soStartDate.before(periodStartDate) && BigDecimal.ZERO.compareTo(daysBetweenOpEndStart) != 0) {// cas 1 && (cas 2 || cas 3 || cas 5)
                                                        if (soEndDate.after(periodEndDate)) {// if cas 1 and cas 5
                                                            // Operation covers the whole period: the share is
                                                            // period days over operation days, rounded to 7
                                                            // places. With 30 operation days and 10 period days,
                                                            // prorata is 0.3333333 and a quantity of 60 becomes
                                                            // 19.9999980.
                                                            BigDecimal daysBetweenEndAndStartPeriodPlusOne = daysBetweenPlusOne(periodEndDate, periodStartDate);
                                                            BigDecimal prorata = daysBetweenEndAndStartPeriodPlusOne.divide(daysBetweenOpEndStart, 7, RoundingMode.HALF_UP);
                                                            
                                                            if(soQuantity != null )
                                                                tmpQuantity = soQuantity.multiply(prorata);
                                                            
                                                            if(soMontantTtc != null )
                                                                tmpMontantTtc = soMontantTtc.multiply(prorata);
                                                            
                                                            if(soMontantHtc != null )
                                                                tmpMontantHtc = soMontantHtc.multiply(prorata);
                                                        } else {// cas 2
                                                            // Operation starts before the period and ends inside
                                                            // it: the share runs from the period start to the
                                                            // operation end, both days included.
                                                            BigDecimal daysBetweenSoEndStartDatesPlusOne = daysBetweenPlusOne(soEndDate, periodStartDate);
                                                            BigDecimal prorata = daysBetweenSoEndStartDatesPlusOne.divide(daysBetweenOpEndStart, 7, RoundingMode.HALF_UP);
                                                            
                                                            if(soQuantity != null )
                                                                tmpQuantity = soQuantity.multiply(prorata);
                                                            
                                                            if(soMontantTtc != null )
                                                                tmpMontantTtc = soMontantTtc.multiply(prorata);
                                                            
                                                            if(soMontantHtc != null )
                                                                tmpMontantHtc = soMontantHtc.multiply(prorata);
                                                        }
                                                    } else if(soEndDate.after(periodEndDate) && BigDecimal.ZERO.compareTo(daysBetweenOpEndStart) != 0) { // cas 5 || cas 3
                                                        // Operation starts inside the period and ends after
                                                        // it: the share runs from the operation start to the
                                                        // period end. With 10 operation days of which 4 fall
                                                        // in the period, prorata is 0.4000000 and an amount
                                                        // of 25 becomes 10.0000000.
                                                        BigDecimal daysBetweenPeriodEndSoStartPlusOne = daysBetweenPlusOne(periodEndDate, soStartDate);
                                                        BigDecimal prorata = daysBetweenPeriodEndSoStartPlusOne.divide(daysBetweenOpEndStart, 7, RoundingMode.HALF_UP);
                                                        if(soQuantity != null ) {
                                                            tmpQuantity = soQuantity.multiply(prorata);
                                                        }
                                                        
                                                        if(soMontantTtc != null ) {
                                                            tmpMontantTtc = soMontantTtc.multiply(prorata);
                                                        }
                                                        
                                                        if(soMontantHtc != null ) {
                                                            tmpMontantHtc = soMontantHtc.multiply(prorata);
                                                        }
                                                    } else if (!soEndDate.after(periodEndDate) || BigDecimal.ZERO.compareTo(daysBetweenOpEndStart) != 0) { //cas 4 || cas 6
                                                        // (cas 4: so.endDate IN_PERIOD && endDate > so.startDate)
                                                        // (cas 6: so.startDate && so.endDate IN_PERIOD && so.endDate == so.startDate)
                                                        if(soQuantity != null )
                                                            tmpQuantity = soQuantity;
                                                        
                                                        if(soMontantTtc != null)
                                                            tmpMontantTtc = soMontantTtc;
                                                        
                                                        if(soMontantHtc != null)
                                                            tmpMontantHtc = soMontantHtc;
                                                    }
                                                } 

                                                // Quantity and amounts are summed under separate
                                                // flags, so a charge simulated only for amounts
                                                // leaves the period quantity at zero.
                                                if (isSimulationQuantity(resLine)) {
                                                   periodQuantity = periodQuantity.add(tmpQuantity);
                                                }

                                                if(isSimulationAmount(resLine)) {
                                                   periodMontantTtc = periodMontantTtc.add(tmpMontantTtc);
                                                   periodMontantHtc = periodMontantHtc.add(tmpMontantHtc);
                                                }
                                            }
                                        }
                                    } else {
                                        // No overlapping line: totals stay zero and the period
                                        // bounds themselves are reported as the range.
                                        status = "no_data";
                                    }
                                    
                                    
                                    // Precedence: err_date when the period begins before the
                                    // subscription date, even if data was found; otherwise
                                    // all_data only when the earliest line start and latest line
                                    // end equal the period bounds to the millisecond, else
                                    // partial_data.
                                    if (StringUtils.isBlank(status)) {
                                        if (subscription.getSubscriptionDate() != null && (period.getFromDate().before(subscription.getSubscriptionDate()))) {
                                            status = "err_date";
                                        } else if (minDate != null && (period.getFromDate().compareTo(minDate)==0 )
                                            && maxDate != null && (period.getToDate().compareTo(maxDate)==0)) {
                                            status = "all_data";
                                        } else {
                                            status = "partial_data";
                                        }
                                    }
                                    
                                    
                                    // The reported range is the intersection of the period and the
                                    // lines' span: the later of the two starts and the earlier of
                                    // the two ends. A period from day 1 to day 31 with lines from
                                    // day 5 to day 40 reports day 5 to day 31.
                                    Date minD = period.getFromDate();
                                    Date maxD = period.getToDate();
                                    
                                    if(minDate != null) {
                                        minD = (periodStartDate.compareTo(minDate)>=0) ? periodStartDate : minDate;
                                    }
                                    
                                    if(maxDate != null) {
                                        maxD = (periodEndDate.compareTo(maxDate)>=0) ? maxDate : periodEndDate; 
                                    }
                                    
                                    SimulatedBillingResponseDto periodResponse = new SimulatedBillingResponseDto();
                                    // The request's period id is echoed so callers can pair each
                                    // result with its period.
                                    periodResponse.setPeriodId(Long.valueOf(period.getPeriodId()));
                                    periodResponse.setMinSimulatedOpeartionDate(DateUtils.formatAsDate(minD));
                                    periodResponse.setMaxSimulatedOpeartionDate(DateUtils.formatAsDate(maxD));
                                    periodResponse.setQuantity(periodQuantity);
                                    periodResponse.setAmountWithoutTax(periodMontantHtc);
                                    periodResponse.setAmountWithTax(periodMontantTtc);
                                    periodResponse.setStatus(status);
                                    // When no overlapping line supplied a creation date, the field
                                    // stays unset and an error is logged.
                                    if(creationDate == null) {
                                        log.error("creation date is null");
                                    } else if(sdf == null) {
                                        log.error("Date formatter is null");
                                        try {
                                            periodResponse.setCreationDate(DateUtils.formatAsDate(creationDate));
                                        } catch (Exception e) {
                                            log.error(e.getLocalizedMessage(), e);
                                        }
                                    } else {
                                        try {
                                            // Formats the day only, in yyyy-MM-dd form; if this
                                            // throws, DateUtils.formatAsDate is tried before
                                            // giving up with a log entry.
                                            periodResponse.setCreationDate(sdf.format(creationDate));
                                        } catch (Exception e) {
                                            log.error(e.getLocalizedMessage(), e);
                                            try {
                                                periodResponse.setCreationDate(DateUtils.formatAsDate(creationDate));
                                            } catch (Exception e2) {
                                                log.error(e.getLocalizedMessage(), e2);
                                            }
                                        }
                                    }
                                    
                                    data.add(periodResponse);
                                }
                            }
                            
                            // The message is empty on success; per-period results travel in data.
                            SimulatedBillingActionStatus simulatedBillingActionStatus = new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.SUCCESS, "");
                            simulatedBillingActionStatus.setData(data);
                            return simulatedBillingActionStatus;
                        } else {
                            // The query returned no rows at all: success without a data list,
                            // unlike the per-period no_data status set above.
                            return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.SUCCESS, "no_data");
                        }
                    } else {
                        return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter periods");
                    }
                } else if(subscription == null) {
                    return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "No subscription found with code "+subscriptionCode);
                }
            }
        } catch (Exception e) {
            // Catches everything thrown in the body, including cast and date errors from row
            // mapping and filtering, and reports it as FAILED.
            log.error(e.getLocalizedMessage(), e);
            return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, e.getLocalizedMessage());
        }
        // Reached only for a null request; its upper-case NO_DATA differs from the lower-case
        // no_data returned for an empty result.
        return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.SUCCESS, "NO_DATA");
    }
    
    
    /**
     * Builds one query for all periods: QUERY_PART_0 plus a window from the earliest period start
     * to the latest period end, with exact per-period filtering done afterwards in Java. Periods
     * from day 1 to 10 and from day 20 to 31 give a window from day 1 to 31, so operations in days
     * 11 to 19 are fetched but match neither period. Bounds are inlined as yyyy-MM-dd literals
     * compared through date(), so their time of day is ignored; sc.simulated keeps only charges
     * flagged as simulated.
     */
    private String buildNativeQuery(String subscriptionCode, String chargeCode, List<PeriodDto> periods, String creationDate) {
        StringBuilder queryBuilder = new StringBuilder(QUERY_PART_0);
        if (CollectionUtils.isNotEmpty(periods)) {
            Date minFromDate = periods.stream().map(PeriodDto::getFromDate).min(Date::compareTo).get();
            Date maxToDate = periods.stream().map(PeriodDto::getToDate).max(Date::compareTo).get();
            
            queryBuilder.append(" and date(so.start_date) <= to_date('");
            queryBuilder.append(sdf.format(maxToDate));
            queryBuilder.append("','yyyy-MM-dd')");
            queryBuilder.append(" and date(so.end_date) >= to_date('");
            queryBuilder.append(sdf.format(minFromDate));
            queryBuilder.append("','yyyy-MM-dd')");
            queryBuilder.append(" and sc.simulated");
            if (StringUtils.isNotBlank(chargeCode)){
                queryBuilder.append(QUERY_CHARGE);
            }
            if (StringUtils.isNotBlank(creationDate)){
                queryBuilder.append(QUERY_CREATION_DATE);
            }
        }
        // Logs the complete SQL text at info level on every call.
        log.info("{}", queryBuilder.toString());
        return queryBuilder.toString();
    }
    
    /**
     * A null flag, from a null database column, counts as false.
     */
    private boolean isSimulationQuantity(ResultLine resLine) {
        return resLine.getSimulationQuantity() != null ? resLine.getSimulationQuantity() : false; 
    }
    
    private boolean isSimulationAmount(ResultLine resLine) {
        return resLine.getSimulationAmount() != null ? resLine.getSimulationAmount() : false; 
    }
    
    /**
     * Inclusive day count, one plus DateUtils.daysBetween(date2, date1), so callers pass the end
     * first and the start second. If daysBetween returns the plain difference, an operation
     * starting and ending on the same day counts as 1.
     */
    private BigDecimal daysBetweenPlusOne(Date date1, Date date2) {
        return (BigDecimal.ONE).add(BigDecimal.valueOf(DateUtils.daysBetween(date2, date1)));
    }
    
    
    /**
     * Holder for one query row; it is a non-static inner class because getCreationDate uses the
     * enclosing bean's sdf.
     */
    class ResultLine implements Serializable {

        private static final long serialVersionUID = 1L;
        Date startDate;
        Date endDate;
        BigDecimal quantity;
        BigDecimal montantTtc;
        BigDecimal montantHtc;
        Date creationDate;
        Boolean simulationQuantity;
        Boolean simulationAmount;
        public ResultLine() {}
        public ResultLine(Date startDate, Date endDate,
                          BigDecimal quantity, BigDecimal montantTtc, BigDecimal montantHtc, Date creationDate,
                          Boolean simulationQuantity, Boolean simulationAmount) {
            this.startDate = startDate;
            this.endDate = endDate;
            this.quantity = quantity;
            this.montantTtc = montantTtc;
            this.montantHtc = montantHtc;
            this.creationDate = creationDate;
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
        
        /**
         * Round-trips the stored timestamp through sdf to drop the time of day, so a 14:30
         * timestamp becomes midnight of the same day in the default time zone; a parse failure
         * returns null.
         */
        public Date getCreationDate() {
            try {
                return sdf.parse(sdf.format(this.creationDate));
            } catch (ParseException e) {
                return null;
            }
        }
        public void setCreationDate(Date creationDate) {
            this.creationDate = creationDate;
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
        
    }
}
