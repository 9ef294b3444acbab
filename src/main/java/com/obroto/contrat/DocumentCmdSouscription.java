/*
 * Builds a SOAP envelope as a W3C DOM document for a subscription order, from an order item and a
 * provider. The entry method resolves the seller of the order's billing account to choose which
 * provider custom fields give the login and contract id, and stores them in instance fields that
 * the header and general-data builders read later. It then appends a header and a body. The body
 * draws on order item custom fields, the billing account, the customer and, for B2B items, one
 * address book row read by native SQL. Each helper creates an element, fills it and appends it to
 * the parent it is given, so the call order fixes the element order in the output.
 */
package com.obroto.contrat;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.shared.Address;
import org.cyberix.model.shared.ContactInformation;
import org.cyberix.model.shared.Name;
import org.cyberix.service.admin.impl.SellerService;
import org.cyberix.service.custom.CustomTableService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Service de génération de l'XML de type "Commande de souscription"
 */
public class DocumentCmdSouscription {

	/**
	 * Public and non-static, so each instance has its own logger.
	 */
	public Logger log = LoggerFactory.getLogger(DocumentCmdSouscription.class);
	
	/**
	 * Both services are looked up through EjbUtils by simple class name when the instance is
	 * built, not injected.
	 */
	private CustomTableService customTableService = (CustomTableService) EjbUtils
			.getServiceInterface(CustomTableService.class.getSimpleName());

	private SellerService sellerService = (SellerService) EjbUtils
			.getServiceInterface(SellerService.class.getSimpleName());

	private static final String XMLNS_V1 =  "http://www.ixnebex.fr/sge/b2b/technique/v1.0";
	
	private static final String XMLNS_V11 =  "http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1";
	
	private static final String INTERLOCUTEUR_CLIENT =  "interlocuteurClient";

	/**
	 * Reads active address book entries linked to the customer account, ordered by id, with at
	 * most one row because of limit 1. The title code comes through a left outer join, so it is
	 * null when the entry has no title.
	 */
	private static final String QUERY_SELECT_CONTACT_PRINC  = "select  ab.firstname, ab.lastname, ab.mobile,t.code,abca.customer_account_id , ab.id, ab.email  from ct_address_book_ca  abca,ct_address_book ab left outer join  adm_title t on ab.title_id = t.id"
			+ " where abca.customer_account_id = :customerAccountId and ab.status='ACTIVE'  and abca.address_book_id=ab.id order by ab.id limit 1";
	
	
	/**
	 * The provider custom fields used when the seller is not AEF; the _AEF variants are used when
	 * it is.
	 */
	private static final String CF_PRV_ENDIS_CONTRACT = "cf_prv_ixnebex_contract";
	
	private static final String CF_PRV_IXNEBEX_LOGIN = "cf_prv_ixnebex_login";
	
	private static final String CF_PRV_IXNEBEX_LOGIN_AEF = "cf_prv_ixnebex_login_aef";
	
	private static final String CF_PRV_ENDIS_CONTRACT_AEF = "cf_prv_ixnebex_contract_aef";
	
	/**
	 * Set on every call to the entry method; used only there to decide the AEF case.
	 */
	private Seller seller;
	
	/**
	 * Filled by the entry method before the header and body are built, and overwritten on each
	 * call, so they always hold the values of the latest order.
	 */
	private String ixnebexLogin = "";
	private String ixnebexContractId = "";
	
	/**
	 * Returns a new document per call; the provider is used only for its custom fields, and the
	 * order item must have a user account with a billing account and customer account, which the
	 * body dereferences.
	 */
	public Document createDocumentCmdSouscription(final Provider provider, final OrderItem orderItem) throws BusinessException, ParserConfigurationException {
		
		final UserAccount userAccount = orderItem.getUserAccount();
		this.seller = getSellerByUserAccount(userAccount);
		final String envType = System.getenv("ENV_TYPE");
		
		if("B2B".equals(envType)) {
			this.seller = getSellerByUserAccount(userAccount);
		}

		// Null seller (no user account, no billing account, blank supplier field or unknown code)
		// counts as not AEF and falls back to the default login and contract fields.
		final boolean isAef = this.seller != null && "AEF".equals(this.seller.getCode());
		
		if(isAef) {
			this.ixnebexLogin = (String) provider.getCfValue(CF_PRV_IXNEBEX_LOGIN_AEF);
			this.ixnebexContractId = (String) provider.getCfValue(CF_PRV_ENDIS_CONTRACT_AEF);
		}else {
			this.ixnebexLogin = (String) provider.getCfValue(CF_PRV_IXNEBEX_LOGIN);
			this.ixnebexContractId = (String) provider.getCfValue(CF_PRV_ENDIS_CONTRACT);
		}
		
		final DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
		final DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
		final Document doc = docBuilder.newDocument();
		
		// Empty string when the order item has no point reference; the same value goes into both
		// the header and the general data.
		String pointId = "";
		final EntityReferenceWrapper peventWrapper = (EntityReferenceWrapper)orderItem.getCfValue("cf_orderit_pod_id");
		if(peventWrapper != null) {
			pointId = peventWrapper.getCode();
		}
		
		// Prefixed names are set as plain element names with xmlns attributes, using the
		// non-namespace-aware createElement, so the prefixes live only in the serialized text.
		final Element saopEnvTag = doc.createElement("soapenv:Envelope");
		saopEnvTag.setAttribute("xmlns:soapenv","http://schemas.xmlsoap.org/soap/envelope/");
		saopEnvTag.setAttribute("xmlns:v1",XMLNS_V1);
		saopEnvTag.setAttribute("xmlns:v11",XMLNS_V11);
		doc.appendChild(saopEnvTag);
		
		// TAG HEADER
		addHeader(provider, doc, saopEnvTag, pointId);
		
		// TAG BODY
		addBody(provider,orderItem,doc,saopEnvTag,pointId);
		
		return doc;
	}

	/**
	 * Returns null and logs a warning at the first missing link: user account, billing account,
	 * blank cf_ba_fournisseur code, or a code that findByCode does not resolve.
	 */
	private Seller getSellerByUserAccount(final UserAccount userAccount) {
		
		if (userAccount == null) {
			this.log.warn("Le UserAccount ne peut être null");
			return null;
		}

		final BillingAccount billingAccount = userAccount.getBillingAccount();
		if (billingAccount == null) {
			this.log.warn("Aucun BillingAccount associé au UserAccount : {}", userAccount);
			return null;
		}

		final String sellerCode = (String) billingAccount.getCfValue("cf_ba_fournisseur");
		if (StringUtils.isBlank(sellerCode)) {
			this.log.warn("Pas de seller associé au userAccount : {}", userAccount);
			return null;
		}

		final Seller seller = sellerService.findByCode(sellerCode);
		if (seller == null) {
			this.log.warn("Le Fournisseur {} associé au userAccount {} est inconnu", sellerCode, userAccount);
		}

		return seller;
	}
	
	/**
	 * Creation de la partie Entetes du xml
	 */
	private void addHeader(final Provider provider, final Document doc, final Element saopEnvTag, final String pointId) {
		final Element headerTag = doc.createElement("soapenv:Header");
		
		Element enteteTag = doc.createElement("v1:entete");
		enteteTag.setAttribute("soapenv:mustUnderstand","1");
		Element element = doc.createElement("version");
		Text txt = doc.createTextNode("1.1");
		element.appendChild(txt);
		enteteTag.appendChild(element);
		
		// Tag infoFonctionnelle
		final Element infoFonctionnellesTag = doc.createElement("infoFonctionnelles");
		element = doc.createElement("pointId");
		txt = doc.createTextNode(pointId);
		element.appendChild(txt);
		infoFonctionnellesTag.appendChild(element);
		
		final Element infoDemandeurTag = doc.createElement("infoDemandeur");
		element = doc.createElement("loginDemandeur");
		txt = doc.createTextNode(this.ixnebexLogin);
		element.appendChild(txt);
		infoDemandeurTag.appendChild(element);
		
		enteteTag.appendChild(infoFonctionnellesTag);
		enteteTag.appendChild(infoDemandeurTag);
		headerTag.appendChild(enteteTag);
		saopEnvTag.appendChild(headerTag);
	}
	
	/**
	 * Creation de la partie body du xml
	 */
	private void addBody(final Provider provider, final OrderItem orderItem, final Document doc, final Element saopEnvTag, final String pointId) {
			
		// The request code selects at most one of the PMS, MES or CFN sections below; any other
		// value, or no value, adds none of them.
		String code = "";
		final Element bodyTag = doc.createElement("soapenv:Body");
		final BillingAccount billingAccount = orderItem.getUserAccount().getBillingAccount();
		final CustomerAccount customerAccount = billingAccount.getCustomerAccount();
		
		Object object = orderItem.getCfValue("cf_orderit_request_code");
		if(object != null) {
			code  = (String)object;
		}
		
		
		final Element sousTag = doc.createElement("v11:commanderSouscription");
		
		// Partie Demande
		final Element demandeTag = doc.createElement("demande");
		
		// Children of demande are appended in this order: general data, final client, contact for
		// B2B, tariff structure, then the request-specific section.
		this.addDonneesGenerales(provider,orderItem,doc,demandeTag, pointId);
		String categorieCode = "";
		object = orderItem.getCfValue("cf_orderit_customer_category");
		if(object != null) {
			categorieCode = (String) object;
		}
		
		this.addClientFinal(billingAccount,orderItem,doc,demandeTag);
		
		
		// Only the exact category "B2B" adds the contact block; a null query result becomes an
		// empty map, so civilite and nom are written as a single space.
		if("B2B".equals(categorieCode)) {
			final Map<String, Object> contact = getContactPrincipale(customerAccount);
			this.addInterlocuteurClient(contact != null ? contact : new HashMap<>(),customerAccount.getCustomer(),doc,demandeTag);
		}
		
		this.addStructureTarifaire(orderItem,doc,demandeTag);
		
		// Premiere mise en service 
		if("PMS".equalsIgnoreCase(code)){
			this.addPremiereMiseEnService(doc,demandeTag);
		}
		
		// Mise en service
		if("MES".equalsIgnoreCase(code)){
			this.addMiseEnService(doc,demandeTag);
		}
		
		// Changement de fournisseur 
		if("CFN".equalsIgnoreCase(code)){
			this.addChangementFrn(doc,demandeTag);
		}
		
		sousTag.appendChild(demandeTag);
		bodyTag.appendChild(sousTag);
		saopEnvTag.appendChild(bodyTag);
	}
	
	/**
	 * Writes the routing tariff code and the supplier calendar code, each empty when the custom
	 * field is absent, with the maximum power element between them.
	 */
	private void addStructureTarifaire(final OrderItem orderItem, final Document doc, final Element demandeTag) {
		
		final Element structureTarifaireTag = doc.createElement("structureTarifaire");
		
		String optionTarifaire = "";
		String calFrnCode = "";
		Object object = orderItem.getCfValue("cf_orderit_requested_fta");
		if(object != null) {
			optionTarifaire = (String) object;
		}
	
		Element element = doc.createElement("formuleTarifaireAcheminementCode");
		Text txt = doc.createTextNode(optionTarifaire);
		element.appendChild(txt);
		structureTarifaireTag.appendChild(element);
		
		// Ajout de la puisance maximum souscrite
		this.addPuissMaximumSouscrite(orderItem,doc,structureTarifaireTag);
		
		object = orderItem.getCfValue("cf_orderit_requested_calendrier_fournisseur");
		if(object != null) {
			calFrnCode = (String) object;
		}
		
		element = doc.createElement("calendrierFrnCode");
		txt = doc.createTextNode(calFrnCode);
		element.appendChild(txt);
		structureTarifaireTag.appendChild(element);
		
		demandeTag.appendChild(structureTarifaireTag);
	}

	/**
	 * Ajout de la puissance maximum souscrite (valeur en kVA)
	 */
	private void addPuissMaximumSouscrite(final OrderItem orderItem, final Document doc, final Element demandeTag) {
		
		final Element puisMaximumSousTag = doc.createElement("puissanceMaximumSouscrite");
		
		// The custom field must hold a Long or the cast fails; when it is absent the value written
		// is 0. For example a stored 36 gives valeur 36 and unite kVA.
		long puiSous = 0;
		Object object = orderItem.getCfValue("cf_orderit_requested_puissance_souscrite");
		if(object != null) {
			 puiSous  = (Long) object;
		}
		
		Element element = doc.createElement("formuleTarifaireAcheminementCode");
		element = doc.createElement("valeur");
		Text txt = doc.createTextNode(Long.toString(puiSous));
		element.appendChild(txt);
		puisMaximumSousTag.appendChild(element);
		
		element = doc.createElement("unite");
		txt = doc.createTextNode("kVA");
		element.appendChild(txt);
		puisMaximumSousTag.appendChild(element);
		demandeTag.appendChild(puisMaximumSousTag);
	}

	/**
	 * Ajout de la premiere mise en service
	 */
	private void addPremiereMiseEnService(final Document doc, final Element demandeTag) {
	
		// Fixed content: a single serviceCalendrierFrn set to "true".
		final Element pMiseEnServiceTag = doc.createElement("premiereMiseEnService");
		
		final Element element = doc.createElement("serviceCalendrierFrn");
		final Text txt = doc.createTextNode("true");
		
		element.appendChild(txt);
		
		pMiseEnServiceTag.appendChild(element);
		demandeTag.appendChild(pMiseEnServiceTag);
	}
	
	/**
	 * Ajout de la mise en service
	 */
	private void addMiseEnService(final Document doc, final Element demandeTag) {
		
		// Fixed flags: urgent, releveSpecial and correction are "false", serviceCalendrierFrn is
		// "true".
		final Element miseEnServiceTag = doc.createElement("miseEnService");
		
		final Element element = doc.createElement("urgent");
		Text txt = doc.createTextNode("false");
		element.appendChild(txt);
		miseEnServiceTag.appendChild(element);
		
		Element element1 = doc.createElement("releveSpecial");
		txt = doc.createTextNode("false");
		element1.appendChild(txt);
		miseEnServiceTag.appendChild(element1);
		
		element1 = doc.createElement("correction");
		txt = doc.createTextNode("false");
		element1.appendChild(txt);
		miseEnServiceTag.appendChild(element1);
		
		element1 = doc.createElement("serviceCalendrierFrn");
		txt = doc.createTextNode("true");
		element1.appendChild(txt);
		miseEnServiceTag.appendChild(element1);
		
		demandeTag.appendChild(miseEnServiceTag);
	}
	
	/**
	 * Ajout de la section de changement de fournisseur
	 */
	private void addChangementFrn(final Document doc, final Element demandeTag) {
		
		// Same fixed flags as the connection section, without the urgent element.
		final Element changementFrnTag = doc.createElement("changementFrn");
		Element element = doc.createElement("releveSpecial");
		Text txt = doc.createTextNode("false");
		element.appendChild(txt);
		changementFrnTag.appendChild(element);
		
		element = doc.createElement("correction");
		txt = doc.createTextNode("false");
		element.appendChild(txt);
		changementFrnTag.appendChild(element);
		
		element = doc.createElement("serviceCalendrierFrn");
		txt = doc.createTextNode("true");
		element.appendChild(txt);
		changementFrnTag.appendChild(element);
		
		demandeTag.appendChild(changementFrnTag);
	}

	/**
	 *  Ajout de la partie client final
	 */
	private void addClientFinal(final BillingAccount billingAccount, final OrderItem orderItem, final Document doc, final Element demandeTag) {
		
		final Element clientFinalTag = doc.createElement("clientFinal");
		
		// Read again here from the same custom field as in the body builder, so the two checks
		// always agree for a given order item.
		String categorieCode = "";
		final Object object = orderItem.getCfValue("cf_orderit_customer_category");
		if(object != null) {
			categorieCode = (String) object;
		}
		
		final Customer customer = billingAccount.getCustomerAccount().getCustomer();
		final Name name = customer.getName();
		final ContactInformation info = customer.getContactInformation();
		
		// Only the exact value "B2C" takes the individual branch; "B2B", any other value and a
		// missing category all produce the legal-entity block.
		if ("B2C".equals(categorieCode)) {
			//B2C
			this.addPersonnePhysique(name, doc, clientFinalTag);
			
			this.addCoorContact(info,doc,clientFinalTag);
			
			final Address address = billingAccount.getAddress();
			this.addAdresPostale(address, doc, clientFinalTag);
		} else {
			//B2B
			this.addPersonneMorale(name,doc,clientFinalTag,billingAccount.getCustomerAccount());
		}
	
		//categorieCode
		Element element = doc.createElement("categorieCode");
		// Only "B2B" maps to PRO; everything else, including an empty category, maps to RES. So a
		// missing category gives personneMorale together with RES.
		final Text txt = doc.createTextNode("B2B".equals(categorieCode) ? "PRO" : "RES");
		element.appendChild(txt);
		clientFinalTag.appendChild(element);
		
		// residencePrincipale "true" is written only for B2C, after categorieCode.
		if ("B2C".equals(categorieCode)) {
			// Residence principale
			element = doc.createElement("residencePrincipale");
			final Text txt2 = doc.createTextNode("true");
			element.appendChild(txt2);
			clientFinalTag.appendChild(element);
		}
		demandeTag.appendChild(clientFinalTag);
	}
	
	/**
	 * Ajout de la partie Interlocuteur client
	 */
	private void addInterlocuteurClient(final Map<String, Object> contact, final Customer customer, final Document doc, final Element demandeTag) {
		
		// The block is built only from the contact map; the customer's name and contact details
		// are read but not written here.
		final Element interlocuteurClientTag = doc.createElement(INTERLOCUTEUR_CLIENT);
		final Name name = customer.getName();
		final ContactInformation info = customer.getContactInformation();
		this.addPersonnePhysique(contact, doc, interlocuteurClientTag);
		this.addCoorContact(contact,doc,interlocuteurClientTag);
		demandeTag.appendChild(interlocuteurClientTag);
		
		
	
	}
	
	/**
	 * Ajout de la partie coordonnees du contat du client final
	 */
	private void addCoorContact(final Map<String, Object> contact, final Document doc, final Element clientFinalTag) {
		
		final Element coorContactTag = doc.createElement("coordonneesContact");
		String mobile = (String) contact.get("mobile");
		final String phone = (String) contact.get("phone");
				
		// Drops the first character whenever a '+' appears anywhere, for example "+33612" becomes
		// "33612".
		if(mobile != null && mobile.contains("+")) {
			mobile = mobile.substring(1);
		}
		
		// num de telephone comprenant mobile et phone
		if(StringUtils.isNotBlank(mobile) && StringUtils.isNotBlank(phone)) {
			Element element = doc.createElement("telephone1Num");
			Text txt = doc.createTextNode(mobile);
			element.appendChild(txt);
			coorContactTag.appendChild(element);
			
			element = doc.createElement("telephone2Num");
			txt = doc.createTextNode(phone);
			element.appendChild(txt);
			coorContactTag.appendChild(element);
		}else { // un seul des 2 numeros est rempli
			final String num =  StringUtils.isNotBlank(mobile) ? mobile : (StringUtils.isNotBlank(phone) ?  phone : null);
			if(StringUtils.isNotBlank(num)) {
				final Element element = doc.createElement("telephone1Num");
				final Text txt = doc.createTextNode(num);
				element.appendChild(txt);
				coorContactTag.appendChild(element);
			}
		}
		
		clientFinalTag.appendChild(coorContactTag);
	
	}
	
	/**
	 * Ajout de la partie Adresse postale
	 */
	private void addAdresPostale(final Address address, final Document doc, final Element clientFinalTag) {
		
		final Element adressTag = doc.createElement("adressePostale");
		String rueAdress = "";
		if(address != null) {
			Object object = address.getAddress1();
			if(object != null) {
				// The street line is padded with one space on each side, for example "12 rue X"
				// becomes " 12 rue X "; a null line gives an empty ligne4.
				rueAdress = " " + address.getAddress1() + " "; 
			}
			Element element = doc.createElement("ligne4");
			Text txt = doc.createTextNode(rueAdress);
			element.appendChild(txt);
			adressTag.appendChild(element);
			
			element = doc.createElement("ligne6");
			// Zip and city joined by one space, for example "75001" and "Paris" give "75001
			// Paris"; both null give a single space.
			String zipCodeCity = address.getZipCode() == null ? "" : address.getZipCode();
			zipCodeCity= zipCodeCity + " " + (address.getCity() == null ? "" : address.getCity());
			txt = doc.createTextNode(zipCodeCity);
			element.appendChild(txt);
			adressTag.appendChild(element);
			clientFinalTag.appendChild(adressTag);
		}
	}
	
	/**
	 * Ajout des coordonnees du contat
	 */
	private void addCoorContact(final ContactInformation info, final Document doc, final Element clientFinalTag) {
		
		final Element coorContactTag = doc.createElement("coordonneesContact");
		String mobile = info.getMobile();
		final String phone = info.getPhone();
		
		
		// num de telephone comprenant mobile et phone
		if(mobile != null && mobile.contains("+")) {
			mobile = mobile.substring(1);
		}
		
		if(StringUtils.isNotBlank(mobile) && StringUtils.isNotBlank(phone)) {
			Element element = doc.createElement("telephone1Num");
			Text txt = doc.createTextNode(mobile);
			element.appendChild(txt);
			coorContactTag.appendChild(element);
			
			 element = doc.createElement("telephone2Num");
			 txt = doc.createTextNode(phone);
			element.appendChild(txt);
			coorContactTag.appendChild(element);
		}else { // un seul des 2 numeros est rempli
			final String num =  StringUtils.isNotBlank(mobile) ? mobile : (StringUtils.isNotBlank(phone) ?  phone : null);
			if(StringUtils.isNotBlank(num)) {
				final Element element = doc.createElement("telephone1Num");
				final Text txt = doc.createTextNode(num);
				element.appendChild(txt);
				coorContactTag.appendChild(element);
			}
		}
		if(info.getFax() != null) {
			Element element = doc.createElement("faxNum");
			final Text txt = doc.createTextNode(info.getFax());
			element.appendChild(txt);
			coorContactTag.appendChild(element);
		}
		
		Element element = doc.createElement("adresseEmail");
		final Text txt = doc.createTextNode(info.getEmail() == null ?"":info.getEmail());
		element.appendChild(txt);
		coorContactTag.appendChild(element);
		
		clientFinalTag.appendChild(coorContactTag);
	}
	
	/**
	 * Ajout de la parite personne morale
	 */
	private void addPersonneMorale(final Name name, final Document doc, final Element clientFinalTag, final CustomerAccount customerAccount) {
		
		final Element perMoraleTag = doc.createElement("personneMorale");
		Element element = doc.createElement("denominationSociale"); 
		
		// denominationSociale is appended only when the name has a title, and then holds the
		// title's code; with no title the element is left out.
		if(name.getTitle() != null) {
			final Text txt = doc.createTextNode(name.getTitle().getCode());
			element.appendChild(txt);
			perMoraleTag.appendChild(element);
		}
		final Customer customer = customerAccount.getCustomer();
		
		// Ajout du code Naf
		element = doc.createElement("activiteCode");
		// NAF code and sector come from customer custom fields and are always appended, in this
		// order.
		final Text txt = doc.createTextNode((String)customer.getCfValue("cf_cus_code_naf"));
		element.appendChild(txt);
		perMoraleTag.appendChild(element);
		
		// Ajout secteur activite
		element = doc.createElement("secteurActiviteCode");
		final Text txt2 = doc.createTextNode((String)customer.getCfValue("cf_cus_sector"));
		element.appendChild(txt2);
		perMoraleTag.appendChild(element);
		
		clientFinalTag.appendChild(perMoraleTag);
	}
	
	/**
	 * Recuperation du contat principal du file
	 */
	private Map<String, Object> getContactPrincipale(final CustomerAccount customerAccount){
		Map<String, Object> contact = null;
		List<Object[]> rows = customTableService
				.getEntityManager()
				.createNativeQuery(QUERY_SELECT_CONTACT_PRINC).setParameter("customerAccountId", customerAccount.getId())
				.getResultList();

		Map<String, Object> values = new HashMap<>();
		if(CollectionUtils.isNotEmpty(rows)) {
		
			contact = new HashMap<>();
			for (Object[] row : rows) {
				
				contact.put("lastName", row[1]);
				if(row[2] != null) {
					contact.put("phone", row[2]);
				}
				if(row[3] != null) {
					contact.put("title", row[3]);
				}
			}
		}
		
		return contact;
}
	/**
	 * Ajout de la section personne physique
	 */
	private void addPersonnePhysique(final Name name, final Document doc, final Element clientFinalTag) {
		
		final Element perPhysiqueTag = doc.createElement("personnePhysique");
		
		Element element = doc.createElement("civilite"); 
		Text txt = doc.createTextNode(name.getTitle() != null ? name.getTitle().getDescription() : " ");
		element.appendChild(txt);
		perPhysiqueTag.appendChild(element);
		
		element = doc.createElement("nom"); 
		txt = doc.createTextNode(name.getLastName() != null ? name.getLastName() : " ");
		element.appendChild(txt);
		perPhysiqueTag.appendChild(element);
		
		element = doc.createElement("prenom"); 
		txt = doc.createTextNode(name.getFirstName() != null ? name.getFirstName() : " ");
		element.appendChild(txt);
		perPhysiqueTag.appendChild(element);
		
		clientFinalTag.appendChild(perPhysiqueTag);
	}
	
	/**
	 * Ajout de personne physique pour le tag interlocuteur client
	 */
	private void addPersonnePhysique(final Map<String, Object> contact, final Document doc, final Element clientFinalTag) {
		
		final Element perPhysiqueTag = doc.createElement("personnePhysique");
		// The map version writes civilite from the title code read by the query and nom only;
		// missing keys become a single space.
		String tmp = (String)contact.getOrDefault("title", null);
		
		Element element = doc.createElement("civilite"); 
		Text txt = doc.createTextNode(tmp != null?tmp : " ");
		element.appendChild(txt);
		perPhysiqueTag.appendChild(element);
		
		tmp = (String)contact.get("lastName");
		
		
		element = doc.createElement("nom"); 
		txt = doc.createTextNode(tmp != null ? tmp : " ");
		element.appendChild(txt);
		perPhysiqueTag.appendChild(element);
		
		//Note technique : Le prénom n'est pas obligatoire pas besoin de le preparer
		clientFinalTag.appendChild(perPhysiqueTag);
	}
	
	/**
	 * Ajout des donnees generales
	 */
	private void addDonneesGenerales(Provider provider, final OrderItem orderItem, final Document doc, final Element demandeTag, final String pointId) {
		
		final Element donGenTag = doc.createElement("donneesGenerales");
		String code  = "";
		// Defaults to the current time when the requested-date custom field is absent, so
		// dateEffetSouhaitee is never empty.
		Date dateSouh = new Date();
	
		Object object = orderItem.getCfValue("cf_orderit_request_code");
		
		if(object != null){
			code = (String) object;
		}
		
		// objetCode repeats the request code that the body builder uses to choose the
		// request-specific section.
		Element element = doc.createElement("objetCode");
		Text txt = doc.createTextNode(code);
		element.appendChild(txt);
		donGenTag.appendChild(element);
		
		element = doc.createElement("pointId");
		txt = doc.createTextNode(pointId);
		element.appendChild(txt);
		donGenTag.appendChild(element);
		
		// initiateurLogin and contratId come from the instance fields set by the entry method, so
		// this must run after them.
		element = doc.createElement("initiateurLogin");
		txt = doc.createTextNode(this.ixnebexLogin);
		element.appendChild(txt);
		donGenTag.appendChild(element);
		
		// Num contrat
		element = doc.createElement("contratId");
		txt = doc.createTextNode(this.ixnebexContractId);
		element.appendChild(txt);
		donGenTag.appendChild(element);
		
		object = orderItem.getCfValue("cf_orderit_requested_date_cmd_sous");
		if(object != null) {
			dateSouh =(Date) object;
		}
		
		element = doc.createElement("dateEffetSouhaitee");
		// Formatted with the helper using the pattern given here.
		txt = doc.createTextNode(ObrotoContratHelper.dateToString(dateSouh, "yyy-MM-dd"));
		element.appendChild(txt);
		donGenTag.appendChild(element);	
		
		demandeTag.appendChild(donGenTag);
	}
}
