/*
 * Builds the SOAP request text for one of three request types and returns it as a string. The
 * constructor picks a RequestTypeEnum from the type name, and generateXml uses it for the v1
 * namespace and the body element name, and to decide which optional elements appear. The body
 * holds the login and contract id, then a request block with one pointId per list entry, fixed
 * codes and, except for ITC, a start and end date. Setters change the inputs read by the next
 * generateXml call, but not the request type.
 */
package com.obroto.rfp.m023;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.cyberix.admin.exception.BusinessException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class M023DocumentHelper {

    /**
     * Each entry becomes one pointId element, in list order; duplicates are written as they are.
     */
    private List<String> prmList;

    private Date startDate;

    private Date endDate;

    private String ixnebexContrat;

    private String ixnebexLogin;

    private String requestType;
    /**
     * Set only in the constructor, so later setter calls never change the type, namespace or body
     * tag.
     */
    private RequestTypeEnum requestTypeEnum;


    public M023DocumentHelper(String requestType, List<String> prmList, Date startDate, Date endDate, String ixnebexContrat, String ixnebexLogin) {
        this.prmList = prmList;
        this.startDate = startDate;
        this.endDate = endDate;
        this.ixnebexContrat = ixnebexContrat;
        this.ixnebexLogin = ixnebexLogin;
        this.requestType = requestType;
        // valueOf needs the exact, case-sensitive constant name (MFI, MFA or ITC). Any other name
        // throws IllegalArgumentException and null throws NullPointerException, so construction
        // fails before any XML is built.
        this.requestTypeEnum = RequestTypeEnum.valueOf(requestType);
    }

    public String generateXml() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();

            // The factory is not namespace-aware, so the prefixes are simply part of the element
            // names. The namespaces are therefore declared as plain xmlns attributes, and the v1
            // one must match the enum so the v1-prefixed body tag resolves.
            Element envelope = doc.createElement("soapenv:Envelope");
            envelope.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
            envelope.setAttribute("xmlns:v1", this.requestTypeEnum.getXmlnsV1());
            doc.appendChild(envelope);

            Element header = doc.createElement("soapenv:Header");
            envelope.appendChild(header);

            Element body = doc.createElement("soapenv:Body");
            envelope.appendChild(body);

            Element demandePublication = doc.createElement(this.requestTypeEnum.getBodyTag());
            body.appendChild(demandePublication);

            Element donneesGenerales = doc.createElement("donneesGenerales");
            demandePublication.appendChild(donneesGenerales);

            Element initiateurLogin = doc.createElement("initiateurLogin");
            initiateurLogin.appendChild(doc.createTextNode(this.ixnebexLogin));
            donneesGenerales.appendChild(initiateurLogin);

            Element contratId = doc.createElement("contratId");
            contratId.appendChild(doc.createTextNode(this.ixnebexContrat));
            donneesGenerales.appendChild(contratId);

            Element demande = doc.createElement("demande");
            demandePublication.appendChild(demande);

            Element format = doc.createElement("format");
            format.appendChild(doc.createTextNode("JSON"));
            demande.appendChild(format);

            Element pointIds = doc.createElement("pointIds");
            demande.appendChild(pointIds);

            // An empty list gives an empty pointIds element. A null list throws inside the try and
            // comes out as BusinessException.
            for (String prm : this.prmList) {
                Element pointId = doc.createElement("pointId");
                pointId.appendChild(doc.createTextNode(prm));
                pointIds.appendChild(pointId);
            }

            // MFI only
            if (this.requestTypeEnum == RequestTypeEnum.MFI) {
                Element mesuresTypeCode = doc.createElement("mesuresTypeCode");
                mesuresTypeCode.appendChild(doc.createTextNode("COURBES"));
                demande.appendChild(mesuresTypeCode);
    
                Element mesuresCorrigees = doc.createElement("mesuresCorrigees");
                mesuresCorrigees.appendChild(doc.createTextNode("true"));
                demande.appendChild(mesuresCorrigees);
            }

            // ITC carries no date range. For MFI the request children are written in this order:
            // format, pointIds, mesuresTypeCode, mesuresCorrigees, dateDebut, dateFin, sens,
            // cadreAcces. MFA has the same order without the two MFI elements.
            if (this.requestTypeEnum != RequestTypeEnum.ITC) {
                Element dateDebut = doc.createElement("dateDebut");
                dateDebut.appendChild(doc.createTextNode(formatDate(startDate, "yyyy-MM-dd")));
                demande.appendChild(dateDebut);
        
                Element dateFin = doc.createElement("dateFin");
                dateFin.appendChild(doc.createTextNode(formatDate(endDate, "yyyy-MM-dd")));
                demande.appendChild(dateFin);
            }

            // These two codes are the same for every request type and always come last.
            Element sens = doc.createElement("sens");
            sens.appendChild(doc.createTextNode("SOUTIRAGE"));
            demande.appendChild(sens);

            Element cadreAcces = doc.createElement("cadreAcces");
            cadreAcces.appendChild(doc.createTextNode("ACCORD_CLIENT"));
            demande.appendChild(cadreAcces);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // A transformer with no stylesheet copies the DOM unchanged into the writer, using
            // default output settings.
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            transformer.transform(source, result);

            return writer.toString();
        } catch (Exception e) {
            // Every failure, including a null date or list, ends up here with the same message, so
            // callers cannot tell the cause from the text.
            throw new BusinessException("Failed to generate XML document");
        }
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe. It uses
     * the JVM default time zone, so the written day depends on that zone. A null date throws, and
     * generateXml catches it.
     */
    private String formatDate(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public List<String> getPrmList() {
        return prmList;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it show up in the next
     * generateXml output.
     */
    public void setPrmList(List<String> prmList) {
        this.prmList = prmList;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getIxnebexContrat() {
        return ixnebexContrat;
    }

    public void setIxnebexContrat(String ixnebexContrat) {
        this.ixnebexContrat = ixnebexContrat;
    }

    public String getIxnebexLogin() {
        return ixnebexLogin;
    }

    public void setIxnebexLogin(String ixnebexLogin) {
        this.ixnebexLogin = ixnebexLogin;
    }

    /**
     * Each constant groups its v1 namespace, a fault text and the prefixed body element name, so
     * adding a type means adding a constant here and checking the MFI and ITC branches in
     * generateXml.
     */
    public static enum RequestTypeEnum {
        MFI("https://sge-b2b.ixnebex.fr/services/commandehistoriquedonneesmesuresfines/v1",    "Erreur Technique MFI", "v1:demandePublicationMesuresFines"),
        MFA("https://sge-b2b.ixnebex.fr/services/commandehistoriquedonneesmesuresfacturantes/v1", "Erreur Technique MFA", "v1:demandePublicationMesuresFacturantes"),
        ITC("https://sge-b2b.ixnebex.fr/services/commandeinformationstechniquesetcontractuelles/v1", "Erreur Technique ITC", "v1:demandePublicationITC");
    
        private final String xmlnsV1;
        /**
         * Not read by generateXml; callers get it through getFaultString.
         */
        private final String faultString;
        private final String bodyTag;
    
        RequestTypeEnum(String xmlnsV1, String faultString, String bodyTag) {
            this.xmlnsV1 = xmlnsV1;
            this.faultString = faultString;
            this.bodyTag = bodyTag;
        }

        public String getBodyTag() {
            return bodyTag;
        }
    
        public String getXmlnsV1() {
            return xmlnsV1;
        }
    
        public String getFaultString() {
            return faultString;
        }
    }

}
