/*
 * Computes simulated billing figures for one subscription over a list of periods supplied by the
 * caller. getSimulatedBilling validates the request and loads the subscription. It then runs one
 * of four named queries, chosen by buildQuery, over the span covering all periods, and assigns
 * each returned row to every period it overlaps; when a charge code is given, rows are also
 * grouped by unit price. calculatePeriod prorates each row to its period by day counts, sums
 * quantity, day count and amounts, and labels the period no_data, err_date, all_data or
 * partial_data. getSimulatedBillingFront wraps that call in an HTTP Response after a role check
 * and a lock flag read through a native query.
 */
package org.cyberix.api;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.cyberix.model.mediation.Access;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.billing.impl.SubscriptionService;

/**
 * Stateless session bean; each call works only on its arguments and locals, and takes the entity
 * manager for every query from the subscription service.
 */
@Stateless
public class ObrotoSimulatedBillingApi extends BaseApi {
	
	/**
	 * Pattern used both to validate and parse the optional creation-date filter and to format each
	 * response's creation date.
	 */
	private static final String YYYY_MM_DD = "yyyy-MM-dd";
	
	/**
	 * Role the current user must hold for getSimulatedBillingFront to go further.
	 */
	private static final String API_SIMUL_BILLING_FRONT_ROLE = "APIsimulBillingFront";
	
    /**
     * Provides the entity manager for the JPQL, named and native queries, and findByCode in the
     * front entry point.
     */
    @Inject
    private SubscriptionService subscriptionService;
    
    @Inject
    @CurrentUser
    protected CyberixUser currentUser;
    
    /**
     * Returns a status wrapping one response per period, or one per period and unit price when a
     * charge code is set. The catch turns every failure, including an unparsable period id, into a
     * FAILED status instead of letting it propagate.
     */
    public SimulatedBillingActionStatus getSimulatedBilling(SimulatedBillingDto simulatedBillingDto) {
        try {
        	if(simulatedBillingDto == null) {
        		return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter simulatedBillingDto");
        	}
        	
        	String subscriptionCode = simulatedBillingDto.getSubscriptionCode();
        	if(StringUtils.isBlank(subscriptionCode)) {
        		return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter subscriptionCode");
        	}
        	
        	// The lookup uppercases the code, so a lower-case request still matches; a missing
        	// subscription ends here as FAILED.
        	Subscription subscription = findSubscriptionByCode(subscriptionCode);
        	
        	if (subscription == null) {
				return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED,
						"No subscription found with code " + subscriptionCode);
			}

			// A blank or null charge code selects the ungrouped path below and the queries without
			// a charge filter.
			String chargeCode = simulatedBillingDto.getChargeCode();

			List<PeriodDto> periods = simulatedBillingDto.getPeriods();
			if (CollectionUtils.isEmpty(periods)) {
				return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter periods");
			}

			// Sorts the list returned by getPeriods in place by numeric id; a non-numeric or null
			// id throws here and ends as FAILED. This order drives both period loops, though the
			// result is sorted again at the end.
			periods.sort(Comparator.comparingLong(period -> Long.parseLong(period.getPeriodId())));
        	
        	Query query = buildQuery(subscriptionCode, chargeCode, periods, simulatedBillingDto.getCreationDate());
        	
        	// buildQuery returns null when the code is blank, the periods are empty or the outer
        	// dates are null; that case is reported as an empty SUCCESS.
        	if(query == null) {
        		return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.SUCCESS, "no_data");	
        	}
        	
        	// Each row is read by position: start, end, quantity, amount with tax, amount without
        	// tax, creation date, three simulation flags, then unit amount without tax. Every
        	// named query must return its columns in this order.
        	List<Object[]> resultList = query.getResultList();

			if (CollectionUtils.isEmpty(resultList)) {
				return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.SUCCESS, "no_data");
			}
        	
        	List<SimulatedBillingResponseDto> data = new ArrayList<>();
        	
        	// Keyed by period id, then by the unit amount's plain string; filled only when a
        	// charge code is given.
        	Map<String, Map<String, List<ResultLine>>> linesByPeriodAndAmount = new HashMap<>();
        	// Keyed by period id; filled only when there is no charge code.
        	Map<String, List<ResultLine>> linesByPeriod = new HashMap<>();

        	// Every row is tested against every period, so a row spanning two periods lands in
        	// both lists and is prorated separately for each.
        	for(PeriodDto period : periods) {
        		String periodId = period.getPeriodId();
        		Date periodStartDate = period.getFromDate();
        		Date periodEndDate = period.getToDate();
        		
        		for(Object[] line : resultList) {
        			// Row dates are truncated to midnight before the overlap test and the
        			// proration; period dates are compared as given.
        			Date startDate = DateUtils.setTimeToZero((Date) line[0]);
        			Date endDate = DateUtils.setTimeToZero((Date) line[1]);
        			BigDecimal quantity = (BigDecimal) line[2];
        			BigDecimal montantTtc = (BigDecimal) line[3];
        			BigDecimal montantHtc = (BigDecimal) line[4];
        			Date creationDate = DateUtils.setTimeToZero((Date) line[5]);
        			
        			Boolean simulationQuantity = (Boolean) line[6];
        			Boolean simulationAmount = (Boolean) line[7];
        			Boolean simulationDayNumberAbo = (Boolean) line[8];
        			
        			// A null unit amount becomes zero so it can still serve as a grouping key.
        			BigDecimal unitAmountWithoutTax = (BigDecimal) (line[9] != null ? line[9] : BigDecimal.ZERO);
        			
        			ResultLine resultLine = new ResultLine(startDate, endDate, quantity, montantTtc, montantHtc, creationDate, simulationQuantity, simulationAmount, simulationDayNumberAbo, unitAmountWithoutTax);
        			if(StringUtils.isNotBlank(chargeCode)) {
        				// Inclusive overlap test: a row ending on the period's first day, or
        				// starting on its last day, still counts.
        				if(resultLine.getStartDate().compareTo(periodEndDate) <= 0 
        						&& resultLine.getEndDate().compareTo(periodStartDate) >= 0) {
        					// toPlainString keeps the scale, so 10.0 and 10.00 form separate
        					// groups and produce separate responses for the same period.
        					linesByPeriodAndAmount.computeIfAbsent(periodId, k -> new HashMap<>())
        						.computeIfAbsent(unitAmountWithoutTax.toPlainString(), k -> new ArrayList<>())
        						.add(resultLine);
        				}
        			} else {
        				if(resultLine.getStartDate().compareTo(periodEndDate) <= 0 
        						&& resultLine.getEndDate().compareTo(periodStartDate) >= 0) {
        					linesByPeriod.computeIfAbsent(periodId, k -> new ArrayList<>()).add(resultLine);
        				}
        			}
        		}
        	}

			// Second pass emits responses in sorted period order. A period with no overlapping row
			// still gets one response, built from an empty list with a null unit price, and so is
			// reported as no_data.
			for (PeriodDto period : periods) {
				String periodId = period.getPeriodId();
				Date periodStartDate = period.getFromDate();
				Date periodEndDate = period.getToDate();
				
				if(StringUtils.isNotBlank(chargeCode)) {
					if(linesByPeriodAndAmount.containsKey(periodId)) {
						linesByPeriodAndAmount.get(periodId).forEach((amountString, linesGroup) -> {
							// The group key is turned back into a BigDecimal and returned as the
							// response's unit price.
							data.add(calculatePeriod(linesGroup, new BigDecimal(amountString), subscription.getSubscriptionDate(), period, periodStartDate, periodEndDate));
						});
					} else {
						data.add(calculatePeriod(Collections.emptyList(), null, subscription.getSubscriptionDate(), period, periodStartDate, periodEndDate));
					}
				} else {
					if(linesByPeriod.containsKey(periodId)) {
						data.add(calculatePeriod(linesByPeriod.get(periodId), null, subscription.getSubscriptionDate(), period, periodStartDate, periodEndDate));
					} else {
						data.add(calculatePeriod(Collections.emptyList(), null, subscription.getSubscriptionDate(), period, periodStartDate, periodEndDate));
					}
				}
				
			}
			
			// Final sort by numeric period id. With a charge code, the responses of one period
			// keep the HashMap's iteration order over unit prices, which is not defined.
			data.sort(Comparator.comparingLong(SimulatedBillingResponseDto::getPeriodId));
			
			SimulatedBillingActionStatus simulatedBillingActionStatus = new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.SUCCESS, "");
			simulatedBillingActionStatus.setData(data);
			
			return simulatedBillingActionStatus;
        	
        } catch (Exception e) {
            // Any exception is logged, and its root-cause message is returned in a FAILED status.
            log.error(e.getLocalizedMessage(), e);
            return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, getMessageError(e));
        }
    }
    
    /**
     * Loads the subscription whose code equals the uppercased argument. setMaxResults(1) keeps
     * getSingleResult from failing on duplicates, and no match yields null.
     */
    private Subscription findSubscriptionByCode(String code) {
        if (code == null) {
            return null;
        }
        TypedQuery<Subscription> query = subscriptionService
            .getEntityManager()
            .createQuery("select be from " + Subscription.class.getSimpleName() + " be where be.code=:code", Subscription.class)
            .setParameter("code", code.toUpperCase())
            .setMaxResults(1);
        try {
            return query.getSingleResult();
            } catch (NoResultException e) {
                log.debug("No {} with code {} found", Subscription.class.getSimpleName(), code);
                return null;
            }
    }
    
    /**
     * Folds the rows overlapping one period into a single response. Only rows with at least one
     * simulation flag contribute, each adding its quantity and amounts scaled by the share of its
     * own day span that falls inside the period. The reported window is the period clipped to the
     * earliest row start and latest row end, and the status is derived from that window. The only
     * caller shown passes the period's own from and to dates as periodStartDate and periodEndDate.
     */
    public SimulatedBillingResponseDto calculatePeriod(List<ResultLine> periodLines, BigDecimal unitAmount, Date dateSubscription, PeriodDto period, Date periodStartDate, Date periodEndDate) {
    	
    	// Overwritten for each row, so the response carries the creation date of the last row in
    	// list order.
    	Date creationDate = null;
    	String status = null;
        
        BigDecimal periodQuantity = BigDecimal.ZERO;
        BigDecimal periodNbDayAbo = BigDecimal.ZERO;
		BigDecimal periodMontantTtc = BigDecimal.ZERO;
                
        BigDecimal periodMontantHtc = BigDecimal.ZERO;
        
        Date minDate = null;
        Date maxDate = null;
        
        if(CollectionUtils.isNotEmpty(periodLines)) {
        	// Earliest row start and latest row end across all rows, flagged or not; these clip
        	// the reported window below.
        	minDate = periodLines.stream().map(ResultLine::getStartDate).min(Comparator.comparing(Date::getTime)).get();
			maxDate = periodLines.stream().map(ResultLine::getEndDate).max(Comparator.comparing(Date::getTime)).get();
			for (ResultLine resLine : periodLines) {
				creationDate = resLine.getCreationDate();
				
                BigDecimal tmpQuantity = BigDecimal.ZERO;
                BigDecimal tmpMontantTtc = BigDecimal.ZERO;
                BigDecimal tmpMontantHtc = BigDecimal.ZERO;
                
                
                // A row with no flag set adds nothing, though it has already widened minDate and
                // maxDate.
                if (isSimulationQuantity(resLine) || isSimulationAmount(resLine) || isSimulationDayNumberAbo(resLine)) {
                	Date soStartDate = resLine.getStartDate();
                	Date soEndDate = resLine.getEndDate();
                    
                    BigDecimal soQuantity = resLine.getQuantity();
                    BigDecimal soMontantTtc = resLine.getMontantTtc();
                    BigDecimal soMontantHtc = resLine.getMontantHtc();
                    
                    // With either date null, the tmp values stay zero and the row adds nothing.
                    if(soStartDate != null && soEndDate != null) {
                    	// Row span in days, computed as one plus DateUtils.daysBetween(start,
                    	// end). If daysBetween counts whole days, a row from day 1 to day 10 gives
                    	// 10. Every division below runs only when this value is non-zero.
                    	BigDecimal daysBetweenOpEndStart = daysBetweenPlusOne(soEndDate, soStartDate);

                    	// The row starts before the period, so only the part of the row inside the
                    	// period is counted.
                    	if ((soStartDate.before(periodStartDate)) && (!(BigDecimal.ZERO.compareTo(daysBetweenOpEndStart) == 0))) {
                    		if(soEndDate.after(periodEndDate)) {
                    			// The row covers the whole period on both sides, so the share is
                    			// period length over row length. Example: a 10-day period inside a
                    			// 30-day row gives 10/30 = 0.3333333 at seven places, so a
                    			// quantity of 90 becomes 29.9999970.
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
                    			// The row ends inside the period, so the share is the days from
                    			// period start to row end over the row span. For example, a 20-day
                    			// row ending on the period's fifth day gives 5/20 = 0.2500000.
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
                    		
                        } else if ((soEndDate.after(periodEndDate)) && (!(BigDecimal.ZERO.compareTo(daysBetweenOpEndStart) == 0))) {
							// The row starts inside the period and runs past its end, so the share
							// is the days from row start to period end over the row span.
							BigDecimal daysBetweenPeriodEndSoStartPlusOne = daysBetweenPlusOne(periodEndDate,
									soStartDate);
							BigDecimal prorata = daysBetweenPeriodEndSoStartPlusOne.divide(daysBetweenOpEndStart, 7,
									RoundingMode.HALF_UP);
							if (soQuantity != null) {
								tmpQuantity = soQuantity.multiply(prorata);
							}
							if (soMontantTtc != null) {
								tmpMontantTtc = soMontantTtc.multiply(prorata);
							}
							if (soMontantHtc != null) {
								tmpMontantHtc = soMontantHtc.multiply(prorata);
							}
						} else if (!(soEndDate.after(periodEndDate)) || (!(BigDecimal.ZERO.compareTo(daysBetweenOpEndStart) == 0))) {
							// Reached when the row lies within the period, or when its span is
							// zero and it does not end after the period; values are then taken
							// whole.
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
                    
                    // A row's prorated quantity feeds the day count when flagged for days and the
                    // quantity total when flagged for quantity; a row with both flags adds to
                    // both.
                    if (isSimulationDayNumberAbo(resLine)) {
                        periodNbDayAbo = periodNbDayAbo.add(tmpQuantity);
                    }
                    if (isSimulationQuantity(resLine)) {
                        periodQuantity = periodQuantity.add(tmpQuantity);
                    }
                    // Amounts are summed only for rows flagged for amount, whatever their other
                    // flags.
                    if (isSimulationAmount(resLine)) {
                        periodMontantTtc = periodMontantTtc.add(tmpMontantTtc);
                        periodMontantHtc = periodMontantHtc.add(tmpMontantHtc);
                    }
                }
            }
            
        } else {
        	// An empty row list marks the period no_data before any status test and leaves the
        	// window as the full period.
        	status = "no_data";
        }
        
        Date minD = period.getFromDate();
        Date maxD = period.getToDate();
        // minD becomes the later of the period start and the earliest row start.
        if(minDate != null) {
        	minD = periodStartDate.compareTo(minDate) >= 0 ? periodStartDate : minDate;
        }
        
        // maxD becomes the earlier of the period end and the latest row end; for example, a period
        // ending on day 31 with rows ending on day 20 reports day 20.
        if(maxDate != null) {
        	maxD = periodEndDate.compareTo(maxDate) >= 0 ? maxDate : periodEndDate;
        }
        
        if(StringUtils.isBlank(status)) {
        	// A period starting before the subscription date is err_date even when it is fully
        	// covered.
        	if (dateSubscription != null && period.getFromDate().before(dateSubscription)) {
        		status = "err_date";
        	} else if (minD != null && period.getFromDate().compareTo(minD) == 0 && maxD != null && period.getToDate().compareTo(maxD) == 0) {
        		status = "all_data";
        	} else {
        		status = "partial_data";
        	}
        }
        
        SimulatedBillingResponseDto periodResponse = new SimulatedBillingResponseDto();
        // The period id is parsed again as a Long; it already parsed during the sort, so it cannot
        // fail here.
        periodResponse.setPeriodId(Long.valueOf(period.getPeriodId()));
        periodResponse.setMinSimulatedOpeartionDate(DateUtils.formatAsDate(minD));
        periodResponse.setMaxSimulatedOpeartionDate(DateUtils.formatAsDate(maxD));
        periodResponse.setQuantity(periodQuantity);
        periodResponse.setAmountWithoutTax(periodMontantHtc);
        periodResponse.setAmountWithTax(periodMontantTtc);
        periodResponse.setStatus(status);
        // The day count is rounded to whole days HALF_UP, so the 29.9999970 example above reports
        // 30. Quantity and amounts keep the extra seven places from prorating.
        periodResponse.setNumberDayAbo(periodNbDayAbo.setScale(0, RoundingMode.HALF_UP));
        // Null except on the charge-code path, where it is the group's unit amount.
        periodResponse.setUnitPrice(unitAmount);
        
        SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);
        // With no rows, creationDate stays null and the response's creation date is left unset.
        if (creationDate == null) {
            log.error("creation date is null");
        } else {
            // Falls back to DateUtils.formatAsDate if SimpleDateFormat throws, and to an empty
            // string if that throws too.
            try {
                periodResponse.setCreationDate(sdf.format(creationDate));
            } catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
                try {
                    periodResponse.setCreationDate(DateUtils.formatAsDate(creationDate));
                } catch (Exception e2) {
                    log.error(e.getLocalizedMessage(), e2);
                    periodResponse.setCreationDate("");
                }
            }
         }
        return periodResponse;
    }
    
    /**
     * Chooses one of four named queries by whether a charge code is given and whether creationDate
     * is a valid yyyy-MM-dd string; an invalid date string is ignored rather than rejected. All
     * four share the subscription, minFromDate and maxToDate parameters, so one query covers the
     * span from the earliest period start to the latest period end.
     */
    private Query buildQuery(String subscriptionCode, String chargeCode, List<PeriodDto> periods, String creationDate) {
    	
    	Query query = null;
    	
		if (StringUtils.isNotBlank(subscriptionCode) && CollectionUtils.isNotEmpty(periods)) {
			// rechercher les operations :
			Date minFromDate = periods.parallelStream().map(PeriodDto::getFromDate).min(Date::compareTo).get();
			// These outer bounds of all periods limit the fetched rows, which getSimulatedBilling
			// later splits per period.
			Date maxToDate = periods.parallelStream().map(PeriodDto::getToDate).max(Date::compareTo).get();
			if (minFromDate != null && maxToDate != null) {
				EntityManager entityManager = subscriptionService.getEntityManager();
				if (StringUtils.isNotBlank(chargeCode) && StringUtils.isNotBlank(creationDate)
						&& isValidDateFormat(creationDate, YYYY_MM_DD)) {
					query = entityManager.createNamedQuery("SimulatedBilling.basicByChargeAndCreationDate");
					query.setParameter("chargeCode", chargeCode);
					query.setParameter("creationDate",
							DateUtils.parseDateWithPattern(creationDate, YYYY_MM_DD));
				} else if (StringUtils.isNotBlank(chargeCode)) {
					query = entityManager.createNamedQuery("SimulatedBilling.basicByCharge");
					query.setParameter("chargeCode", chargeCode);
				} else if (StringUtils.isNotBlank(creationDate) && isValidDateFormat(creationDate, YYYY_MM_DD)) {
					query = entityManager.createNamedQuery("SimulatedBilling.basicByCreationDate");
					query.setParameter("creationDate",
							DateUtils.parseDateWithPattern(creationDate, YYYY_MM_DD));
				} else {
					query = entityManager.createNamedQuery("SimulatedBilling.basic");
				}
				// The subscription code is uppercased here, as in findSubscriptionByCode.
				query.setParameter("subscription", subscriptionCode.toUpperCase());
				query.setParameter("maxToDate", maxToDate);
				query.setParameter("minFromDate", minFromDate);
			}
		}
        
        return query;
    }
    
    /**
     * Prefers the root cause's message when the exception has a cause; the result may be null if
     * that exception carries no message.
     */
    private String getMessageError(Exception e) {
        String message = "";
        if (e.getCause() != null) {
            message = ExceptionUtils.getRootCause(e).getLocalizedMessage();
        } else {
            message = e.getLocalizedMessage();
        }
        return message;
    }
    
    /**
     * A null flag counts as false, as in the two helpers below.
     */
    private boolean isSimulationQuantity(ResultLine resLine) {
        return (resLine.getSimulationQuantity() != null ? resLine.getSimulationQuantity().booleanValue() : false);
    }
    
    private boolean isSimulationAmount(ResultLine resLine) {
        return (resLine.getSimulationAmount() != null ? resLine.getSimulationAmount().booleanValue() : false);
    }
    
    private boolean isSimulationDayNumberAbo(ResultLine resLine) {
        return (resLine.getSimulationDayNumberAbo() != null ? resLine.getSimulationDayNumberAbo().booleanValue() : false);
    }
    
    /**
     * date2 goes first to daysBetween, so callers pass the later date as date1 and the earlier one
     * as date2.
     */
    private BigDecimal daysBetweenPlusOne(Date date1, Date date2) {
        return BigDecimal.ONE.add(BigDecimal.valueOf(DateUtils.daysBetween(date2, date1)));
    }
    
    /**
     * Non-lenient parsing makes an out-of-range day or month fail instead of rolling over.
     * parse(String) does not require the whole string to be consumed, so extra trailing text still
     * passes.
     */
    private boolean isValidDateFormat(String dateValue, String format) {
		if (StringUtils.isNoneBlank(dateValue, format)) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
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
	 * HTTP entry point. It answers 400 for a missing role, bad input or any exception, and 200
	 * with BLOCKED when the lock flag is set. Otherwise it answers 200 with getSimulatedBilling's
	 * status, which may itself be FAILED.
	 */
	public Response getSimulatedBillingFront(SimulatedBillingDto simulatedBillingDto) {

		// The role check runs before the try, so it is outside this method's exception handling.
		if (!currentUser.hasRole(API_SIMUL_BILLING_FRONT_ROLE)) {
			return Response.status(Response.Status.BAD_REQUEST).entity(new SimulatedBillingActionStatus(
					SimulatedBillingStatusEnum.FAILED, "User does not have required role")).build();
		}

		try {
			if (simulatedBillingDto == null) {
				return Response.status(Response.Status.BAD_REQUEST).entity(new SimulatedBillingActionStatus(
						SimulatedBillingStatusEnum.FAILED, "Missing Parameter simulatedBillingDto")).build();
			}

			String subscriptionCode = simulatedBillingDto.getSubscriptionCode();
			if (StringUtils.isBlank(subscriptionCode)) {
				return Response.status(Response.Status.BAD_REQUEST).entity(new SimulatedBillingActionStatus(
						SimulatedBillingStatusEnum.FAILED, "Missing Parameter subscriptionCode")).build();
			}

			// Loads the subscription with accessPoints requested, which the lock check needs;
			// getSimulatedBilling loads it again through its own query.
			Subscription subscription = subscriptionService.findByCode(subscriptionCode,
					Arrays.asList("accessPoints"));
			if (subscription == null) {
				return Response.status(Response.Status.BAD_REQUEST)
						.entity(new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED,
								"No subscription found with code " + subscriptionCode))
						.build();
			}

			// A lock lookup that finds no row, or a subscription without access points, throws and
			// ends in the catch as a 400.
			boolean frontGraghLock = getInfoFrontGraghLock(subscription);
			if (frontGraghLock) {
				return Response.status(Response.Status.OK)
						.entity(new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.BLOCKED,
								"Graphe temporairement bloqué " + subscriptionCode))
						.build();
			}
			return Response.status(Response.Status.OK).entity(getSimulatedBilling(simulatedBillingDto)).build();

		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
			return Response.status(Response.Status.BAD_REQUEST)
					.entity(new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, getMessageError(e)))
					.build();
		}
	}
    
	private boolean getInfoFrontGraghLock(Subscription subscription) {
		// Only the first access point is used; an empty list throws IndexOutOfBoundsException.
		Access access = subscription.getAccessPoints().get(0);
		// Reads the lock flag from the row with the latest validity_end_date for the access user
		// id; getSingleResult throws NoResultException when no row matches.
		String querry = "select  front_graph_lock from maco_d_pod_maco mac  where ext_id=:prmId  order by ext_id ,validity_end_date desc limit 1";
		Map<String, Object> params = new HashMap<>();
		params.put("prmId", access.getAccessUserId());

		Object res = subscriptionService.getEntityManager().createNativeQuery(querry)
				.setParameter("prmId", access.getAccessUserId()).getSingleResult();
		// A null flag column reads as not locked; otherwise the result is unboxed as a Boolean, so
		// a non-boolean column type would throw ClassCastException.
		if (res == null) {
			return false;
		}
		return (boolean) res;
	}

}
