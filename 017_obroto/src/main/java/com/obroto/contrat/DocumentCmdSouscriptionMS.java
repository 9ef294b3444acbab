/*
 * Builds the SOAP request document for an electricity subscription order. It reads the order
 * item's custom fields, the provider's custom fields, the delivery point found by code, and
 * contact rows fetched with native SQL. createDocumentCmdSouscriptionMS first picks the login and
 * contract id for the seller and stores them in two instance fields; addHeader and
 * addDonneesGenerales then read those fields. Each add method appends one child to the parent it
 * is given, so the call order fixes the order of the XML elements. The order item's request code
 * decides which service block, if any, closes the request.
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
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.shared.Address;
import org.cyberix.model.shared.Name;
import org.cyberix.service.PointOfDeliveryElecService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.crm.impl.ProviderService;
import org.cyberix.service.custom.CustomTableService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Builds the SOAP envelope for an Ixnebex "commanderSouscription" request from an order item. Each
 * call sets the instance fields ixnebexLogin and ixnebexContractId, so one instance should not build
 * two documents at the same time.
 */
public class DocumentCmdSouscriptionMS {
  
  public Logger log = LoggerFactory.getLogger(DocumentCmdSouscriptionMS.class);

  /**
   * Each new instance looks up these services through EjbUtils by simple class name when it is
   * constructed, and keeps them for all its calls.
   */
  private CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());
  private SubscriptionService subscriptionService = (SubscriptionService) EjbUtils.getServiceInterface(SubscriptionService.class.getSimpleName());
  private PointOfDeliveryElecService podElecService = (PointOfDeliveryElecService) EjbUtils.getServiceInterface(PointOfDeliveryElecService.class.getSimpleName());
  private ProviderService providerService = (ProviderService) EjbUtils.getServiceInterface(ProviderService.class.getSimpleName());
  private ParamBeanFactory paramBeanFactory = (ParamBeanFactory) EjbUtils.getServiceInterface(ParamBeanFactory.class.getSimpleName());

  /**
   * Default power unit. getUnite switches it to "kW" when the requested routing tariff code starts
   * with "HTA".
   */
  private static final String K_VA = "kVA";
  /**
   * Bound to the "v1" prefix on the envelope and used by the header's entete element.
   */
  private static final String XMLNS_V1 = "http://www.ixnebex.fr/sge/b2b/technique/v1.0";
  /**
   * Default for the "v11" prefix that names the commanderSouscription body element. The parameter
   * property read in createDocumentCmdSouscriptionMS can override it.
   */
  private static final String XMLNS_V11 = "http://www.ixnebex.fr/sge/b2b/services/commandersouscription/v1.2";
  private static final String INTERLOCUTEUR_CLIENT = "interlocuteurClient";
  private static final String INTERLOCUTEUR_INTERVENTION = "interlocuteurIntervention";
  /**
   * Optional comment written as commentaireIntervention. addBody cuts long values before writing
   * them.
   */
  private static final String CF_ORDERIT_COMMENT_INTERV = "cf_orderit_comment_interv";
  /**
   * Optional context code. It is written inside structureTarifaire only when it is not blank.
   */
  private static final String CF_ORDERIT_CODE_CONTEXTE = "cf_orderit_code_contexte";
  /**
   * Optional flat value. It is written as forfait with the fixed unit "h" when it is not blank.
   */
  private static final String CF_ORDERIT_FORFAIT = "cf_orderit_forfait";
  /**
   * Prefix for the power of each time class. An index from 1 to 8 is appended, for example
   * "cf_orderit_ps3".
   */
  public static final String STRART_CF_ORDERIT_PS = "cf_orderit_ps";
  /**
   * Prefix for the time-class code with the same index, for example "cf_orderit_ps_classe_3". A
   * class is written only when this field is set.
   */
  public static final String STRART_CF_ORDERIT_PS_CLASSSE = "cf_orderit_ps_classe_";
  /**
   * Delivery-point field whose value becomes groupePeriodeMobileCode when mobile periods are
   * active on the order item.
   */
  public static final String CF_POD_ELEC_ID_GROUPE_PERIODE_MOBILE = "cf_pod_elec_id_groupe_periode_mobile";
  
  
  /**
   * Provider fields for the login and the contract id. The two "_aef" keys serve the seller
   * matched in createDocumentCmdSouscriptionMS; the two plain keys serve every other seller,
   * including a null one.
   */
  private static final String CF_PRV_ENDIS_CONTRACT = "cf_prv_ixnebex_contract";
  private static final String CF_PRV_IXNEBEX_LOGIN = "cf_prv_ixnebex_login";
  private static final String CF_PRV_IXNEBEX_LOGIN_AEF = "cf_prv_ixnebex_login_aef";
  private static final String CF_PRV_ENDIS_CONTRACT_AEF = "cf_prv_ixnebex_contract_aef";
  /**
   * Picks the active default contact linked to the given id. Among several, "order by ab.id limit
   * 1" keeps the one with the lowest address-book id. getInfoContact reads the columns by
   * position, so the select list must keep this order: first name, last name, title, email,
   * mobile, phone.
   */
  private static final String QUERY_SELECT_CONTACT =
      "select  ab.firstname, ab.lastname, t.description, ab.email,"
      + "ab.mobile, " + " ab.phone from ct_contact_linked_hierarchy clh " + " "
      + "left outer join ct_address_book ab on clh.contact_id=ab.id "
      + "left outer join  adm_title t on ab.title_id = t.id "
      + " where clh.contact_linked_hierarchy= :contactLinkedHierarchy "
      + " and clh.contact_par_defaut ='1' " + " and clh.active='1' "
      + " order by ab.id limit 1";

  /**
   * Same query as above with a role filter. Because the filter on role.code is in the where
   * clause, contacts without a matching role are excluded despite the left join. Used for the
   * interlocuteurClient element.
   */
  private static final String QUERY_SELECT_CONTACT_INTERLOCUTEUR =
      "select  ab.firstname, ab.lastname, t.description, ab.email,"
      + "ab.mobile, " + " ab.phone from ct_contact_linked_hierarchy clh " + " "
      + "left outer join ct_address_book ab on clh.contact_id=ab.id "
      + "left outer join  adm_title t on ab.title_id = t.id left join ct_address_book_roles role on clh.contact_role_id = role.id"
      + " where clh.contact_linked_hierarchy= :contactLinkedHierarchy "
      + " and clh.contact_par_defaut ='1' " + " and clh.active='1' "
      + " and role.code = 'INTERLOCUTEUR_CLIENT' " 
      + " order by ab.id limit 1";

  /**
   * Same as the interlocutor query but filtered on the technical-contact role code. Used for the
   * interlocuteurIntervention element.
   */
  private static final String QUERY_SELECT_CONTACT_INTERVENTION =
      "select  ab.firstname, ab.lastname, t.description, ab.email,"
      + "ab.mobile, " + " ab.phone from ct_contact_linked_hierarchy clh " + " "
      + "left outer join ct_address_book ab on clh.contact_id=ab.id "
      + "left outer join  adm_title t on ab.title_id = t.id left join ct_address_book_roles role on clh.contact_role_id = role.id"
      + " where clh.contact_linked_hierarchy= :contactLinkedHierarchy "
      + " and clh.contact_par_defaut ='1' " + " and clh.active='1' "
      + " and role.code = 'INTERLOCUTEUR_TECH' " 
      + " order by ab.id limit 1";


  /**
   * Overwritten at the start of every createDocumentCmdSouscriptionMS call from provider custom
   * fields. Read by addHeader as loginDemandeur and by addDonneesGenerales as initiateurLogin.
   */
  private String ixnebexLogin;
  private String ixnebexContractId;

  /**
   * Creates a new DOM document on each call. The delivery-point id is taken from the code of the
   * order item's cf_orderit_pod_id reference. ParserConfigurationException can only come from
   * creating the document builder.
   */
  public Document createDocumentCmdSouscriptionMS(Seller seller, OrderItem orderItem)
      throws BusinessException, ParserConfigurationException {

    DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
    DocumentBuilder docBuilder = dbfac.newDocumentBuilder();

    Document doc = docBuilder.newDocument();
    // Stays empty when the order item has no delivery-point reference. In that case the header and
    // donneesGenerales carry an empty pointId, and findByCode is called with "".
    String pointId = "";
    EntityReferenceWrapper peventWrapper = (EntityReferenceWrapper) orderItem.getCfValue("cf_orderit_pod_id");
    if (peventWrapper != null) {
            pointId =  peventWrapper.getCode();
        
    }
    
    ParamBean paramBean = paramBeanFactory.getInstance();
    
    // The body namespace comes from the parameter property if it is set, otherwise from XMLNS_V11.
    String targetNameSpace= paramBean.getProperty("ixnebex.bouchons.commander.souscription.namespace", XMLNS_V11);

    // Elements are created with prefixed names through createElement rather than the
    // namespace-aware API. The prefixes are declared only by the plain xmlns attributes set on
    // this element.
    Element saopEnvTag = doc.createElement("soapenv:Envelope");
    saopEnvTag.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
    saopEnvTag.setAttribute("xmlns:v1", XMLNS_V1);
    saopEnvTag.setAttribute("xmlns:v11", targetNameSpace);
    doc.appendChild(saopEnvTag);

    Provider provider = providerService.getProvider();
    
    // A null seller, or any other seller code, falls through to the default provider login and
    // contract.
    boolean isAef=seller!=null&&"AEF".equals(seller.getCode());
    
    if (isAef) {
          // The AEF seller uses its own Ixnebex login and contract
          ixnebexLogin = (String) provider.getCfValue(CF_PRV_IXNEBEX_LOGIN_AEF);
          ixnebexContractId = (String) provider.getCfValue(CF_PRV_ENDIS_CONTRACT_AEF);

        } else {
          ixnebexLogin = (String) provider.getCfValue(CF_PRV_IXNEBEX_LOGIN);
          ixnebexContractId = (String) provider.getCfValue(CF_PRV_ENDIS_CONTRACT);
        }

    // The header and the body read ixnebexLogin and ixnebexContractId, so the seller-specific fields
    // must be set before either is built.
    addHeader(seller, doc, saopEnvTag,pointId);
    addBody(seller, orderItem, doc, saopEnvTag, pointId);

    return doc;
  }

  /**
   * Builds soapenv:Header with one v1:entete holding, in this order, the fixed version "1.2",
   * infoFonctionnelles/pointId and infoDemandeur/loginDemandeur. The seller argument is not read
   * here.
   */
  private void addHeader(Seller seller, Document doc, Element saopEnvTag, String pointId) {

    Element headerTag = doc.createElement("soapenv:Header");
    Element enteteTag = doc.createElement("v1:entete");

    // Marks the entete header block as one the receiving SOAP node must process.
    enteteTag.setAttribute("soapenv:mustUnderstand", "1");

    Element element = doc.createElement("version");
    Text txt = doc.createTextNode("1.2");
    element.appendChild(txt);
    enteteTag.appendChild(element);

    Element infoFonctionnellesTag = doc.createElement("infoFonctionnelles");
    element = doc.createElement("pointId");
    txt = doc.createTextNode(pointId);
    element.appendChild(txt);
    infoFonctionnellesTag.appendChild(element);

    Element infoDemandeurTag = doc.createElement("infoDemandeur");
    element = doc.createElement("loginDemandeur");
    txt = doc.createTextNode(ixnebexLogin);
    element.appendChild(txt);
    infoDemandeurTag.appendChild(element);

    enteteTag.appendChild(infoFonctionnellesTag);
    enteteTag.appendChild(infoDemandeurTag);

    headerTag.appendChild(enteteTag);
    saopEnvTag.appendChild(headerTag);
  }

  /**
   * Appends soapenv:Body > v11:commanderSouscription > demande. Inside demande the children come
   * in this order: donneesGenerales, clientFinal, interlocuteurClient, interlocuteurIntervention,
   * planificationExpressSouhaitee, an optional commentaireIntervention, structureTarifaire, and
   * then at most one service block. Reordering these calls reorders the XML.
   */
  private void addBody(Seller seller, OrderItem orderItem, Document doc, Element saopEnvTag,
      String pointId) {
    String code = "";
    Element bodyTag =doc.createElement("soapenv:Body");

    // The order item must have a user account, with a billing account and a customer account.
    // Every builder below dereferences them without a null check.
    BillingAccount billingAccount = orderItem.getUserAccount().getBillingAccount();

    // The request code is also read in addDonneesGenerales. When it is missing it stays empty, and
    // no service block is added at the end.
    Object object = orderItem.getCfValue("cf_orderit_request_code");
    if (object != null) {
      code = (String) object;
    }

    Element sousTag = doc.createElement("v11:commanderSouscription");
    Element demandeTag = doc.createElement("demande");

    addDonneesGenerales(seller, orderItem, doc, demandeTag, pointId);
    // pod may be null when no delivery point has this code. The later calls treat a null pod as
    // having no segment.
    PointOfDeliveryElec pod = podElecService.findByCode(pointId);

    
    // The final-client contact is looked up by the customer account id. The two interlocutor
    // contacts below are looked up by the user account id. When no row matches, an empty map is
    // passed on.
    Map<String, Object> infoContact = getInfoContact(billingAccount.getCustomerAccount().getId(),QUERY_SELECT_CONTACT);
    addClientFinal(infoContact, billingAccount, doc, demandeTag, pod,orderItem);

    
    infoContact = getInfoContact(orderItem.getUserAccount().getId(),QUERY_SELECT_CONTACT_INTERLOCUTEUR);
    addInterlocuteurClient(infoContact, billingAccount, doc, demandeTag, pod,orderItem);
    
    infoContact = getInfoContact(orderItem.getUserAccount().getId(),QUERY_SELECT_CONTACT_INTERVENTION);
    addInterlocuteurIntervention(infoContact, doc, demandeTag);
    

    // Always written, with the fixed text "false".
    Element planificationExpressSouhaiteeTag = doc.createElement("planificationExpressSouhaitee");
    Text txt = doc.createTextNode("false");
    planificationExpressSouhaiteeTag.appendChild(txt);
    demandeTag.appendChild(planificationExpressSouhaiteeTag);

    String comment = (String) orderItem.getCfValue(CF_ORDERIT_COMMENT_INTERV);
    if (StringUtils.isNotBlank(comment)) {
      // Values up to 40 characters are kept whole. Longer ones keep only their first 39
      // characters, so a 50-character comment is written as its first 39.
      comment = comment.length() > 40 ? comment.substring(0, 39) : comment;
      Element element = doc.createElement("commentaireIntervention");
      txt = doc.createTextNode(comment);
      element.appendChild(txt);
      demandeTag.appendChild(element);
    }

    addStructureTarifaire(orderItem, doc, demandeTag, pod);
    // The codes are compared without regard to case. The first-commissioning block always carries
    // serviceCalendrierFrn "true". The two blocks below carry the flag derived from the supplier
    // calendar.
    if ("PMS".equalsIgnoreCase(code)) {
      addPremiereMiseEnService(doc, demandeTag);
    }

    String cal =
        (String) orderItem.getCfValue("cf_orderit_requested_calendrier_fournisseur");
    // "true" only when a non-blank supplier calendar was requested, otherwise "false".
    String serviceCalendrierFrn = StringUtils.isNotBlank(cal) ? "true" : "false";
    if ("MES".equalsIgnoreCase(code)) {

      addMiseEnService(serviceCalendrierFrn, doc, demandeTag, pod);

    }

    if ("CFN".equalsIgnoreCase(code)) {
      addChangementFrn(serviceCalendrierFrn, doc, demandeTag, pod);
    }

    sousTag.appendChild(demandeTag);
    bodyTag.appendChild(sousTag);
    saopEnvTag.appendChild(bodyTag);

  }

  /**
   * Writes structureTarifaire in this order: formuleTarifaireAcheminementCode (always written,
   * empty if missing), optional contexteCode, optional forfait, puissanceMaximumSouscrite,
   * denivelePuissances for C2/C4 points, a conditional calendrierFrnCode, and a conditional
   * groupePeriodeMobileCode.
   */
  private void addStructureTarifaire(OrderItem orderItem, Document doc, Element demandeTag,
      PointOfDeliveryElec pod) {
    Element structureTarifaireTag = doc.createElement("structureTarifaire");

    String optionTarifaire = "";
    String calFrnCode = "";
    Object object = orderItem.getCfValue("cf_orderit_requested_fta");
    if (object != null) {
      optionTarifaire = (String) object;
    }
    Element element = doc.createElement("formuleTarifaireAcheminementCode");

    Text txt = doc.createTextNode(optionTarifaire);
    element.appendChild(txt);
    structureTarifaireTag.appendChild(element);

    object = orderItem.getCfValue(CF_ORDERIT_CODE_CONTEXTE);
    if (object != null && StringUtils.isNotBlank((String) object)) {
      element = doc.createElement("contexteCode");
      txt = doc.createTextNode((String) object);
      element.appendChild(txt);
      structureTarifaireTag.appendChild(element);
    }

    object = orderItem.getCfValue(CF_ORDERIT_FORFAIT);
    if (object != null && StringUtils.isNotBlank((String) object)) {
      Element forfaitTag = doc.createElement("forfait");
      element = doc.createElement("valeur");
      txt = doc.createTextNode((String) object);
      element.appendChild(txt);
      forfaitTag.appendChild(element);
      element = doc.createElement("unite");
      txt = doc.createTextNode("h");
      element.appendChild(txt);
      forfaitTag.appendChild(element);
      structureTarifaireTag.appendChild(forfaitTag);
    }

    // The maximum power and the unit are computed once and shared by the maximum-power element and
    // the per-class power elements.
    long puiSousMax = getMaxPS(orderItem);
    String unite = getUnite(orderItem);

    addPuissMaximumSouscrite(orderItem, puiSousMax, unite, doc, structureTarifaireTag);
    addDenivelePuissances(orderItem, puiSousMax, unite, doc, structureTarifaireTag,pod);

    object = orderItem.getCfValue("cf_orderit_requested_calendrier_fournisseur");

    if (object != null) {
      calFrnCode = (String) object;
    }
    String prmSegment=pod!=null?pod.getPrmSegment():null;
    String cal =  (String) orderItem.getCfValue("cf_orderit_requested_calendrier_fournisseur");
    boolean isSegmentC2OrC4="C4".equalsIgnoreCase(prmSegment)||"C2".equalsIgnoreCase(prmSegment);
    // Equivalent to writing the calendar unless the segment is C2 or C4 and the calendar is blank.
    // With a null pod the segment is null, so the element is written, with empty text when the
    // field is missing. A C4 point with no calendar gets no element.
    if(!isSegmentC2OrC4||(isSegmentC2OrC4&&StringUtils.isNotBlank(cal))) {
          element = doc.createElement("calendrierFrnCode");
          txt = doc.createTextNode(calFrnCode);
          element.appendChild(txt);
          structureTarifaireTag.appendChild(element);
    }
    
    
    Boolean isMobileActive=  (Boolean) orderItem.getCfValue("cf_orderit_per_mobile_active");
    
  // A null flag counts as inactive. A pod is also needed to read the group code, and that code is
  // written as empty text when the pod lacks the field.
  if(Boolean.TRUE.equals(isMobileActive) && pod!=null) {
      String optionperMobile = pod.getCfValue(CF_POD_ELEC_ID_GROUPE_PERIODE_MOBILE) != null
          ? (String) pod.getCfValue(CF_POD_ELEC_ID_GROUPE_PERIODE_MOBILE)
          : "";
      element = doc.createElement("groupePeriodeMobileCode");
      txt = doc.createTextNode(optionperMobile);
      element.appendChild(txt);
      structureTarifaireTag.appendChild(element);
    }
    demandeTag.appendChild(structureTarifaireTag);
  }

  /**
   * Returns "kW" for a requested tariff code starting with "HTA". It returns "kVA" for any other
   * code, or when the field is missing (it is then read as "").
   */
  private String getUnite(OrderItem orderItem) {
    String unite = K_VA;

    String optionTarifaire = orderItem.getCfValue("cf_orderit_requested_fta") != null
        ? (String) orderItem.getCfValue("cf_orderit_requested_fta")
        : "";
    if (optionTarifaire.startsWith("HTA")) {
      unite = "kW";
    }
    return unite;
  }

  /**
   * Only for C2 or C4 points. It walks class indices 1 to 8 and adds a classeTemporelle for each
   * index that has a class code: the code goes in an attribute, and the power (0 when its field is
   * missing) is written with the unit. If no index has a class code, an empty classesTemporelles
   * is still written. puiSousMax is not read.
   */
  private void addDenivelePuissances(OrderItem orderItem, long puiSousMax, String unite, Document doc,
      Element structureTarifaireTag, PointOfDeliveryElec pod) {
    if (pod!=null && ("C2".equalsIgnoreCase(pod.getPrmSegment()) ||"C4".equalsIgnoreCase(pod.getPrmSegment()) )) {
      Element denivelePuissancesTag = doc.createElement("denivelePuissances");
      Element classesTemporellesTag = doc.createElement("classesTemporelles");
   

      for (int i = 1; i <= 8; i++) {
        // Casting the Object to long unboxes it through Long, so a stored value of any other type
        // throws ClassCastException. This applies to every power field read with this pattern.
        long ps = orderItem.getCfValue(STRART_CF_ORDERIT_PS + i) != null
            ? (long) orderItem.getCfValue(STRART_CF_ORDERIT_PS + i)
            : 0;
        String psClass = orderItem.getCfValue(STRART_CF_ORDERIT_PS_CLASSSE + i) != null
            ? (String) orderItem.getCfValue(STRART_CF_ORDERIT_PS_CLASSSE + i)
            : null;
        if (psClass != null) {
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

  private boolean isDenivelePuissances(long puiSousMax, OrderItem orderItem) {
    boolean res = false;
    for (int i = 1; i <= 8; i++) {
      long psClass = orderItem.getCfValue(STRART_CF_ORDERIT_PS + i) != null
          ? (long) orderItem.getCfValue(STRART_CF_ORDERIT_PS + i)
          : 0;
      if (psClass != 0 && puiSousMax != psClass) {
        res = true;
        break;
      }
    }

    return res;
  }

  /**
   * Writes the maximum power with its unit. The caller passes structureTarifaireTag as the
   * demandeTag argument, so the element lands inside the tariff structure. orderItem is not read.
   */
  private void addPuissMaximumSouscrite(OrderItem orderItem, long puiSousMax, String unite, Document doc,
      Element demandeTag) {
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
   * Returns the largest of the requested subscribed power and the eight class powers, with missing
   * fields counted as 0. Example: requested 36, ps1 = 30 and ps2 = 42 gives 42. When all fields
   * are missing it returns 0, which is then written as the value.
   */
  private long getMaxPS(OrderItem orderItem) {
    long ps = orderItem.getCfValue("cf_orderit_requested_puissance_souscrite") != null
        ? (long) orderItem.getCfValue("cf_orderit_requested_puissance_souscrite")
        : 0;

    for (int i = 1; i <= 8; i++) {
      long psClass = orderItem.getCfValue(STRART_CF_ORDERIT_PS + i) != null
          ? (long) orderItem.getCfValue(STRART_CF_ORDERIT_PS + i)
          : 0;
      if (psClass > ps) {
        ps = psClass;
      }
    }
    return ps;
  }

  /**
   * Used for request code PMS. It holds only serviceCalendrierFrn, with the fixed value "true".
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
   * Used for request code MES. It writes urgent, releveSpecial and correction, all "false",
   * followed by the calendar flag. The pod argument is not read.
   */
  private void addMiseEnService(String serviceCalendrierFrn, Document doc, Element demandeTag,
      PointOfDeliveryElec pod) {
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
   * Used for request code CFN. It has the same layout as miseEnService but without the urgent
   * element.
   */
  private void addChangementFrn(String serviceCalendrierFrn, Document doc, Element demandeTag,
      PointOfDeliveryElec pod) {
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
   * The final client is described as a company only: personneMorale, then coordonneesContact from
   * the customer-account contact, then the fixed category "PRO".
   */
  private void addClientFinal(Map<String, Object> infoContact, BillingAccount billingAccount,
      Document doc, Element demandeTag, PointOfDeliveryElec pod, OrderItem oi) {
    Element clientFinalTag = doc.createElement("clientFinal");
    addPersonneMorale(doc, clientFinalTag, billingAccount, pod, oi);
    addCoorContact(infoContact, doc, clientFinalTag);
    Element element = doc.createElement("categorieCode");
    Text txt = doc.createTextNode("PRO");
    element.appendChild(txt);

    clientFinalTag.appendChild(element);
    demandeTag.appendChild(clientFinalTag);
  }

  /**
   * The client interlocutor repeats the same company data as clientFinal. It puts the person block
   * from the role-filtered contact first, and that contact's phone numbers and email last.
   */
  private void addInterlocuteurClient(Map<String, Object> contact, BillingAccount billingAccount,
      Document doc, Element demandeTag, PointOfDeliveryElec pod, OrderItem oi) {
    Element interlocuteurClientTag = doc.createElement("interlocuteurClient");

    addPersonnePhysique(contact, doc, interlocuteurClientTag);
    addPersonneMorale(doc, interlocuteurClientTag, billingAccount, pod, oi);
    addCoorContact(contact, doc, interlocuteurClientTag);

    demandeTag.appendChild(interlocuteurClientTag);
  }

  /**
   * The intervention contact carries only a person block and contact details, with no company
   * block.
   */
  private void addInterlocuteurIntervention(Map<String, Object> contact, Document doc,
      Element demandeTag) {
    Element interlocuteurInterventionTag = doc.createElement("interlocuteurIntervention");

    addPersonnePhysique(contact, doc, interlocuteurInterventionTag);
    addCoorContact(contact, doc, interlocuteurInterventionTag);

    demandeTag.appendChild(interlocuteurInterventionTag);
  }

  /**
   * Trims the number and prefixes "+" when it starts with "33". For example, " 33123456789 "
   * becomes "+33123456789", and a number starting with "0" is returned trimmed but otherwise
   * unchanged. Blank or null input returns null.
   */
  private String addMissingPlusOnPhoneNumber(String number) {
    if (StringUtils.isNotBlank(number)) {
      number=number.trim();
      if (number.startsWith("33")) {
        return "+"+number;
      } else {
        return number;
      }
    } else {
      return null;
    }
  }

  /**
   * With both numbers present, the mobile becomes telephone1Num and the landline telephone2Num.
   * With only one, that number becomes telephone1Num. The email is added only when it is not
   * blank. An empty contact map yields an empty coordonneesContact element. The last parameter is
   * whichever parent element the caller passes.
   */
  private void addCoorContact(Map<String, Object> contact, Document doc, Element clientFinalTag) {
    Element coorContactTag = doc.createElement("coordonneesContact");

    String mobile = (String) contact.get("mobile");
    String phone = (String) contact.get("phone");
    mobile = addMissingPlusOnPhoneNumber(mobile);
    phone = addMissingPlusOnPhoneNumber(phone);

    if (StringUtils.isNotBlank(mobile) && StringUtils.isNotBlank(phone)) {

      Element element =
          doc.createElement("telephone1Num");
      Text txt = doc.createTextNode(mobile);
      element.appendChild(txt);
      coorContactTag.appendChild(element);

      element = doc.createElement("telephone2Num");
      txt = doc.createTextNode(phone);
      element.appendChild(txt);
      coorContactTag.appendChild(element);
    } else {

      String num = (StringUtils.isNotBlank(mobile)) ? mobile
          : (StringUtils.isNotBlank(phone) ? phone : null);

      if (StringUtils.isNotBlank(num)) {
        Element element = doc.createElement("telephone1Num");
        Text txt = doc.createTextNode(num);
        element.appendChild(txt);
        coorContactTag.appendChild(element);
      }
    }

    String email = (String) contact.get("email");
    if (StringUtils.isNotBlank(email)) {
      Element element = doc.createElement("adresseEmail");
      Text txt = doc.createTextNode(email);
      element.appendChild(txt);
      coorContactTag.appendChild(element);

    }

    clientFinalTag.appendChild(coorContactTag);
  }

  private void addAdresPostale(Address address, Document doc, Element clientFinalTag) {
    Element adressTag = doc.createElement("adressePostale");

    String rueAdress = "";
    if (address != null) {
      Object object = address.getAddress1();
      if (object != null) {
        rueAdress = " " + address.getAddress1() + " ";
      }

      Element element = doc.createElement("ligne4");
      Text txt = doc.createTextNode(rueAdress);
      element.appendChild(txt);
      adressTag.appendChild(element);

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
   * Writes denominationSociale from the customer account's last name, then activiteCode from the
   * customer account's cf_ca_code_naf field, then an optional secteurActiviteCode, then
   * etablissementPrincipalNumSiret from the billing account's registration number. The segment
   * tests below are mutually exclusive, so at most one sector element is written.
   */
  private void addPersonneMorale(Document doc, Element clientFinalTag, BillingAccount billingAccount,PointOfDeliveryElec pod, OrderItem oi) {
    Element perMoraleTag = doc.createElement("personneMorale");

    CustomerAccount customerAccount = billingAccount.getCustomerAccount();
    Name name = customerAccount.getName();

    Element element = doc.createElement("denominationSociale");
    String nom = " ";

    // Names longer than 31 characters are cut to 31; for example, a 40-character name keeps its
    // first 31. A missing name is written as a single space.
    if (name != null && name.getLastName() != null) {
      nom = name.getLastName().length() > 31 ? name.getLastName().substring(0, 31)
          : name.getLastName();
    }

    Text txt = doc.createTextNode(nom);
    element.appendChild(txt);
    perMoraleTag.appendChild(element);
    
    
    Customer customer = customerAccount.getCustomer();
   

    element = doc.createElement("activiteCode");
    txt = doc.createTextNode((String) customerAccount.getCfValue("cf_ca_code_naf"));
    element.appendChild(txt);
    perMoraleTag.appendChild(element);

    String prmSegment=pod!=null?pod.getPrmSegment():null;
    // For C5 points, the sector "TERT" is written only when the requested tariff code equals
    // "BTINFLU", ignoring case.
    if("C5".equalsIgnoreCase(prmSegment)) {
      String fta = (String)oi.getCfValue("cf_orderit_requested_fta");
    if(StringUtils.isNotBlank(fta)&&"BTINFLU".equalsIgnoreCase(fta)) {
      element = doc.createElement("secteurActiviteCode");
      txt = doc.createTextNode("TERT");
      element.appendChild(txt);
      perMoraleTag.appendChild(element);
  }
    }
  
    
    
    // For C2 and C4 points, the sector comes from the customer's cf_cus_sector field: "TERT" is
    // written only when it equals "03". The customer is read only on this path.
    if("C2".equalsIgnoreCase(prmSegment)||"C4".equalsIgnoreCase(prmSegment)) {
    String sector = (String)customer.getCfValue("cf_cus_sector");
  if(StringUtils.isNotBlank(sector)&&"03".equalsIgnoreCase(sector)) {
    element = doc.createElement("secteurActiviteCode");
    txt = doc.createTextNode("TERT");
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
   * Runs the given native query through the subscription service's entity manager, binding the id
   * to :contactLinkedHierarchy. Callers pass either a customer account id or a user account id.
   * Only the first row is used, and null columns are stored as "". With no rows it returns an
   * empty map, and later get calls return null.
   */
  private Map<String, Object> getInfoContact(long customerAccountId,String query) {

    Map<String, Object> infoContact = new HashMap<>();
    List<Object[]> rows = subscriptionService.getEntityManager().createNativeQuery(query)
        .setParameter("contactLinkedHierarchy", customerAccountId).getResultList();

    if (CollectionUtils.isNotEmpty(rows)) {
      Object[] row = rows.get(0);
      // The positions follow the select lists of the three contact queries; changing a query's
      // column order would put the wrong data under these keys.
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
   * Writes civilite, nom and prenom, with names cut to 31 characters. A key missing from the map
   * (no contact row) gives a single space. A contact whose column was null gives empty text
   * instead, because getInfoContact stored "".
   */
  private void addPersonnePhysique(Map<String, Object> infoContact, Document doc,
      Element clientFinalTag) {
    Element perPhysiqueTag = doc.createElement("personnePhysique");

    String tmp = (String) infoContact.getOrDefault("title", null);
    Element element = doc.createElement("civilite");
    Text txt = doc.createTextNode(tmp != null ? tmp : " ");
    element.appendChild(txt);
    perPhysiqueTag.appendChild(element);

    tmp = (String) infoContact.get("lastName");
    if (StringUtils.isNotBlank(tmp)) {
      tmp = tmp.length() > 31 ? tmp.substring(0, 31) : tmp;
    }
    element = doc.createElement("nom");
    txt = doc.createTextNode(tmp != null ? tmp : " ");
    element.appendChild(txt);
    perPhysiqueTag.appendChild(element);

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
   * Writes objetCode (the request code, empty if missing), pointId, initiateurLogin and contratId
   * from the instance fields set for the seller, and then dateEffetSouhaitee.
   */
  private void addDonneesGenerales(Seller seller, OrderItem orderItem, Document doc,
      Element demandeTag, String pointId) {
    Element donGenTag = doc.createElement("donneesGenerales");
    String code = "";
    // The current time is the default effective date. It is used only when the order item has no
    // requested date, which must otherwise be stored as a Date.
    Date dateSouh = new Date();
    Object object = orderItem.getCfValue("cf_orderit_request_code");
    if (object != null) {
      code = (String) object;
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
    txt = doc.createTextNode(ixnebexContractId);
    element.appendChild(txt);
    donGenTag.appendChild(element);

    object = orderItem.getCfValue("cf_orderit_requested_date_cmd_sous");
    if (object != null) {
      dateSouh = (Date) object;
    }
    element = doc.createElement("dateEffetSouhaitee");
    txt = doc.createTextNode(ObrotoContratHelper.dateToString(dateSouh, "yyy-MM-dd"));
    element.appendChild(txt);
    donGenTag.appendChild(element);

    demandeTag.appendChild(donGenTag);
  }
}
