/*
 * Builds JAX-WS client proxies for CommandeSouscriptionPortType. A static initializer parses the
 * default WSDL location once. If parsing fails, it stores the failure instead of throwing it
 * during class loading. The failure is thrown only when a constructor relying on that default
 * location runs, so constructors given an explicit URL still work.
 */
package fr.melrinex.sge.b2b.services.commandesouscription.v1;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

/**
 * Ties this service class to its service name and its default WSDL.
 */
@WebServiceClient(name = "CommandeSouscription-V1.1", targetNamespace = "http://www.melrinex.fr/sge/b2b/services/commandesouscription/v1.1", wsdlLocation = "file:/C:/Users/devuser/IdeaProjects/570-overlay/opencell-elec-utility/src/main/resources/Services/CommandeSouscription/CommandeSouscription-v1.1.wsdl")
public class CommandeSouscriptionV11
    extends Service
{

    /**
     * Null when the default location could not be parsed.
     */
    private final static URL COMMANDESOUSCRIPTIONV11_WSDL_LOCATION;
    /**
     * Holds the parse failure so that it can be rethrown later.
     */
    private final static WebServiceException COMMANDESOUSCRIPTIONV11_EXCEPTION;
    /**
     * Service name used by every constructor that takes no QName.
     */
    private final static QName COMMANDESOUSCRIPTIONV11_QNAME = new QName("http://www.melrinex.fr/sge/b2b/services/commandesouscription/v1.1", "CommandeSouscription-V1.1");

    static {
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("file:/C:/Users/devuser/IdeaProjects/570-overlay/opencell-elec-utility/src/main/resources/Services/CommandeSouscription/CommandeSouscription-v1.1.wsdl");
        } catch (MalformedURLException ex) {
            // Wrapping the failure in an unchecked WebServiceException keeps the static
            // initializer from failing class initialization.
            e = new WebServiceException(ex);
        }
        COMMANDESOUSCRIPTIONV11_WSDL_LOCATION = url;
        COMMANDESOUSCRIPTIONV11_EXCEPTION = e;
    }

    /**
     * Throws the stored WebServiceException if the default WSDL location was malformed.
     */
    public CommandeSouscriptionV11() {
        super(__getWsdlLocation(), COMMANDESOUSCRIPTIONV11_QNAME);
    }

    public CommandeSouscriptionV11(WebServiceFeature... features) {
        super(__getWsdlLocation(), COMMANDESOUSCRIPTIONV11_QNAME, features);
    }

    /**
     * An explicit location skips __getWsdlLocation and its stored error.
     */
    public CommandeSouscriptionV11(URL wsdlLocation) {
        super(wsdlLocation, COMMANDESOUSCRIPTIONV11_QNAME);
    }

    public CommandeSouscriptionV11(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, COMMANDESOUSCRIPTIONV11_QNAME, features);
    }

    /**
     * Lets the caller override both the WSDL and the service name.
     */
    public CommandeSouscriptionV11(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public CommandeSouscriptionV11(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns CommandeSouscriptionPortType
     */
    @WebEndpoint(name = "CommandeSouscriptionPort")
    public CommandeSouscriptionPortType getCommandeSouscriptionPort() {
        // The port QName must name a port in the loaded WSDL for getPort to return a proxy.
        return super.getPort(new QName("http://www.melrinex.fr/sge/b2b/services/commandesouscription/v1.1", "CommandeSouscriptionPort"), CommandeSouscriptionPortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns CommandeSouscriptionPortType
     */
    @WebEndpoint(name = "CommandeSouscriptionPort")
    public CommandeSouscriptionPortType getCommandeSouscriptionPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://www.melrinex.fr/sge/b2b/services/commandesouscription/v1.1", "CommandeSouscriptionPort"), CommandeSouscriptionPortType.class, features);
    }

    /**
     * Rethrows the same stored exception instance on every call made after a failed parse.
     */
    private static URL __getWsdlLocation() {
        if (COMMANDESOUSCRIPTIONV11_EXCEPTION!= null) {
            throw COMMANDESOUSCRIPTIONV11_EXCEPTION;
        }
        return COMMANDESOUSCRIPTIONV11_WSDL_LOCATION;
    }

}
