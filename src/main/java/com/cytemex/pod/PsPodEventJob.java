/*
 * Picks up CSV files whose names contain B2B_PS_POD_EVENT under the configured folder's in
 * directory, validates and parses each one, and updates the matching rows of the ct_pod_event
 * custom table. execute drives one lazy stream: each file is moved to an ongoing folder, then to
 * rejected or processed depending on validation, parsing and a database lookup of its ID_HEADER
 * values, and its entries go to updatePodEvents. The counters and the stored result are instance
 * state shared by the stream lambdas and helpers, reset at the start of every run. updatePodEvents
 * reads rows by position, so columnsPodEvent and its index mapping must stay in the same order.
 */
package com.cytemex.pod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.job.Job;

@Stateless
public class PsPodEventJob extends Job {
	@Inject
	protected ParamBeanFactory paramBeanFactory;

	@Inject
	private CustomTableService customTableService;
	/**
	 * Set from the execute argument so that the stream lambdas and isHeaderPresent add their
	 * reports to the result of the current run.
	 */
	private JobExecutionResultImpl jobExecutionResult;
	private JobInstance followingJob;	
	/**
	 * Used verbatim as the select list of the native query in updatePodEvents. The position of
	 * each name is the array index read there: id is index 0, cf_pevent_type_flux_core is 84 and
	 * cf_pevent_profil is 85. Names after cf_pevent_profil are selected but never copied into the
	 * update map. Inserting a column before cf_pevent_profil shifts every later index.
	 */
	private String columnsPodEvent="id,cf_pevent_id,cf_pevent_ext_id,cf_pevent_event_date,cf_pevent_event_nature,cf_pevent_statut_core,cf_pevent_process_date,cf_pevent_err_code,cf_pevent_err_message,cf_pevent_grid_contract,cf_pevent_arp_eic_code,cf_pevent_supplier_eic_code,cf_pevent_address_street_num,cf_pevent_address_street,cf_pevent_address_staircase,cf_pevent_address_floor,cf_pevent_locality,cf_pevent_zip_code,cf_pevent_city,cf_pevent_country,cf_pevent_code_insee,cf_pevent_etat_contractuel_ixnebex,cf_pevent_borne_fixe,cf_pevent_type_hebergement,cf_pevent_fta,cf_pevent_date_der_modif_fta,cf_pevent_cal_four,cf_pevent_cal_dist,cf_pevent_puiss_souscrite,cf_pevent_date_der_augment_ps,cf_pevent_date_der_diminu_ps,cf_pevent_segment_prm,cf_pevent_num_depannage,cf_pevent_type_compteur,cf_pevent_num_serie,cf_pevent_ppt_compt,cf_pevent_access_compt,cf_pevent_coeff_lecture_compt,cf_pevent_id_plage_heures_creuses,cf_pevent_plage_heures_creuses,cf_pevent_intensite_disjoncteur,cf_pevent_calibre_disjoncteur,cf_pevent_periodicite_releve,cf_pevent_tele_oper,cf_pevent_cat_client,cf_pevent_resid_client,cf_pevent_sensible_prm,cf_pevent_niv_ouvert_compt,cf_pevent_autoproducteur,cf_pevent_autoconso_collectif,cf_pevent_etat_alim_prm,cf_pevent_domaine_tension,cf_pevent_tension_livraison,cf_pevent_mode_alimentation,cf_pevent_puiss_raccord,cf_pevent_date_coup,cf_pevent_motif_coup,cf_pevent_local_coup,cf_pevent_puiss_lim,cf_pevent_motif_lim,cf_pevent_branchement_provisoire,cf_pevent_gps_longitude,cf_pevent_gps_latitude,cf_pevent_gps_altitudevaleur,cf_pevent_gps_altitudeunite,cf_pevent_gps_qualite,cf_pevent_event_type,cf_pevent_load_date,cf_pevent_elec_puiss_souscrite_1,cf_pevent_elec_puiss_souscrite_2,cf_pevent_elec_puiss_souscrite_3,cf_pevent_elec_puiss_souscrite_4,cf_pevent_elec_puiss_souscrite_5,cf_pevent_elec_puiss_souscrite_6,cf_pevent_elec_puiss_souscrite_7,cf_pevent_elec_puiss_souscrite_8,cf_pevent_elec_puiss_souscrite_classe_1,cf_pevent_elec_puiss_souscrite_classe_2,cf_pevent_elec_puiss_souscrite_classe_3,cf_pevent_elec_puiss_souscrite_classe_4,cf_pevent_elec_puiss_souscrite_classe_5,cf_pevent_elec_puiss_souscrite_classe_6,cf_pevent_elec_puiss_souscrite_classe_7,cf_pevent_elec_puiss_souscrite_classe_8,cf_pevent_type_flux_core,cf_pevent_profil,cf_pevent_ot_update,cf_pevent_date_der_modif_ps,cf_pevent_ps_unit,cf_pevent_structure_horos,cf_pevent_gr_periode_mob,cf_pevent_plage_rel,cf_pevent_mode_trait_compt,cf_pevent_trans_courant_position";
    /**
     * Number of files moved to processed in the current run; ko counts files rejected at
     * validation, at parsing or at the ID_HEADER lookup.
     */
    private int ok = 0;
    private int ko = 0;

	@Override
	protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
		log.info("checking ps pod event file");
		// Reset because the counters are fields on the bean instance and would otherwise carry
		// over from an earlier run on the same instance.
		ok = 0;
        ko = 0;
        jobExecutionResult = result;
        // The following job is kept here and cleared on the instance while the files are
        // processed, then set back on the instance before returning so the framework chains it.
        followingJob = jobInstance.getFollowingJob();
        jobInstance.setFollowingJob(null);
		String rootPodEventFolderPath = retrieveFolderPath();
		// A null or blank folder setting ends the run without touching any file. The following job
		// is put back first so chaining still happens, and no item counts are set on the result in
		// this case.
		if (rootPodEventFolderPath == null || rootPodEventFolderPath.isBlank()) {
			jobInstance.setFollowingJob(followingJob);
			return; 
		}
		// The root is the chroot directory string concatenated with the configured path, then its
		// in subdirectory. There is no separator between the two, so a chroot of /data and a path
		// of pod give /datapod/in, while /pod gives /data/pod/in. Files.walk descends recursively,
		// and the try-with-resources closes the directory stream.
		try (Stream<Path> paths = Files.walk(Paths.get(paramBeanFactory.getChrootDir() + rootPodEventFolderPath).resolve(Path.of("in")))) {
			// The stream is lazy, so each file passes through every stage, from the move to
			// ongoing to the database update, before the next file is taken. Symbolic links are
			// not followed when testing for regular files.
			paths.filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS))
		    	.filter(path -> path.getFileName().toString().contains("B2B_PS_POD_EVENT"))
				.map(csvFilePath -> new PodEventValidator(result, csvFilePath))
				.peek(csvFile -> csvFile.toOngoingFolder())
				.filter(podEventFile -> {
					// An invalid file is moved to rejected, reported by name and counted in ko.
					// Returning false drops it, so it is never parsed.
					boolean isValidPod = podEventFile.isFileValid();
					if (!isValidPod) {
						podEventFile.toRejectedFolder();
						jobExecutionResult.addReport(String.format("Fichier PoD_Event %s est non conforme", podEventFile.getFileName()));
		    			log.warn("the pod event file(s) is not in valid format, it will be moved to rejected directory");
		    			ko++;
					};
					return isValidPod;
				})
				.map(pdEventFile -> {
					// toPodEvents yields one map per entry, or null when parsing fails. A null
					// result is rejected with the validator's own report. A list with no ID_HEADER
					// already in ct_pod_event is rejected and emptied. Anything else is moved to
					// processed and counted in ok.
					List<Map<String,Object>> podEventsEntries = pdEventFile.toPodEvents(true);
					if (podEventsEntries == null) {
				    	pdEventFile.toRejectedFolder();
				    	jobExecutionResult.addReport(pdEventFile.executionResult.getReport());
		    			ko++;
						// An empty list is returned rather than null so that the final forEach can
						// call updatePodEvents on every element; with no entries it runs no query.
						return new ArrayList<Map<String,Object>>();
					} else if (!isHeaderPresent(podEventsEntries)) {
				    	pdEventFile.toRejectedFolder();
				    	log.warn("Fichier PoD_Event {} avec Event_ID en doublon", pdEventFile.getFileName());
				    	// Emptying the list keeps the entries of a rejected file out of the
				    	// database update.
				    	podEventsEntries = Collections.emptyList();
		    			ko++;
					} else {
				    	pdEventFile.toProcessedFolder();
		    			ok++;
					}
					return podEventsEntries;
				}).forEach(this::updatePodEvents);		
		    jobExecutionResult.addReport("");
			
		} catch (IOException | BusinessException e) {
			jobExecutionResult.registerError("there was a problem during files reading");
			log.error("there was a problem during files reading", e);
		}
		jobExecutionResult.setNbItemsCorrectlyProcessed(ok);
        jobExecutionResult.setNbItemsProcessedWithError(ko);
        jobInstance.setFollowingJob(followingJob);

	}

	/**
	 * Returns true as soon as one entry's ID_HEADER, parsed with Long.valueOf and so expected to
	 * be a numeric string, exists as cf_pevent_id in ct_pod_event. findFirst stops at the first
	 * hit, so only absent IDs met before it are reported. For IDs 10, 11 and 12 where only 11
	 * exists, 10 is reported, 12 is never queried and the result is true. An empty list gives
	 * false.
	 */
	private boolean isHeaderPresent(List<Map<String, Object>> podEventsEntries) {
		return podEventsEntries.stream().filter(pod -> {
			boolean isPresent = customTableService.containsRecordOfTableByColumn("ct_pod_event", "cf_pevent_id", Long.valueOf((String)pod.get("ID_HEADER")));
			if(!isPresent) {
				jobExecutionResult.addReport("\n "+pod.get("ID_HEADER") +" est absent");
			}
			 return 	isPresent;
			}
			).findFirst().isPresent();
	}
	/**
	 * For each parsed entry, reads the existing row whose cf_pevent_id equals the entry's
	 * ID_HEADER and copies its non-null columns into a map keyed by column name. It then overlays
	 * the subscribed power pair chosen by indexClass and passes the map to
	 * customTableService.update. An entry with no matching row produces an empty map, and nothing
	 * is updated for it.
	 */
	private void updatePodEvents(List<Map<String, Object>> podToUpdate) {
		
		podToUpdate.stream().forEach(map -> {
			
			// setMaxResults(1) keeps at most one row even if several share the identifier, so the
			// loop below fills the map at most once.
			List<Object[]> results = customTableService.getEntityManager()
				    .createNativeQuery(
				        "select "+columnsPodEvent+ " from ct_pod_event where cf_pevent_id =:peventId")
				    .setParameter("peventId", Long.valueOf((String)map.get("ID_HEADER"))).setMaxResults(1)
				    .getResultList();
			
			Map<String, Object> result = new HashMap<String, Object>();
			results.stream().forEach(obj -> {
				
				// A row shorter than 85 columns is logged, leaves the map empty and so is not
				// written.
				if (obj.length >= 85) {
					// Null columns are left out of the map rather than stored as null. id comes
					// from index 0, so the row's key travels with the values handed to update.
					if (Objects.nonNull(obj[0])) result.put("id", obj[0]);
					if (Objects.nonNull(obj[1])) result.put("cf_pevent_id", obj[1]);
					if (Objects.nonNull(obj[2])) result.put("cf_pevent_ext_id", obj[2]);
					if (Objects.nonNull(obj[3])) result.put("cf_pevent_event_date", obj[3]);
					if (Objects.nonNull(obj[4])) result.put("cf_pevent_event_nature", obj[4]);
					if (Objects.nonNull(obj[5])) result.put("cf_pevent_statut_core", obj[5]);
					if (Objects.nonNull(obj[6])) result.put("cf_pevent_process_date", obj[6]);
					if (Objects.nonNull(obj[7])) result.put("cf_pevent_err_code", obj[7]);
					if (Objects.nonNull(obj[8])) result.put("cf_pevent_err_message", obj[8]);
					if (Objects.nonNull(obj[9])) result.put("cf_pevent_grid_contract", obj[9]);
					if (Objects.nonNull(obj[10])) result.put("cf_pevent_arp_eic_code", obj[10]);
					if (Objects.nonNull(obj[11])) result.put("cf_pevent_supplier_eic_code", obj[11]);
					if (Objects.nonNull(obj[12])) result.put("cf_pevent_address_street_num", obj[12]);
					if (Objects.nonNull(obj[13])) result.put("cf_pevent_address_street", obj[13]);
					if (Objects.nonNull(obj[14])) result.put("cf_pevent_address_staircase", obj[14]);
					if (Objects.nonNull(obj[15])) result.put("cf_pevent_address_floor", obj[15]);
					if (Objects.nonNull(obj[16])) result.put("cf_pevent_locality", obj[16]);
					if (Objects.nonNull(obj[17])) result.put("cf_pevent_zip_code", obj[17]);
					if (Objects.nonNull(obj[18])) result.put("cf_pevent_city", obj[18]);
					if (Objects.nonNull(obj[19])) result.put("cf_pevent_country", obj[19]);
					if (Objects.nonNull(obj[20])) result.put("cf_pevent_code_insee", obj[20]);
					if (Objects.nonNull(obj[21])) result.put("cf_pevent_etat_contractuel_ixnebex", obj[21]);
					if (Objects.nonNull(obj[22])) result.put("cf_pevent_borne_fixe", obj[22]);
					if (Objects.nonNull(obj[23])) result.put("cf_pevent_type_hebergement", obj[23]);
					if (Objects.nonNull(obj[24])) result.put("cf_pevent_fta", obj[24]);
					if (Objects.nonNull(obj[25])) result.put("cf_pevent_date_der_modif_fta", obj[25]);
					if (Objects.nonNull(obj[26])) result.put("cf_pevent_cal_four", obj[26]);
					if (Objects.nonNull(obj[27])) result.put("cf_pevent_cal_dist", obj[27]);
					if (Objects.nonNull(obj[28])) result.put("cf_pevent_puiss_souscrite", obj[28]);
					if (Objects.nonNull(obj[29])) result.put("cf_pevent_date_der_augment_ps", obj[29]);
					if (Objects.nonNull(obj[30])) result.put("cf_pevent_date_der_diminu_ps", obj[30]);
					if (Objects.nonNull(obj[31])) result.put("cf_pevent_segment_prm", obj[31]);
					if (Objects.nonNull(obj[32])) result.put("cf_pevent_num_depannage", obj[32]);
					if (Objects.nonNull(obj[33])) result.put("cf_pevent_type_compteur", obj[33]);
					if (Objects.nonNull(obj[34])) result.put("cf_pevent_num_serie", obj[34]);
					if (Objects.nonNull(obj[35])) result.put("cf_pevent_ppt_compt", obj[35]);
					if (Objects.nonNull(obj[36])) result.put("cf_pevent_access_compt", obj[36]);
					if (Objects.nonNull(obj[37])) result.put("cf_pevent_coeff_lecture_compt", obj[37]);
					if (Objects.nonNull(obj[38])) result.put("cf_pevent_id_plage_heures_creuses", obj[38]);
					if (Objects.nonNull(obj[39])) result.put("cf_pevent_plage_heures_creuses", obj[39]);
					if (Objects.nonNull(obj[40])) result.put("cf_pevent_intensite_disjoncteur", obj[40]);
					if (Objects.nonNull(obj[41])) result.put("cf_pevent_calibre_disjoncteur", obj[41]);
					if (Objects.nonNull(obj[42])) result.put("cf_pevent_periodicite_releve", obj[42]);
					if (Objects.nonNull(obj[43])) result.put("cf_pevent_tele_oper", obj[43]);
					if (Objects.nonNull(obj[44])) result.put("cf_pevent_cat_client", obj[44]);
					if (Objects.nonNull(obj[45])) result.put("cf_pevent_resid_client", obj[45]);
					if (Objects.nonNull(obj[46])) result.put("cf_pevent_sensible_prm", obj[46]);
					if (Objects.nonNull(obj[47])) result.put("cf_pevent_niv_ouvert_compt", obj[47]);
					if (Objects.nonNull(obj[48])) result.put("cf_pevent_autoproducteur", obj[48]);
					if (Objects.nonNull(obj[49])) result.put("cf_pevent_autoconso_collectif", obj[49]);
					if (Objects.nonNull(obj[50])) result.put("cf_pevent_etat_alim_prm", obj[50]);
					if (Objects.nonNull(obj[51])) result.put("cf_pevent_domaine_tension", obj[51]);
					if (Objects.nonNull(obj[52])) result.put("cf_pevent_tension_livraison", obj[52]);
					if (Objects.nonNull(obj[53])) result.put("cf_pevent_mode_alimentation", obj[53]);
					if (Objects.nonNull(obj[54])) result.put("cf_pevent_puiss_raccord", obj[54]);
					if (Objects.nonNull(obj[55])) result.put("cf_pevent_date_coup", obj[55]);
					if (Objects.nonNull(obj[56])) result.put("cf_pevent_motif_coup", obj[56]);
					if (Objects.nonNull(obj[57])) result.put("cf_pevent_local_coup", obj[57]);
					if (Objects.nonNull(obj[58])) result.put("cf_pevent_puiss_lim", obj[58]);
					if (Objects.nonNull(obj[59])) result.put("cf_pevent_motif_lim", obj[59]);
					if (Objects.nonNull(obj[60])) result.put("cf_pevent_branchement_provisoire", obj[60]);
					if (Objects.nonNull(obj[61])) result.put("cf_pevent_gps_longitude", obj[61]);
					if (Objects.nonNull(obj[62])) result.put("cf_pevent_gps_latitude", obj[62]);
					if (Objects.nonNull(obj[63])) result.put("cf_pevent_gps_altitudevaleur", obj[63]);
					if (Objects.nonNull(obj[64])) result.put("cf_pevent_gps_altitudeunite", obj[64]);
					if (Objects.nonNull(obj[65])) result.put("cf_pevent_gps_qualite", obj[65]);
					if (Objects.nonNull(obj[66])) result.put("cf_pevent_event_type", obj[66]);
					if (Objects.nonNull(obj[67])) result.put("cf_pevent_load_date", obj[67]);
					if (Objects.nonNull(obj[68])) result.put("cf_pevent_elec_puiss_souscrite_1", obj[68]);
					if (Objects.nonNull(obj[69])) result.put("cf_pevent_elec_puiss_souscrite_2", obj[69]);
					if (Objects.nonNull(obj[70])) result.put("cf_pevent_elec_puiss_souscrite_3", obj[70]);
					if (Objects.nonNull(obj[71])) result.put("cf_pevent_elec_puiss_souscrite_4", obj[71]);
					if (Objects.nonNull(obj[72])) result.put("cf_pevent_elec_puiss_souscrite_5", obj[72]);
					if (Objects.nonNull(obj[73])) result.put("cf_pevent_elec_puiss_souscrite_6", obj[73]);
					if (Objects.nonNull(obj[74])) result.put("cf_pevent_elec_puiss_souscrite_7", obj[74]);
					if (Objects.nonNull(obj[75])) result.put("cf_pevent_elec_puiss_souscrite_8", obj[75]);
					if (Objects.nonNull(obj[76])) result.put("cf_pevent_elec_puiss_souscrite_classe_1", obj[76]);
					if (Objects.nonNull(obj[77])) result.put("cf_pevent_elec_puiss_souscrite_classe_2", obj[77]);
					if (Objects.nonNull(obj[78])) result.put("cf_pevent_elec_puiss_souscrite_classe_3", obj[78]);
					if (Objects.nonNull(obj[79])) result.put("cf_pevent_elec_puiss_souscrite_classe_4", obj[79]);
					if (Objects.nonNull(obj[80])) result.put("cf_pevent_elec_puiss_souscrite_classe_5", obj[80]);
					if (Objects.nonNull(obj[81])) result.put("cf_pevent_elec_puiss_souscrite_classe_6", obj[81]);
					if (Objects.nonNull(obj[82])) result.put("cf_pevent_elec_puiss_souscrite_classe_7", obj[82]);
					if (Objects.nonNull(obj[83])) result.put("cf_pevent_elec_puiss_souscrite_classe_8", obj[83]);
					if (Objects.nonNull(obj[84])) result.put("cf_pevent_type_flux_core", obj[84]);
					if (Objects.nonNull(obj[85])) result.put("cf_pevent_profil", obj[85]);
					// indexClass from the parsed entry picks which numbered power pair takes the
					// file's values. For indexClass 3, cf_pevent_elec_puiss_souscrite_3 and
					// cf_pevent_elec_puiss_souscrite_classe_3 are overwritten, with null if the
					// entry lacks those keys. The cast requires indexClass to be a String or
					// absent.
					if (StringUtils.isNotEmpty((String) map.get("indexClass"))) {
						result.put("cf_pevent_elec_puiss_souscrite_"+map.get("indexClass"), map.get("cf_pevent_elec_puiss_souscrite_"+map.get("indexClass")));
						result.put("cf_pevent_elec_puiss_souscrite_classe_"+map.get("indexClass"), map.get("cf_pevent_elec_puiss_souscrite_classe_"+map.get("indexClass")));
					}
			    } else {
			        log.error("obj is incomplete {}", obj);
			    }
			});
			// The map is empty when no row matched or the row was too short, and in that case
			// update is not called.
			if (!result.isEmpty()) {
				customTableService.update("ct_pod_event", result);
			}
		});
	}
	@Override
	public JobCategoryEnum getJobCategory() {
		return CyberixJobCategoryEnum.MEDIATION;
	}

	/**
	 * Reads the folder from the cf_prv_pod_event_folder_path custom field of appProvider, which is
	 * not declared in this class. A null or blank value makes execute return before any file work.
	 */
	private String retrieveFolderPath() {
		return (String) appProvider.getCfValue("cf_prv_pod_event_folder_path");
	}

}
