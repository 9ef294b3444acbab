/*
 * Builds a SOAP request as a DOM document that orders the transmission of a measure history for
 * one delivery point, and can turn any DOM document into indented text. The constructor only
 * stores the provider, delivery point, customer and date range.
 * createDocumentCmdTranmissionHistoMesures first picks a login and a contract id from provider
 * custom fields, then builds the envelope, header and body in that order. When ENV_TYPE is "B2B",
 * the seller is resolved from the delivery point code, and a seller coded "AEF" switches to the
 * AEF custom fields. The header and body builders read the login and contract id from shared
 * fields, so those must be set first.
 */
package com.obroto.contrat;

import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.mediation.Access;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.model.shared.Name;
import org.cyberix.service.admin.impl.SellerService;
import org.cyberix.service.medina.impl.AccessService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class DocumentCmdTranmissionHistoMesures {

    /**
     * Looked up by simple class name through EjbUtils when the object is constructed; only
     * getSellerByAccesUserId uses it, to turn a seller code into a Seller.
     */
    private SellerService sellerService = (SellerService) EjbUtils.getServiceInterface(SellerService.class.getSimpleName());

    /**
     * Obtained the same way; getSellerByAccesUserId uses it to list access records matching the
     * delivery point code.
     */
    private AccessService accessService = (AccessService) EjbUtils.getServiceInterface(AccessService.class.getSimpleName());

    public Logger log = LoggerFactory.getLogger(DocumentCmdTranmissionHistoMesures.class);
    private static final String XMLNS_SOAPENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XMLNS_DC = "http://www.melrinex.fr/sge/b2b/dictionnaire/v4.0/dc";
    private static final String XMLNS_V1 = "http://www.ixnebex.fr/sge/b2b/commandertransmissionhistoriquemesures/v1.0";
    
    protected final Provider provider;
    /**
     * Passed as the endDate filter value, so the seller lookup only matches access records
     * carrying this far-future end date.
     */
    private static final Date DATE_9999_12_31 = DateUtils.newDate(9999, Calendar.DECEMBER, 31, 23, 59, 59);

    /**
     * Provider custom field keys: the two _AEF keys are read when the seller code is "AEF", and
     * the two plain keys are read in every other case.
     */
    private static final String CF_PRV_ENDIS_CONTRACT = "cf_prv_ixnebex_contract";
    private static final String CF_PRV_IXNEBEX_LOGIN = "cf_prv_ixnebex_login";
    private static final String CF_PRV_IXNEBEX_LOGIN_AEF = "cf_prv_ixnebex_login_aef";
    private static final String CF_PRV_ENDIS_CONTRACT_AEF = "cf_prv_ixnebex_contract_aef";


    /**
     * Assigned only when ENV_TYPE is "B2B"; otherwise it stays null, which makes isAef false.
     */
    private Seller seller;

    /**
     * Both start empty and are overwritten with the cast custom field values before any element is
     * created; addHeader and addDonneesGenerales copy them into the XML.
     */
    private String ixnebexLogin="";
    private String ixnebexContractId = "";

	protected PointOfDeliveryElec pointOfDeliveryElec;

	protected Customer customer;

	protected String fta;
	
	/**
	 * startDate and endDate become dateDebut and dateFin, formatted as yyyy-MM-dd with "+01:00"
	 * appended whatever the date.
	 */
	protected Date startDate;

	protected Date endDate;
	

    /**
     * Performs no validation or lookup; the service calls happen later, when the document is
     * built.
     */
    public DocumentCmdTranmissionHistoMesures(Provider provider, PointOfDeliveryElec pointOfDeliveryElec, Customer customer, String fta, Date startDate, Date endDate) {
        this.provider = provider;
        this.pointOfDeliveryElec = pointOfDeliveryElec;
        this.customer = customer;
        this.fta = fta;
		this.startDate = startDate;
		this.endDate = endDate;
    }
    
    /**
     * Needs a non-null pointOfDeliveryElec with a code, because both the seller lookup and the
     * header read it. Each call creates a new DOM document and resets the login and contract
     * fields.
     */
    public Document createDocumentCmdTranmissionHistoMesures()
            throws BusinessException, ParserConfigurationException {
    	
    	// Read again on each call; an unset variable or any value other than exactly "B2B" skips
    	// the seller lookup.
    	String envType = System.getenv("ENV_TYPE");
		 if ("B2B".equals(envType)) {
			 this.seller =  getSellerByAccesUserId(pointOfDeliveryElec.getCode());
		 }
		 // Seller code "AEF" gives the AEF login and contract; a null seller or any other code,
		 // such as "XYZ", gives the default pair.
		 boolean isAef = (this.seller !=null && "AEF".equals(this.seller.getCode())); 
		 
		 if (isAef) {
			 this.ixnebexLogin = (String) provider.getCfValue(CF_PRV_IXNEBEX_LOGIN_AEF);
			 this.ixnebexContractId = (String) provider.getCfValue(CF_PRV_ENDIS_CONTRACT_AEF);
		 }else {
			 this.ixnebexLogin = (String) provider.getCfValue(CF_PRV_IXNEBEX_LOGIN);
			 this.ixnebexContractId = (String) provider.getCfValue(CF_PRV_ENDIS_CONTRACT);
		 }

        // Elements are created with prefixed names through createElement, not createElementNS, and
        // the prefixes are declared as plain xmlns attributes on the envelope.
        DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
        org.w3c.dom.Document doc = docBuilder.newDocument();
        
        Element saopEnvTag = doc.createElement("soapenv:Envelope");
        saopEnvTag.setAttribute("xmlns:soapenv", XMLNS_SOAPENV);
        saopEnvTag.setAttribute("xmlns:dc", XMLNS_DC);
        saopEnvTag.setAttribute("xmlns:v1", XMLNS_V1);
        doc.appendChild(saopEnvTag);
        // The header must be built after ixnebexLogin is set above, since it copies the login into
        // loginDemandeur.
        addHeader(doc, saopEnvTag);
        addBody(doc, saopEnvTag);
        return doc;

    }

	/**
	 * Produces Header/enteteP holding version "1.0", infoFonctionnelles/pointId with the delivery
	 * point code, and infoDemandeur/loginDemandeur.
	 */
	private void addHeader(Document doc, Element saopEnvTag){

    	String demanlogin = "";
    	
        Element headerTag = doc.createElement("soapenv:Header");
        Element enteteTag = doc.createElement("dc:enteteP");
        //entete->version
        Element element = doc.createElement("version");
        Text txt = doc.createTextNode("1.0");
        element.appendChild(txt);
        enteteTag.appendChild(element);
        
        //entete->info Fonctionnelles
        Element infoFonctionnellesTag = doc.createElement("infoFonctionnelles");
        element = doc.createElement("pointId");
        txt = doc.createTextNode(pointOfDeliveryElec.getCode());
        element.appendChild(txt);
        infoFonctionnellesTag.appendChild(element);
        enteteTag.appendChild(infoFonctionnellesTag);
        //Entete ->infoDemandeur
        Element infoDemandeurTag = doc.createElement("infoDemandeur");
        element = doc.createElement("loginDemandeur");
        txt = doc.createTextNode(this.ixnebexLogin);
        element.appendChild(txt);
        infoDemandeurTag.appendChild(element);
        
        enteteTag.appendChild(infoDemandeurTag);
        headerTag.appendChild(enteteTag);
        saopEnvTag.appendChild(headerTag);
    }

    /**
     * Returns an empty string and logs at debug level when doc is null; otherwise it serialises
     * the tree without an XML declaration. Any transformer failure propagates to the caller.
     */
    public String printDoc(Document doc) throws Exception {
        String docString = "";

        if (doc != null) {
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer trans = tf.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            // INDENT only switches indentation on; this processor-specific property sets the width
            // to two spaces per level.
            trans.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            DOMSource domSource = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            trans.transform(domSource, result);
            docString = writer.toString();
        } else {
            log.debug("************************************** DOC  is null");
        }
        return docString;
    }
    
    
    /**
     * Children appear in the order they are appended, so donneesGenerales always comes before
     * historiqueMesures inside demande.
     */
    private void addBody(Document doc, Element saopEnvTag) {
        Element bodyTag = doc.createElement("soapenv:Body");
        Element sousTag = doc.createElement("v1:commanderTransmissionHistoriqueMesures");
        Element demandeTag = doc.createElement("demande");
        addDonneesGenerales(doc,demandeTag);
        addHistoriqueMesures(doc,demandeTag);
        sousTag.appendChild(demandeTag);
        bodyTag.appendChild(sousTag);
        saopEnvTag.appendChild(bodyTag);
        
    }

    /**
     * Builds historiqueMesures with the two dates, a declarationAccordClient holding accordClient
     * "true" and the customer block, then the fixed values mesureType "IDX" and mesureCorrigee
     * "false".
     */
    private void addHistoriqueMesures(Document doc, Element demandeTag) {
        Element accesMesuresTag = doc.createElement("historiqueMesures");
        Element element = doc.createElement("dateDebut");
        Text txt = doc.createTextNode(ObrotoContratHelper.dateToString(startDate, "yyyy-MM-dd")+"+01:00");
        element.appendChild(txt);
        accesMesuresTag.appendChild(element);
        
        element = doc.createElement("dateFin");
        txt = doc.createTextNode(ObrotoContratHelper.dateToString(endDate, "yyyy-MM-dd")+"+01:00");
        element.appendChild(txt);
        accesMesuresTag.appendChild(element);

        //declarationAccordClient
        Element declarationAccordClientTag = doc.createElement("declarationAccordClient");
        element = doc.createElement("accordClient");
        txt = doc.createTextNode("true");
        element.appendChild(txt);
        declarationAccordClientTag.appendChild(element);
        // The name may be null; addPersonnePhysique falls back to single spaces in that case, and
        // addPersonneMorale does not read it.
        Name name =  customer.getName();
        
        //clientFinalTag
        String codeCategory = customer.getCustomerCategory().getCode();
        if ("B2C".equalsIgnoreCase(codeCategory))
            addPersonnePhysique(name, doc, declarationAccordClientTag);
        else{
        	addPersonneMorale(doc, declarationAccordClientTag);
        }
        accesMesuresTag.appendChild(declarationAccordClientTag);
        
      //mesureType : 
        element = doc.createElement("mesureType");
        txt = doc.createTextNode("IDX");
        element.appendChild(txt);
        accesMesuresTag.appendChild(element);
        
      //mesureCorrigee : 
        element = doc.createElement("mesureCorrigee");
        txt = doc.createTextNode("false");
        element.appendChild(txt);
        accesMesuresTag.appendChild(element);
        demandeTag.appendChild(accesMesuresTag);
    }

	/**
	 * Every value is the literal "?".
	 */
	private void addPersonneMorale(Document doc, Element clientFinalTag) {
        // The clientFinalTag argument is the declarationAccordClient element, so personneMorale is
        // placed beside accordClient.
        Element perMoraleTag = doc.createElement("personneMorale");
        Element element = doc.createElement("denominationSociale");
        Text txt = doc.createTextNode("?");
        element.appendChild(txt);
        perMoraleTag.appendChild(element);
        
        element = doc.createElement("activiteCode");
        txt = doc.createTextNode("?");
        element.appendChild(txt);
        perMoraleTag.appendChild(element);
        element = doc.createElement("secteurActiviteCode");
        txt = doc.createTextNode("?");
        element.appendChild(txt);
        perMoraleTag.appendChild(element);
        element = doc.createElement("etablissementPrincipalNumSiret");
        txt = doc.createTextNode("?");
        element.appendChild(txt);
        perMoraleTag.appendChild(element);
        clientFinalTag.appendChild(perMoraleTag);
	}

	private void addPersonnePhysique(Name name, Document doc, Element clientFinalTag) {
        Element perPhysiqueTag = doc.createElement("personnePhysique");
      //civilite : 
        Element element = doc.createElement("civilite");
        // civilite gets the title description, or a single space when either the name or its title
        // is null.
        Text txt = doc.createTextNode(name != null && name.getTitle() != null?name.getTitle().getDescription():" ");
        element.appendChild(txt);
        perPhysiqueTag.appendChild(element);

        //nom : require
        String nom = " ";
        // The last name is used whenever it is present; otherwise nom stays a single space.
        if (name != null && name.getLastName() != null) {
            // The last name is cut to at most 31 characters: a 40-character name keeps its first
            // 31, while a 12-character name is used unchanged.
            if (name.getLastName().length() > 31)
            	nom = name.getLastName().substring(0, 31);
            else
                nom = name.getLastName();
        }
        element = doc.createElement("nom");
        txt = doc.createTextNode(nom);
        element.appendChild(txt);
        perPhysiqueTag.appendChild(element);
        clientFinalTag.appendChild(perPhysiqueTag);
	}

	/**
	 * Produces objetCode "HDM", contratId, pointId and initiateurLogin. The login here is the same
	 * value that the header writes into loginDemandeur.
	 */
	private void addDonneesGenerales(Document doc, Element demandeTag) {
        Element donGenTag = doc.createElement("donneesGenerales");
        
        //objetCode  :
        Element element = doc.createElement("objetCode");
        Text txt = doc.createTextNode("HDM");
        element.appendChild(txt);
        donGenTag.appendChild(element);
      //contrat
        element = doc.createElement("contratId");
        txt = doc.createTextNode(this.ixnebexContractId);
        element.appendChild(txt);
        donGenTag.appendChild(element);
        //pointId
        element = doc.createElement("pointId");
        txt = doc.createTextNode(pointOfDeliveryElec.getCode());
        element.appendChild(txt);
        donGenTag.appendChild(element);
        //initiateurLogin
        element = doc.createElement("initiateurLogin");
        txt = doc.createTextNode(this.ixnebexLogin);
        element.appendChild(txt);
        donGenTag.appendChild(element);
        demandeTag.appendChild(donGenTag);
	}

    /**
     * Walks from access to subscription, user account, billing account and seller, logging a
     * warning and returning null at the first missing link. Every null return makes the caller use
     * the default custom fields.
     */
    private Seller getSellerByAccesUserId(String p_pointId) {
    	Map<String, Object> apFilter = new HashMap<String, Object>();
    	// The point code is trimmed before filtering, so a code with surrounding spaces still
    	// matches. A null code would fail here.
    	apFilter.put("accessUserId", p_pointId.trim());
    	apFilter.put("endDate", DATE_9999_12_31);
    	apFilter.put("disabled", false);
    	
    	PaginationConfiguration pg = new PaginationConfiguration(apFilter);
		List<Access> accessList = this.accessService.list(pg);
		if (CollectionUtils.isEmpty(accessList)) {
			this.log.warn("Aucun AccessPoint trouvé pour le PDL : {}", p_pointId);
			return null;
		}
		// When several access records match, only the first one in the returned list is used.
		Access access = accessList.get(0);
        Subscription subscription = access.getSubscription();
        if (subscription == null) {
            this.log.warn("Aucune Souscription associée à l'AccessPoint pour le PDL : {}", p_pointId);
            return null;
        }
        UserAccount userAccount = subscription.getUserAccount();
        if (userAccount == null) {
            this.log.warn("Aucun UserAccount associé à la Souscription pour le PDL : {}", p_pointId);
            return null;
        }
        BillingAccount billingAccount = userAccount.getBillingAccount();
        if (billingAccount == null) {
            this.log.warn("Aucun BillingAccount associé au UserAccount pour le PDL : {}", p_pointId);
            return null;
        }
        // The billing account's cf_ba_fournisseur value takes precedence; the subscription's
        // seller is consulted only when that value is null, empty or whitespace.
        String sellerCode = (String) billingAccount.getCfValue("cf_ba_fournisseur");
        // si pas trouvé via la facturation, on se réfère à la Souscription
        if (StringUtils.isBlank(sellerCode)) {
        	Seller subscriptionSeller = subscription.getSeller();
        	if (subscriptionSeller == null || StringUtils.isBlank(subscriptionSeller.getCode())) {
                this.log.warn("Pas de fournisseur associé au PDL : {}", p_pointId);
                return null;
            }
        	sellerCode = subscriptionSeller.getCode();
        }
        if (StringUtils.isBlank(sellerCode)) {
            this.log.warn("Pas de seller associé au PDL " + p_pointId);
            return null;
        }
        // An unknown code gives a null seller; a warning is logged and null is returned to the
        // caller.
        Seller seller = this.sellerService.findByCode(sellerCode);
        if (seller == null) {
            this.log.warn("Le Fournisseur associé au PDL " + p_pointId + " est inconnu");
        }
        return seller;
    }
 
}
