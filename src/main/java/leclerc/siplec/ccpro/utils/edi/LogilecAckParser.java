/*
 * Turns an XML file into an InvoiceManagerReport with JAXB. The file is read through a
 * namespace-aware SAX parser whose external entities and external DTD loading are switched off.
 */
package leclerc.siplec.ccpro.utils.edi;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import leclerc.siplec.ccpro.utils.logilec.generated.InvoiceManagerReport;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class LogilecAckParser {
	
	  public static InvoiceManagerReport parse(File file) 
			  throws JAXBException, FileNotFoundException, SAXException, ParserConfigurationException {
		  
		    // The context and the unmarshaller are built anew on each call, so calls share no
		    // parsing state.
		    JAXBContext jaxbContext = JAXBContext.newInstance(InvoiceManagerReport.class);

		    Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

		    // parser with external entities and external DTDs disabled
		    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		    // Needed so that the namespaced elements reach JAXB with their namespaces intact.
		    parserFactory.setNamespaceAware(true);
		    parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
		    // The file is passed as a URI string, so the SAX parser opens and reads it itself.
		    SAXSource source = new SAXSource(xmlReader, new InputSource(file.toURI().toString()));

		    // The typed unmarshal returns a JAXBElement, so it works even when the root element is
		    // not declared as an XML root; getValue unwraps the report.
		    return jaxbUnmarshaller.unmarshal(source, InvoiceManagerReport.class).getValue();
	  }
}
