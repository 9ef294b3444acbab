/*
 * Builds a SOAP envelope as a DOM document that asks to consult one case for an order item, and
 * can turn such a document into indented text. createDocumentCmdConsultationAffaires first picks
 * the requester login. When the ENV_TYPE variable is "B2B", it reloads the order item and resolves
 * a seller through the billing account. A seller coded "AEF" selects the provider's AEF login
 * custom field, and any other outcome selects the standard one. The login is kept in a field that
 * addHeader and addBody then read, so both must run after it is set.
 */
package com.obroto.contrat;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.admin.impl.SellerService;
import org.cyberix.service.order.OrderItemService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Builds the SOAP request that consults an Ixnebex case (affaire) for one order item: a header with
 * the protocol version, case id and requester login, and a body repeating the case id and login.
 * Instances are stateful and meant for one document build.
 */
public class DocumentCmdConsultationAffaires {
    public Logger log = LoggerFactory.getLogger(DocumentCmdTranmissionHistoMesures.class);
    private static final String XMLNS_SOAPENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XMLNS_V2 = "http://www.melrinex.fr/sge/b2b/services/consulteraffaire/v2.0";
    private static final String XMLNS_DC = "http://www.melrinex.fr/sge/b2b/dictionnaire/v3.0/dc";

    private static final String CF_ORDERIT_POD_ID = "cf_orderit_pod_id";
    private static final String CF_PRV_IXNEBEX_LOGIN = "cf_prv_ixnebex_login";
    private static final String CF_PRV_IXNEBEX_LOGIN_AEF = "cf_prv_ixnebex_login_aef";

    private static final Date DATE_9999_12_31 = DateUtils.newDate(9999, 11, 31, 23, 59, 59);

    /**
     * Both services are looked up by their interface's simple name when the instance is created,
     * so construction depends on that lookup.
     */
    private SellerService sellerService = (SellerService) EjbUtils.getServiceInterface(SellerService.class.getSimpleName());
    private OrderItemService orderItemService =(OrderItemService) EjbUtils.getServiceInterface(OrderItemService.class.getSimpleName());
    protected final Provider provider;
    protected OrderItem orderItem;

    /**
     * Set only on the B2B path, so on a fresh instance outside B2B it stays null and the standard
     * login is used.
     */
    private Seller seller;
    /**
     * Shared by addHeader and addBody, which write it into both the header and the body.
     */
    private String ixnebexLogin = "";
    private String ixnebexContractId = "";

    public DocumentCmdConsultationAffaires(Provider provider, OrderItem orderItem) {
        this.provider = provider;
        this.orderItem = orderItem;
    }

    /**
     * Chooses the login, then creates the envelope with its three namespace declarations and
     * appends the header and the body.
     */
    public Document createDocumentCmdConsultationAffaires() throws BusinessException, ParserConfigurationException {

        // Any value other than "B2B", including an unset variable, skips the lookup, and seller
        // then keeps its previous value.
        String envType = System.getenv("ENV_TYPE");

        if ("B2B".equals(envType)) {
            // Reloads the item with the userAccount association named, so that getUserAccount can
            // be read right after.
            orderItem = (OrderItem)orderItemService.findById(orderItem.getId(), Arrays.asList("userAccount"));
            UserAccount userAccount = (UserAccount) orderItem.getUserAccount();
            seller = getSellerByUserAccount(userAccount);
        }

        // For example, seller code "AEF" uses cf_prv_ixnebex_login_aef, while a null seller or
        // code "XYZ" uses cf_prv_ixnebex_login.
        boolean isAef = seller != null && "AEF".equals(seller.getCode());
        if (isAef) {
            // If the custom field is unset, ixnebexLogin becomes null and createTextNode receives
            // null.
            ixnebexLogin = (String) provider.getCfValue(CF_PRV_IXNEBEX_LOGIN_AEF);
        } else {
            ixnebexLogin = (String) provider.getCfValue(CF_PRV_IXNEBEX_LOGIN);
        }

        DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder;
        docBuilder = dbfac.newDocumentBuilder();
        Document doc = docBuilder.newDocument();
        // Prefixed names are created without namespace-aware calls, and the namespaces are
        // declared as plain attributes, so the serialized text carries both the prefixes and the
        // xmlns declarations.
        Element saopEnvTag = doc.createElement("soapenv:Envelope");
        saopEnvTag.setAttribute("xmlns:soapenv", XMLNS_SOAPENV);
        saopEnvTag.setAttribute("xmlns:dc", XMLNS_DC);
        saopEnvTag.setAttribute("xmlns:v2", XMLNS_V2);
        doc.appendChild(saopEnvTag);

        // Header is appended before body so the envelope lists soapenv:Header first and
        // soapenv:Body second.
        addHeader(doc, saopEnvTag);
        addBody(doc, saopEnvTag);

        return doc;
    }

    /**
     * Produces soapenv:Body containing v2:consulterAffaire, with affaireId and loginUtilisateur as
     * children in that order.
     */
    private void addBody(Document doc, Element saopEnvTag) {
        Element element;
        Text txt;
        Element bodyTag = doc.createElement("soapenv:Body");
        Element sousTag = doc.createElement("v2:consulterAffaire");
        String demanlogin ="";
        String idAffaire ="";

        // The case number comes from the order item's cf_orderit_case_number custom field, and an
        // absent value yields an empty affaireId element.
        Object object = orderItem.getCfValue("cf_orderit_case_number");
        if (object != null) {
            idAffaire = (String) object;
		}

        element = doc.createElement("affaireId");
        txt = doc.createTextNode(idAffaire);
        element.appendChild(txt);
        sousTag.appendChild(element);

        element = doc.createElement("loginUtilisateur");
        txt = doc.createTextNode(ixnebexLogin);
        element.appendChild(txt);
        sousTag.appendChild(element);

        bodyTag.appendChild(sousTag);
        saopEnvTag.appendChild(bodyTag);
    }

    /**
     * Produces soapenv:Header with dc:entete holding version, then infoFonctionnelles/affaireId,
     * then infoDemandeur/loginDemandeur.
     */
    private void addHeader(Document doc, Element saopEnvTag) {
        Element element;
        Text txt;
        String demanlogin ="";
        String idAffaire ="";
        Element headerTag = doc.createElement("soapenv:Header");
        Element enteteTag = doc.createElement("dc:entete");
        element = doc.createElement("version");
        // The protocol version is a fixed text "2.0", matching the v2 namespace of the body.
        txt = doc.createTextNode("2.0");
        element.appendChild(txt);
        enteteTag.appendChild(element);
        Element infoFonctionnellesTag = doc.createElement("infoFonctionnelles");
        element = doc.createElement("affaireId");
        // Same custom field as in addBody, so the header and the body carry an identical case id.
        Object object = orderItem.getCfValue("cf_orderit_case_number");
        if (object != null) {
            idAffaire = (String) object;
		}
        txt = doc.createTextNode(idAffaire);
        element.appendChild(txt);
        infoFonctionnellesTag.appendChild(element);
        Element infoDemandeurTag = doc.createElement("infoDemandeur");
        element = doc.createElement("loginDemandeur");
        txt = doc.createTextNode(ixnebexLogin);
        element.appendChild(txt);
        infoDemandeurTag.appendChild(element);
        // Appended after version, so the child order inside entete is version, infoFonctionnelles,
        // infoDemandeur.
        enteteTag.appendChild(infoFonctionnellesTag);
        enteteTag.appendChild(infoDemandeurTag);
        headerTag.appendChild(enteteTag);
        saopEnvTag.appendChild(headerTag);
    }

    /**
     * Follows user account, then billing account, then the cf_ba_fournisseur code, then a seller
     * lookup, and returns null with a warning at the first missing link.
     */
    private Seller getSellerByUserAccount(UserAccount userAccount) {
        if (userAccount == null) {
            log.warn("Le UserAccount ne peut être null");
            return null;
        }

        BillingAccount billingAccount = (BillingAccount)userAccount.getBillingAccount();
        if (billingAccount == null) {
            log.warn("Aucun BillingAccount associé au UserAccount : {}", userAccount);
            return null;
        }

        String sellerCode = (String)billingAccount.getCfValue("cf_ba_fournisseur");
        // isBlank treats null, empty and whitespace-only codes alike, so none of them reaches the
        // lookup.
        if (StringUtils.isBlank(sellerCode)) {
            log.warn("Pas de seller associé au userAccount : {}", userAccount);
            return null;
        }

        Seller seller = (Seller)sellerService.findByCode(sellerCode);
        // An unknown code is logged, and the null result is still returned, so the caller falls
        // back to the standard login.
        if (seller == null) {
            log.warn("Le Fournisseur {} associé au userAccount {} est inconnu", sellerCode, userAccount);
        }

        return seller;
    }

    /**
     * Serializes the document without an XML declaration, indented by two spaces, and returns an
     * empty string for a null document.
     */
    public String printDoc(Document doc) throws Exception {
        String docString = "";
        if (doc != null) {
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer trans;
        trans = tf.newTransformer();
        trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        trans.setOutputProperty(OutputKeys.INDENT, "yes");
        // This property key is the Apache/JDK transformer extension for indent width, and without
        // it INDENT alone may not add spaces.
        trans.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","2");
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
}
