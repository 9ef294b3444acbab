/*
 * Job that deletes custom entity instances older than a set number of months, for each configured
 * entity code. For each code it first counts the matching instances. It then lists the first 500
 * by ascending id and removes them, over and over, until a list comes back empty or a page fails.
 * The processed count, error count and a report line go into the job result only for codes that
 * had matches. The method runs with transactions not supported, so its removals are not held
 * together in one transaction by this method.
 */
package org.cyberix.custom.job;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.collections.CollectionUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.BaseJobBean;
import org.cyberix.admin.job.logging.JobLoggingInterceptor;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.api.dto.response.PagingAndFiltering;
import org.cyberix.interceptor.PerformanceInterceptor;
import org.cyberix.model.customEntities.CustomEntityInstance;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.custom.CustomEntityInstanceService;
import org.slf4j.Logger;

@Stateless
public class PurgeCustomEntityInstanceJobBean extends BaseJobBean implements Serializable {

	private static final long serialVersionUID = 2226065462536318643L;

	@Inject
	private CustomEntityInstanceService customEntityInstanceService;
	
	@Inject
	private Logger log;
	
	/*
	 * Paramètres du job :
	 * PurgeCustomEntityInstanceJob_cei_cet_code : codes des custom entities dont les instances sont à purger
	 * PurgeCustomEntityInstanceJob_cei_nbMonths : ancienneté (en mois) au-delà de laquelle les instances sont purgées
	 */
	@Interceptors({ JobLoggingInterceptor.class, PerformanceInterceptor.class })
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {
		try {
			List<String> targetCeis = (ArrayList<String>) this.getParamOrCFValue(jobInstance, "PurgeCustomEntityInstanceJob_cei_cet_code");
			Long nbMonths = (Long) this.getParamOrCFValue(jobInstance, "PurgeCustomEntityInstanceJob_cei_nbMonths");
			// A missing, zero or negative month count fails the whole job; the exception is caught
			// below and registered as the job error.
			if(nbMonths == null || (nbMonths != null && 0L >= nbMonths)) {
				throw new BusinessException("Le paramêtre nbMonths est obligatoire");
			}

			long globalNbItemsToProcess = 0;
			
			if(CollectionUtils.isNotEmpty(targetCeis) && (nbMonths != null && 0L < nbMonths)) {
				Date date = null;
				Map<String, Object> filters = null;
				PaginationConfiguration pg = null;
				
				for(String targetCei : targetCeis) {
					// The cutoff is now minus nbMonths months, so 6 gives the date six months
					// before the run. It is worked out again for each code, so later codes get a
					// slightly later cutoff.
					date = DateUtils.addMonthsToDate(new Date(), nbMonths.intValue() * -1);
					
					filters = new HashMap<String, Object>();
					filters.put("cetCode", targetCei);
					filters.put("toRange auditable.created", date);
					pg = new PaginationConfiguration(filters);
					
					long nbItemsToProcess = customEntityInstanceService.count(pg);
					globalNbItemsToProcess += nbItemsToProcess;
					
					long nbItemsCorrectlyProcessed = 0;
					if(nbItemsToProcess > 0 ) {
						
						// Every list call starts at the same position. Because each pass deletes
						// the rows it read, the next call returns the following 500 rows.
						pg = new PaginationConfiguration(null, 500, filters, null, null, new Object[] { "id", PagingAndFiltering.SortOrder.ASCENDING });
						List<CustomEntityInstance> rows = null;
						
						do {
							try {
								rows = customEntityInstanceService.list(pg);
								log.info("remaining lines : {}", nbItemsToProcess - nbItemsCorrectlyProcessed);
								
								Set<Long> ids = rows.parallelStream().map(row -> row.getId()).collect(Collectors.toSet());
								if(CollectionUtils.isNotEmpty(ids)) {
									customEntityInstanceService.remove(ids);
									nbItemsCorrectlyProcessed += ids.size();
								}
								else {
									break;
								}
							} catch (Exception e) {
								// A failed page is logged and ends the purge for this code; its rows
								// are reported as errors below.
								log.error(e.getLocalizedMessage(), e);
								break;
							}
						}
						while(CollectionUtils.isNotEmpty(rows));
						
						// Rows that were counted but not removed become errors: 1200 counted and a
						// failure after two pages gives 1000 processed and 200 with errors.
						result.addNbItemsCorrectlyProcessed(nbItemsCorrectlyProcessed);
						result.addNbItemsProcessedWithError(nbItemsToProcess - nbItemsCorrectlyProcessed);
						result.addReport("Purged " + nbItemsCorrectlyProcessed + " " + targetCei  + " custom entities");
					}
				}
				
				// The total is added only after all codes finish, so an exception that ends the
				// job earlier leaves it unrecorded.
				result.addNbItemsToProcess(globalNbItemsToProcess);
			}
		} catch (Exception e) {
			log.error("Failed to purge database", e);
			result.registerError(e.getClass().getName()+" "+e.getMessage());
		}
	}
}
