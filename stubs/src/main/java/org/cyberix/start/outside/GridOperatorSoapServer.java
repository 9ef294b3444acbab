// Stand-in for the grid operator's SOAP services (SGE B2B: M023 publication requests, case consultation): checks the login, contract and points it holds and opens cases.
package org.cyberix.start.outside;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * POST a SOAP envelope (any service path). The first element of the body is the request; its donneesGenerales (under
 * the request or under its demande) give initiateurLogin and contratId. Basic credentials, when it holds some, must
 * match (else fault SGT401); the contract must be one it holds for that login (SGT403); a request with demande/pointIds
 * or donneesGenerales/pointId opens a case for those points, all of which must be points it holds (else SGT404, none at
 * all SGT400), answered with the new v1:affaireId; a request with an affaireId (consultation) answers that case's state
 * (SGT404 if unknown), a consultation without donneesGenerales naming its login as loginUtilisateur, which must hold a
 * contract (SGT403). Faults are soap:Fault with
 * detail/err:erreur/resultat@code, HTTP 500.
 */
public class GridOperatorSoapServer extends OutsideServer {

    /** A case it opened. */
    public static final class Affaire {
        public final String id;
        public final String requestTag;
        public final String login;
        public final String contract;
        public final List<String> pointIds;
        public final Map<String, String> demande;

        Affaire(String id, String requestTag, String login, String contract, List<String> pointIds, Map<String, String> demande) {
            this.id = id;
            this.requestTag = requestTag;
            this.login = login;
            this.contract = contract;
            this.pointIds = pointIds;
            this.demande = demande;
        }
    }

    private final Map<String, String> credentials = new HashMap<>();

    private final Map<String, String> contracts = new HashMap<>();

    private final Set<String> points = new HashSet<>();

    private final Map<String, Affaire> affaires = new LinkedHashMap<>();

    public GridOperatorSoapServer(int port) {
        super(port);
    }

    /** Over TLS with client certificates (as the real services): the context's trust managers decide which clients get in. */
    public GridOperatorSoapServer(int port, javax.net.ssl.SSLContext tls) {
        super(port, tls);
    }

    /** Basic credentials the server asks for (none held: it asks for none, as over client-certificate TLS). */
    public synchronized GridOperatorSoapServer credentials(String user, String password) {
        credentials.put(user, password);
        return this;
    }

    /** A contract, and the login allowed to use it. */
    public synchronized GridOperatorSoapServer contract(String contractId, String login) {
        contracts.put(contractId, login);
        return this;
    }

    public synchronized GridOperatorSoapServer points(String... pointIds) {
        points.addAll(List.of(pointIds));
        return this;
    }

    /** The cases opened, by id. */
    public synchronized Map<String, Affaire> affaires() {
        return new LinkedHashMap<>(affaires);
    }

    @Override
    protected Response answer(Request request) throws Exception {
        if (!credentials.isEmpty()) {
            String auth = request.header("Authorization");
            String decoded = auth != null && auth.startsWith("Basic ") ? new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8)
                : "";
            int colon = decoded.indexOf(':');
            if (colon < 0 || !decoded.substring(colon + 1).equals(credentials.get(decoded.substring(0, colon)))) {
                return fault("SGT401", "Authentification refusée");
            }
        }
        Element requestElement;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(request.body)));
            Element body = firstChild(doc.getDocumentElement(), "Body");
            requestElement = body == null ? null : firstChild(body, null);
        } catch (Exception e) {
            return fault("SGT400", "Requête invalide : " + e.getMessage());
        }
        if (requestElement == null) {
            return fault("SGT400", "Requête invalide : corps SOAP vide");
        }
        String ns = requestElement.getNamespaceURI() != null ? requestElement.getNamespaceURI()
            : requestElement.getOwnerDocument().getDocumentElement().getAttribute("xmlns:" + requestElement.getTagName().replaceFirst(":.*", ""));
        Element demande = firstChild(requestElement, "demande");
        Element generales = firstChild(requestElement, "donneesGenerales");
        if (generales == null) {
            generales = firstChild(demande, "donneesGenerales");
        }
        String affaireId = text(requestElement, "affaireId");
        if (affaireId == null) {
            affaireId = text(demande, "affaireId");
        }
        // consulterAffaire holds no donneesGenerales: its login (loginUtilisateur, beside the affaireId) must hold a contract
        boolean byLogin = generales == null && affaireId != null;
        String login = byLogin ? text(requestElement, "loginUtilisateur") : text(generales, "initiateurLogin");
        String contract = text(generales, "contratId");
        if (login == null || !(byLogin ? contracts.containsValue(login) : login.equals(contracts.get(contract)))) {
            return fault("SGT403", "Accès refusé : contrat " + contract + " pour " + login);
        }
        if (affaireId != null) {
            Affaire affaire = affaires.get(affaireId);
            if (affaire == null) {
                return fault("SGT404", "Affaire " + affaireId + " inconnue");
            }
            return ok(ns, local(requestElement) + "Response", "<v1:affaireId>" + affaire.id + "</v1:affaireId><v1:statut>EN_COURS</v1:statut><v1:pointIds>"
                + String.join(",", affaire.pointIds) + "</v1:pointIds>");
        }
        List<String> pointIds = new ArrayList<>();
        String pointId = text(generales, "pointId");
        if (pointId != null && !pointId.isEmpty()) {
            pointIds.add(pointId);
        }
        Map<String, String> fields = new LinkedHashMap<>();
        if (demande != null) {
            for (Node n = demande.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    if ("pointIds".equals(local((Element) n))) {
                        for (Node p = n.getFirstChild(); p != null; p = p.getNextSibling()) {
                            if (p instanceof Element) {
                                pointIds.add(p.getTextContent().trim());
                            }
                        }
                    } else {
                        fields.put(local((Element) n), n.getTextContent().trim());
                    }
                }
            }
        }
        if (pointIds.isEmpty()) {
            return fault("SGT400", "Requête invalide : aucun point");
        }
        List<String> unknown = new ArrayList<>();
        for (String p : pointIds) {
            if (!points.contains(p)) {
                unknown.add(p);
            }
        }
        if (!unknown.isEmpty()) {
            return fault("SGT404", "Points inconnus : " + String.join(", ", unknown));
        }
        String id = "A" + String.format("%09d", affaires.size() + 1);
        affaires.put(id, new Affaire(id, local(requestElement), login, contract, pointIds, fields));
        return ok(ns, local(requestElement) + "Response", "<v1:affaireId>" + id + "</v1:affaireId>");
    }

    private static Response ok(String ns, String tag, String content) {
        return Response.xml(200, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><v1:" + tag + " xmlns:v1=\"" + ns + "\">"
            + content + "</v1:" + tag + "></soap:Body></soap:Envelope>");
    }

    private static Response fault(String code, String message) {
        String m = message.replace("&", "&amp;").replace("<", "&lt;");
        return Response.xml(500, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault><faultcode>soap:Client</faultcode>"
            + "<faultstring>" + m + "</faultstring><detail><err:erreur xmlns:err=\"https://sge-b2b.ixnebex.fr/technique/v1\"><resultat code=\"" + code + "\">" + m
            + "</resultat></err:erreur></detail></soap:Fault></soap:Body></soap:Envelope>");
    }

    private static String local(Element e) {
        String name = e.getTagName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static Element firstChild(Element parent, String localName) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(local((Element) n)))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element parent, String localName) {
        Element e = firstChild(parent, localName);
        return e == null ? null : e.getTextContent().trim();
    }
}
