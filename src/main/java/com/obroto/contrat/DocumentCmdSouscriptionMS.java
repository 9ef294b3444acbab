/*
 * Builds a SOAP request document for a subscription order ("commanderSouscription") from a seller
 * and an order item, using the DOM API. createDocumentCmdSouscriptionMS creates the envelope,
 * addHeader writes the header with the point id and the seller login, and addBody fills the
 * demande element by calling the add* helpers in a fixed sequence. Because every helper appends to
 * its parent, the order of the calls sets the order of elements in the message. Values come from
 * custom fields on the order item, seller, customer account, customer and point of delivery, and
 * contact details come from native SQL queries run through the subscription service's entity
 * manager. The Document and the current parent Element are passed down explicitly, so no request
 * data is kept in fields.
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
 * The service fields are filled by field initializers that call EjbUtils.getServiceInterface, so
 * each instance looks up its services once, when it is constructed, and every builder method
 * reuses them.
 */
public class DocumentCmdSouscriptionMS {

    public Logger log = LoggerFactory.getLogger(DocumentCmdSouscriptionMS.class);

    /**
     * A {@link CustomTableService} implementation.
     */
    private CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());

    /**
     * A {@link SubscriptionService} implementation.
     */
    private final transient SubscriptionService subscriptionService = (SubscriptionService) EjbUtils.getServiceInterface(SubscriptionService.class.getSimpleName());

    /**
     * A {@link PointOfDeliveryElecService} implementation.
     */
    private PointOfDeliveryElecService podElecService = (PointOfDeliveryElecService) EjbUtils.getServiceInterface(PointOfDeliveryElecService.class.getSimpleName());

    /**
     * Declared on the envelope under the prefix v1, which the entete header element uses.
     */
    private static final String XMLNS_V1 = "http://www.ixnebex.fr/sge/b2b/technique/v1.0";

    /**
     * Declared on the envelope under the prefix v11, which only the commanderSouscription body
     * element uses.
     */
    private static final String XMLNS_V11 = "http://www.melrinex.fr/sge/b2b/services/commandersouscription/v1.1";

    /**
     * Element name for the contact block built by addInterlocuteurClient.
     */
    private static final String INTERLOCUTEUR_CLIENT = "interlocuteurClient";

    /**
     * Element name for the contact block built by addInterlocuteurIntervention.
     */
    private static final String INTERLOCUTEUR_INTERVENTION = "interlocuteurIntervention";

    /**
     * Order item field holding the free-text intervention comment, which addBody shortens before
     * writing it.
     */
    private static final String CF_ORDERIT_COMMENT_INTERV = "cf_orderit_comment_interv";

    /**
     * Read only when the tariff option is BTINFLU, to fill longueUtilisation/contexteCode.
     */
    private static final String CF_ORDERIT_CODE_CONTEXTE = "cf_orderit_code_contexte";

    /**
     * Read only when the tariff option is BTINFLU, to fill longueUtilisation/forfait/valeur.
     */
    private static final String CF_ORDERIT_FORFAIT = "cf_orderit_forfait";

    /**
     * Prefix of the eight per-class power fields, with index 1 to 8 appended, so the prefix plus 3
     * reads "cf_orderit_ps3". The values are cast to long, so a set field must hold a Long,
     * otherwise the cast throws ClassCastException.
     */
    public static final String STRART_CF_ORDERIT_PS = "cf_orderit_ps";

    /**
     * Prefix of the eight class label fields, paired by index with the power fields, so
     * "cf_orderit_ps_classe_3" labels the power in "cf_orderit_ps3". A class is written only when
     * its label is set.
     */
    public static final String STRART_CF_ORDERIT_PS_CLASSSE = "cf_orderit_ps_classe_";

    /**
     * Custom field read from the point of delivery found by point id, written as
     * groupePeriodeMobileCode.
     */
    public static final String CF_POD_ELEC_ID_GROUPE_PERIODE_MOBILE = "cf_pod_elec_id_groupe_periode_mobile";

    /**
     * The query to select the default contact linked to a customer account.
     * <p/>
     * Needs a parameter 'contactLinkedHierarchy' which is the customer account id
     */
    private static final String QUERY_SELECT_CONTACT = "select "
            + " ab.firstname, ab.lastname, t.code, ab.email,ab.mobile, "
            + " ab.phone from ct_contact_linked_hierarchy clh "
            + " left outer join ct_address_book ab on clh.contact_id=ab.id left outer join "
            + " adm_title t on ab.title_id = t.id "
            + " where clh.contact_linked_hierarchy= :contactLinkedHierarchy "
            + " and clh.contact_par_defaut ='1' "
            + " and clh.active='1' "
            + " order by ab.id limit 1";

    /**
     * The query to select the contact with the role Interlocuteur client.
     * <p/>
     * Needs a parameter 'contactLinkedHierarchy' which is the customer account id
     */
    private static final String QUERY_SELECT_CONTACT_INTERLOCUTEUR = "select "
            + " ab.firstname, ab.lastname, t.code, ab.email,ab.mobile, "
            + " ab.phone from ct_contact_linked_hierarchy clh "
            + " left outer join ct_address_book ab on clh.contact_id=ab.id left outer join "
            + " adm_title t on ab.title_id = t.id"
            + " left join ct_address_book_roles role on clh.contact_role_id = role.id"
            + " where clh.contact_linked_hierarchy= :contactLinkedHierarchy "
            + " and clh.contact_par_defaut ='1' "
            + " and clh.active='1' "
            + " and role.role = 'Interlocuteur client' "
            + " order by ab.id limit 1";

    /**
     * The query to select the contact with the role Interlocuteur technique.
     * <p/>
     * Needs a parameter 'contactLinkedHierarchy' which is the id of the linked entity
     */
    private static final String QUERY_SELECT_CONTACT_INTERVENTION = "select "
            + " ab.firstname, ab.lastname, t.code, ab.email,ab.mobile, "
            + " ab.phone from ct_contact_linked_hierarchy clh "
            + " left outer join ct_address_book ab on clh.contact_id=ab.id left outer join "
            + " adm_title t on ab.title_id = t.id"
            + " left join ct_address_book_roles role on clh.contact_role_id = role.id"
            + " where clh.contact_linked_hierarchy= :contactLinkedHierarchy "
            + " and clh.contact_par_defaut ='1' "
            + " and clh.active='1' "
            + " and role.role = 'Interlocuteur technique' "
            + " order by ab.id limit 1";

    /**
     * @param seller the seller
     * @param orderItem the order item
     * @return docCommande Souscription
     * @throws BusinessException
     * @throws ParserConfigurationException
     */
    public Document createDocumentCmdSouscriptionMS(Seller seller, OrderItem orderItem) throws BusinessException, ParserConfigurationException {

        // The default factory is not namespace-aware, and the elements below are created with
        // literal "prefix:name" strings instead of namespace URIs.
        DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
        Document doc = docBuilder.newDocument();

        // Stays empty when the order item has no point of delivery reference. The empty string is
        // then written into both pointId elements and used for the point of delivery lookup in
        // addStructureTarifaire.
        String pointId = "";

        // The custom field must hold an EntityReferenceWrapper or null, otherwise the cast throws
        // ClassCastException.
        EntityReferenceWrapper peventWrapper = (EntityReferenceWrapper) orderItem.getCfValue("cf_orderit_pod_id");

        if (peventWrapper != null) {
            // Le code du point = PointId
            pointId = peventWrapper.getCode();
        }

        // /////// Body & Header /////////

        // create root element
        Element saopEnvTag = doc.createElement("soapenv:Envelope");
        // Since the elements carry prefixes only as part of their names, these xmlns attributes
        // are what bind soapenv, v1 and v11 when the document is serialized.
        saopEnvTag.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
        saopEnvTag.setAttribute("xmlns:v1", XMLNS_V1);
        saopEnvTag.setAttribute("xmlns:v11", XMLNS_V11);
        // The envelope is the document root. The header is added before the body, and appendChild
        // always adds at the end, so Header comes first in the output.
        doc.appendChild(saopEnvTag);

        // Header
        addHeader(seller, doc, saopEnvTag, pointId);

        // Body
        addBody(seller, orderItem, doc, saopEnvTag, pointId);

        // The DOM tree is returned unserialized, and the caller turns it into the SOAP message
        // text.
        return doc;
    }

    /**
     * Builds soapenv:Header > v1:entete with a version, infoFonctionnelles holding pointId, and
     * infoDemandeur holding loginDemandeur, then appends the header to the envelope. It must run
     * before addBody so that Header precedes Body.
     */
    private void addHeader(Seller seller, Document doc, Element saopEnvTag, String pointId) {
        Element element;
        String demanlogin = "";
        Text txt;
        // Header
        Element headerTag = doc.createElement("soapenv:Header");

        // Entete
        Element enteteTag = doc.createElement("v1:entete");
        // Sets the SOAP mustUnderstand flag on the entete element only, not on the whole header.
        enteteTag.setAttribute("soapenv:mustUnderstand", "1");

        // version
        element = doc.createElement("version");
        // The version text is a constant and does not depend on the seller or the order item.
        txt = doc.createTextNode("1.1");
        element.appendChild(txt);
        enteteTag.appendChild(element);

        // InfoFonctionnelles
        Element infoFonctionnellesTag = doc.createElement("infoFonctionnelles");

        // pointId
        element = doc.createElement("pointId");
        txt = doc.createTextNode(pointId);
        element.appendChild(txt);
        infoFonctionnellesTag.appendChild(element);

        // infoDemandeur
        Object object = seller.getCfValue("cf_sel_ixnebex_login");
        // The seller login field is cast to String. When it is absent, loginDemandeur is still
        // written, with empty text. The same field also feeds initiateurLogin in
        // addDonneesGenerales.
        if (object != null) {
            demanlogin = (String) object;
        }

        Element infoDemandeurTag = doc.createElement("infoDemandeur");

        // loginDemandeur
        element = doc.createElement("loginDemandeur");
        txt = doc.createTextNode(demanlogin);
        element.appendChild(txt);
        infoDemandeurTag.appendChild(element);

        // concat all
        enteteTag.appendChild(infoFonctionnellesTag);

        // infoFonctionnelles is appended before infoDemandeur, which fixes their order inside
        // entete.
        enteteTag.appendChild(infoDemandeurTag);

        headerTag.appendChild(enteteTag);

        saopEnvTag.appendChild(headerTag);
    }

    /**
     * Fills soapenv:Body > v11:commanderSouscription > demande in this order: donneesGenerales,
     * clientFinal, interlocuteurClient, interlocuteurIntervention, planificationExpressSouhaitee,
     * an optional commentaireIntervention, structureTarifaire, then at most one service block
     * chosen by the request code. Three contact lookups run here, one per contact block, each with
     * its own query.
     */
    private void addBody(Seller seller, OrderItem orderItem, Document doc, Element saopEnvTag, String pointId) {
        String code = "";
        // Body
        Element bodyTag = doc.createElement("soapenv:Body");

        // The order item must have a user account with a billing account, and the billing account
        // a customer account; a null anywhere in this chain throws NullPointerException before any
        // body element is attached.
        BillingAccount billingAccount = orderItem.getUserAccount().getBillingAccount();

        // The request code selects the service block at the end of the body. The empty default
        // matches none of PMS, MES or CFN, so no block is written in that case.
        Object object = orderItem.getCfValue("cf_orderit_request_code");

        if (object != null) {
            code = (String) object;
        }

        // commanderSouscription
        Element sousTag = doc.createElement("v11:commanderSouscription");

        // demande
        Element demandeTag = doc.createElement("demande");

        // donneesGenerales
        addDonneesGenerales(seller, orderItem, doc, demandeTag, pointId);

        // //////// Get Infos CONTACT / CLIENT FINAL////////////

        Map<String, Object> infoContact = getInfoContact(billingAccount.getCustomerAccount().getId(), QUERY_SELECT_CONTACT);

        // ClientFinal

        addClientFinal(infoContact, billingAccount, doc, demandeTag);

        // //////// Get Infos CONTACT / INTERLOCUTEUR CLIENT//////////

        infoContact = getInfoContact(billingAccount.getCustomerAccount().getId(), QUERY_SELECT_CONTACT_INTERLOCUTEUR);
        // interlocuteurClient
        addInterlocuteurClient(infoContact, billingAccount, doc, demandeTag);

        // //////////Get Infos CONTACT / INTERLOCUTEUR INTERVENTION ////////////

        infoContact = getInfoContact(orderItem.getUserAccount().getId(), QUERY_SELECT_CONTACT_INTERVENTION);

        // This lookup binds the user account id, not the customer account id, and uses the query
        // filtered on the technical contact role.
        addInterlocuteurIntervention(infoContact, doc, demandeTag);

        // /////// Opportuninté de planification express
        Element planificationExpressSouhaiteeTag = doc.createElement("planificationExpressSouhaitee");
        // Express planning is always sent as "false", whatever the order item holds.
        Text txt = doc.createTextNode("false");
        planificationExpressSouhaiteeTag.appendChild(txt);
        demandeTag.appendChild(planificationExpressSouhaiteeTag);

        // /////////// Commentaire Intervention
        String comment = (String) orderItem.getCfValue(CF_ORDERIT_COMMENT_INTERV);
        // Blank or missing comments produce no element. Comments longer than 40 characters are cut
        // to their first 39, so a 50-character comment becomes 39 characters, while one of exactly
        // 40 is kept whole.
        if (StringUtils.isNotBlank(comment)) {
            comment = comment.length() > 40 ? comment.substring(0, 39) : comment;

            Element element = doc.createElement("commentaireIntervention");

            txt = doc.createTextNode(comment);
            element.appendChild(txt);
            demandeTag.appendChild(element);
        }

        // /////// StructureTarifaire

        addStructureTarifaire(orderItem, doc, demandeTag, pointId);

        // ///// priemereMiseEnService

        if ("PMS".equalsIgnoreCase(code)) {
            // premiereMiseEnService always carries serviceCalendrierFrn "true", ignoring the
            // serviceCalendrierFrn value computed just below.
            addPremiereMiseEnService(doc, demandeTag);
        }

        // //// miseEnService
        String cal = (String) orderItem.getCfValue("cf_orderit_requested_calendrier_fournisseur");
        // Turns the supplier calendar field into a text boolean: a non-blank code gives "true", a
        // missing or blank one gives "false".
        String serviceCalendrierFrn = StringUtils.isNotBlank(cal) ? "true" : "false";
        // The request codes are compared ignoring case, so "mes" also selects this block. PMS, MES
        // and CFN are distinct, so at most one service block is written.
        if ("MES".equalsIgnoreCase(code)) {
            addMiseEnService(serviceCalendrierFrn, doc, demandeTag);
        }

        // changementFrn
        if ("CFN".equalsIgnoreCase(code)) {
            addChangementFrn(serviceCalendrierFrn, doc, demandeTag);
        }
        // demande is attached only after all its children are built. DOM accepts either order, but
        // the child order is already fixed by the calls above.
        sousTag.appendChild(demandeTag);
        bodyTag.appendChild(sousTag);

        saopEnvTag.appendChild(bodyTag);
    }

    /**
     * Builds structureTarifaire in this order: formuleTarifaireAcheminementCode, longueUtilisation
     * (BTINFLU only), puissanceMaximumSouscrite, denivelePuissances, calendrierFrnCode, and
     * groupePeriodeMobileCode (only when a point of delivery is found). The maximum power is
     * computed once and shared between the two power elements.
     */
    private void addStructureTarifaire(OrderItem orderItem, Document doc, Element demandeTag, String pointId) {
        Element structureTarifaireTag = doc.createElement("structureTarifaire");

        String optionTarifaire = "";
        String calFrnCode = "";
        Object object = orderItem.getCfValue("cf_orderit_requested_fta");

        // The tariff option defaults to an empty string, so the trim below never sees null; a set
        // value must be a String.
        if (object != null) {
            optionTarifaire = (String) object;
        }

        // formuleTarifaireAcheminementCode
        Element element = doc.createElement("formuleTarifaireAcheminementCode");
        Text txt = doc.createTextNode(optionTarifaire);
        element.appendChild(txt);

        structureTarifaireTag.appendChild(element);

        // The check trims and ignores case, so " btinflu " also qualifies. longueUtilisation is
        // appended even when neither the context code nor the forfait is set, in which case it
        // stays empty.
        if (optionTarifaire.trim().equalsIgnoreCase("BTINFLU")) {
            // longueUtilisation
            Element longueUtilisationTag = doc.createElement("longueUtilisation");

            object = orderItem.getCfValue(CF_ORDERIT_CODE_CONTEXTE);

            // contexteCode
            element = doc.createElement("contexteCode");

            // contexteCode is created in every case but attached only when the context field is
            // set.
            if (object != null) {
                txt = doc.createTextNode((String) object);

                element.appendChild(txt);

                longueUtilisationTag.appendChild(element);
            }

            object = orderItem.getCfValue(CF_ORDERIT_FORFAIT);

            // forfait
            Element forfaitTag = doc.createElement("forfait");

            // forfait is attached only when the forfait field is set, and its unit is always "h".
            if (object != null) {
                // valeur
                element = doc.createElement("valeur");
                txt = doc.createTextNode((String) object);
                element.appendChild(txt);
                forfaitTag.appendChild(element);

                // unite
                element = doc.createElement("unite");
                txt = doc.createTextNode("h");
                element.appendChild(txt);
                forfaitTag.appendChild(element);

                longueUtilisationTag.appendChild(forfaitTag);
            }

            structureTarifaireTag.appendChild(longueUtilisationTag);
        }

        // PuissanceMaximumSouscrite
        long puiSousMax = getMaxPS(orderItem);

        // Unite
        String unite = getUnite(orderItem);

        addPuissMaximumSouscrite(orderItem, puiSousMax, unite, doc, structureTarifaireTag);

        // denivelePuissances
        addDenivelePuissances(orderItem, puiSousMax, unite, doc, structureTarifaireTag);

        // calendrierFrnCode

        object = orderItem.getCfValue("cf_orderit_requested_calendrier_fournisseur");

        // calendrierFrnCode is always written, with empty text when the supplier calendar field is
        // absent.
        if (object != null) {
            calFrnCode = (String) object;
        }

        // calendrierFrnCode
        element = doc.createElement("calendrierFrnCode");
        txt = doc.createTextNode(calFrnCode);
        element.appendChild(txt);
        structureTarifaireTag.appendChild(element);

        // groupePeriodeMobileCode
        PointOfDeliveryElec pod = podElecService.findByCode(pointId);

        // groupePeriodeMobileCode is written only when findByCode returns a point of delivery; it
        // gets empty text when that point lacks the custom field.
        if (pod != null) {
            String optionperMobile = pod.getCfValue(CF_POD_ELEC_ID_GROUPE_PERIODE_MOBILE) != null ? (String) pod.getCfValue(CF_POD_ELEC_ID_GROUPE_PERIODE_MOBILE) : "";

            // groupePeriodeMobileCode
            element = doc.createElement("groupePeriodeMobileCode");
            txt = doc.createTextNode(optionperMobile);
            element.appendChild(txt);

            structureTarifaireTag.appendChild(element);
        }

        demandeTag.appendChild(structureTarifaireTag);
    }

    /**
     * Returns "kW" when the tariff option starts with "HTA", otherwise "kVa". The test is
     * case-sensitive and untrimmed, so "HTA5" gives "kW" while " HTA5" or "hta5" give "kVa".
     */
    private String getUnite(OrderItem orderItem) {
        String unite = "kVa";

        String optionTarifaire = orderItem.getCfValue("cf_orderit_requested_fta") != null ? (String) orderItem.getCfValue("cf_orderit_requested_fta") : "";

        if (optionTarifaire.startsWith("HTA")) {
            unite = "kW";
        }

        return unite;
    }

    /**
     * Always appends denivelePuissances to structureTarifaire, but adds classesTemporelles inside
     * it only when isDenivelePuissances reports differing class powers; otherwise the element
     * stays empty.
     */
    private void addDenivelePuissances(OrderItem orderItem, long puiSousMax, String unite, Document doc, Element structureTarifaireTag) {
        Element denivelePuissancesTag = doc.createElement("denivelePuissances");
        // check if denivele
        if (isDenivelePuissances(puiSousMax, orderItem)) {

            // classesTemporelles
            Element classesTemporellesTag = doc.createElement("classesTemporelles");

            // Walks the fixed range of eight classes, reading each power and label field by index.
            for (int i = 1; i <= 8; i++) {
                // A missing power counts as 0, so a labelled class with no power is still written,
                // with valeur "0".
                long ps = orderItem.getCfValue(STRART_CF_ORDERIT_PS + i) != null ? (long) orderItem.getCfValue(STRART_CF_ORDERIT_PS + i) : 0;

                String psClass = orderItem.getCfValue(STRART_CF_ORDERIT_PS_CLASSSE + i) != null ? (String) orderItem.getCfValue(STRART_CF_ORDERIT_PS_CLASSSE + i) : null;

                // Only labelled classes are written. For example, if class 2 has label "X" and
                // power 12, and class 5 has power 30 but no label, only class 2 appears, with
                // valeur 12 and the shared unit.
                if (psClass != null) {
                    // classesTemporelle
                    Element classesTemporelleTag = doc.createElement("classesTemporelle");

                    Element element = doc.createElement("code");
                    Text txt = doc.createTextNode(psClass);
                    element.appendChild(txt);
                    classesTemporelleTag.appendChild(element);

                    // puissance
                    Element puissanceTag = doc.createElement("puissance");
                    // valeur
                    element = doc.createElement("valeur");
                    txt = doc.createTextNode(String.valueOf(ps));
                    element.appendChild(txt);
                    puissanceTag.appendChild(element);

                    // unite
                    element = doc.createElement("unite");
                    txt = doc.createTextNode(unite);
                    element.appendChild(txt);
                    puissanceTag.appendChild(element);

                    classesTemporelleTag.appendChild(puissanceTag);

                    classesTemporellesTag.appendChild(classesTemporelleTag);
                }

            }

            // classesTemporelles is attached even if no class had a label, in which case it is
            // empty.
            denivelePuissancesTag.appendChild(classesTemporellesTag);

        }

        structureTarifaireTag.appendChild(denivelePuissancesTag);
    }

    /**
     * Returns true as soon as any non-zero class power differs from puiSousMax. Since getMaxPS
     * makes puiSousMax at least every class power, a class differs only when it is lower. With
     * powers 36 and 24 and a maximum of 36, class 2 gives true. With all non-zero powers equal to
     * 36, or all zero, the result is false.
     */
    private boolean isDenivelePuissances(long puiSousMax, OrderItem orderItem) {
        boolean res = false;

        for (int i = 1; i <= 8; i++) {
            long psClass = orderItem.getCfValue(STRART_CF_ORDERIT_PS + i) != null ? (long) orderItem.getCfValue(STRART_CF_ORDERIT_PS + i) : 0;
            if (psClass != 0 && puiSousMax != psClass) {

                res = true;
                break;
            }
        }

        return res;
    }

    /**
     * Writes puissanceMaximumSouscrite with the power as a decimal string and the unit from
     * getUnite. The caller passes the structureTarifaire element as demandeTag.
     */
    private void addPuissMaximumSouscrite(OrderItem orderItem, long puiSousMax, String unite, Document doc, Element demandeTag) {
        // puissanceMaximumSouscrite
        Element puisMaximumSousTag = doc.createElement("puissanceMaximumSouscrite");

        // valeur
        Element element = doc.createElement("valeur");
        Text txt = doc.createTextNode(Long.toString(puiSousMax));
        element.appendChild(txt);
        puisMaximumSousTag.appendChild(element);

        // unite
        element = doc.createElement("unite");
        txt = doc.createTextNode(unite);
        element.appendChild(txt);
        puisMaximumSousTag.appendChild(element);

        demandeTag.appendChild(puisMaximumSousTag);
    }

    /**
     * Starts from the requested power, or 0 when it is absent, and raises it to any larger class
     * power. With a requested power of 12 and class powers 9 and 18, the result is 18. With
     * nothing set, it is 0.
     */
    private long getMaxPS(OrderItem orderItem) {
        long ps = orderItem.getCfValue("cf_orderit_requested_puissance_souscrite") != null ? (long) orderItem.getCfValue("cf_orderit_requested_puissance_souscrite") : 0;

        for (int i = 1; i <= 8; i++) {
            long psClass = orderItem.getCfValue(STRART_CF_ORDERIT_PS + i) != null ? (long) orderItem.getCfValue(STRART_CF_ORDERIT_PS + i) : 0;
            if (psClass > ps) {
                ps = psClass;
            }
        }

        return ps;
    }

    /**
     * Used only for request code PMS, with a single constant flag.
     */
    private void addPremiereMiseEnService(Document doc, Element demandeTag) {
        // premiereMiseEnService
        Element pMiseEnServiceTag = doc.createElement("premiereMiseEnService");

        Element element = doc.createElement("serviceCalendrierFrn");
        Text txt = doc.createTextNode("true");
        element.appendChild(txt);
        pMiseEnServiceTag.appendChild(element);

        demandeTag.appendChild(pMiseEnServiceTag);

    }

    /**
     * Used for request code MES. urgent, releveSpecial and correction are always "false", and only
     * serviceCalendrierFrn comes from the order item, through the caller.
     */
    private void addMiseEnService(String serviceCalendrierFrn, Document doc, Element demandeTag) {

        // miseEnService
        Element miseEnServiceTag = doc.createElement("miseEnService");

        // urgent
        Element element = doc.createElement("urgent");
        Text txt = doc.createTextNode("false");
        element.appendChild(txt);
        miseEnServiceTag.appendChild(element);

        // releveSpecial
        element = doc.createElement("releveSpecial");
        txt = doc.createTextNode("false");
        element.appendChild(txt);
        miseEnServiceTag.appendChild(element);

        // correction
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
     * Used for request code CFN. It has the same constant flags as miseEnService but no urgent
     * element.
     */
    private void addChangementFrn(String serviceCalendrierFrn, Document doc, Element demandeTag) {

        // changementFrn
        Element changementFrnTag = doc.createElement("changementFrn");

        // releveSpecial
        Element element = doc.createElement("releveSpecial");
        Text txt = doc.createTextNode("false");
        element.appendChild(txt);
        changementFrnTag.appendChild(element);

        // correction
        element = doc.createElement("correction");
        txt = doc.createTextNode("false");
        element.appendChild(txt);
        changementFrnTag.appendChild(element);

        // serviceCalendrierFrn
        element = doc.createElement("serviceCalendrierFrn");
        txt = doc.createTextNode(serviceCalendrierFrn);
        element.appendChild(txt);
        changementFrnTag.appendChild(element);

        demandeTag.appendChild(changementFrnTag);

    }

    /**
     * The final client is sent as a company (personneMorale) followed by its contact details, with
     * no personnePhysique. Its category code is always "PRO".
     */
    private void addClientFinal(Map<String, Object> infoContact, BillingAccount billingAccount, Document doc, Element demandeTag) {
        // ClientFinal

        Element clientFinalTag = doc.createElement("clientFinal");

        // PersonneMorale
        addPersonneMorale(doc, clientFinalTag, billingAccount);

        // coorDonnees
        addCoorContact(infoContact, doc, clientFinalTag);

        // CategorieClientCode
        Element element = doc.createElement("categorieCode");
        Text txt = doc.createTextNode("PRO");
        element.appendChild(txt);
        clientFinalTag.appendChild(element);

        demandeTag.appendChild(clientFinalTag);
    }

    /**
     * Combines the contact person, the same company data as clientFinal (from the billing
     * account), and the contact's phone numbers and email.
     */
    private void addInterlocuteurClient(Map<String, Object> contact, BillingAccount billingAccount, Document doc, Element demandeTag) {

        Element interlocuteurClientTag = doc.createElement(INTERLOCUTEUR_CLIENT);

        // PersonnePhysique
        addPersonnePhysique(contact, doc, interlocuteurClientTag);

        // PersonneMorale
        addPersonneMorale(doc, interlocuteurClientTag, billingAccount);

        // coorDonnees
        addCoorContact(contact, doc, interlocuteurClientTag);

        demandeTag.appendChild(interlocuteurClientTag);

    }

    /**
     * The intervention contact carries only a person and contact details, with no company block.
     */
    private void addInterlocuteurIntervention(Map<String, Object> contact, Document doc, Element demandeTag) {
        Element interlocuteurInterventionTag = doc.createElement(INTERLOCUTEUR_INTERVENTION);

        addPersonnePhysique(contact, doc, interlocuteurInterventionTag);

        addCoorContact(contact, doc, interlocuteurInterventionTag);

        demandeTag.appendChild(interlocuteurInterventionTag);

    }

    /**
     * Trims the number and prefixes "+" when it starts with "33". For example, " 33123456789 "
     * becomes "+33123456789", and "0123456789" is returned trimmed but otherwise unchanged. Null
     * or blank input returns null.
     */
    private String addMissingPlusOnPhoneNumber(String number) {
        if (StringUtils.isNotBlank(number)) {

            number = number.trim();

            if (number.startsWith("33")) {
                return "+" + number;
            }

            return number;
        }

        return null;
    }

    /**
     * The map is empty when the contact query found no row, and then every get returns null, so no
     * phone or email is written. With both numbers, the mobile goes to telephone1Num and the fixed
     * phone to telephone2Num. With only one, it goes to telephone1Num. coordonneesContact is
     * appended even when empty. The parent may be any contact block, not only clientFinal.
     */
    private void addCoorContact(Map<String, Object> contact, Document doc, Element clientFinalTag) {
        Element coorContactTag = doc.createElement("coordonneesContact");

        String mobile = (String) contact.get("mobile");

        String phone = (String) contact.get("phone");

        mobile = addMissingPlusOnPhoneNumber(mobile);

        phone = addMissingPlusOnPhoneNumber(phone);

        if (StringUtils.isNotBlank(mobile) && StringUtils.isNotBlank(phone)) {
            // telephone1Num
            Element element = doc.createElement("telephone1Num");
            Text txt = doc.createTextNode(mobile);
            element.appendChild(txt);
            coorContactTag.appendChild(element);

            // telephone2Num
            element = doc.createElement("telephone2Num");
            txt = doc.createTextNode(phone);
            element.appendChild(txt);
            coorContactTag.appendChild(element);
        } else {

            // Picks the mobile first, then the phone; null when both are blank.
            String num = StringUtils.isNotBlank(mobile) ? mobile : StringUtils.isNotBlank(phone) ? phone : null;

            if (StringUtils.isNotBlank(num)) {
                // telephone1Num
                Element element = doc.createElement("telephone1Num");
                Text txt = doc.createTextNode(num);
                element.appendChild(txt);
                coorContactTag.appendChild(element);
            }
        }

        String email = (String) contact.get("email");

        if (StringUtils.isNotBlank(email)) {

            // adresseEmail
            Element element = doc.createElement("adresseEmail");
            Text txt = doc.createTextNode(email);
            element.appendChild(txt);
            coorContactTag.appendChild(element);
        }

        clientFinalTag.appendChild(coorContactTag);
    }

    /**
     * Writes adressePostale only when an address is given. ligne4 holds address1 padded with one
     * space on each side, and ligne6 holds the zip code and city joined by a space. For example,
     * zip "75001" and city "Paris" give "75001 Paris", and both null give " ".
     */
    private void addAdresPostale(Address address, Document doc, Element clientFinalTag) {
        Element adressTag = doc.createElement("adressePostale");

        String rueAdress = "";

        if (address != null) {
            Object object = address.getAddress1();

            if (object != null) {
                rueAdress = " " + address.getAddress1() + " ";
            }

            // ligne4
            Element element = doc.createElement("ligne4");
            Text txt = doc.createTextNode(rueAdress);
            element.appendChild(txt);
            adressTag.appendChild(element);

            // ligne6
            element = doc.createElement("ligne6");
            String zipCodeCity = address.getZipCode() == null ? "" : address.getZipCode();
            zipCodeCity = zipCodeCity + " " + (address.getCity() == null ? "" : address.getCity());
            txt = doc.createTextNode(zipCodeCity);
            element.appendChild(txt);
            adressTag.appendChild(element);

            clientFinalTag.appendChild(adressTag);
        }
    }

    /**
     * Fills personneMorale from the billing account chain: denominationSociale from the customer
     * account name, activiteCode from the customer account, secteurActiviteCode from its customer,
     * and etablissementPrincipalNumSiret from the billing account registration number. The custom
     * field values are cast to String.
     */
    private void addPersonneMorale(Document doc, Element clientFinalTag, BillingAccount billingAccount) {
        Element perMoraleTag = doc.createElement("personneMorale");
        CustomerAccount customerAccount = billingAccount.getCustomerAccount();
        Name name = customerAccount.getName();

        // denominationSociale

        Element element = doc.createElement("denominationSociale");
        String nom = " ";

        // The company name uses only the last name, but only when both first and last names are
        // non-null; otherwise a single space is sent. A 40-character last name is cut to its first
        // 31 characters.
        if (name != null && name.getLastName() != null && name.getFirstName() != null) {
            nom = name.getLastName().length() > 31 ? name.getLastName().substring(0, 31) : name.getLastName();
        }

        Text txt = doc.createTextNode(nom);
        element.appendChild(txt);
        perMoraleTag.appendChild(element);

        // codeAPE
        Customer customer = customerAccount.getCustomer();
        element = doc.createElement("activiteCode");
        txt = doc.createTextNode((String) customerAccount.getCfValue("cf_ca_code_naf"));
        element.appendChild(txt);
        perMoraleTag.appendChild(element);

        // secteurActiviteCode
        element = doc.createElement("secteurActiviteCode");
        txt = doc.createTextNode((String) customer.getCfValue("cf_cus_sector"));
        element.appendChild(txt);
        perMoraleTag.appendChild(element);

        // etablissementPrincipalNumSiret
        element = doc.createElement("etablissementPrincipalNumSiret");
        txt = doc.createTextNode(billingAccount.getRegistrationNo());
        element.appendChild(txt);
        perMoraleTag.appendChild(element);

        clientFinalTag.appendChild(perMoraleTag);
    }

    /**
     * Runs the given native query with contactLinkedHierarchy bound to the id and reads only the
     * first row; each query also limits itself to one row. Null columns become "", and an empty
     * result gives an empty map, never null. addBody passes a customer account id for two queries
     * and a user account id for the third.
     */
    private Map<String, Object> getInfoContact(long customerAccountId, String query) {
        Map<String, Object> infoContact = new HashMap<>();

        // Get info Contact
        List<Object[]> rows = subscriptionService.getEntityManager().createNativeQuery(query).setParameter("contactLinkedHierarchy", customerAccountId).getResultList();

        // RECORD of the result should contain these columns :
        // Row[ firstname, lastname, title, email, mobile, phone]
        if (CollectionUtils.isNotEmpty(rows)) {
            // Column positions follow the SELECT lists of the three queries: first name, last
            // name, title code, email, mobile, phone.
            Object[] row = rows.get(0);
            infoContact.put("firstName", row[0] == null ? "" : (String) row[0]);
            infoContact.put("lastName", row[1] == null ? "" : (String) row[1]);
            infoContact.put("title", row[2] == null ? "" : (String) row[2]);
            infoContact.put("email", row[3] == null ? "" : (String) row[3]);
            infoContact.put("mobile", row[4] == null ? "" : (String) row[4]);
            infoContact.put("phone", row[5] == null ? "" : (String) row[5]);
        }
        return infoContact;
    }

    /**
     * Writes civilite, nom and prenom in that order. With an empty map (no contact row), each
     * element gets a single space. With a row whose column was null, getInfoContact stored "", so
     * the element gets empty text instead.
     */
    private void addPersonnePhysique(Map<String, Object> infoContact, Document doc, Element clientFinalTag) {
        Element perPhysiqueTag = doc.createElement("personnePhysique");

        // civilite
        String tmp = (String) infoContact.getOrDefault("title", null);
        Element element = doc.createElement("civilite");
        Text txt = doc.createTextNode(tmp != null ? tmp : " ");
        element.appendChild(txt);
        perPhysiqueTag.appendChild(element);

        // nom
        tmp = (String) infoContact.get("lastName");

        if (StringUtils.isNotBlank(tmp)) {
            // Names longer than 31 characters are cut to their first 31; blank values are left as
            // they are.
            tmp = tmp.length() > 31 ? tmp.substring(0, 31) : tmp;
        }

        element = doc.createElement("nom");
        txt = doc.createTextNode(tmp != null ? tmp : " ");
        element.appendChild(txt);
        perPhysiqueTag.appendChild(element);

        // prenom
        tmp = (String) infoContact.get("firstName");

        if (StringUtils.isNotBlank(tmp)) {
            tmp = tmp.length() > 31 ? tmp.substring(0, 31) : tmp;
        }

        element = doc.createElement("prenom");
        txt = doc.createTextNode(tmp != null ? tmp : " ");
        element.appendChild(txt);
        perPhysiqueTag.appendChild(element);

        clientFinalTag.appendChild(perPhysiqueTag);
    }

    /**
     * Builds donneesGenerales in this order: objetCode (the request code), pointId,
     * initiateurLogin and contratId from seller custom fields, and dateEffetSouhaitee. Each
     * missing text field is written empty rather than omitted.
     */
    private void addDonneesGenerales(Seller seller, OrderItem orderItem, Document doc, Element demandeTag, String pointId) {
        // donneesGenerales

        Element donGenTag = doc.createElement("donneesGenerales");
        String code = "";
        String ixnebexContrat = "";
        // The desired effective date defaults to the current moment when the order item has no
        // requested date.
        Date dateSouh = new Date();
        String ixnebexLogin = "";

        Object object = seller.getCfValue("cf_sel_ixnebex_login");
        if (object != null) {
            ixnebexLogin = (String) object;
        }

        object = seller.getCfValue("cf_sel_ixnebex_contract");
        if (object != null) {
            ixnebexContrat = (String) object;
        }

        object = orderItem.getCfValue("cf_orderit_request_code");

        if (object != null) {
            code = (String) object;
        }

        // objetCode
        Element element = doc.createElement("objetCode");
        Text txt = doc.createTextNode(code);
        element.appendChild(txt);
        donGenTag.appendChild(element);

        // pointId
        element = doc.createElement("pointId");
        txt = doc.createTextNode(pointId);
        element.appendChild(txt);
        donGenTag.appendChild(element);

        // initiateurLogin
        element = doc.createElement("initiateurLogin");
        txt = doc.createTextNode(ixnebexLogin);
        element.appendChild(txt);
        donGenTag.appendChild(element);

        // contratId
        element = doc.createElement("contratId");
        txt = doc.createTextNode(ixnebexContrat);
        element.appendChild(txt);
        donGenTag.appendChild(element);

        object = orderItem.getCfValue("cf_orderit_requested_date_cmd_sous");

        if (object != null) {
            // A set requested date must be a java.util.Date, otherwise the cast throws
            // ClassCastException.
            dateSouh = (Date) object;
        }

        // dateEffetSouhaitee
        element = doc.createElement("dateEffetSouhaitee");
        txt = doc.createTextNode(ObrotoContratHelper.dateToString(dateSouh, "yyy-MM-dd"));
        element.appendChild(txt);
        donGenTag.appendChild(element);

        demandeTag.appendChild(donGenTag);
    }
}
