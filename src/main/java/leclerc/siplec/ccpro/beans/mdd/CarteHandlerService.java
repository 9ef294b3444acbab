/*
 * Turns one card entry, a map whose "cf_contenu" entry holds JSON, into a billing subscription
 * with its custom fields and products. Both public entry points parse the JSON into a CarteSiplec
 * and check the contract and customer. They then look up the subscription by code
 * "<contratNumero>-SUB-<concaId>": an existing one is updated in place, and a missing one is built
 * by createCarte in a new transaction and then gets its products activated. Prices become dated
 * custom field values at rising priorities, and billable flags become dated 0/1 values. Every
 * platform service goes through one TxServices instance created per call and passed to each
 * helper.
 */
package leclerc.siplec.ccpro.beans.mdd;

import com.fasterxml.jackson.core.JsonProcessingException;

import javax.ejb.Stateless;
import javax.persistence.NoResultException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import leclerc.siplec.ccpro.utils.EntityUpdateTools;
import leclerc.siplec.ccpro.utils.cartes.structuresiplec.BadgeEurotoll;
import leclerc.siplec.ccpro.utils.cartes.structuresiplec.BadgeLibert;
import leclerc.siplec.ccpro.utils.cartes.structuresiplec.CarteCCPro;
import leclerc.siplec.ccpro.utils.cartes.structuresiplec.CarteEnergeo;
import leclerc.siplec.ccpro.utils.cartes.structuresiplec.CarteSiplec;
import leclerc.siplec.ccpro.utils.cartes.structuresiplec.Tarif;
import leclerc.siplec.ccpro.utils.scripts.CreationResult;
import leclerc.siplec.ccpro.utils.scripts.HandlingResult;
import leclerc.siplec.ccpro.utils.scripts.ServiceAble;

import org.apache.commons.collections4.CollectionUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.billing.SubscriptionApi;
import org.cyberix.api.dto.account.ApplyOneShotChargeInstanceRequestDto;
import org.cyberix.commons.utils.MethodCallingUtils;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.InstanceStatusEnum;
import org.cyberix.model.billing.RecurringChargeInstance;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.SubscriptionStatusEnum;
import org.cyberix.model.billing.SubscriptionTerminationReason;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.CustomerCategory;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.mediation.Access;
import org.cyberix.service.admin.impl.SellerService;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.RecurringChargeInstanceService;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.billing.impl.UserAccountService;
import org.cyberix.service.catalog.impl.CalendarBankingService;
import org.cyberix.service.catalog.impl.OfferTemplateService;
import org.cyberix.service.crm.impl.CustomerService;
import org.cyberix.service.crm.impl.SubscriptionTerminationReasonService;
import org.cyberix.service.medina.impl.AccessService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless bean: apart from the logger it keeps no fields between calls, because each entry point
 * builds its own TxServices and hands it down explicitly to every private helper.
 */
@Stateless
public class CarteHandlerService {

	private final Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Key in the incoming entry map whose value is the JSON card content parsed by
	 * CarteSiplec.ofString.
	 */
	private static final String CF_CONTENU = "cf_contenu";
	private static final String CCPRO = "CCPRO";
	private static final String PROD_CARTE_CCPRO = "PROD_CARTE_CCPRO";
	private static final String PROD_CARTE_ENERGEO = "PROD_CARTE_ENERGEO";
	/**
	 * Termination reason code looked up each time TxServices ends an active service instance.
	 */
	private static final String TERMINATE_SERVICE = "ARRET_BO";
	private static final String ENERGEO = "ENERGEO";
	private static final String PROD_LIBERT = "PROD_LIBERT";
	private static final String PROD_EUROTOLL = "PROD_EUROTOLL";
	private static final String LIBERT = "LIBER-T";
	private static final String EUROTOLL = "EUROTOLL";
	private static final String PROD_CARTE_TRANSAC = "PROD_CARTE_TRANSAC";
	private static final String OFFER_ENERGEO = "OFFER_ENERGEO";
	private static final String SIPLEC = "SIPLEC";
	private static final String OFFER_CCPRO = "OFFER_CCPRO";
	/**
	 * Input status strings compared with equals, so case and the space in "Non Facturable" matter.
	 * Stored status fields use "NonFacturable" with no space instead.
	 */
	private static final String FACTURABLE = "Facturable";
	private static final String NON_FACTURABLE = "Non Facturable";
	/**
	 * These two custom fields hold dated 0/1 values: 1 when the card or badge status is
	 * Facturable, 0 otherwise.
	 */
	private static final String CF_CARTE_FACTURABLE = "cf_carte_facturable";
	private static final String CF_BADGE_FACTURABLE = "cf_badge_facturable";

	/**
	 * récupère le contenu de la carte depuis l'entré, création ou mise à jour de la souscription
	 * détecte les erreurs de donnée et retour l'état
	 *
	 * @param carteEntry l'entré mdd json
	 * @return le résultat de l'opération
	 */
	public HandlingResult traiterAndSaveEntry(Map<String, Object> carteEntry) {
		// récupération des entrées mdd
		String carteContenu = (String) carteEntry.get(CF_CONTENU);
		// The entry id is used only to label parsing errors; nothing is looked up with it.
		Object id = carteEntry.get("id");

		CarteSiplec carte;

		try {
			// A JSON syntax error becomes an error result. A null return, for example from null
			// content, is caught by the check below.
			carte = CarteSiplec.ofString(carteContenu);
		} catch (JsonProcessingException e) {
			return HandlingResult.error(id + " : parsing error " + e.getMessage());
		}

		if (carte == null) {
			return HandlingResult.error(id + " : impossible de charger la carte a partir de json");
		}
		// A fresh TxServices per call; every helper below receives this same instance rather than
		// resolving services itself.
		TxServices services = new TxServices();

		// Must run before the subscription lookup: it rejects a null contratNumero or concaId,
		// which would otherwise build a code such as "null-SUB-null".
		HandlingResult carteVerify = verifyCarte(carte, services);
		if (carteVerify.type == HandlingResult.ResultType.ERROR) {
			return carteVerify;
		}

		// calcul le code de souscription de la carte
		String subCode = carte.contratNumero + "-SUB-" + carte.concaId;

		// This lookup chooses update or creation. For contratNumero "C1" and concaId "42" the code
		// is "C1-SUB-42", the same formula createSubscription uses when it sets the code.
		Subscription carteSub = services.subscriptionService.findByCode(subCode);
		if (carteSub != null) {
			// souscription existe déjà
			HandlingResult hr = updateSubscription(carteSub, carte, services);
			// When the field update fails, product activation and termination are skipped
			// entirely.
			if (hr.isError()) return hr;

			// activation des badges et fin des badges
			activateOrTerminateProduct(carteSub, carte, services);
		} else {
			// création de la souscription
			CreationResult<Subscription> cr;
			try {
				// createCarte runs through callCallableInNewTx, whose callable result is untyped,
				// hence the cast. A BusinessException rethrown by createSubscription arrives here
				// and becomes an error result that names the card.
				cr = (CreationResult<Subscription>) services.methodCallingUtils.callCallableInNewTx(() -> createCarte(carte, services, true, true));
			} catch (Exception e) {
				return HandlingResult.error(String.format("Erreur lors de création de carte %s : %s", carte.concaId, e.getMessage()));
			}

			// A skip, for example a card whose status is not Facturable, is passed back unchanged
			// like an error, and no products are activated.
			if (cr.isError() || cr.isSkip()) {
				return cr;
			}

			carteSub = cr.result;
			// Products are activated only after the creation callable has returned its
			// subscription. The true flag dates the LIBERT badge from its encoding date.
			activateProductIfInactive(carteSub, carte, services, true);
		}
		// mise à jour effectué apriori avec succès
		return HandlingResult.SUCCESS;
	}

	/**
	 * Same parsing and checks as traiterAndSaveEntry, but an existing subscription is left
	 * untouched. Creation passes updateCompte=false and facturable=false, so the contract
	 * subscription is not updated, any non-null card status is accepted, the subscription date is
	 * now, and badge billable flags start at 0.
	 */
	public HandlingResult traiterEntryCreateNonFacturable(Map<String, Object> carteEntry) {
		// récupération des entrées mdd
		String carteContenu = (String) carteEntry.get(CF_CONTENU);
		Object id = carteEntry.get("id");
		CarteSiplec carte;
		try {
			carte = CarteSiplec.ofString(carteContenu);
		} catch (JsonProcessingException e) {
			return HandlingResult.error(id + " : parsing error " + e.getMessage());
		}

		if (carte == null) {
			return HandlingResult.error(id + " : Impossible de charger la carte a partir de json");
		}

		TxServices services = new TxServices();

		HandlingResult carteVerify = verifyCarte(carte, services);
		if (carteVerify.type == HandlingResult.ResultType.ERROR) {
			return carteVerify;
		}

		// calcul le code de souscription de la carte
		String subCode = carte.contratNumero + "-SUB-" + carte.concaId;

		Subscription carteSub = services.subscriptionService.findByCode(subCode);
		if (carteSub == null) {
			CreationResult<Subscription> cr;
			try {
				cr = (CreationResult<Subscription>) services.methodCallingUtils.callCallableInNewTx(() -> createCarte(carte, services, false, false));
			} catch (Exception e) {
				return HandlingResult.error(String.format("Erreur lors de création de carte %s : %s", carte.concaId, e.getMessage()));
			}

			if (cr.isError() || cr.isSkip()) {
				return cr;
			}

			carteSub = cr.result;
			// With facturable false, the LIBERT product is dated now instead of encoding date plus
			// three business days.
			activateProductIfInactive(carteSub, carte, services, false);
		}
		return HandlingResult.SUCCESS;
	}

	/**
	 *
	 * initialise les CF de la souscription
	 *
	 */
	private void initCarte(Subscription subscription) {
		// Seeds each price field with an open period at priority 0 and value 0.0. addPriceToCF
		// then adds real prices at priority 1 and above, through getLastPriority, so a field that
		// receives no tariff still reads 0.0.
		subscription.setCfValue("cf_ccpro_abo_mensuel", new DatePeriod(), 0, 0.0);
		subscription.setCfValue("cf_ccpro_abo_quinz", new DatePeriod(), 0, 0.0);
		subscription.setCfValue("cf_prx_LiberT_abo_annu", new DatePeriod(), 0, 0.0);
		subscription.setCfValue("cf_prx_LiberT_abo_mens", new DatePeriod(), 0, 0.0);
		subscription.setCfValue("cf_prx_LiberT_gestion", new DatePeriod(), 0, 0.0);
		subscription.setCfValue("cf_prx_energeo_emission", new DatePeriod(), 0, 0.0);
		subscription.setCfValue("cf_prx_energeo_gestion_non_pref", new DatePeriod(), 0, 0.0);
		subscription.setCfValue("cf_prx_energeo_gestion_pref", new DatePeriod(), 0, 0.0);
		subscription.setCfValue("cf_prx_energeo_renouv", new DatePeriod(), 0, 0.0);
		subscription.setCfValue("cf_prx_energeo_carte_de_remplacement", new DatePeriod(), 0, 0.0);
		subscription.setCfValue("cf_eurotoll_gestion", new DatePeriod(), 0, 0.0);
	}

	/**
	 *
	 * Active ou termine le produit selon le contenue ou la date d'encodage
	 *
	 */
	private void activateOrTerminateProduct(Subscription sub, CarteSiplec carte, TxServices services) {
		// String.valueOf turns a null offer into "null", which reaches the default branch and
		// throws. By then updateSubscription has already saved the fields.
		switch (String.valueOf(carte.concaOffre)) {
			// Changing offer first ends the other card product, dated now, and then activates this
			// one only if it is not already active, so repeated syncs of the same card change
			// nothing.
			case CCPRO -> {
				services.terminateProductIfActive(sub, PROD_CARTE_ENERGEO, new Date());
				services.activateProductIfInactive(sub, PROD_CARTE_CCPRO);
			}
			case ENERGEO -> {
				services.terminateProductIfActive(sub, PROD_CARTE_CCPRO, new Date());
				services.activateProductIfInactive(sub, PROD_CARTE_ENERGEO);
				// Only ENERGEO cards carry a renewal date to push into the recurring charge.
				updateDateChRenouvEnergeo(sub, carte, services);
			}
			default -> {
				throw new UnsupportedOperationException("concaOffre not handled " + carte.concaOffre);
			}
		}
		// A null badge maps to "null" and ends both badge products. Any other unknown value
		// throws.
		switch (String.valueOf(carte.concaBadge)) {
			case EUROTOLL -> {
				services.terminateProductIfActive(sub, PROD_LIBERT, new Date());
				services.activateProductIfInactive(sub, PROD_EUROTOLL);

			}
			case LIBERT -> {
				services.terminateProductIfActive(sub, PROD_EUROTOLL, new Date());

				// The card status, not the LIBERT badge status, decides here. A non-billable card
				// stores "NonFacturable" for the badge and ends any active LIBERT product.
				if (NON_FACTURABLE.equals(carte.concaStatus)) {
					sub.setCfValue("cf_LiberT_statut", "NonFacturable");
					// The status is persisted before the termination call so the subscription is
					// saved with the new badge status.
					services.subscriptionService.updateNoCheck(sub);
					services.terminateProductIfActive(sub, PROD_LIBERT, new Date());
				} else {
					// A billable LIBERT badge is activated only once an encoding date is present.
					// Without one, the product is left as it is.
					if (carte.libert.dateEncodageLiberT != null) {
						services.activateProductIfInactive(sub, PROD_LIBERT);
					}
				}
			}
			case "null" -> {
				services.terminateProductIfActive(sub, PROD_EUROTOLL, new Date());
				services.terminateProductIfActive(sub, PROD_LIBERT, new Date());
			}
			default -> {
				throw new UnsupportedOperationException("concaBadge not handled " + carte.concaBadge);
			}
		}
		// Runs after both switches, so a replacement charge is applied only once the products
		// match the card.
		applyDuplicata(sub, carte, services);
	}

	/**
	 * Finds the latest subscription storing the same LIBERT badge number with status
	 * "NonFacturable". If that subscription has a PROD_LIBERT service instance, the first
	 * PROD_LIBERT instance of the given subscription gets rateUntilDate set to now.
	 */
	private void settingChargedDateLiberT(Subscription subscription, CarteSiplec carte, TxServices services) {
		Subscription oldSubscription = findOldSubscriptionWithBadgeNum(carte, services);
		if (oldSubscription != null) {
			List<ServiceInstance> oldLibert = this.findServiceInstancesLiberT(oldSubscription, services);
			if (CollectionUtils.isNotEmpty(oldLibert)) {
				List<ServiceInstance> newLibert = this.findServiceInstancesLiberT(subscription, services);
				if (CollectionUtils.isNotEmpty(newLibert)) {
					ServiceInstance newInstance = newLibert.get(0);
					newInstance.setRateUntilDate(new Date());
					services.serviceInstanceService.update(newInstance);
				}
			}
		}
	}

	private List<ServiceInstance> findServiceInstancesLiberT(Subscription subscription, TxServices services) {
		return services.serviceInstanceService.findByCodeAndCodeSubscription(PROD_LIBERT, subscription.getCode());
	}

	private Subscription findOldSubscriptionWithBadgeNum(CarteSiplec carte, TxServices services) {
		// Assumes carte.libert is non-null. The only caller runs this for LIBERT badges.
		String badgeNum = carte.libert.numBadgeLiberT;
		// Native query on the JSON cf_values column: it compares the string of the first stored
		// value of cf_LiberT_num and cf_LiberT_statut, and keeps only the subscription with the
		// latest subscription_date.
		String query = """
				select sub.id
				from billing_subscription sub
				where sub.cf_values->'cf_LiberT_num'->0->>'string' = :badgeNum
				and sub.cf_values->'cf_LiberT_statut'->0->>'string' = :status
				order by sub.subscription_date desc
				limit 1
				""";
		try {
			// getSingleResult throws NoResultException when nothing matches, which is mapped to
			// null. The id column is cast directly to Long.
			Long subId = (Long) services.subscriptionService.getEntityManager().createNativeQuery(query)
					.setParameter("badgeNum", badgeNum).setParameter("status", "NonFacturable")
					.getSingleResult();
			return services.subscriptionService.findById(subId);
		} catch (NoResultException e) {
			return null;
		}
	}

	/**
	 * Returns true only when the card has a shipping date that differs from the stored one,
	 * including when none was stored yet. It then writes the date and persists the subscription. A
	 * null or identical date returns false and writes nothing.
	 */
	private boolean updateCf(CarteSiplec carte, Subscription subscription, TxServices services) {
		if (carte.concaDateExpedition != null) {
			Date dateExpedition = carte.concaDateExpedition;
			Date oldDateExpedition = (Date) subscription.getCfValue("cf_date_expedition_carte");
			if (oldDateExpedition != null && oldDateExpedition.equals(dateExpedition)) {
				return false;
			}
			subscription.setCfValue("cf_date_expedition_carte", dateExpedition);
			services.subscriptionService.updateNoCheck(subscription);
			return true;
		}
		return false;
	}

	/**
	 * Applies the one-shot card replacement charge. updateCf must report a changed shipping date,
	 * and the offer must be ENERGEO or the duplicate flag must be set.
	 */
	private void applyDuplicata(Subscription sub, CarteSiplec carte, TxServices services) {
		boolean isUpdated = updateCf(carte, sub, services);

		if (!isUpdated) {
			return;
		}

		// Because updateCf also returns true when no date was stored before, the first shipping
		// date recorded on an existing ENERGEO subscription also triggers the charge.
		if (ENERGEO.equals(carte.concaOffre) || carte.concaDuplicata) {
			ApplyOneShotChargeInstanceRequestDto applyOneShotChargeInstanceRequestDto = new ApplyOneShotChargeInstanceRequestDto();
			applyOneShotChargeInstanceRequestDto.setSubscription(sub.getCode());
			applyOneShotChargeInstanceRequestDto.setOperationDate(new Date());
			applyOneShotChargeInstanceRequestDto.setOneShotCharge("CH_ENERGEO_REMPLACEMENT_CARTE");
			applyOneShotChargeInstanceRequestDto.setProductCode("PROD_CARTE_ENERGEO");
			services.subscriptionApi.applyOneShotChargeInstance(applyOneShotChargeInstanceRequestDto);
		}
	}

	/**
	 *
	 * Création d'une carte SIPLEC
	 */
	private CreationResult<Subscription> createCarte(CarteSiplec carte, TxServices services, boolean updateCompte, boolean facturable) {
		// The billing account must already exist under "<contratNumero>-BA". Without it creation
		// fails before any user account or subscription is built.
		String baCode = carte.contratNumero + "-BA";
		BillingAccount billingAccount = services.billingAccountService.findByCode(baCode);
		if (billingAccount == null) {
			return CreationResult.fail("can't find BA with code " + baCode);
		}

		// The user account is reused when "<contratNumero>-UA-<concaId>" exists and created by
		// TxServices otherwise.
		UserAccount userAccount = services.userAccountService.findByCode(carte.contratNumero + "-UA-" + carte.concaId);
		if (userAccount == null) {
			userAccount = services.createUserAccount(billingAccount, carte.concaId, carte.contratNumero);
		}
		// création de la souscription
		CreationResult<Subscription> res = createSubscription(carte, userAccount, services, updateCompte, facturable);
		// The subscription and its access point are persisted only on success. A fail or skip
		// result returns the unsaved subscription object unused.
		if (res.isSuccess()) {
			services.subscriptionService.create(res.result);
			// The access point's user id is the concaId, linking usage records to this card
			// subscription.
			services.createAccess(res.result, carte.concaId);
		}
		return res;
	}

	/**
	 *
	 * Vérification des données de la carte et de la catégorie du compte
	 */
	private HandlingResult verifyCarte(CarteSiplec carte, TxServices services) {

		// CARTE000 is used both for a missing contract number and for an unknown customer.
		// CARTE001 is used for a missing concaId and for a rejected category.
		if (carte.contratNumero == null) {
			return HandlingResult.error("contraNumero est erroné", "CARTE000");
		}

		if (carte.concaId == null) {
			return HandlingResult.error("concaId est erroné", "CARTE001");
		}
		// The customer is looked up by the contract number itself, not by a derived code.
		Customer customer = services.customerService.findByCode(carte.contratNumero, true);
		if (customer == null) {
			return HandlingResult.error("Aucun customer pour le code " + carte.contratNumero, "CARTE000");
		}

		// Vérifie si le compte n'est pas de catégorie EMETTEUR / ACCEPTEUR
		CustomerCategory customerCategory = customer.getCustomerCategory();
		// Customers in category ACCEPTEUR or EMETTEUR cannot receive cards. Every other category
		// passes.
		if ("ACCEPTEUR".equals(customerCategory.getCode()) || "EMETTEUR".equals(customerCategory.getCode())) {
			return HandlingResult.error("Le compte à rattacher de code " + carte.contratNumero + " a une categorie "
					+ customerCategory.getCode(), "CARTE001");
		}
		return HandlingResult.SUCCESS;
	}

	/**
	 * Builds one activation list: PROD_CARTE_TRANSAC always, then the offer product for CCPRO or
	 * ENERGEO, then the badge product, all dated at the subscription date. Unlike
	 * TxServices.activateProductIfInactive, it checks no current state; both callers run it only
	 * right after creation.
	 */
	private void activateProductIfInactive(Subscription subscription, CarteSiplec carte, TxServices services, boolean facturable) {
		List<Map<String, Object>> productList = new ArrayList<>();
		Map<String, Object> product = new HashMap<>();
		product.put("code", PROD_CARTE_TRANSAC);
		product.put("date", subscription.getSubscriptionDate());
		productList.add(product);
		if (CCPRO.equals(carte.concaOffre)) {
			product = new HashMap<>();
			product.put("code", PROD_CARTE_CCPRO);
			product.put("date", subscription.getSubscriptionDate());
			productList.add(product);
		} else if (ENERGEO.equals(carte.concaOffre)) {
			product = new HashMap<>();
			product.put("code", PROD_CARTE_ENERGEO);
			product.put("date", subscription.getSubscriptionDate());
			productList.add(product);
		}
		if (EUROTOLL.equals(carte.concaBadge)) {
			product = new HashMap<>();
			product.put("code", PROD_EUROTOLL);
			product.put("date", subscription.getSubscriptionDate());
			productList.add(product);
		} else if (LIBERT.equals(carte.concaBadge)) {
			product = new HashMap<>();
			product.put("code", PROD_LIBERT);
			Date date = new Date();
			// LIBERT is dated now, or, on the billable path with an encoding date, three business
			// days after encoding.
			if (facturable && carte.libert.dateEncodageLiberT != null) {
				date = services.addBDtoDate(carte.libert.dateEncodageLiberT);
			}
			product.put("date", date);
			productList.add(product);
		}
		// A single activateProducts call for the whole list, after which the LIBERT charge date
		// can be adjusted against an earlier non-billable subscription.
		services.activateService.activateProducts(subscription.getCode(), productList);
		if (LIBERT.equals(carte.concaBadge)) {
			settingChargedDateLiberT(subscription, carte, services);
		}
	}

	/**
	 *
	 * Mise à jour de la date de renouvellement Energeo
	 */
	private void updateDateChRenouvEnergeo(Subscription subscription, CarteSiplec carte, TxServices services) {
		// mise à jour uniquement si valorisé et si le statu de carte est bon
		if (carte.energeo != null && carte.energeo.dateExpirationEnergeo != null && !NON_FACTURABLE.equalsIgnoreCase(carte.concaStatus)) {

			// Runs only for an ENERGEO block with an expiration date on a card whose status is not
			// "Non Facturable", ignoring case.
			Date newDateExpiration = carte.energeo.dateExpirationEnergeo;
			Date oldDateExpiration = (Date) subscription.getCfValue("cf_date_energeo_expiration");
			log.info("Ancienne date de renouvellement {} nouvelle date renouvellement {}", oldDateExpiration, newDateExpiration);

			// Skips when the new date is not after the stored one, or is before the subscription
			// date. For example, stored day 10 and new day 10 skip, while stored day 10 and new
			// day 20 proceed. A null stored date with a new date after the subscription date
			// proceeds.
			if ((oldDateExpiration != null && (newDateExpiration.before(oldDateExpiration) || oldDateExpiration.equals(newDateExpiration)) || newDateExpiration.before(subscription.getSubscriptionDate()))) {
				return;
			}

			// The expiration field is persisted before the charge lookup, so it is saved even if
			// no renewal charge is found.
			subscription.setCfValue("cf_date_energeo_expiration", carte.energeo.dateExpirationEnergeo);
			services.subscriptionService.updateNoCheck(subscription);

			List<ServiceInstance> servicesInstances = subscription.getServiceInstances();
			// dans le cas où elle n'a pas été trouver
			if (CollectionUtils.isEmpty(servicesInstances)) {
				// When the subscription's own collection is empty, service instances are queried
				// by subscription instead.
				servicesInstances = services.serviceInstanceService.findBySubscription(subscription);
			}
			Optional<ServiceInstance> serviceInstanceFind = servicesInstances.stream().filter(s -> s.getCode().equals("PROD_CARTE_ENERGEO")).findFirst();
			if (serviceInstanceFind.isEmpty()) {
				return;
			}
			// rechargement du service instance pour accéder à ses charges récurrentes
			ServiceInstance serviceInstance = services.serviceInstanceService.findById(serviceInstanceFind.get().getId());

			// Taken from the instance reloaded by id just above, since the one in the list may not
			// carry its recurring charges.
			List<RecurringChargeInstance> recurringCharges = serviceInstance.getRecurringChargeInstances();
			// dans le cas où elle n'a pas été trouver
			if (CollectionUtils.isEmpty(recurringCharges)) {
				// The fallback loads the recurring charges of the whole subscription. Filtering by
				// code below still selects the renewal charge.
				recurringCharges = services.recurringChargeInstanceService.findRecurringChargeInstanceBySubscriptionId(subscription.getId());
			}

			Optional<RecurringChargeInstance> ch_energeo_renouvellement_100 = recurringCharges.stream().filter(ch -> ch.getCode().equals("CH_ENERGEO_RENOUVELLEMENT_100")).findFirst();

			if (ch_energeo_renouvellement_100.isEmpty()) {
				return;
			}

			RecurringChargeInstance chargeInstance = ch_energeo_renouvellement_100.get();
			// Moving the next charge date to the new expiration date moves the renewal charge to
			// that date.
			chargeInstance.setNextChargeDate(newDateExpiration);
			services.recurringChargeInstanceService.update(chargeInstance);
		}
	}

	/**
	 *
	 * Création de la souscription en cyberix
	 *
	 */
	private CreationResult<Subscription> createSubscription(CarteSiplec carte, UserAccount userAccount,
			TxServices services, boolean updateCompte, boolean facturable) {
		// Validation problems return fail or skip with a CARTE code at the first failing check.
		// Only unexpected exceptions, such as a missing sub-block, are logged and rethrown as
		// BusinessException, which the entry points turn into an error result.
		try {
			Subscription subscription = new Subscription();
			// With updateCompte, the contract-level subscription "<contratNumero>-SUB" records the
			// card's offer too. It is skipped silently when absent.
			if (updateCompte) {
				Subscription subContrat = services.subscriptionService.findByCode(carte.contratNumero + "-SUB");
				if (subContrat != null) {
					subContrat.setCfValue("cf_offre_carte", carte.concaOffre);
					services.subscriptionService.updateNoCheck(subContrat);
				}
			}

			// Seeding must come before the price helpers so their priorities start at 1.
			initCarte(subscription);

			// TODO le code est en dur
			Seller seller = services.sellerService.findByCode(SIPLEC, true);
			subscription.setSeller(seller);
			subscription.setUserAccount(userAccount);
			subscription.setStatus(SubscriptionStatusEnum.ACTIVE);
			subscription.setCfValue("cf_id_contrat_carte", carte.concaId);
			if (carte.contratNumero != null) {
				subscription.setCfValue("cf_num_carte", carte.numeroCarte);
			}
			// getOffer returns null for any offer other than CCPRO or ENERGEO, including null, and
			// that gives CARTE004.
			OfferTemplate offer = services.getOffer(carte);

			if (offer == null) {
				return CreationResult.fail("L'offre est erroné", "CARTE004");
			}

			subscription.setOffer(offer);
			subscription.setCfValue("cf_offre_carte", carte.concaOffre);

			subscription.setCfValue("cf_conca_duplicata", carte.concaDuplicata ? 1 : 0);
			// Must stay identical to the code computed in both entry points, or later syncs would
			// never find this subscription.
			subscription.setCode(carte.contratNumero + "-SUB-" + carte.concaId);

			if (offer.getCode().equals(OFFER_CCPRO)) {
				HandlingResult hr = ccproToCF(carte.ccpro, subscription);
				if (hr.isError()) {
					return CreationResult.fail(hr.error, hr.code);
				}
			}

			if (offer.getCode().equals(OFFER_ENERGEO)) {
				// An ENERGEO offer requires a non-null energeo block with an expiration date. The
				// date is stored before its tariffs.
				if (carte.energeo.dateExpirationEnergeo == null) {
					return CreationResult.fail("La date expiration energeo est erronée", "CARTE007");
				}
				subscription.setCfValue("cf_date_energeo_expiration", carte.energeo.dateExpirationEnergeo);
				HandlingResult hr = energoToCF(carte.energeo, subscription);
				if (hr.isError()) {
					return CreationResult.fail(hr.error, hr.code);
				}
			}

			if (carte.concaId == null) {
				return CreationResult.fail("ID Contrat carte est erroné", "CARTE001");
			}
			subscription.setCfValue("cf_id_contrat_carte", carte.concaId);

			if (carte.concaStatus == null) {
				return CreationResult.fail("carte " + carte.concaId + " a un statut null", "CARTE002");
			}

			// On the billable path, any status other than "Facturable" is a skip, not an error, so
			// nothing is created. The non-billable path accepts any non-null status.
			if (!carte.concaStatus.equals(FACTURABLE) && facturable) {
				log.warn("nouvelle carte {} a un statut : {} ; pour création, doit être : Facturable", carte.concaId, carte.concaStatus);
				return CreationResult.skip();
			}

			// Stored as "Facturable" or "NonFacturable"; every other input value becomes
			// "NonFacturable".
			subscription.setCfValue("cf_statut_contrat_carte", getCarteStatus(carte.concaStatus));

			if (carte.concaDate == null) {
				return CreationResult.fail("carte " + carte.concaId + " a sa date statut contrat carte null", "CARTE003");
			}
			subscription.setCfValue("cf_date_statut_contrat_carte", carte.concaDate);

			if (carte.concaDateExpedition == null) {
				return CreationResult.fail("carte " + carte.concaId + " a sa date d'expédition null", "CARTE006");
			}
			Date dateExpedition = carte.concaDateExpedition;
			subscription.setCfValue("cf_date_expedition_carte", dateExpedition);

			// Seeds an unbounded value 1 at priority 0, then adds the real status from concaDate
			// at priority 1. For example, a "Non Facturable" card gives 1 before concaDate and 0
			// from it onward.
			subscription.setCfValue(CF_CARTE_FACTURABLE, new DatePeriod(null, null), 0, 1L);
			addValueToCfStatus(subscription, carte.concaStatus, CF_CARTE_FACTURABLE, carte.concaDate);

			Date date;
			// Billable cards start three business days after shipping. Non-billable ones start
			// now.
			if (facturable) {
				date = services.addBDtoDate(dateExpedition);
			} else {
				date = new Date();
			}
			subscription.setSubscriptionDate(date);

			// A null badge is allowed; any value other than the two known badge types fails with
			// CARTE005.
			if (carte.concaBadge != null && !LIBERT.equals(carte.concaBadge) && !EUROTOLL.equals(carte.concaBadge)) {
				return CreationResult.fail("carte " + carte.concaId + " a un type de badge inconnu : " + carte.concaBadge, "CARTE005");
			}

			if (LIBERT.equals(carte.concaBadge)) {
				// Assumes the libert block is present whenever the badge type is LIBERT.
				subscription.setCfValue("cf_LiberT_facturation_mens", carte.libert.factuMensuelLiberT ? 1 : 0);

				subscription.setCfValue("cf_type_badge", "LIBERT");

				HandlingResult hr = libertToCF(carte.libert, subscription);
				if (hr.isError()) {
					return CreationResult.fail(hr.error, hr.code);
				}

				if (carte.libert.numBadgeLiberT == null) {
					return CreationResult.fail("Le numéro de badge LiberT est erroné", "CARTE008");
				}
				subscription.setCfValue("cf_LiberT_num", carte.libert.numBadgeLiberT);

				String statutBadgeLiberT = carte.libert.statutBadgeLiberT;
				if (statutBadgeLiberT == null) {
					return CreationResult.fail("Le statut badge LiberT est erroné", "CARTE009");
				}
				// The badge status must be exactly one of the two known strings. The two checks
				// below then store its normalised form.
				if (!FACTURABLE.equals(statutBadgeLiberT) && !NON_FACTURABLE.equals(statutBadgeLiberT)) {
					return CreationResult.fail("Le statut badge LiberT est erroné", "CARTE009");
				}
				if (FACTURABLE.equals(statutBadgeLiberT)) {
					subscription.setCfValue("cf_LiberT_statut", FACTURABLE);
				}
				if (NON_FACTURABLE.equals(statutBadgeLiberT)) {
					subscription.setCfValue("cf_LiberT_statut", "NonFacturable");
				}
				if (carte.libert.dateEncodageLiberT == null) {
					return CreationResult.fail("La date encodage LiberT est erronée", "CARTE0010");
				}
				subscription.setCfValue("cf_LiberT_date_encodage", carte.libert.dateEncodageLiberT);

				if (carte.libert.dateStatutLiberT == null) {
					return CreationResult.fail("La date statut LiberT est erronée", "CARTE011");
				}

				subscription.setCfValue("cf_LiberT_date_statut", carte.libert.dateStatutLiberT);

				// The badge flag starts at 1 only on the billable path with a Facturable badge,
				// and at 0 otherwise. On the billable path a dated value follows from the badge
				// status date at the next priority.
				if (facturable && FACTURABLE.equals(carte.libert.statutBadgeLiberT)) {
					subscription.setCfValue(CF_BADGE_FACTURABLE, new DatePeriod(null, null), 0, 1L);
				} else {
					subscription.setCfValue(CF_BADGE_FACTURABLE, new DatePeriod(null, null), 0, 0L);
				}
				if (facturable) {
					addValueToCfStatus(subscription, statutBadgeLiberT, CF_BADGE_FACTURABLE, carte.libert.dateStatutLiberT);
				}

			} else if (EUROTOLL.equals(carte.concaBadge)) {
				// For EUROTOLL, both tariff lists must be non-null, but they may be empty:
				// eurotollToCF skips empty lists, leaving the seeded field at 0.0.
				subscription.setCfValue("cf_eurotoll_factu_quinzaine", carte.eurotoll.factuQuinzaineEurotoll ? 1 : 0);

				subscription.setCfValue("cf_type_badge", "EUROTOLL");

				if (carte.eurotoll.fraisGestionEurotoll == null) {
					return CreationResult.fail("Le frais de gestion Eurotoll est erronée", "CARTE016");
				}

				if (carte.eurotoll.tarifQuinzaineEurotoll == null) {
					return CreationResult.fail("Le tarif quinzaine Eurotoll est erronée", "CARTE018");
				}

				HandlingResult hr = eurotollToCF(carte.eurotoll, subscription);
				if (hr.isError()) {
					return CreationResult.fail(hr.error, hr.code);
				}

				if (carte.eurotoll.numBadgeEurotoll == null) {
					return CreationResult.fail("Le numéro de badge Eurotoll est erroné", "CARTE012");
				}
				subscription.setCfValue("cf_eurotoll_num", carte.eurotoll.numBadgeEurotoll);
				// Only the two known status strings are stored. Any other value is silently left
				// out, and addValueToCfStatus then records 0 for it.
				if (FACTURABLE.equals(carte.eurotoll.statutBadgeEurotoll) || NON_FACTURABLE.equals(carte.eurotoll.statutBadgeEurotoll)) {
					subscription.setCfValue("cf_eurotoll_statut", carte.eurotoll.statutBadgeEurotoll);
				}
				if (carte.eurotoll.dateEncodageEurotoll == null) {
					return CreationResult.fail("La date encodage Eurotoll est erronée", "CARTE014");
				}
				subscription.setCfValue("cf_eurotoll_date_encodage", carte.eurotoll.dateEncodageEurotoll);
				if (carte.eurotoll.dateStatutEurotoll == null) {
					return CreationResult.fail("La date statut Eurotoll est erronée", "CARTE015");
				}
				if (facturable && FACTURABLE.equals(carte.eurotoll.statutBadgeEurotoll)) {
					subscription.setCfValue(CF_BADGE_FACTURABLE, new DatePeriod(null, null), 0, 1L);
				} else {
					subscription.setCfValue(CF_BADGE_FACTURABLE, new DatePeriod(null, null), 0, 0L);
				}
				if (facturable) {
					addValueToCfStatus(subscription, carte.eurotoll.statutBadgeEurotoll, CF_BADGE_FACTURABLE, carte.eurotoll.dateStatutEurotoll);
				}
				subscription.setCfValue("cf_eurotoll_date_status", carte.eurotoll.dateStatutEurotoll);
			}
			// No badge means the badge billable flag is a plain 0.
			if (!LIBERT.equals(carte.concaBadge) && !EUROTOLL.equals(carte.concaBadge)) {
				subscription.setCfValue(CF_BADGE_FACTURABLE, new DatePeriod(null, null), 0, 0L);
			}
			// The options block must be present; every path reads it without a null check.
			subscription.setCfValue("cf_option_lavage", carte.options.lavage);
			subscription.setCfValue("cf_option_centre_auto", carte.options.centreAuto);
			subscription.setCfValue("cf_option_achat_boutique", carte.options.achatBoutique);
			return CreationResult.ok(subscription);
		} catch (Exception e) {
			log.error("createSubscription carte={}, error={}", carte.numeroCarte, e.getMessage(), e);
			throw new BusinessException(e);
		}
	}

	/**
	 * Any value other than "Facturable", null included, maps to "NonFacturable".
	 */
	private String getCarteStatus(String concaStatus) {
		return FACTURABLE.equals(concaStatus) ? FACTURABLE : "NonFacturable";
	}


	/**
	 * Update-path counterpart of addValueToCfStatus: computes 1 for "Facturable" and 0 otherwise,
	 * including null, and lets EntityUpdateTools decide whether to add it from the given date.
	 */
	private void updateValueToCfStatus(Subscription subscription, String facturable, String cf_code, Date date) {

		long value = 0L;
		if (FACTURABLE.equals(facturable)) {
			value = 1L;
		}
		EntityUpdateTools.addValueIFRequired(subscription, cf_code, value, date, null);

	}

	/**
	 * Appends a dated 0/1 value one priority above the field's highest existing one, so it is
	 * added to the field's existing values rather than replacing them.
	 */
	private void addValueToCfStatus(Subscription subscription, String facturable, String cf_code, Date date) {
		int priority = getLastPriority(subscription, cf_code);
		long value = 0L;
		if (FACTURABLE.equals(facturable)) {
			value = 1L;
		}
		addValueToCfStatus(subscription, cf_code, date, priority, value);
	}

	/**
	 * Returns the highest stored priority plus one, or 0 when the field has no values. For
	 * example, priorities 0 and 1 give 2. Any exception is logged and also gives 0.
	 */
	private int getLastPriority(Subscription subscription, String cfCode) {
		try {
			CustomFieldValues cfValues = subscription.getCfValues();
			if (cfValues == null) {
				return 0;
			}
			Map<String, List<CustomFieldValue>> valuesByCode = cfValues.getValuesByCode();
			if (valuesByCode == null) {
				return 0;
			}
			List<CustomFieldValue> customFieldValues = valuesByCode.get(cfCode);
			if (customFieldValues == null || customFieldValues.isEmpty()) {
				return 0;
			}
			return customFieldValues.stream().mapToInt(CustomFieldValue::getPriority).max().orElse(0) + 1;
		} catch (Exception e) {
			log.error("getLastPriority subscription={}, error={}", subscription.getCode(), e.getMessage(), e);
			return 0;
		}
	}

	private void addValueToCfStatus(Subscription subscription, String cfCode, Date date, int priority, long value) {
		subscription.setCfValue(cfCode, new DatePeriod(date, null), priority, value);
	}


	/**
	 *
	 * Mise à jour de la souscription
	 */
	private HandlingResult updateSubscription(Subscription subscription, CarteSiplec carte, TxServices services) {

		// Only fields present in the card overwrite stored values. A null or unknown status, offer
		// or badge leaves the matching fields as they are.
		subscription.setCfValue("cf_conca_duplicata", carte.concaDuplicata ? 1 : 0);

		if (carte.concaId != null) {
			subscription.setCfValue("cf_id_contrat_carte", carte.concaId);
		}

		if (carte.contratNumero != null) {
			subscription.setCfValue("cf_num_carte", carte.numeroCarte);
		}

		if (carte.concaStatus != null) {
			if (carte.concaStatus.equals(NON_FACTURABLE)) {
				subscription.setCfValue("cf_statut_contrat_carte", "NonFacturable");
			}
			if (carte.concaStatus.equals(FACTURABLE)) {
				subscription.setCfValue("cf_statut_contrat_carte", FACTURABLE);
			}
		}

		if (carte.concaDate != null) {
			subscription.setCfValue("cf_date_statut_contrat_carte", carte.concaDate);
			// A status date adds a dated billable value even when concaStatus is null; that value
			// is then 0.
			updateValueToCfStatus(subscription, carte.concaStatus, CF_CARTE_FACTURABLE, carte.concaDate);
		}

		if (carte.concaOffre != null) {

			OfferTemplate offer = services.getOffer(carte);
			if (offer == null) {
				// An unknown offer returns before updateNoCheck at the end of this method, and
				// activateOrTerminateProduct is not run.
				return CreationResult.fail("L'offre est erroné", "CARTE004");
			}

			subscription.setOffer(offer);

			subscription.setCfValue("cf_offre_carte", carte.concaOffre);

			// A changed offer rewrites only the new offer's tariffs. The other offer's price
			// fields keep their values.
			if (offer.getCode().equals(OFFER_ENERGEO)) {
				HandlingResult hr = energoToCF(carte.energeo, subscription);
				if (hr.isError()) {
					return CreationResult.fail(hr.error, hr.code);
				}
			} else if (offer.getCode().equals(OFFER_CCPRO)) {
				HandlingResult hr = ccproToCF(carte.ccpro, subscription);
				if (hr.isError()) {
					return CreationResult.fail(hr.error, hr.code);
				}
			}
		}

		// Badge fields are updated only for the two known types. A null or other badge changes
		// nothing here; activateOrTerminateProduct handles it afterward.
		String badge = carte.concaBadge;
		if (LIBERT.equals(badge)) {
			subscription.setCfValue("cf_LiberT_facturation_mens", carte.libert.factuMensuelLiberT ? 1 : 0);

			subscription.setCfValue("cf_type_badge", "LIBERT");

			HandlingResult hr = libertToCF(carte.libert, subscription);
			if (hr.isError()) {
				return CreationResult.fail(hr.error, hr.code);
			}

			if (carte.libert.numBadgeLiberT != null) {
				subscription.setCfValue("cf_LiberT_num", carte.libert.numBadgeLiberT);
			}

			String statutBadgeLiberT = carte.libert.statutBadgeLiberT;
			if (statutBadgeLiberT != null) {
				if (FACTURABLE.equals(statutBadgeLiberT)) {
					subscription.setCfValue("cf_LiberT_statut", FACTURABLE);
				}
				if (NON_FACTURABLE.equals(statutBadgeLiberT)) {
					subscription.setCfValue("cf_LiberT_statut", "NonFacturable");
				}
			}

			if (carte.libert.dateEncodageLiberT != null) {
				subscription.setCfValue("cf_LiberT_date_encodage", carte.libert.dateEncodageLiberT);
			}

			if (carte.libert.dateStatutLiberT != null) {
				subscription.setCfValue("cf_LiberT_date_statut", carte.libert.dateStatutLiberT);
				updateValueToCfStatus(subscription, statutBadgeLiberT, CF_BADGE_FACTURABLE, carte.libert.dateStatutLiberT);
			}
		} else if (EUROTOLL.equals(badge)) {
			subscription.setCfValue("cf_eurotoll_factu_quinzaine", carte.eurotoll.factuQuinzaineEurotoll ? 1 : 0);

			subscription.setCfValue("cf_type_badge", "EUROTOLL");

			HandlingResult hr = eurotollToCF(carte.eurotoll, subscription);
			if (hr.isError()) {
				return CreationResult.fail(hr.error, hr.code);
			}

			if (carte.eurotoll.numBadgeEurotoll != null) {
				subscription.setCfValue("cf_eurotoll_num", carte.eurotoll.numBadgeEurotoll);
			}
			if (FACTURABLE.equals(carte.eurotoll.statutBadgeEurotoll) || NON_FACTURABLE.equals(carte.eurotoll.statutBadgeEurotoll)) {
				subscription.setCfValue("cf_eurotoll_statut", carte.eurotoll.statutBadgeEurotoll);
			}
			if (carte.eurotoll.dateEncodageEurotoll != null) {
				subscription.setCfValue("cf_eurotoll_date_encodage", carte.eurotoll.dateEncodageEurotoll);
			}
			if (carte.eurotoll.dateStatutEurotoll != null) {
				subscription.setCfValue("cf_eurotoll_date_status", carte.eurotoll.dateStatutEurotoll);
				updateValueToCfStatus(subscription, carte.eurotoll.statutBadgeEurotoll, CF_BADGE_FACTURABLE,
						carte.eurotoll.dateStatutEurotoll);
			}
		}

		subscription.setCfValue("cf_option_lavage", carte.options.lavage);

		subscription.setCfValue("cf_option_centre_auto", carte.options.centreAuto);

		subscription.setCfValue("cf_option_achat_boutique", carte.options.achatBoutique);

		// One persist covers every custom field change made above.
		services.subscriptionService.updateNoCheck(subscription);
		return CreationResult.ok(subscription);
	}


	/**
	 * For each non-empty tariff list, the whole field is removed and rebuilt from the list. A null
	 * or empty list keeps the stored prices. Any date problem in addPriceToCF gives CARTE017.
	 */
	private HandlingResult eurotollToCF(BadgeEurotoll eurotoll, Subscription subscription) {
		List<Tarif> fge = eurotoll.fraisGestionEurotoll;
		if (fge != null && !fge.isEmpty()) {
			if (subscription.getCfValue("cf_eurotoll_gestion") != null) {
				subscription.removeCfValue("cf_eurotoll_gestion");
			}
			if (!addPriceToCF(subscription, fge, "cf_eurotoll_gestion")) {
				return HandlingResult.error("Erreur de parsing date fraisGestionEurotoll", "CARTE017");
			}
		}

		List<Tarif> tqe = eurotoll.tarifQuinzaineEurotoll;
		if (tqe != null && !tqe.isEmpty()) {
			if (subscription.getCfValue("cf_eurotoll_tarif_quinzaine") != null) {
				subscription.removeCfValue("cf_eurotoll_tarif_quinzaine");
			}
			if (!addPriceToCF(subscription, tqe, "cf_eurotoll_tarif_quinzaine")) {
				return HandlingResult.error("Erreur de parsing date tarifQuinzaineEurotoll", "CARTE017");
			}
		}

		return HandlingResult.SUCCESS;
	}

	/**
	 * Same rebuild rule for the three LIBERT tariff fields: only a non-empty list replaces a
	 * field.
	 */
	private HandlingResult libertToCF(BadgeLibert libert, Subscription subscription) {
		List<Tarif> fgl = libert.fraisGestionLiberT;
		if (fgl != null && !fgl.isEmpty()) {
			if (subscription.getCfValue("cf_prx_LiberT_gestion") != null) {
				subscription.removeCfValue("cf_prx_LiberT_gestion");
			}
			if (!addPriceToCF(subscription, fgl, "cf_prx_LiberT_gestion")) {
				return HandlingResult.error("Erreur de parsing date fraisGestionLiberT", "CARTE017");
			}
		}
		List<Tarif> tal = libert.tarifAnnuelliberT;
		if (tal != null && !tal.isEmpty()) {
			if (subscription.getCfValue("cf_prx_LiberT_abo_annu") != null) {
				subscription.removeCfValue("cf_prx_LiberT_abo_annu");
			}
			if (!addPriceToCF(subscription, tal, "cf_prx_LiberT_abo_annu")) {
				return HandlingResult.error("Erreur de parsing date tarifAnnuelLiberT", "CARTE017");
			}
		}

		List<Tarif> tml = libert.tarifMensuelLiberT;
		if (tml != null && !tml.isEmpty()) {
			if (subscription.getCfValue("cf_prx_LiberT_abo_mens") != null) {
				subscription.removeCfValue("cf_prx_LiberT_abo_mens");
			}
			if (!addPriceToCF(subscription, tml, "cf_prx_LiberT_abo_mens")) {
				return HandlingResult.error("Erreur de parsing date tarifMensuelLiberT", "CARTE017");
			}
		}
		return HandlingResult.SUCCESS;
	}

	/**
	 * Same rebuild rule for the monthly and fortnightly card tariffs. Assumes the ccpro block is
	 * non-null.
	 */
	private HandlingResult ccproToCF(CarteCCPro ccpro, Subscription subscription) {

		List<Tarif> tmc = ccpro.tarifMensuelCcpro;
		if (tmc != null && !tmc.isEmpty()) {
			if (subscription.getCfValue("cf_ccpro_abo_mensuel") != null) {
				subscription.removeCfValue("cf_ccpro_abo_mensuel");
			}
			if (!addPriceToCF(subscription, tmc, "cf_ccpro_abo_mensuel")) {
				return HandlingResult.error("Erreur de parsing date tarifMensuelCcpro", "CARTE017");
			}
		}

		List<Tarif> tqc = ccpro.tarifQuinzaineCcpro;
		if (tqc != null && !tqc.isEmpty()) {
			if (subscription.getCfValue("cf_ccpro_abo_quinz") != null) {
				subscription.removeCfValue("cf_ccpro_abo_quinz");
			}
			if (!addPriceToCF(subscription, tqc, "cf_ccpro_abo_quinz")) {
				return HandlingResult.error("Erreur de parsing date tarifQuinzaineCcpro", "CARTE017");
			}
		}

		return HandlingResult.SUCCESS;
	}

	/**
	 * Unlike the other tariff helpers, this checks only for null. An empty list removes the field,
	 * and addPriceToCF then reseeds it with a single 0.0 value.
	 */
	private HandlingResult energoToCF(CarteEnergeo energeo, Subscription subscription) {

		List<Tarif> fee = energeo.fraisEmissionEnergeo;
		if (fee != null) {
			if (subscription.getCfValue("cf_prx_energeo_emission") != null) {
				subscription.removeCfValue("cf_prx_energeo_emission");
			}
			if (!addPriceToCF(subscription, fee, "cf_prx_energeo_emission")) {
				return HandlingResult.error("Erreur de parsing date FraisEmissionEnergeo", "CARTE017");
			}
		}

		List<Tarif> fere = energeo.fraisReemissionEnergeo;
		if (fere != null) {
			if (subscription.getCfValue("cf_prx_energeo_carte_de_remplacement") != null) {
				subscription.removeCfValue("cf_prx_energeo_carte_de_remplacement");
			}
			if (!addPriceToCF(subscription, fere, "cf_prx_energeo_carte_de_remplacement")) {
				return HandlingResult.error("Erreur de parsing date fraisRemplacementEnergeo", "CARTE017");
			}
		}

		List<Tarif> fge = energeo.fraisGestionEnergeo;
		if (fge != null) {
			if (subscription.getCfValue("cf_prx_energeo_gestion_non_pref") != null) {
				subscription.removeCfValue("cf_prx_energeo_gestion_non_pref");
			}
			if (!addPriceToCF(subscription, fge, "cf_prx_energeo_gestion_non_pref")) {
				return HandlingResult.error("Erreur de parsing date fraisGestionEnergeo", "CARTE017");
			}
		}

		List<Tarif> fgpe = energeo.fraisGestionPrefEnergeo;
		if (fgpe != null) {
			if (subscription.getCfValue("cf_prx_energeo_gestion_pref") != null) {
				subscription.removeCfValue("cf_prx_energeo_gestion_pref");
			}
			if (!addPriceToCF(subscription, fgpe, "cf_prx_energeo_gestion_pref")) {
				return HandlingResult.error("Erreur de parsing date fraisGestionPrefEnergeo", "CARTE017");
			}
		}

		List<Tarif> fre = energeo.fraisRenouvellementEnergeo;
		if (fre != null) {
			if (subscription.getCfValue("cf_prx_energeo_renouv") != null) {
				subscription.removeCfValue("cf_prx_energeo_renouv");
			}
			if (!addPriceToCF(subscription, fre, "cf_prx_energeo_renouv")) {
				return HandlingResult.error("Erreur de parsing date fraisRenouvellementEnergeo", "CARTE017");
			}
		}
		return HandlingResult.SUCCESS;
	}

	/**
	 * ajout les tarifs dans custom field
	 *
	 * @param subscription la souscription à metre à jour
	 * @param prices       les tarifs à ajouter
	 * @param cf           le code du custom field
	 * @return false si une erreur est détectée
	 */
	private boolean addPriceToCF(Subscription subscription, List<Tarif> prices, String cf) {
		try {

			if (!subscription.hasCfValue(cf)) {
				subscription.setCfValue(cf, new DatePeriod(), 0, 0.0);
			}

			// A single price takes this branch, and so does an empty list, which adds nothing
			// beyond the seed.
			if (prices.size() == 1) {
				DatePeriod datePeriod = new DatePeriod();
				datePeriod.setFrom(prices.get(0).dateDebut);
				int priority = getLastPriority(subscription, cf);
				subscription.setCfValue(cf, datePeriod, priority, prices.get(0).prix);
			} else {
				// The caller's list is reordered. A null start date makes the comparison throw,
				// which the catch turns into false.
				prices.sort(Comparator.comparing(tarif -> tarif.dateDebut));
				int priority = getLastPriority(subscription, cf);
				for (int i = 0; i < prices.size(); i++) {
					DatePeriod datePeriod = new DatePeriod();
					datePeriod.setFrom(prices.get(i).dateDebut);
					// Each period ends where the next one starts, so ranges join without gaps. The
					// last period stays open.
					if (i < prices.size() - 1) {
						datePeriod.setTo(prices.get(i + 1).dateDebut);
					}
					subscription.setCfValue(cf, datePeriod, priority++, prices.get(i).prix);
				}
			}
		} catch (Exception e) {
			log.error("addPriceToCF subscription={}, prices={}, cf={}, error={}", subscription.getCode(), prices, cf, e.getMessage(), e);
			return false;
		}
		return true;
	}

	/**
	 * Helper holding the platform services resolved through ServiceAble.getServiceInterface when
	 * it is created, plus the shared lookups and product activation and termination steps. One
	 * instance serves a whole entry call.
	 */
	static class TxServices implements ServiceAble {

		private final AccessService accessService = getServiceInterface(AccessService.class);
		private final ActivateService activateService = getServiceInterface(ActivateService.class);
		private final BillingAccountService billingAccountService = getServiceInterface(BillingAccountService.class);
		private final CalendarBankingService calendarBankingService = getServiceInterface(CalendarBankingService.class);
		private final CustomerService customerService = getServiceInterface(CustomerService.class);
		private final OfferTemplateService offerTemplateService = getServiceInterface(OfferTemplateService.class);
		private final RecurringChargeInstanceService recurringChargeInstanceService = getServiceInterface(RecurringChargeInstanceService.class);
		private final SellerService sellerService = getServiceInterface(SellerService.class);
		private final ServiceInstanceService serviceInstanceService = getServiceInterface(ServiceInstanceService.class);
		private final SubscriptionService subscriptionService = getServiceInterface(SubscriptionService.class);
		private final SubscriptionTerminationReasonService subscriptionTerminationReasonService = getServiceInterface(SubscriptionTerminationReasonService.class);
		private final UserAccountService userAccountService = getServiceInterface(UserAccountService.class);
		private final SubscriptionApi subscriptionApi = getServiceInterface(SubscriptionApi.class);
		private final MethodCallingUtils methodCallingUtils = getServiceInterface(MethodCallingUtils.class);


		/**
		 * Adds three business days using the banking calendar service. It is used for subscription
		 * dates and LIBERT activation dates.
		 */
		Date addBDtoDate(Date date) {
			return calendarBankingService.addBusinessDaysToDate(date, 3);
		}

		/**
		 * Ends every ACTIVE service instance with this product code on the subscription, with
		 * reason ARRET_BO. With none active it does nothing.
		 */
		void terminateProductIfActive(Subscription sub, String productCode, Date dateTermination) {
			SubscriptionTerminationReason subscriptionTerminationReason = subscriptionTerminationReasonService
					.findByCodeReason(TERMINATE_SERVICE);
			List<ServiceInstance> list = findActiveService(sub, productCode);
			for (ServiceInstance service : list) {
				serviceInstanceService.terminateService(service, dateTermination,
						subscriptionTerminationReason, null);
			}
		}

		List<ServiceInstance> findActiveService(Subscription sub, String productCode) {
			return serviceInstanceService.findByCodeSubscriptionAndStatus(productCode, sub.getCode(),
					InstanceStatusEnum.ACTIVE);
		}

		/**
		 * Builds the code and date map that activateProducts expects, dated at the subscription
		 * date.
		 */
		Map<String, Object> makeProductToActivate(Subscription subscription, String prodCarte) {
			Map<String, Object> product = new HashMap<>();
			product.put("code", prodCarte);
			//TODO verifier la date de facturation à utiliser
			product.put("date", subscription.getSubscriptionDate());
			return product;
		}

		boolean isProductActive(Subscription sub, String prodCode) {
			return !findActiveService(sub, prodCode).isEmpty();
		}

		/**
		 * Activates only when no ACTIVE instance exists, so syncing the same card again does not
		 * reactivate the product.
		 */
		void activateProductIfInactive(Subscription sub, String serviceCodeActivate) {
			if (!isProductActive(sub, serviceCodeActivate)) {
				activateService.activateProducts(sub.getCode(),
						List.of(makeProductToActivate(sub, serviceCodeActivate)));
			}
		}

		/**
		 * Adds the access point to the subscription's collection as well as persisting it, so both
		 * sides of the link are set.
		 */
		void createAccess(Subscription subscription, String concaId) {
			Access access = new Access();
			access.setAccessUserId(concaId);
			access.setSubscription(subscription);
			subscription.getAccessPoints().add(access);
			accessService.create(access);
		}

		/**
		 * The code follows "<contratNumero>-UA-<concaId>", the format createCarte looks up before
		 * calling this.
		 */
		UserAccount createUserAccount(BillingAccount billingAccount, String concaId, String contratNumero) {
			UserAccount userAccount = new UserAccount();
			userAccount.setCode(contratNumero + "-UA-" + concaId);
			userAccount.setBillingAccount(billingAccount);
			userAccountService.create(userAccount);
			return userAccount;
		}

		/**
		 * Maps the card offer to its template. String.valueOf sends null to the default branch, so
		 * a null or unknown offer returns null and callers report CARTE004.
		 */
		OfferTemplate getOffer(CarteSiplec carte) {
			OfferTemplate template;
			switch (String.valueOf(carte.concaOffre)) {
				case ENERGEO -> template = offerTemplateService.findByCode(OFFER_ENERGEO, true);
				case CCPRO -> template = offerTemplateService.findByCode(OFFER_CCPRO, true);
				default -> template = null;
			}

			return template;
		}
	}
}
