package com.oc.eliq.script.utils;

import java.math.BigInteger;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.jfree.util.Log;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.PointOfDeliveryGridEnum;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.Tax;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.model.mediation.Access;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.model.tax.TaxCategory;
import org.cyberix.model.tax.TaxClass;
import org.cyberix.service.PointOfDeliveryElecService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.catalog.impl.TaxService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.tax.TaxCategoryService;
import org.cyberix.service.tax.TaxClassService;
import org.cyberix.service.tax.TaxMappingService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe helper regroupant des methodes statiques utiles pour les scripts
 */
public abstract class OcEliqScriptHelper {

	private static Logger log = LoggerFactory.getLogger(OcEliqScriptHelper.class);

	/**
	 * Service references are looked up once when the class loads, so each one stays fixed for the
	 * JVM lifetime and is shared by every script that calls these static helpers.
	 */
	private static PointOfDeliveryElecService pointOfDeliveryElecService = (PointOfDeliveryElecService) EjbUtils.getServiceInterface("PointOfDeliveryElecService");
	private static CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());
	private static TaxMappingService taxMappingService = (TaxMappingService) EjbUtils.getServiceInterface(TaxMappingService.class.getSimpleName());
	private static TaxService taxService = (TaxService) EjbUtils.getServiceInterface(TaxService.class.getSimpleName());
	private static TaxCategoryService taxCategoryService = (TaxCategoryService) EjbUtils.getServiceInterface(TaxCategoryService.class.getSimpleName());
	private static TaxClassService taxClassService = (TaxClassService) EjbUtils.getServiceInterface(TaxClassService.class.getSimpleName());
	private static final SubscriptionService subscriptionService = (SubscriptionService) EjbUtils.getServiceInterface(SubscriptionService.class.getSimpleName());
	
	/**
	 * Only TO_EXPORT and EXPORTED count as a success here; the row with the latest data_date wins,
	 * and limit 1 keeps the query to a single row for getSingleResult.
	 */
	private static final String SELECT_LAST_OP_SUCCESS_QUERY = "select * from tab_eliq_export_op where type_export= :typeExport and (status= :toExport or status= :exported) order by data_date desc limit 1";

	/**
	 * ERROR_EXPORT rows are returned together with TO_EXPORT, so failed exports are picked up
	 * again on the next run.
	 */
	private static final String SELECT_OP_TO_EXPORT_QUERY = "select * from tab_eliq_export_op where type_export= :typeExport and (status= :toExport or status= :error_export)";

	private static final String SELECT_TAX_MAPPING_QUERY = "select tax_id  from billing_tax_mapping  where tax_category_id = ?  and tax_class_id = ?";

	/**
	 * A subscription counts as active only if it has no termination date at all; one terminated
	 * after the given date is still left out.
	 */
	private static final String SELECT_ACTIVE_SUBSCRIPTIONS = "select bs from Subscription bs where (bs.terminationDate is null and bs.subscriptionDate <= :date) ";

	/**
	 * Fonction qui permet de récuperer les subscriptions actives en fonction d'une date
	 * 
	 * @param dataDate date
	 * @return Liste de subscription
	 */
	public static List<Subscription> findActiveSubscriptions(Date dataDate) {
		EntityManager em = subscriptionService.getEntityManager();
		return em.createQuery(SELECT_ACTIVE_SUBSCRIPTIONS, Subscription.class).setParameter("date", dataDate).getResultList();
	}

	/**
	 * Fonction qui permet de créer ou mettre a jour un export.
	 * 
	 * @param typeExport type d'export
	 * @param dataDate   data date
	 * @param exportId   id de l'export
	 * @return Map
	 */

	public static Map<String, Object> createOrUpdateOpExport(String typeExport, Date dataDate, String exportId) {
		// Rows are matched on type_export and data_date together, so each type keeps at most one
		// operation per data date.
		Map<String, Object> filters = new HashMap<String, Object>();
		CustomEntityTemplate table = customTableService.getCET("TAB_ELIQ_EXPORT_OP");

		filters.put("type_export", typeExport);
		filters.put("data_date", dataDate);

		List<Map<String, Object>> exportList = customTableService.list(table.getDbTablename(), new PaginationConfiguration(filters));

		Map<String, Object> data;
		// Si le jour donnee n'est pas encore exporte
		if (exportList.size() == 0) {
			// S'il n'existe pas, creer un nouveau jour d'exprt
			data = new HashMap<String, Object>() {
				{
					put("type_export", typeExport);
					put("export_date", new Date());
					put("data_date", dataDate);
					put("export_id", exportId);
					put("status", ExportOpStatusEnum.IN_PROCESS.name());
					put("error_code", null);
					put("message_error", null);
				}
			};
			// The id returned by create is stored in the map, because later calls to update need
			// it to find the row.
			data.put("id", customTableService.create("TAB_ELIQ_EXPORT_OP", data));
		} else {
			// s'il existe, verifier le statut et redemarrer l'export sinon
			// Si le status est TO_EXPORT, EXPORTED ou IN_PROCESS, l'export est déjà effectué
			data = exportList.get(0);
			// A row that already exists may only be restarted when its status is none of these
			// three, for example ERROR_EXPORT; otherwise the run stops so the same day is not
			// exported twice.
			if (data.get("status").equals(ExportOpStatusEnum.TO_EXPORT.name())
					|| data.get("status").equals(ExportOpStatusEnum.EXPORTED.name())
					|| data.get("status").equals(ExportOpStatusEnum.IN_PROCESS.name())) {
				throw new BusinessException("ERR_ELIQ_211- Jour déjà exporté TYPE_EXPORT: " + typeExport);
			}
			// On indique que l'export commence ici
			data.put("status", ExportOpStatusEnum.IN_PROCESS.name());
			// On met la date a laquelle l'export a commencé
			data.put("export_date", new Date());
			// The existing row is reused, so its export_id stays the same even when the export_id
			// argument is different.
			customTableService.update("TAB_ELIQ_EXPORT_OP", data);
		}

		return data;
	}

	/**
	 * Fonction qui permet de mettre a jour le status d'une operation (EXPORTED/ERRORS)
	 * 
	 * @param data         data
	 * @param status       status
	 * @param codeError    codeError
	 * @param messageError messageError
	 */
	public static Map<String, Object> updateStatusOpExport(Map<String, Object> data, String status, String codeError, String messageError) {
		// Any failure during the update is replaced by a generic BusinessException, and the
		// original cause is not attached to it.
		try {
			data.put("status", status);
			data.put("error_code", codeError);
			data.put("message_error", messageError);

			customTableService.update("TAB_ELIQ_EXPORT_OP", data);
			
			return data;
		} catch (Exception e) {
			log.error("Erreur de mise à jour status opération");
			throw new BusinessException("Erreur de mise à jour status opération");
		}
	}

	/**
	 * Fonction qui permet de recupper le dernier export en success
	 * 
	 * @param typeExport typeExport
	 * @return map
	 */
	public static Map<String, Object> getLastOpSuccess(String typeExport) {
		Map<String, Object> lastOpSuccess = new HashMap<String, Object>();
		Query query = customTableService.getEntityManager().createNativeQuery(SELECT_LAST_OP_SUCCESS_QUERY).setParameter("typeExport", typeExport)
				.setParameter("toExport", ExportOpStatusEnum.TO_EXPORT.name()).setParameter("exported", ExportOpStatusEnum.EXPORTED.name());
		query.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		try {
			// When no export has succeeded yet, an empty map is returned instead of null, and
			// callers test for that with isEmpty.
			lastOpSuccess = (Map<String, Object>) query.getSingleResult();
		} catch (NoResultException e) {
			Log.warn("No entity found for lastOpSuccess");
		}
		return lastOpSuccess;
	}

	/**
	 * Fonction qui permet de récupérer les exports à effectuer (TO_EXPORT/ERROR_EXPORT)
	 * 
	 * @param typeExport typeExport
	 * @return liste de Map
	 */
	public static List<Map<String, Object>> findOpToExport(String typeExport) {
		Query query = customTableService.getEntityManager().createNativeQuery(SELECT_OP_TO_EXPORT_QUERY).setParameter("typeExport", typeExport)
				.setParameter("toExport", ExportOpStatusEnum.TO_EXPORT.name()).setParameter("error_export", ExportOpStatusEnum.ERROR_EXPORT.name());
		query.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		return query.getResultList();
	}

	/**
	 * Fonction qui permet de récuperer les prix à exporter
	 * 
	 * @param typeExport typeExport
	 * @param exportId   exportId
	 * @return liste des prix
	 */
	public static List<Map<String, Object>> findPricesToExport(String typeExport, String exportId) {
		Map<String, Object> filters = new HashMap<String, Object>() {
			{
				put("export_id", exportId);
				put("data_type", typeExport);
			};
		};

		String tableName = "TAB_ELIQ_PRICES";
		return getCorrespondingRates(tableName, filters);
	}

	/**
	 * Fonction qui permet de récuperer la taxe cyberix à partir de la categorie tax et de la classe tax.
	 * 
	 * @param categorycode le code de la categorie de la taxe.
	 * @param classCode    le code de la classe de la taxe.
	 * @return la TVA, la taxe cyberix.
	 */
	public static Tax getTaxByCode(String categorycode, String classCode) {

		TaxCategory taxCategory = taxCategoryService.findByCode(categorycode);
		TaxClass taxClass = taxClassService.findByCode(classCode);

		EntityManager em = taxMappingService.getEntityManager();
		// The category and class are passed as entities, not as their ids; if there is no mapping
		// row, getSingleResult throws NoResultException before the null check below is reached.
		BigInteger taxId = (BigInteger) em.createNativeQuery(SELECT_TAX_MAPPING_QUERY).setParameter(1, taxCategory).setParameter(2, taxClass)
				.setMaxResults(1).getSingleResult();

		if (taxId == null) {
			log.error("ERR_VENTIL_000 : TAX_ID est nul");
			return null;
		}

        // The native query gives back the id as a BigInteger, so it is narrowed to long for
        // findById.
        Tax tax = taxService.findById(taxId.longValue());
		if (tax == null) {
			log.error("ERR_VENTIL_000 : TAX est nul");
			return null;
		}
		log.info("TAX percent: " + tax.getPercent());
		return tax;
	}

	/**
	 * This picks the access point with the latest end date, whatever its start date is; an access
	 * point with no end date is open-ended and counts as the latest. A null subscription gives null.
	 */
	public static Object getLastPOD(final Subscription subscription) {

		final List<Access> aps = subscription != null ? subscription.getAccessPoints() : List.of();

		// Access dont la date de fin est la plus elevee
		final Optional<Access> ap = aps.stream().sorted(
				(Access ap1, Access ap2) -> {
					return Comparator.nullsFirst(Comparator.<Date>reverseOrder()).compare(ap1.getEndDate(), ap2.getEndDate());
				}).findFirst();

		Object res = null;
		if (ap.isPresent()) {
			// The POD is found through the access point's "cf_access_pod_id" reference code, and
			// only on the IXNEBEX grid.
			final EntityReferenceWrapper erw = (EntityReferenceWrapper) ap.get().getCfValue("cf_access_pod_id");

			if (erw != null) {
				final String code = erw.getCode();
				if (StringUtils.isNotBlank(code)) {
					PointOfDeliveryElec podElec = pointOfDeliveryElecService.findByPrmIdAndGrid(code, PointOfDeliveryGridEnum.IXNEBEX);
					res = podElec;
				}
			}
		}
		return res;
	}

	/**
	 * This returns the offer, or the POD that is active on dataDate. Any exception, including the
	 * one for an unknown entity, is wrapped again in a BusinessException.
	 */
	public static Object getEntityInstanceByShortName(Subscription subscription, String entity, Date dataDate) throws BusinessException {
		Object res = null;
		try {
			OfferTemplate offer = subscription != null ? subscription.getOffer() : null;
			switch (entity) {
			case "OFFER":
				res = offer;
				break;
			case "POD":
				if (dataDate != null) {
					// Le temps n'est pas pris en compte sur les dateDebut et dateFin d'un access
					// point donc il faut le positionner à zero pour pouvoir comparer sur la date
					// extraite
					dataDate = DateUtils.setTimeToZero(dataDate);
					List<Access> aps = subscription != null ? subscription.getAccessPoints() : null;
					if (CollectionUtils.isNotEmpty(aps)) {
						// The loop goes on after a match, so if several access points cover
						// dataDate, the last one in the list decides. Access points with no start
						// or end date are skipped.
						for (Access ap : aps) {
							Date startDate = ap.getStartDate();
							Date endDate = ap.getEndDate();

							if (startDate != null && endDate != null) {
								startDate = DateUtils.setTimeToZero(startDate);
								endDate = DateUtils.setTimeToZero(endDate);

								// Both bounds are inclusive: an access point that runs from the
								// 1st to the 10th matches a dataDate of the 1st and of the 10th.
								if (startDate.compareTo(dataDate) <= 0 && endDate.compareTo(dataDate) >= 0) {
									EntityReferenceWrapper erw = (EntityReferenceWrapper) ap.getCfValue("cf_access_pod_id");
									if (erw != null) {
										String code = erw.getCode();
										if (StringUtils.isNotBlank(code)) {
											PointOfDeliveryElec podElec = pointOfDeliveryElecService.findByPrmIdAndGrid(code, PointOfDeliveryGridEnum.IXNEBEX);
											res = podElec;
										}
									}
								}
							}
						}
					}
				}

				break;
			default:
				throw new BusinessException("Erreur interne : Erreur de configuration, Entité Inconnue : " + entity);
			}
			return res;
		} catch (Exception e) {
			throw new BusinessException(e.getMessage(), e);
		}
	}

	/**
	 * Cette fonction recupere les valeurs du template d'entite
	 * 
	 * @param entity abonnement, pod
	 * @return la liste de valeurs de l'entite
	 */
	@SuppressWarnings("unchecked")
	public static CustomFieldValues getCustomFieldValuesByEntityCodeNullSafe(Subscription subscription, String entity, Date dataDate) throws BusinessException {

		// This empty container is the fallback when the requested entity is missing, so SUB and
		// OFFER never return null.
		CustomFieldValues customFieldValues = new CustomFieldValues(new HashMap<String, List<CustomFieldValue>>());
		try {
			OfferTemplate offer = subscription != null ? subscription.getOffer() : null;

			switch (entity) {
			case "SUB":
				customFieldValues = subscription != null ? subscription.getCfValuesNullSafe() : customFieldValues;
				break;
			case "OFFER":
				customFieldValues = offer != null ? offer.getCfValuesNullSafe() : customFieldValues;
				break;
			case "POD":
				// When dataDate is null, the POD case returns the empty container without checking
				// for access points.
				if (dataDate != null) {
					// Le temps n'est pas pris en compte sur les dateDebut et dateFin d'un access
					// point donc il faut le positionner à zero pour pouvoir comparer sur la date
					// extraite
					dataDate = DateUtils.setTimeToZero(dataDate);
					List<Access> aps = subscription != null ? subscription.getAccessPoints() : null;
					// Sans access point, on leve une exception
					if (CollectionUtils.isNotEmpty(aps)) {
						for (Access ap : aps) {
							Date startDate = ap.getStartDate();
							Date endDate = ap.getEndDate();

							if (startDate != null && endDate != null) {
								startDate = DateUtils.setTimeToZero(startDate);
								endDate = DateUtils.setTimeToZero(endDate);

								if (startDate.compareTo(dataDate) <= 0 && endDate.compareTo(dataDate) >= 0) {
									EntityReferenceWrapper erw = (EntityReferenceWrapper) ap.getCfValue("cf_access_pod_id");
									if (erw != null) {
										String code = erw.getCode();
										if (StringUtils.isNotBlank(code)) {
											PointOfDeliveryElec podElec = pointOfDeliveryElecService.findByPrmIdAndGrid(code, PointOfDeliveryGridEnum.IXNEBEX);
											// A POD reference that is not found leaves any earlier
											// result unchanged; it is not reset to empty.
											if (podElec != null) {
												customFieldValues = podElec.getCfValuesNullSafe();
											}
										}
									}
								}
							}
						}
					} else {
						// If the subscription itself is null this dereference throws, and the
						// error is then wrapped by the catch below.
						throw new BusinessException("contrat " + subscription.getCode() + " n'a pas d'access point");
					}
				}
				break;
			default:
				throw new BusinessException("Erreur interne : Erreur de configuration, Entity ou Custom Table Inconnue : " + entity);
			}
			return customFieldValues;
		} catch (Exception e) {
			throw new BusinessException(e.getMessage(), e);
		}
	}

	/**
	 * Cette fonction renvoie la valeur du champs personnalise qui est valide avec la date donnee.
	 * 
	 * @param customFieldValues liste des valeurs des champs personnalises
	 * @param cfCode            code du champs personnalise
	 * @param date              date a partir de laquelle ce champs personnalise est valide
	 * @return la valeur du champs personnalise
	 */
	public static CustomFieldValue getCfValue(CustomFieldValues customFieldValues, String cfCode, Date date) {
		CustomFieldValue valueFound = null;
		try {
			if (customFieldValues.getValuesByCode() == null) {
				return null;
			}
			// Quand on passe une date, elle contient toujours l'heure 00h00m00ss et les
			// dates de debut des versions sont à 00h00min00s donc on les positonne sur 12h
			// pour ne pas comparer l'heure et la minute
			date = DateUtils.setHourToDate(date, 12);
			List<CustomFieldValue> cfValues = customFieldValues.getValuesByCode().get(cfCode);
			if (cfValues != null && !cfValues.isEmpty()) {
				for (CustomFieldValue cfValue : cfValues) {
					if (cfValue.getPeriod() == null) {
						// Among the values that apply, the one with the highest priority wins; on
						// equal priority the first one found is kept. A value with no period
						// applies to every date.
						if (valueFound == null || valueFound.getPriority() < cfValue.getPriority()) {
							valueFound = cfValue;
						}
					} else {
						if (isCorrespondsToPeriod(cfValue.getPeriod(), date)) {
							if (valueFound == null || valueFound.getPriority() < cfValue.getPriority()) {
								valueFound = cfValue;
							}
						}
					}
				}
			}
			return valueFound;
		} catch (Exception e) {
			throw new BusinessException(e.getMessage(), e);
		}
	}

	/**
	 * Cette fonction verifie si la date est correspond a la periode donnee.
	 * 
	 * @param datePeriod periode de date
	 * @param date       date
	 * @return boolean true si la date est dans la periode donnee
	 */
	public static boolean isCorrespondsToPeriod(DatePeriod datePeriod, Date date) {
		// A null date never matches. A period with no bounds at all matches every non-null date.
		boolean isCorrespondsToPeriod = false;
		try {
			if (date != null) {
				Date versionStart = datePeriod.getFrom() != null ? DateUtils.setTimeToZero(datePeriod.getFrom()) : null;
				// The end is stretched to the end of its day, so the whole last day counts as part
				// of the period.
				Date versionEnd = datePeriod.getTo() != null ? DateUtils.setDateToEndOfDay(datePeriod.getTo()) : null;
				if (versionStart != null && versionEnd != null) {
					isCorrespondsToPeriod = (date.after(versionStart) || date.equals(versionStart)) && (date.before(versionEnd) || date.equals(versionEnd));
				} else {
					if (versionStart != null) {
						isCorrespondsToPeriod = date.after(versionStart) || date.equals(versionStart);
					} else {
						if (versionEnd != null) {
							isCorrespondsToPeriod = date.before(versionEnd) || date.equals(versionEnd);
						} else {
							isCorrespondsToPeriod = true;
						}
					}
				}
			}
			return isCorrespondsToPeriod;
		} catch (Exception e) {
			throw new BusinessException(e.getMessage(), e);
		}
	}

	/**
	 * Cette fonction convertit un Date en LocalDate
	 * 
	 * @param dateToConvert date a convertir
	 * @return la date convertie
	 */
	public static LocalDate convertToLocalDate(final Date dateToConvert) {
		// The system default zone is used both here and in convertToDate, so a round trip gives
		// the same calendar day only while that zone does not change.
		return LocalDate.ofInstant(dateToConvert.toInstant(), ZoneId.systemDefault());
	}

	/**
	 * Cette fonction convertit un LocalDate en Date
	 * 
	 * @param localDateToConvert date a convertir
	 * @return la date convertie
	 */
	public static Date convertToDate(final LocalDate localDateToConvert) {
		return Date.from(localDateToConvert.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}
	
	/**
	 * Cette fonction renvoie donnees de dans un tableau source en utilisant un filtre
	 *
	 * @param cetName Nom de la table source.
	 * @param filters Filtres d'extraction.
	 * @return Liste de tableaux de donnees.
	 */
	public static List<Map<String, Object>> getCorrespondingRates(String cetName, Map<String, Object> filters) {
		CustomEntityTemplate table = customTableService.getCET(cetName);
		return customTableService.list(table.getDbTablename(), new PaginationConfiguration(filters));
	}
	
	
}
