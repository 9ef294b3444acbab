/*
 * Client-side JAX-WS Service for the subscription ordering web service, from which callers get a
 * typed port proxy. A static block turns a fixed local WSDL path into a URL once, when the class
 * loads, and the constructors without a URL argument reuse it. Constructors that take a URL skip
 * that default entirely, so they are the way to point the client at another WSDL.
 */
package fr.valvolia.commandesouscription.v1;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "CommandeSouscription-V1.1",
                  wsdlLocation = "file:/C:/Users/devuser/IdeaProjects/570-overlay/opencell-elec-utility/src/main/resources/Services/CommandeSouscription/CommandeSouscription-v1.1.wsdl",
                  targetNamespace = "http://www.melrinex.fr/sge/b2b/services/commandesouscription/v1.1")
public class CommandeSouscriptionV11 extends Service {

    private final static URL WSDL_LOCATION;
    /**
     * Holds any failure from building that URL, so it is raised when a default constructor runs
     * instead of breaking class initialisation.
     */
    private final static WebServiceException WSDL_EXCEPTION;

    private final static QName SERVICE = new QName("http://www.melrinex.fr/sge/b2b/services/commandesouscription/v1.1", "CommandeSouscription-V1.1");
    static {
        URL url = null;
        WebServiceException exception = null;
        try {
            // A MalformedURLException is caught because a static initializer cannot throw checked
            // exceptions; in that case the URL stays null.
            url = new URL("file:/C:/Users/devuser/IdeaProjects/570-overlay/opencell-elec-utility/src/main/resources/Services/CommandeSouscription/CommandeSouscription-v1.1.wsdl");
        } catch (MalformedURLException e) {
            exception = new WebServiceException(e);
        }
        WSDL_LOCATION = url;
        WSDL_EXCEPTION = exception;
    }

    public CommandeSouscriptionV11(URL wsdlLocation) {
        // Uses the caller's WSDL but keeps the fixed service QName, which must match a service
        // declared in that WSDL.
        super(wsdlLocation, SERVICE);
    }

    public CommandeSouscriptionV11(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public CommandeSouscriptionV11() {
        super(__getWsdlLocation(), SERVICE);
    }
    
    public CommandeSouscriptionV11(WebServiceFeature ... features) {
        // Uses the default WSDL and service name and passes the given features on to the Service.
        super(__getWsdlLocation(), SERVICE, features);
    }

    public CommandeSouscriptionV11(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, SERVICE, features);
    }

    public CommandeSouscriptionV11(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }

    @WebEndpoint(name = "CommandeSouscriptionPort")
    public fr.melrinex.sge.b2b.services.commandesouscription.v1.CommandeSouscriptionPortType getCommandeSouscriptionPort() {
        // Returns a proxy typed to the port interface for the CommandeSouscriptionPort endpoint of
        // the loaded WSDL.
        return super.getPort(new QName("http://www.melrinex.fr/sge/b2b/services/commandesouscription/v1.1", "CommandeSouscriptionPort"),
                fr.melrinex.sge.b2b.services.commandesouscription.v1.CommandeSouscriptionPortType.class);
    }

    @WebEndpoint(name = "CommandeSouscriptionPort")
    public fr.melrinex.sge.b2b.services.commandesouscription.v1.CommandeSouscriptionPortType getCommandeSouscriptionPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://www.melrinex.fr/sge/b2b/services/commandesouscription/v1.1", "CommandeSouscriptionPort"),
                fr.melrinex.sge.b2b.services.commandesouscription.v1.CommandeSouscriptionPortType.class, features);
    }

    // Rethrows the error recorded while building the default WSDL URL
    private static URL __getWsdlLocation() {
        if (WSDL_EXCEPTION != null) {
            throw WSDL_EXCEPTION;
        }
        return WSDL_LOCATION;
    }

}
