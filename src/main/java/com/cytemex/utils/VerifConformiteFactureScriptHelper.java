/*
 * Checks that the wallet operations attached to each processing operation form a consistent set of
 * periods, then marks the rows of every processing operation as rejected or open.
 * processConformiteFactureCheckSecondStep loads energy and TURPE consumption rows with one native
 * query, turns them into DTOs and groups them by processing-operation id. Each group runs
 * duplicate, continuity and complementary-pair checks in a fixed order, and the first failure
 * records one reject entry and skips the group's remaining checks. After every group is checked,
 * rejected groups get status REJECTED with the error text, the others get OPEN, and row counts
 * accumulate in the caller's methodContext.
 */
package com.cytemex.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.billing.impl.WalletOperationService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
public class VerifConformiteFactureScriptHelper {

    /**
     * Receives the stack trace when the whole check aborts in
     * processConformiteFactureCheckSecondStep.
     */
    private Logger log = LoggerFactory.getLogger(VerifConformiteFactureScriptHelper.class);
    /**
     * Resolved by simple class name when the bean instance is created; its entity manager runs
     * every native query and update in this class.
     */
    private WalletOperationService walletOperationService = (WalletOperationService) EjbUtils.getServiceInterface(WalletOperationService.class.getSimpleName());

    /**
     * The error text is appended between part 1 and part 2, so it becomes a SQL string literal and
     * any single quote in it must already be doubled.
     */
    private final String REJECT_WOS_QUERY_PART_1 = "update billing_wallet_operation set status = 'REJECTED', reject_reason = '";
    /**
     * Rows are matched on the first string value of cf_wo_id_operation_de_traitement inside the
     * JSON cf_values column; callers append the quoted id list and the closing parenthesis.
     */
    private final String REJECT_WOS_QUERY_PART_2 = "' where cast(cf_values as json)#>>'{cf_wo_id_operation_de_traitement,0, string}' in (";

    /**
     * Reopens rows and clears any reject reason, matching processing-operation ids the same way as
     * the reject query.
     */
    private final String UPDATE_SUCCESSFUL_WALLET_OPEARTION = "update billing_wallet_operation set status = 'OPEN', reject_reason = null where cast(cf_values as json)#>>'{cf_wo_id_operation_de_traitement,0, string}' in (";
    /**
     * Columns come back positionally in each Object[] that toDtos hands to the
     * CustomWalletOperationDto constructor, so reordering them changes what each DTO receives.
     * Only the two consumption codes are read, only in OPEN or CANCELED status, and only rows not
     * already carrying a reject reason.
     */
    private final String CHECK_CLASSES_TEMPORELLES_PERIODS_SELECT_QUERY ="select wo.id wo_id, wo.code wo_code, wo.parameter_3 classe_temporelle, cast(wo.cf_values as json)#>>'{cf_wo_id_operation_de_traitement,0, string}' as op_traitement_id, to_date(cast(wo.cf_values as json)#>>'{cf_wo_date_debut_operation,0, date}','yyyy-mm-dd') as op_traitement_start, to_date(cast (wo.cf_values as json)#>>'{cf_wo_date_fin_operation,0, date}','yyyy-mm-dd') as op_traitement_end, date(wo.start_date) start_date, date(wo.end_date) end_date from billing_wallet_operation wo where wo.code in ('CH_AQ_USG_CONSO_ENERGIE', 'CH_AQ_USG_CONSO_TURPE') and wo.status in ('OPEN', 'CANCELED') and wo.reject_reason is null";

    /**
     * Stored as reject_reason when a complementary pair is missing in processCase.
     */
    private final String ERR_VER_005 = "ERR_VER_005-Les périodes de classes temporelles ne sont pas cohérentes";
    /**
     * The doubled quote keeps the message valid inside the SQL literal built by
     * buildFailedWoQuery; the database stores a single quote.
     */
    private final String ERR_VER_006 = "ERR_VER_006-Les dates de validité sont incohérentes avec les dates d''opération de traitement";

    
    /**
     * Expects a mutable methodContext; results are reported through its RESULT_NB_OK, RESULT_NB_KO
     * and RESULT_REPORT keys.
     */
    public void processConformiteFactureCheckSecondStep(Map<String, Object> methodContext) {
    	 try {
             EntityManager entityManager = walletOperationService.getEntityManager();

             List<ConformiteCheckRejectDto> rejectedWos = new ArrayList<ConformiteCheckRejectDto>();
             Query query = entityManager.createNativeQuery(CHECK_CLASSES_TEMPORELLES_PERIODS_SELECT_QUERY);
             List<Object[]> result = query.getResultList();
             if(CollectionUtils.isNotEmpty(result)) {
            	 // Rows with a null field are dropped inside this call, so they are neither
            	 // rejected nor reopened.
            	 Map<String,List<CustomWalletOperationDto>> wosByOperationDeTraitement = gatherWosByOperationId(result);
                 if(MapUtils.isNotEmpty(wosByOperationDeTraitement)) {
	            	 for (Map.Entry<String,List<CustomWalletOperationDto>> entry : wosByOperationDeTraitement.entrySet()) {
	            		 String operation = entry.getKey();
	            		 List<CustomWalletOperationDto> dtos = entry.getValue();
                       // debut ITERATION 
	            		 if(CollectionUtils.isNotEmpty(dtos)) {
	            			
	            			
	            			// *** Verification ConsoEnergie ***
	            			 
	            			// this variable will be set to true each time a rejected opertion is met, in this case we will
	            			// jump to next operation without executing the rest of the code
	            			boolean jumpToNext = false;
	            			
	            			// Energy checks run before the TURPE checks, and a failure here skips
	            			// the TURPE checks for the same processing operation.
	            			Predicate<? super CustomWalletOperationDto> predicateConsoEnergie = dto -> dto.matchConsoEnergie();
	            			List<CustomWalletOperationDto> consoEnergie = dtos.stream().filter(predicateConsoEnergie).collect(Collectors.toList());
                            if(CollectionUtils.isNotEmpty(consoEnergie)) {
                            	// test case 0 --> (flux HP or flux BASE) check flux duplication, check period continuity.
                            	Predicate<? super CustomWalletOperationDto> predicate0 = dto -> dto.matchHp() || dto.matchFBase();
                            	// Duplicates are checked before continuity, because the continuity
                            	// check compares only neighbouring periods after sorting.
                            	List<CustomWalletOperationDto> tmpCase = consoEnergie.stream().filter(predicate0).collect(Collectors.toList());
                            	if(CollectionUtils.isNotEmpty(tmpCase)) {
                            		jumpToNext = checkPeriodsDuplicates(tmpCase, rejectedWos, operation);
                            		if (jumpToNext)continue;
                            		
                            		// This call sorts tmpCase in place; tmpCase is a fresh
                            		// filtered copy, so dtos and consoEnergie keep their order.
                            		jumpToNext = checkGroupPeriodsContinuity(tmpCase, rejectedWos, operation);
                            		if (jumpToNext)continue;
                            	}
                            	
                            	// test case 1 --> (Hp or HC) check complementary rejected and dates.
                            	Predicate<? super CustomWalletOperationDto> predicate1 = dto -> dto.matchHpOrHc();
                            	
                            	// processCase filters consoEnergie again with predicate1, so HP or
                            	// HC rows are paired even when the HP or base flux group was
                            	// empty.
                            	jumpToNext = processCase(consoEnergie, predicate1, "case_1", operation, rejectedWos);
                            	if (jumpToNext)continue;
                            }
                            
                            
                            // *** Verification ConsoTurpe ***
                            
                            Predicate<? super CustomWalletOperationDto> predicateConsoTurpe = dto -> dto.matchConsoTurpe();
                            List<CustomWalletOperationDto> consoTurpe = dtos.stream().filter(predicateConsoTurpe).collect(Collectors.toList());
                            if(CollectionUtils.isNotEmpty(consoTurpe)) {
                            	// test case 0 --> (flux DHP or flux HPB or flux HPH or flux D BASE) check flux duplication, check period continuity.
                            	Predicate<? super CustomWalletOperationDto> predicate0 = dto -> dto.matchDhp() || dto.matchHpb() || dto.matchHph() || dto.matchDBase();
                            	// The same duplicate and continuity rules as for energy, applied
                            	// to the TURPE flux types together.
                            	List<CustomWalletOperationDto> tmpCase = consoTurpe.stream().filter(predicate0).collect(Collectors.toList());
                            	if(CollectionUtils.isNotEmpty(tmpCase)) {
                            		jumpToNext = checkPeriodsDuplicates(tmpCase, rejectedWos, operation);
                            		if (jumpToNext)continue;
                            		
                            		jumpToNext = checkGroupPeriodsContinuity(tmpCase, rejectedWos, operation);
                            		if (jumpToNext)continue;
                            	}
                            	
                            	//test case 2 --> (DHP or DHC) check complementary
                            	Predicate<? super CustomWalletOperationDto> predicate2 = dto -> dto.matchDhpOrDhc();
                            	
                            	// Each pair case filters its own subset, and a failure stops the
                            	// later cases for this processing operation.
                            	jumpToNext = processCase(consoTurpe, predicate2, "case_2", operation, rejectedWos);
                            	if (jumpToNext)continue;
                            	
                              	//test case 3 --> (HPB or HCB) check complementary
                            	Predicate<? super CustomWalletOperationDto> predicate3 = dto -> dto.matchHpbOrHcb();
                            	
                            	jumpToNext = processCase(consoTurpe, predicate3, "case_3", operation, rejectedWos);
                            	if (jumpToNext)continue;
                            	
                            	//test case 4 --> (HPH or HCH) check complementary
                            	Predicate<? super CustomWalletOperationDto> predicate4 = dto -> dto.matchHphOrHch();
                            	
                            	// The last check, so its result needs no continue.
                            	jumpToNext = processCase(consoTurpe, predicate4, "case_4", operation, rejectedWos);
                            }
	            			 
	            		 }
	            		// fin ITERATION
	            	 }
	            	 
	            	// Rejections are written first, and the successful update then leaves out
	            	// every rejected id. Neither update runs if an exception leaves the loop
	            	// early.
	            	updatedFailedWo(rejectedWos, entityManager, methodContext);
	            	updatedSuccessfulWo(rejectedWos, entityManager, wosByOperationDeTraitement, methodContext);
                 }
             }
             
         } catch (Exception e) {
             // Replaces any earlier report; no rows are updated in this run because both update
             // calls sit after the loop inside the same try.
             methodContext.put("RESULT_REPORT", "Error :" + e.getMessage());
             log.error(e.getLocalizedMessage(), e);
         }
    }

	/**
	 * Reopens every grouped processing operation that has no reject entry and adds the affected
	 * row count to RESULT_NB_OK.
	 */
	private void updatedSuccessfulWo(List<ConformiteCheckRejectDto> rejectedWos, EntityManager entityManager,
			Map<String, List<CustomWalletOperationDto>> wosByOperationDeTraitement, Map<String, Object> methodContext) {
		
		// Stays null when nothing was rejected, which selects the branch that reopens every group.
		List<String> failedWos = null;
		if(CollectionUtils.isNotEmpty(rejectedWos)) {
			failedWos = rejectedWos.stream().map(dto -> dto.getOpeartionDeTraitement()).collect(Collectors.toList());
    	}
		
		// Continues a counter already in methodContext, which must hold an Integer; otherwise
		// counting starts at 0.
		int rowsOk = methodContext.containsKey("RESULT_NB_OK") ? (Integer) methodContext.get("RESULT_NB_OK") : 0;
		
		if(failedWos == null ) {
			StringBuilder queryBuilder = new StringBuilder(UPDATE_SUCCESSFUL_WALLET_OPEARTION);
			// The caller only reaches this method with a non-empty map, so at least one id and its
			// trailing comma are appended. For keys A and B the list ends as 'A','B', once the
			// next line drops the last comma.
			wosByOperationDeTraitement.forEach((k,v) -> queryBuilder.append("'").append(k.replace("'", "''")).append("'").append(","));
			queryBuilder.deleteCharAt(queryBuilder.lastIndexOf(","));
			queryBuilder.append(")");
			rowsOk += entityManager.createNativeQuery(queryBuilder.toString()).executeUpdate();
		}else {
			boolean atLeastOne = false;
			StringBuilder queryBuilder = new StringBuilder(UPDATE_SUCCESSFUL_WALLET_OPEARTION);
			for (Map.Entry<String,List<CustomWalletOperationDto>> entry : wosByOperationDeTraitement.entrySet()) {
	   		 	String operation = entry.getKey();
	   		 	if(!failedWos.contains(operation)) {
	   		 		// Quotes inside an id are doubled so the id stays one SQL literal.
	   		 		queryBuilder.append("'").append(operation.replace("'", "''")).append("',");
	   		 		atLeastOne = true;
	   		 	}	 	
			}
			// With no id appended this removes a comma from the JSON path instead, which is why
			// the query only runs when atLeastOne is set.
			queryBuilder.deleteCharAt(queryBuilder.lastIndexOf(","));
			queryBuilder.append(")");
			if(atLeastOne) {
				rowsOk += entityManager.createNativeQuery(queryBuilder.toString()).executeUpdate();
			}
			
		}
			
		methodContext.put("RESULT_NB_OK", rowsOk);
		
	}

	/**
	 * Rejects the group with ERR_VER_006 at the first start instant or end instant seen twice, for
	 * example two periods starting on the same day. Returns true to tell the caller to skip the
	 * group's remaining checks.
	 */
	private boolean checkPeriodsDuplicates(List<CustomWalletOperationDto> tmpCase,
			List<ConformiteCheckRejectDto> rejectedWos, String operation) {
		boolean next = false;
		Set<Long> startDates = new HashSet<>();
		Set<Long> endDates = new HashSet<>();
		for (CustomWalletOperationDto dto : tmpCase) {
			// Start and end dates are non-null here because toDtos drops rows with any null field.
			if(!startDates.add(dto.getStartDate().getTime())) {
				rejectedWos.add(new ConformiteCheckRejectDto(ERR_VER_006,operation));
				next = true;
				break;
			}
			
			if(!endDates.add(dto.getEndDate().getTime())) {
				rejectedWos.add(new ConformiteCheckRejectDto(ERR_VER_006,operation));
				next = true;
				break;
			}
		}	
		
		return next;
	}

	/**
	 * After sorting by the DTO's compareTo, requires the first period to start on the processing
	 * start date, each next period to start exactly one day after the previous end, and the last
	 * period to end on the processing end date. A single period must match both bounds.
	 */
	private boolean checkGroupPeriodsContinuity(List<CustomWalletOperationDto> tmpCase,
			List<ConformiteCheckRejectDto> rejectedWos, String operation) {
		
		boolean next = false;
		
		// Mutates the caller's list, which is a filtered copy made for this check.
		Collections.sort(tmpCase);
		ListIterator<CustomWalletOperationDto> iterator = tmpCase.listIterator();
		boolean firstTime = true;
		while(iterator.hasNext()) {
			CustomWalletOperationDto current = iterator.next();
			//check start date of the first period agains start date of entity
			if(firstTime) {
				boolean datesSync = areStartDatesSync(current);
				if (!datesSync) {
					rejectedWos.add(new ConformiteCheckRejectDto(ERR_VER_006 ,operation));
					next = true;
					break;
				}else {
					firstTime = false;
				}	
			}
			
			//check next start date == current end date + 1
			if(iterator.hasNext()) {
				// Reading ahead moves the iterator past nextWo; the previous() call below returns
				// it so it becomes current on the next loop pass.
				CustomWalletOperationDto nextWo = iterator.next();
				// step back so that the next period is compared with the one after it
				iterator.previous();
				Date currentEndDate = current.getEndDate();
				if(currentEndDate == null) continue;
				// Example: a period ending on day 10 expects the following period to start on day
				// 11, compared to the exact instant.
				Date attendue = DateUtils.addDaysToDate(currentEndDate, 1);
				Date nextStartDate = nextWo.getStartDate();
				if(nextStartDate != null && (attendue.compareTo(nextStartDate)) != 0) {
					rejectedWos.add(new ConformiteCheckRejectDto(ERR_VER_006 ,operation));
					next = true;
					break;
				}
			}else {
				//check last period enddate with entity end date
				boolean datesSync = areEndDatesSync(current);
				if (!datesSync) {
					rejectedWos.add(new ConformiteCheckRejectDto(ERR_VER_006 ,operation));
					next = true;
					break;
				}
			}
			
		}
		
		return next;
	}

	/**
	 * True only when both dates are present and equal to the instant; a missing date counts as a
	 * mismatch.
	 */
	private boolean areStartDatesSync(CustomWalletOperationDto current) {
		Date startDate = (current.getStartDate());
		Date operationDeTraitementStartDate = (current.getOperationDeTraitementStartDate());
		if(startDate != null && operationDeTraitementStartDate !=null && startDate.compareTo(operationDeTraitementStartDate) == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Same rule as areStartDatesSync, applied to the end dates.
	 */
	private boolean areEndDatesSync(CustomWalletOperationDto current) {
		Date endDate = (current.getEndDate());
		Date operationDeTraitementEndDate = (current.getOperationDeTraitementEndDate());
		if(endDate != null && operationDeTraitementEndDate !=null && endDate.compareTo(operationDeTraitementEndDate) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Builds one update for all reject entries carrying err, or returns null when there are none.
	 * For ids X and Y it yields the reject query with err as reason and in ('X','Y').
	 */
	private Query buildFailedWoQuery(List<ConformiteCheckRejectDto> rejectedWos, EntityManager entityManager, String err) {
		// Matching is on the full error text, so the text must equal one of the two constants
		// exactly.
		List<ConformiteCheckRejectDto> errList = rejectedWos.stream().filter(dto -> err.equals(dto.getErrMsg())).collect(Collectors.toList());
		if(CollectionUtils.isNotEmpty(errList)) {
			List<String> opIds = errList.stream().map(dto -> dto.getOpeartionDeTraitement()).collect(Collectors.toList());
            if(CollectionUtils.isNotEmpty(opIds)) {
            	StringBuilder queryBuiled = new StringBuilder();
            	queryBuiled.append(REJECT_WOS_QUERY_PART_1).append(err).append(REJECT_WOS_QUERY_PART_2);
            	opIds.forEach(id -> queryBuiled.append("'").append(id.replace("'", "''")).append("'").append(","));
            	queryBuiled.deleteCharAt(queryBuiled.lastIndexOf(","));
            	queryBuiled.append(")");
            	return entityManager.createNativeQuery(queryBuiled.toString());
            }
		}
		
		return null;
		
	}


	/**
	 * Runs one update per error code and adds the rows touched to RESULT_NB_KO; the counter is
	 * left unwritten when nothing was rejected.
	 */
	private void updatedFailedWo(List<ConformiteCheckRejectDto> rejectedWos, EntityManager entityManager,
			Map<String, Object> methodContext) {
		if(CollectionUtils.isNotEmpty(rejectedWos)) {
    		
    		int rowsKo = methodContext.containsKey("RESULT_NB_KO") ? (Integer) methodContext.get("RESULT_NB_KO") : 0;
    		
    		Query query = buildFailedWoQuery(rejectedWos, entityManager, ERR_VER_005);
    		if(query != null) {
    			rowsKo +=  query.executeUpdate();
    		}
    		
    		Query query2 = buildFailedWoQuery(rejectedWos, entityManager, ERR_VER_006);
    		if(query2 != null) {
    			rowsKo +=  query2.executeUpdate();
    		}
    		methodContext.put("RESULT_NB_KO", rowsKo);
    	}
		
	}

	/**
	 * Keys are processing-operation ids, never null since toDtos filters them. HashMap gives no
	 * group order, while each list keeps query row order.
	 */
	private Map<String, List<CustomWalletOperationDto>> gatherWosByOperationId(List<Object[]> result) {
		Map<String, List<CustomWalletOperationDto>> res = new HashMap<>();
		
		if(CollectionUtils.isNotEmpty(result)) {
			 List<CustomWalletOperationDto> walletOperationDtos = toDtos(result);
			 if(CollectionUtils.isNotEmpty(walletOperationDtos)) {
				 walletOperationDtos.forEach(dto -> {
					 String operationDeTraitementId = dto.getOperationDeTraitementId();
					 if(res.containsKey(operationDeTraitementId)) {
						 res.get(operationDeTraitementId).add(dto);
					 }else {
						 List<CustomWalletOperationDto> newEntry= new ArrayList<>();
						 newEntry.add(dto);
						 res.put(operationDeTraitementId, newEntry);
					 }
				 });
			 }
		}
		
		return res;
	}

	private List<CustomWalletOperationDto> toDtos(List<Object[]> result) {
		List<CustomWalletOperationDto> res = new ArrayList<>();
		if(CollectionUtils.isNotEmpty(result)) {
			result.forEach(line ->  {
                CustomWalletOperationDto dto = new CustomWalletOperationDto(line);
                // All eight fields must be present; a row missing any of them is silently left out
                // of every check and update.
                if(!isAnyFieldsNull(dto.getId(), dto.getCode(), dto.getClasseTemporelle(), dto.getOperationDeTraitementId(), dto.getOperationDeTraitementStartDate(), dto.getOperationDeTraitementEndDate(),dto.getStartDate(), dto.getEndDate())) {
                	res.add(dto);
                }
                
            });
		}
		
		return res;
	}
	
	/**
	 * True as soon as one argument is null; false for an empty argument list.
	 */
	private boolean isAnyFieldsNull(Object...items) {
		return Arrays.stream(items).anyMatch(Objects::isNull);
	}

	/**
	 * For each unchecked row of the filtered subset, looks for the row of the complementary type
	 * whose period matches. Finding none records ERR_VER_005 and stops; finding one marks both
	 * rows checked so the partner is not tested again. Rows of neither type, or an unknown
	 * caseNum, leave predicate2 null and are skipped.
	 */
	private boolean processCase(List<CustomWalletOperationDto> dtos, Predicate<? super CustomWalletOperationDto> predicate1, String caseNum, String operation, List<ConformiteCheckRejectDto> rejectedWos) {
		boolean next = false;
		if(CollectionUtils.isNotEmpty(dtos)) {
        	List<CustomWalletOperationDto> tmpCase = dtos.stream().filter(predicate1).collect(Collectors.toList());
        	if(CollectionUtils.isNotEmpty(tmpCase)) {
         		
         		for (CustomWalletOperationDto dto : tmpCase) {
         			if(dto.isChecked()) continue;
         			Predicate<? super CustomWalletOperationDto> predicate2 = null;
         			switch (caseNum) {
					case "case_1":
						if(dto.matchHp()) {
							predicate2 = complice -> complice.matchHc() && complice.matchPeriod(dto);
						}else if (dto.matchHc()){
							predicate2 = complice -> complice.matchHp() && complice.matchPeriod(dto);
						}	
						break;
					case "case_2":
						if(dto.matchDhp()) {
							predicate2 = complice -> complice.matchDhc() && complice.matchPeriod(dto);
						}else if (dto.matchDhc()){
							predicate2 = complice -> complice.matchDhp() && complice.matchPeriod(dto);
						}	
						break;
					case "case_3":
						if(dto.matchHpb()) {
							predicate2 = complice -> complice.matchHcb() && complice.matchPeriod(dto);
						}else if (dto.matchHcb()){
							predicate2 = complice -> complice.matchHpb() && complice.matchPeriod(dto);
						}	
						break;
					case "case_4":
						if(dto.matchHph()) {
							predicate2 = complice -> complice.matchHch() && complice.matchPeriod(dto);
						}else if (dto.matchHch()){
							predicate2 = complice -> complice.matchHph() && complice.matchPeriod(dto);
						}	
						break;
					
					default:
						break;
					}
         			
         			if(predicate2 != null) {
         				// The search covers only rows of the same case subset.
         				List<CustomWalletOperationDto> compliceList = tmpCase.stream().filter(predicate2).collect(Collectors.toList());
             			if(CollectionUtils.isEmpty(compliceList)) {
             				rejectedWos.add(new ConformiteCheckRejectDto(ERR_VER_005,operation));
             				next = true;
             				break;
             			}else {
             				dto.setChecked(true);
             				// Thrown after dto is already marked checked. It propagates to
             				// processConformiteFactureCheckSecondStep, which reports the error and
             				// performs no update.
             				if(compliceList.size() > 1) throw new BusinessException("Error, more than one complementary Wallet Operation found");
             				compliceList.forEach(wo -> wo.setChecked(true));
        				}
         			}
         			
         			
         		}
         	}
        	
        	
        }
		
		return next;
	}
}
