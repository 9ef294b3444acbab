/*
 * Builds a DOM Document that holds a SOAP envelope for a subscription order
 * (commanderSouscription) on an electricity delivery point, using a seller and an order item.
 * createDocumentCmdSouscriptionMS is the only public method. It reads the point id from the order
 * item, then addHeader and addBody fill the envelope. addBody calls the add* helpers in a fixed
 * order, and that order is the order of the child elements. The data comes from custom-field
 * values on the order item, seller, customer account, customer and delivery point, and from three
 * native contact queries run through the subscription service's entity manager. Elements are
 * created with prefixed names, and the namespaces are declared as plain attributes on the
 * envelope.
 */
package com.obroto.contrat;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.shared.Address;
import org.cyberix.model.shared.Name;
import org.cyberix.service.PointOfDeliveryElecService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.custom.CustomTableService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Has no per-request state. Each call builds a fresh Document and passes the elements between
 * helpers as arguments, so nothing is carried over from one call to the next.
 */
public class DocumentCmdSouscriptionMS {

    public Logger log = LoggerFactory.getLogger(DocumentCmdSouscriptionMS.class);

    private CustomTableService customTableService = (CustomTableService) EjbUtils
            .getServiceInterface(CustomTableService.class.getSimpleName());

    /**
     * Used here for its entity manager, which getInfoContact uses to run the native contact
     * queries. Each service is looked up by its interface's simple class name when the instance is
     * constructed.
     */
    private SubscriptionService subscriptionService = (SubscriptionService) EjbUtils
            .getServiceInterface(SubscriptionService.class.getSimpleName());

    /**
     * Resolves the delivery point from the point id. addBody does this once and passes the result,
     * which may be null, to the helpers that need the segment.
     */
    private PointOfDeliveryElecService podElecService = (PointOfDeliveryElecService) EjbUtils
            .getServiceInterface(PointOfDeliveryElecService.class.getSimpleName());

    /**
     * Default power unit. getUnite switches to kW for tariff options starting with HTA.
     */
    private static final String K_VA = "kVA";
    /**
     * Namespace URIs declared on the envelope under the v1 and v11 prefixes. The header and body
     * element names rely on these prefixes.
     */
    private static final String XMLNS_V1 = "http://www.ixnebex.fr/sge/b2b/technique/v1.0";
    private static final String XMLNS_V11 = "http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1";
    private static final String INTERLOCUTEUR_CLIENT = "interlocuteurClient";
    private static final String INTERLOCUTEUR_INTERVENTION = "interlocuteurIntervention";
    private static final String CF_ORDERIT_COMMENT_INTERV = "cf_orderit_comment_interv";
    private static final String CF_ORDERIT_CODE_CONTEXTE = "cf_orderit_code_contexte";
    private static final String CF_ORDERIT_FORFAIT = "cf_orderit_forfait";
    /**
     * Prefix of the eight per-class power fields. A class index from 1 to 8 is appended, so index
     * 3 reads cf_orderit_ps3.
     */
    public static final String STRART_CF_ORDERIT_PS= "cf_orderit_ps";
    /**
     * With the same index appended, this gives the time-class code paired with that power; for
     * example, cf_orderit_ps_classe_3 goes with cf_orderit_ps3.
     */
    public static final String STRART_CF_ORDERIT_PS_CLASSSE = "cf_orderit_ps_classe_";
    public static final String CF_POD_ELEC_ID_GROUPE_PERIODE_MOBILE= "cf_pod_elec_id_groupe_periode_mobile";

    /**
     * Finds the default, active contact linked to the given id and keeps the one with the lowest
     * address-book id. getInfoContact reads the six columns by position, so their order must stay
     * firstname, lastname, title, email, mobile, phone.
     */
    private static final String QUERY_SELECT_CONTACT = "select  ab.firstname, ab.lastname, t.description, ab.email,ab.mobile,  ab.phone from ct_contact_linked_hierarchy clh "
                                                        +" left outer join ct_address_book ab on clh.contact_id=ab.id left outer join  adm_title t on ab.title_id = t.id "
                                                        +" where clh.contact_linked_hierarchy= :contactLinkedHierarchy "
                                                        +" and clh.contact_par_defaut ='1' "
                                                        +" and clh.active='1' "
                                                        +" order by ab.id limit 1";

    /**
     * Same columns, filters and ordering as QUERY_SELECT_CONTACT, but restricted to contacts whose
     * role text is 'Interlocuteur client'.
     */
    private static final String QUERY_SELECT_CONTACT_INTERLOCUTEUR = "select  ab.firstname, ab.lastname, t.description, ab.email,ab.mobile,  ab.phone from ct_contact_linked_hierarchy clh "
                                                                     +" left outer join ct_address_book ab on clh.contact_id=ab.id left outer join  adm_title t on ab.title_id = t.id"
                                                                     +" left join ct_address_book_roles role on clh.contact_role_id = role.id where clh.contact_linked_hierarchy= :contactLinkedHierarchy "
                                                                     +" and clh.contact_par_defaut ='1' "
                                                                     +" and clh.active='1' "
                                                                     +" and role.role = 'Interlocuteur client' "
                                                                     +" order by ab.id limit 1";

    /**
     * Same again, restricted to the role 'Interlocuteur technique'. addBody runs it with the user
     * account id rather than the customer account id.
     */
    private static final String QUERY_SELECT_CONTACT_INTERVENTION = "select  ab.firstname, ab.lastname, t.description, ab.email,ab.mobile,  ab.phone from ct_contact_linked_hierarchy clh "
                                                                    +" left outer join ct_address_book ab on clh.contact_id=ab.id left outer join  adm_title t on ab.title_id = t.id"
                                                                    +" left join ct_address_book_roles role on clh.contact_role_id = role.id where clh.contact_linked_hierarchy= :contactLinkedHierarchy "
                                                                    +" and clh.contact_par_defaut ='1' "
                                                                    +" and clh.active='1' "
                                                                    +" and role.role = 'Interlocuteur technique' "
                                                                    +" order by ab.id limit 1";

    /**
     * Returns a new document whose envelope holds the header and then the body.
     * ParserConfigurationException can only come from creating the builder.
     */
    public Document createDocumentCmdSouscriptionMS(Seller seller, OrderItem orderItem) throws BusinessException, ParserConfigurationException {

        DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
        Document doc = docBuilder.newDocument();

        // Stays empty when the order item has no delivery-point reference. The empty id is then
        // written into both header and body and used for the delivery-point lookup.
        String pointId="";

        EntityReferenceWrapper peventWrapper = (EntityReferenceWrapper) orderItem.getCfValue("cf_orderit_pod_id");
        if(peventWrapper != null) {
            pointId = peventWrapper.getCode();
        }
	// Build the root element
        Element saopEnvTag = doc.createElement("soapenv:Envelope");
        saopEnvTag.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
        saopEnvTag.setAttribute("xmlns:v1", XMLNS_V1);
        saopEnvTag.setAttribute("xmlns:v11", XMLNS_V11);
        doc.appendChild(saopEnvTag);

        // The header is appended before the body, which gives the Header-then-Body order of a SOAP
        // envelope.
        addHeader(seller, doc, saopEnvTag, pointId);

        addBody(seller, orderItem, doc, saopEnvTag, pointId);

        return doc;
    }

    /**
     * Writes the entete block: a fixed version 1.1, the point id, and the seller's login. The
     * login is empty when the seller has no login field.
     */
    private void addHeader(Seller seller, Document doc, Element saopEnvTag, String pointId) {
        String demanlogin="";
    	// Header
        Element headerTag = doc.createElement("soapenv:Header");
        Element enteteTag = doc.createElement("v1:entete");
        // mustUnderstand is set as a plain prefixed attribute and resolves through the soapenv
        // declaration made on the envelope.
        enteteTag.setAttribute("soapenv:mustUnderstand","1");

        Element element = doc.createElement("version");
        Text txt = doc.createTextNode("1.1");
        element.appendChild(txt);
        enteteTag.appendChild(element);

        Element infoFonctionnellesTag = doc.createElement("infoFonctionnelles");
        element = doc.createElement("pointId");
        txt = doc.createTextNode(pointId);
        element.appendChild(txt);
        infoFonctionnellesTag.appendChild(element);

        Object object = seller.getCfValue("cf_sel_ixnebex_login");
        if(object != null){
            demanlogin = (String) object;
        }
        Element infoDemandeurTag = doc.createElement("infoDemandeur");
        element = doc.createElement("loginDemandeur");
        txt = doc.createTextNode(demanlogin);
        element.appendChild(txt);
        infoDemandeurTag.appendChild(element);

        // version was appended first, so the order inside entete is version, infoFonctionnelles,
        // infoDemandeur.
        enteteTag.appendChild(infoFonctionnellesTag);
        enteteTag.appendChild(infoDemandeurTag);

        headerTag.appendChild(enteteTag);

        saopEnvTag.appendChild(headerTag);
    }

    /**
     * Assembles demande, with children in call order: donneesGenerales, clientFinal,
     * interlocuteurClient, interlocuteurIntervention, planificationExpressSouhaitee, an optional
     * commentaireIntervention, structureTarifaire, and then at most one service block chosen by
     * the request code.
     */
    private void addBody(Seller seller, OrderItem orderItem, Document doc, Element saopEnvTag, String pointId) {
        String code = "";
        Element element;

        Element bodyTag = doc.createElement("soapenv:Body");
        // Requires the order item to have a user account that has a billing account. Its customer
        // account supplies the client contacts and the company data.
        BillingAccount billingAccount = orderItem.getUserAccount().getBillingAccount();

        // When the request code is unset it stays empty, and then none of the PMS, MES or CFN
        // blocks is added.
        Object object = orderItem.getCfValue("cf_orderit_request_code");
        if(object != null){
            code = (String) object;
        }

        Element sousTag = doc.createElement("v11:commanderSouscription");
        Element demandeTag = doc.createElement("demande");

        addDonneesGenerales(seller, orderItem, doc, demandeTag, pointId);

        // May return null. Every helper that reads the segment treats a missing point as a segment
        // other than C2, C4 or C5.
        PointOfDeliveryElec pod = podElecService.findByCode(pointId);

        // An id with no matching contact gives an empty map. The helpers then write placeholders
        // or leave out those fields.
        Map<String, Object> infoContact = getInfoContact(billingAccount.getCustomerAccount().getId(), QUERY_SELECT_CONTACT);

        addClientFinal(infoContact, billingAccount, doc, demandeTag, pod, orderItem);

        infoContact = getInfoContact(billingAccount.getCustomerAccount().getId(), QUERY_SELECT_CONTACT_INTERLOCUTEUR);

        addInterlocuteurClient(infoContact, billingAccount, doc, demandeTag,pod, orderItem);

        infoContact = getInfoContact(orderItem.getUserAccount().getId(), QUERY_SELECT_CONTACT_INTERVENTION);

        addInterlocuteurIntervention(infoContact, doc, demandeTag);

        Element planificationExpressSouhaiteeTag = doc.createElement("planificationExpressSouhaitee");
        Text txt = doc.createTextNode("false");
        planificationExpressSouhaiteeTag.appendChild(txt);
        demandeTag.appendChild(planificationExpressSouhaiteeTag);

        String comment = (String) orderItem.getCfValue(CF_ORDERIT_COMMENT_INTERV);
		if (StringUtils.isNotBlank(comment)) {
            // Comments longer than 40 characters are cut to their first 39. A 50-character comment
            // becomes 39 characters, while a 40-character comment stays whole.
            comment = comment.length() > 40 ? comment.substring(0, 39) : comment;
			element = doc.createElement("commentaireIntervention");
			txt = doc.createTextNode(comment);
			element.appendChild(txt);
			demandeTag.appendChild(element);
		}

        addStructureTarifaire(orderItem, doc, demandeTag, pointId, pod);

        // The request-code comparisons ignore case, so pms, MES and cfn all match their blocks.
        if("PMS".equalsIgnoreCase(code)){
            addPremiereMiseEnService(doc, demandeTag);
        }

        String cal = (String) orderItem.getCfValue("cf_orderit_requested_calendrier_fournisseur");
        // Any non-blank calendar value makes serviceCalendrierFrn true in the MES and CFN blocks.
        // The PMS block sends true regardless.
        String serviceCalendrierFrn = StringUtils.isNotBlank(cal) ? "true" : "false";

        if("MES".equalsIgnoreCase(code)){
            addMiseEnService(serviceCalendrierFrn, doc, demandeTag, pod);
        }

        if("CFN".equalsIgnoreCase(code)){
            addChangementFrn(serviceCalendrierFrn, doc, demandeTag, pod);
        }

        sousTag.appendChild(demandeTag);

        bodyTag.appendChild(sousTag);

        saopEnvTag.appendChild(bodyTag);
    }

    /**
     * Builds structureTarifaire with children in this order: formula code, optional
     * longueUtilisation, maximum power, power steps for C2/C4 points, calendar code, and mobile
     * period group.
     */
    private void addStructureTarifaire(OrderItem orderItem, Document doc, Element demandeTag, String pointId, PointOfDeliveryElec pod) {
        String optionTarifaire = "";
        String calFrnCode="";

        Element structureTarifaireTag = doc.createElement("structureTarifaire");

        Object object = orderItem.getCfValue("cf_orderit_requested_fta");
        if(object != null){
            optionTarifaire = (String) object;
        }
        Element element = doc.createElement("formuleTarifaireAcheminementCode");
        Text txt = doc.createTextNode(optionTarifaire);
        element.appendChild(txt);
        structureTarifaireTag.appendChild(element);

        // The BTINFLU test trims and ignores case. longueUtilisation is appended even when neither
        // the context nor the package is set, which leaves it empty.
        if(optionTarifaire.trim().equalsIgnoreCase("BTINFLU")){

            Element longueUtilisationTag = doc.createElement("longueUtilisation");
            object = orderItem.getCfValue(CF_ORDERIT_CODE_CONTEXTE);
            element = doc.createElement("contexteCode");
            if(object != null) {
                txt = doc.createTextNode((String)object);
                element.appendChild(txt);
                longueUtilisationTag.appendChild(element);
            }
            object = orderItem.getCfValue(CF_ORDERIT_FORFAIT);
            // valeur and the unit h are added together or not at all, and forfait is attached only
            // when the package field is set.
            Element forfaitTag = doc.createElement("forfait");
            if(object != null) {
                element = doc.createElement("valeur");
                txt = doc.createTextNode((String)object);
                element.appendChild(txt);
                forfaitTag.appendChild(element);
                element = doc.createElement("unite");
                txt = doc.createTextNode("h");
                element.appendChild(txt);
                forfaitTag.appendChild(element);
                longueUtilisationTag.appendChild(forfaitTag);
            }
            structureTarifaireTag.appendChild(longueUtilisationTag);
        }

        // Computed once as the largest of the requested power and the eight class powers, then
        // written as puissanceMaximumSouscrite.
        long puiSousMax = getMaxPS(orderItem);

        String unite=getUnite(orderItem);

        addPuissMaximumSouscrite(orderItem, puiSousMax, unite, doc,structureTarifaireTag);

        addDenivelePuissances(orderItem, puiSousMax, unite, doc, structureTarifaireTag,pod);

        object = orderItem.getCfValue("cf_orderit_requested_calendrier_fournisseur");
        if(object != null){
            calFrnCode = (String) object;
        }

        String prmSegment = pod != null ? pod.getPrmSegment() : null;

        String cal = (String) orderItem.getCfValue("cf_orderit_requested_calendrier_fournisseur");
        boolean isSegmentC2OrC4 = "C4".equalsIgnoreCase(prmSegment) || "C2".equalsIgnoreCase(prmSegment);
        // Written for any segment other than C2 or C4, including no delivery point, even when the
        // calendar code is empty. For C2 and C4 it is written only when a calendar was requested.
        if(!isSegmentC2OrC4 || (isSegmentC2OrC4 && StringUtils.isNotBlank(cal))) {
            element = doc.createElement("calendrierFrnCode");
            txt = doc.createTextNode(calFrnCode);
            element.appendChild(txt);
            structureTarifaireTag.appendChild(element);
        }

        // The flag must be stored as a Boolean. A null or false flag, or a missing delivery point,
        // leaves out groupePeriodeMobileCode. A point without the group field sends an empty code.
        Boolean isMobileActive = (Boolean) orderItem.getCfValue("cf_orderit_per_mobile_active");
        if(Boolean.TRUE.equals(isMobileActive) && pod != null ) {

            String optionperMobile= pod.getCfValue(CF_POD_ELEC_ID_GROUPE_PERIODE_MOBILE) != null ? (String) pod.getCfValue(CF_POD_ELEC_ID_GROUPE_PERIODE_MOBILE) : "";
            element = doc.createElement("groupePeriodeMobileCode");
            txt = doc.createTextNode(optionperMobile);
            element.appendChild(txt);
            structureTarifaireTag.appendChild(element);
        }

        demandeTag.appendChild(structureTarifaireTag);
    }

    /**
     * The prefix test is case-sensitive. An option of HTA5 gives kW, while hta5, BTINFLU or an
     * unset option give kVA.
     */
    private String getUnite(OrderItem orderItem) {
        String unite=K_VA;
        String optionTarifaire = orderItem.getCfValue("cf_orderit_requested_fta") != null ? (String) orderItem.getCfValue("cf_orderit_requested_fta") : "";
        if (optionTarifaire.startsWith("HTA")) {
            unite="kW";
        }
        return unite;
    }

    private void addDenivelePuissances(OrderItem orderItem, long puiSousMax, String unite, Document doc, Element structureTarifaireTag, PointOfDeliveryElec pod) {
        // Runs only for C2 and C4 points. Each class index with a class code set becomes a
        // classeTemporelle carrying that code and its power, or 0 when the power is unset. Indexes
        // with a power but no code are skipped. The wrapper elements are appended even when no
        // class qualifies.
        if(pod!=null && ("C2".equalsIgnoreCase(pod.getPrmSegment()) || "C4".equalsIgnoreCase(pod.getPrmSegment())) ) {

                Element denivelePuissancesTag = doc.createElement("denivelePuissances");
                Element classesTemporellesTag = doc.createElement("classesTemporelles");
                for(int i=1; i <= 8; i++){
                    // The power fields must hold Long values. Casting an Object to long unboxes
                    // through Long, so any other numeric type throws ClassCastException.
                    long ps = orderItem.getCfValue(STRART_CF_ORDERIT_PS+i) != null ? (long)orderItem.getCfValue(STRART_CF_ORDERIT_PS+i) : 0;
                    String psClass = orderItem.getCfValue(STRART_CF_ORDERIT_PS_CLASSSE+i) != null? (String)orderItem.getCfValue(STRART_CF_ORDERIT_PS_CLASSSE+i) : null;
                    if(psClass != null){
                        Element classesTemporelleTag = doc.createElement("classeTemporelle");
                        classesTemporelleTag.setAttribute("code", psClass);
                        Element puiissag = doc.createElement("puissance");
                        Element element = doc.createElement("valeur");
                        Text txt = doc.createTextNode(String.valueOf(ps));
                        element.appendChild(txt);
                        puiissag.appendChild(element);
                        element = doc.createElement("unite");
                        txt = doc.createTextNode(unite);
                        element.appendChild(txt);
                        puiissag.appendChild(element);
                        classesTemporelleTag.appendChild(puiissag);
                        classesTemporellesTag.appendChild(classesTemporelleTag);
                    }
                }
                denivelePuissancesTag.appendChild(classesTemporellesTag);
                structureTarifaireTag.appendChild(denivelePuissancesTag);
        }
    }

    /**
     * Returns true as soon as one non-zero class power differs from the given maximum. With a
     * maximum of 36, powers 36 and 30 give true, while powers 36, 0 and 36 give false.
     */
    private boolean isDenivelePuissances(long puiSousMax, OrderItem orderItem) {
        boolean res = false;
        for(int i=1; i <= 8; i++){
            long psClass = orderItem.getCfValue(STRART_CF_ORDERIT_PS+i) != null ? (long)orderItem.getCfValue(STRART_CF_ORDERIT_PS+i) : 0;
            if(psClass != 0 && puiSousMax != psClass) {
                res = true;
                break;
            }
        }

        return res;
    }

    /**
     * Appends valeur and unite under puissanceMaximumSouscrite to whatever element is passed in.
     * addStructureTarifaire passes its structureTarifaire element.
     */
    private void addPuissMaximumSouscrite(OrderItem orderItem, long puiSousMax, String unite, Document doc, Element demandeTag) {
        Element puisMaximumSousTag = doc.createElement("puissanceMaximumSouscrite");
        Element element = doc.createElement("valeur");
        Text txt = doc.createTextNode(Long.toString(puiSousMax));
        element.appendChild(txt);
        puisMaximumSousTag.appendChild(element);
        element = doc.createElement("unite");
        txt = doc.createTextNode(unite);
        element.appendChild(txt);
        puisMaximumSousTag.appendChild(element);
        demandeTag.appendChild(puisMaximumSousTag);
    }

    /**
     * Starts from the requested subscribed power, or 0 if it is unset, and raises it to any larger
     * class power. For example, a requested 36 with ps1 at 24 and ps3 at 42 gives 42. With nothing
     * set, the result is 0.
     */
    private long getMaxPS(OrderItem orderItem) {
        long ps = orderItem.getCfValue("cf_orderit_requested_puissance_souscrite") != null ? (long)orderItem.getCfValue("cf_orderit_requested_puissance_souscrite") : 0;

        for(int i=1; i <= 8; i++){
            long psClass = orderItem.getCfValue(STRART_CF_ORDERIT_PS+i) != null ? (long)orderItem.getCfValue(STRART_CF_ORDERIT_PS+i) : 0;

            if(psClass > ps) {
                ps = psClass;
            }
        }

        return ps;
    }

    /**
     * Always sends serviceCalendrierFrn as true, whatever calendar was requested.
     */
    private void addPremiereMiseEnService(Document doc, Element demandeTag) {
        Element pMiseEnServiceTag = doc.createElement("premiereMiseEnService");
        Element element = doc.createElement("serviceCalendrierFrn");
        Text txt = doc.createTextNode("true");
        element.appendChild(txt);
        pMiseEnServiceTag.appendChild(element);
        demandeTag.appendChild(pMiseEnServiceTag);
    }

    /**
     * urgent, releveSpecial and correction are fixed to false. Only serviceCalendrierFrn follows
     * the caller's value.
     */
    private void addMiseEnService(String serviceCalendrierFrn, Document doc, Element demandeTag, PointOfDeliveryElec pod) {
            Element miseEnServiceTag = doc.createElement("miseEnService");
            Element element = doc.createElement("urgent");
            Text txt = doc.createTextNode("false");
            element.appendChild(txt);
            miseEnServiceTag.appendChild(element);
            element = doc.createElement("releveSpecial");
            txt = doc.createTextNode("false");
            element.appendChild(txt);
            miseEnServiceTag.appendChild(element);
            element = doc.createElement("correction");
            txt = doc.createTextNode("false");
            element.appendChild(txt);
            miseEnServiceTag.appendChild(element);

            element = doc.createElement("serviceCalendrierFrn");
            txt = doc.createTextNode(serviceCalendrierFrn);
            element.appendChild(txt);
            miseEnServiceTag.appendChild(element);
            demandeTag.appendChild(miseEnServiceTag);
    }

    /**
     * Same content as the MES block, minus the urgent flag.
     */
    private void addChangementFrn(String serviceCalendrierFrn, Document doc, Element demandeTag, PointOfDeliveryElec pod) {
        Element changementFrnTag = doc.createElement("changementFrn");
        Element element = doc.createElement("releveSpecial");
        Text txt = doc.createTextNode("false");
        element.appendChild(txt);
        changementFrnTag.appendChild(element);
        element = doc.createElement("correction");
        txt = doc.createTextNode("false");
        element.appendChild(txt);
        changementFrnTag.appendChild(element);
        element = doc.createElement("serviceCalendrierFrn");
        txt = doc.createTextNode(serviceCalendrierFrn);
        element.appendChild(txt);
        changementFrnTag.appendChild(element);
        demandeTag.appendChild(changementFrnTag);
    }

    /**
     * clientFinal carries company data and contact details but no personnePhysique, and its
     * category code is fixed to PRO.
     */
    private void addClientFinal(Map<String, Object> infoContact, BillingAccount billingAccount, Document doc, Element demandeTag, PointOfDeliveryElec pod, OrderItem oi) {
        Element clientFinalTag = doc.createElement("clientFinal");
        addPersonneMorale(doc, clientFinalTag, billingAccount, pod, oi);
        addCoorContact(infoContact,doc, clientFinalTag);
        Element element = doc.createElement("categorieCode");
        Text txt = doc.createTextNode("PRO");
        element.appendChild(txt);
        clientFinalTag.appendChild(element);
        demandeTag.appendChild(clientFinalTag);
    }

    /**
     * Children come in the order personnePhysique, personneMorale, coordonneesContact. The company
     * block is built the same way as in clientFinal.
     */
    private void addInterlocuteurClient(Map<String, Object> contact, BillingAccount billingAccount, Document doc, Element demandeTag, PointOfDeliveryElec pod, OrderItem oi) {

        Element interlocuteurClientTag = doc.createElement(INTERLOCUTEUR_CLIENT);

        addPersonnePhysique(contact, doc, interlocuteurClientTag);
        addPersonneMorale(doc, interlocuteurClientTag, billingAccount, pod, oi);
        addCoorContact(contact,doc,interlocuteurClientTag);

        demandeTag.appendChild(interlocuteurClientTag);
    }


    /**
     * The technical contact gets a person block and contact details but no company block.
     */
    private void addInterlocuteurIntervention(Map<String, Object> contact, Document doc, Element demandeTag) {
        Element interlocuteurInterventionTag = doc.createElement(INTERLOCUTEUR_INTERVENTION);
        addPersonnePhysique(contact, doc, interlocuteurInterventionTag);
        addCoorContact(contact,doc,interlocuteurInterventionTag);
        demandeTag.appendChild(interlocuteurInterventionTag);
    }


    /**
     * Blank input gives null. Otherwise the number is trimmed, and a number starting with 33 gets
     * a leading plus: 33123 becomes +33123, while 0123 and +33123 stay unchanged.
     */
    private String addMissingPlusOnPhoneNumber(String number){
        if(StringUtils.isNotBlank(number)) {
            number = number.trim();
            if (number.startsWith("33")) {
                return "+" + number;
            }
            return number;
        }
        return null;
    }

    /**
     * The map is empty when no contact row was found. Missing keys then read as null and no
     * telephone or email is written, but the empty coordonneesContact element is still appended.
     */
    private void addCoorContact(Map<String, Object> contact, Document doc, Element clientFinalTag) {
        Element coorContactTag = doc.createElement("coordonneesContact");

        String mobile = (String) contact.get("mobile");
        String phone = (String) contact.get("phone");
        mobile = addMissingPlusOnPhoneNumber(mobile);
        phone = addMissingPlusOnPhoneNumber(phone);

        // When both numbers are present, the mobile goes in telephone1Num and the landline in
        // telephone2Num. When only one is present, it fills telephone1Num.
        if( StringUtils.isNotBlank(mobile) && StringUtils.isNotBlank(phone) ){

            Element element = doc.createElement("telephone1Num");
            Text txt = doc.createTextNode(mobile);
            element.appendChild(txt);
            coorContactTag.appendChild(element);

            element = doc.createElement("telephone2Num");
            txt = doc.createTextNode(phone);
            element.appendChild(txt);
            coorContactTag.appendChild(element);
        } else {
            String num = StringUtils.isNotBlank(mobile) ? mobile : (StringUtils.isNotBlank(phone) ? phone : null);
            if(StringUtils.isNotBlank(num)){
                Element element = doc.createElement("telephone1Num");
                Text txt = doc.createTextNode(num);
                element.appendChild(txt);
                coorContactTag.appendChild(element);
            }
        }

        String email = (String) contact.get("email");
        if(StringUtils.isNotBlank(email)){
            Element element = doc.createElement("adresseEmail");
            Text txt = doc.createTextNode(email);
            element.appendChild(txt);
            coorContactTag.appendChild(element);
        }

        clientFinalTag.appendChild(coorContactTag);
    }

    /**
     * Writes nothing for a null address. Otherwise ligne4 is the first address line with a space
     * on each side, or empty if that line is unset. ligne6 is the zip code and city joined by a
     * space, so a missing zip code leaves a leading space.
     */
    private void addAdresPostale(Address address, Document doc, Element clientFinalTag) {
        Element adressTag = doc.createElement("adressePostale");
        String rueAdress="";
        if(address != null) {
            Object object = address.getAddress1();
            if(object != null) {
                rueAdress += " " + address.getAddress1() + " ";
            }
            Element element = doc.createElement("ligne4");
            Text txt = doc.createTextNode(rueAdress);
            element.appendChild(txt);
            adressTag.appendChild(element);
            element = doc.createElement("ligne6");
            String zipCodeCity = address.getZipCode()== null ? "" : address.getZipCode();
            zipCodeCity += " " + (address.getCity() == null ? "" : address.getCity());
            txt = doc.createTextNode(zipCodeCity);
            element.appendChild(txt);
            adressTag.appendChild(element);
            clientFinalTag.appendChild(adressTag);
        }
    }

    /**
     * denominationSociale is the customer account's last name cut to 31 characters, or a single
     * space when it is absent. The SIRET element takes the billing account's registration number.
     */
    private void addPersonneMorale(Document doc, Element clientFinalTag, BillingAccount billingAccount, PointOfDeliveryElec pod, OrderItem oi) {
        Element perMoraleTag = doc.createElement("personneMorale");
        CustomerAccount customerAccount =  billingAccount.getCustomerAccount();
        Name name = customerAccount.getName();
        Element element = doc.createElement("denominationSociale");
        String nom=" ";
        if(name != null && name.getLastName() != null) {
            nom=name.getLastName().length() > 31 ? name.getLastName().substring(0,31) : name.getLastName();
        }
        Text txt = doc.createTextNode(nom);
        element.appendChild(txt);
        perMoraleTag.appendChild(element);

        Customer customer = customerAccount.getCustomer();
        element = doc.createElement("activiteCode");
        txt = doc.createTextNode((String)customerAccount.getCfValue("cf_ca_code_naf"));
        element.appendChild(txt);
        perMoraleTag.appendChild(element);

        // The customer and its sector field are read only for a C5 point with the BTINFLU option.
        // In every other case secteurActiviteCode is left out.
        String prmSegment = pod != null ? pod.getPrmSegment() : null;
        if("C5".equalsIgnoreCase(prmSegment)) {

            String fta= (String)oi.getCfValue("cf_orderit_requested_fta") ;

            if(StringUtils.isNotBlank(fta) && "BTINFLU".equalsIgnoreCase(fta)) {
                element = doc.createElement("secteurActiviteCode");
                txt = doc.createTextNode((String) customer.getCfValue("cf_cus_sector"));
                element.appendChild(txt);
                perMoraleTag.appendChild(element);
            }
        }

        element = doc.createElement("etablissementPrincipalNumSiret");
        txt = doc.createTextNode(billingAccount.getRegistrationNo());
        element.appendChild(txt);
        perMoraleTag.appendChild(element);

        clientFinalTag.appendChild(perMoraleTag);
    }

    /**
     * Binds the given id to the contactLinkedHierarchy parameter and keeps only the first row.
     * Each null column becomes an empty string. An empty result gives an empty map, and callers
     * treat that as missing data.
     */
    private  Map<String, Object> getInfoContact(long customerAccountId, String query) {
        Map<String,Object> infoContact= new HashMap<String,Object>();

        List<Object[]> rows = subscriptionService.getEntityManager().createNativeQuery(query)
                .setParameter("contactLinkedHierarchy", customerAccountId)
                .getResultList();

        if (CollectionUtils.isNotEmpty(rows)) {
            Object[] row = rows.get(0);
            infoContact.put("firstName", row[0] == null ? "": (String)row[0]);
            infoContact.put("lastName", row[1] == null ? "": (String) row[1]);
            infoContact.put("title", row[2] == null ? "": (String) row[2]);
            infoContact.put("email", row[3] == null ? "": (String) row[3]);
            infoContact.put("mobile", row[4] == null ? "": (String) row[4]);
            infoContact.put("phone", row[5] == null ? "": (String) row[5]);
        }

        return infoContact;
    }

    /**
     * civilite, nom and prenom fall back to a single space only when the key is missing. A found
     * contact with null columns already holds empty strings from getInfoContact. Names longer than
     * 31 characters are cut to 31.
     */
    private void addPersonnePhysique(Map<String, Object> infoContact, Document doc, Element clientFinalTag) {
        Element perPhysiqueTag = doc.createElement("personnePhysique");

        String tmp = (String)infoContact.getOrDefault("title", null);
        Element element = doc.createElement("civilite");
        Text txt = doc.createTextNode(tmp != null ? tmp : " ");
        element.appendChild(txt);
        perPhysiqueTag.appendChild(element);

        tmp= (String) infoContact.get("lastName");
		if(StringUtils.isNotBlank(tmp) ) {
			tmp = tmp.length() > 31 ? tmp.substring(0,31) : tmp;
		}
        element = doc.createElement("nom");
        txt = doc.createTextNode(tmp != null ? tmp : " ");
        element.appendChild(txt);
        perPhysiqueTag.appendChild(element);

        tmp = (String) infoContact.get("firstName");
		if(StringUtils.isNotBlank(tmp) ) {
			tmp = tmp.length() > 31 ? tmp.substring(0,31) : tmp;
		}
        element = doc.createElement("prenom");
        txt = doc.createTextNode(tmp != null ? tmp : " ");
        element.appendChild(txt);
        perPhysiqueTag.appendChild(element);

        clientFinalTag.appendChild(perPhysiqueTag);
    }

    /**
     * Writes the request code, point id, seller login and seller contract, each empty when unset,
     * followed by the desired effective date.
     */
    private void addDonneesGenerales(Seller seller, OrderItem orderItem, Document doc, Element demandeTag, String pointId) {
        Element donGenTag = doc.createElement("donneesGenerales");
        String code="";
        String ixnebexContrat="";
        // Defaults to the time of the call when the order item has no requested date.
        Date dateSouh=new Date();
        String ixnebexLogin="";
        Object object = seller.getCfValue("cf_sel_ixnebex_login");
        if(object != null) {
            ixnebexLogin = (String)object;
        }
        object = seller.getCfValue("cf_sel_ixnebex_contract");
        if(object != null) {
            ixnebexContrat = (String)object;
        }
        object = orderItem.getCfValue("cf_orderit_request_code");
        if(object != null) {
            code = (String)object;
        }
        Element element = doc.createElement("objetCode");
        Text txt = doc.createTextNode(code);
        element.appendChild(txt);
        donGenTag.appendChild(element);
        element = doc.createElement("pointId");
        txt = doc.createTextNode(pointId);
        element.appendChild(txt);
        donGenTag.appendChild(element);
        element = doc.createElement("initiateurLogin");
        txt = doc.createTextNode(ixnebexLogin);
        element.appendChild(txt);
        donGenTag.appendChild(element);
        element = doc.createElement("contratId");
        txt = doc.createTextNode(ixnebexContrat);
        element.appendChild(txt);
        donGenTag.appendChild(element);

        object = orderItem.getCfValue("cf_orderit_requested_date_cmd_sous");
        if(object != null) {
            dateSouh = (Date)object;
        }
        element = doc.createElement("dateEffetSouhaitee");
        txt = doc.createTextNode(ObrotoContratHelper.dateToString(dateSouh,"yyy-MM-dd"));
        element.appendChild(txt);
        donGenTag.appendChild(element);

        demandeTag.appendChild(donGenTag);
    }
}
