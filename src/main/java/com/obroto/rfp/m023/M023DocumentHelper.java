/*
 * Builds the XML text of a SOAP request asking for published measurement data for a list of prm
 * values, in one of four request variants chosen by a request type name. The constructor resolves
 * that name to a RequestTypeEnum constant once, and generateXml then reads it to pick the body
 * element, the v1 namespace and which optional elements are written. The enum carries the
 * per-variant namespace, body tag and fault text. Setters change the inputs used by the next
 * generateXml call, but the variant stays fixed after construction.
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

    private List<String> prmList;
    private Date startDate;
    private Date endDate;
    private String ixnebexContrat;
    private String ixnebexLogin;
    private String requestType;
    /**
     * Derived from requestType in the constructor and never reassigned, so it is the only thing
     * generateXml uses to choose the variant.
     */
    private RequestTypeEnum requestTypeEnum;

    /**
     * RequestTypeEnum.valueOf needs the exact constant name (MFI, INDEX, MFA or ITC,
     * case-sensitive). Any other name throws IllegalArgumentException and null throws
     * NullPointerException, both before any field is usable.
     */
    public M023DocumentHelper(String requestType, List<String> prmList, Date startDate, Date endDate, String ixnebexContrat, String ixnebexLogin) {

        this.prmList = prmList;
        this.startDate = startDate;
        this.endDate = endDate;
        this.ixnebexContrat = ixnebexContrat;
        this.ixnebexLogin = ixnebexLogin;
        this.requestType = requestType;
        this.requestTypeEnum = RequestTypeEnum.valueOf(requestType);
    }


    /**
     * Elements are created with prefixed names and plain xmlns attributes on a non-namespace-aware
     * builder, so the prefixes only resolve through those attributes in the serialized text. Any
     * failure, including a null prmList or, outside ITC, a null date, surfaces as a
     * BusinessException with the same fixed message.
     */
    public String generateXml() {

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            Document doc = builder.newDocument();

            // <soapenv:Envelope>
            Element envelope = doc.createElement("soapenv:Envelope");
            envelope.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
            // The v1 prefix used by the body tag is bound here, so the namespace and body tag must
            // come from the same enum constant.
            envelope.setAttribute("xmlns:v1", requestTypeEnum.getXmlnsV1());
            doc.appendChild(envelope);

            // <soapenv:Header>
            Element header = doc.createElement("soapenv:Header");
            // The header stays empty but is still written before the body.
            envelope.appendChild(header);

            // <soapenv:Body>
            Element body = doc.createElement("soapenv:Body");
            envelope.appendChild(body);

            // <v1:demandePublicationMesuresFines>
            // <v1:demandePublicationMesuresFacturantes>
            // <v1:demandePublicationITC>
            Element demandePublication = doc.createElement(requestTypeEnum.getBodyTag());
            body.appendChild(demandePublication);

            // <donneesGenerales>
            Element donneesGenerales = doc.createElement("donneesGenerales");
            demandePublication.appendChild(donneesGenerales);

            // <initiateurLogin>
            Element initiateurLogin = doc.createElement("initiateurLogin");
            initiateurLogin.appendChild(doc.createTextNode(ixnebexLogin));
            donneesGenerales.appendChild(initiateurLogin);

            // <contratId>
            Element contratId = doc.createElement("contratId");
            contratId.appendChild(doc.createTextNode(ixnebexContrat));
            donneesGenerales.appendChild(contratId);

            // <demande>
            Element demande = doc.createElement("demande");
            demandePublication.appendChild(demande);

            // <format>
            Element format = doc.createElement("format");
            format.appendChild(doc.createTextNode("JSON"));
            demande.appendChild(format);

            // <pointIds>
            Element pointIds = doc.createElement("pointIds");
            demande.appendChild(pointIds);
            // One pointId is written per list entry, in list order, with duplicates kept. An empty
            // list leaves an empty pointIds element.
            for (String prm : prmList) {
                Element pointId = doc.createElement("pointId");
                pointId.appendChild(doc.createTextNode(prm));
                pointIds.appendChild(pointId);
            }

            // Only MFI and INDEX write mesuresTypeCode and mesuresCorrigees, so MFA and ITC
            // requests omit both.
            if(requestTypeEnum == RequestTypeEnum.MFI) {
                // <mesuresTypeCode>
                Element mesuresTypeCode = doc.createElement("mesuresTypeCode");
                mesuresTypeCode.appendChild(doc.createTextNode("COURBES"));
                demande.appendChild(mesuresTypeCode);

                // <mesuresCorrigees>
                Element mesuresCorrigees = doc.createElement("mesuresCorrigees");
                mesuresCorrigees.appendChild(doc.createTextNode("true"));
                demande.appendChild(mesuresCorrigees);
            }

            if(requestTypeEnum == RequestTypeEnum.INDEX) {
                // <mesuresTypeCode>
                Element mesuresTypeCode = doc.createElement("mesuresTypeCode");
                mesuresTypeCode.appendChild(doc.createTextNode("INDEX"));
                demande.appendChild(mesuresTypeCode);

                // <mesuresCorrigees>
                Element mesuresCorrigees = doc.createElement("mesuresCorrigees");
                mesuresCorrigees.appendChild(doc.createTextNode("true"));
                demande.appendChild(mesuresCorrigees);
            }

            // ITC requests carry no date range, so startDate and endDate are read only for MFI,
            // INDEX and MFA. For example, an MFA request writes dateDebut and dateFin but no
            // mesuresTypeCode.
            if(requestTypeEnum != RequestTypeEnum.ITC) {
                // <dateDebut>
                Element dateDebut = doc.createElement("dateDebut");
                dateDebut.appendChild(doc.createTextNode(formatDate(startDate, "yyyy-MM-dd")));
                demande.appendChild(dateDebut);

                // <dateFin>
                Element dateFin = doc.createElement("dateFin");
                dateFin.appendChild(doc.createTextNode(formatDate(endDate, "yyyy-MM-dd")));
                demande.appendChild(dateFin);
            }

            // <sens>
            Element sens = doc.createElement("sens");
            sens.appendChild(doc.createTextNode("SOUTIRAGE"));
            demande.appendChild(sens);

            // <cadreAcces>
            Element cadreAcces = doc.createElement("cadreAcces");
            cadreAcces.appendChild(doc.createTextNode("ACCORD_CLIENT"));
            demande.appendChild(cadreAcces);

            // Write the document into a string
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);

            // The default Transformer copies the tree as is, with no indentation, into the
            // StringWriter.
            transformer.transform(source, result);

            return writer.toString();
        } catch (Exception e) {
            throw new BusinessException("Failed to generate XML document");
        }
    }

    /**
     * A new SimpleDateFormat per call avoids sharing that non-thread-safe class between calls. It
     * uses the JVM default time zone, so the printed day can differ from the UTC day near
     * midnight. With yyyy-MM-dd, a day in March prints month 03, zero-padded.
     */
    private String formatDate(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public List<String> getPrmList() {
        return prmList;
    }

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
     * Each constant bundles the v1 namespace, a fault text and the prefixed body tag used for that
     * request kind. MFI and INDEX hold identical values.
     */
    public enum RequestTypeEnum {
        MFI("https://sge-b2b.ixnebex.fr/services/commandehistoriquedonneesmesuresfines/v1",
                "Erreur Technique MFI",
                "v1:demandePublicationMesuresFines"),
        INDEX("https://sge-b2b.ixnebex.fr/services/commandehistoriquedonneesmesuresfines/v1",
                "Erreur Technique MFI",
                "v1:demandePublicationMesuresFines"),
        MFA("https://sge-b2b.ixnebex.fr/services/commandehistoriquedonneesmesuresfacturantes/v1",
                "Erreur Technique MFA",
                "v1:demandePublicationMesuresFacturantes"),
        ITC("https://sge-b2b.ixnebex.fr/services/commandeinformationstechniquesetcontractuelles/v1",
                "Erreur Technique ITC",
                "v1:demandePublicationITC");

        private final String xmlnsV1;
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
