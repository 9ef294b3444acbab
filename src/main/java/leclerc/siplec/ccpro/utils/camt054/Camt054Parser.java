/*
 * Turns a camt.054 XML file into the JAXB-bound Document tree. One JAXBContext for Document is
 * built when the class loads and shared by every call, while parse creates a fresh unmarshaller
 * and StAX reader per file, since unmarshallers are not meant for sharing across threads.
 */
package leclerc.siplec.ccpro.utils.camt054;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import leclerc.siplec.ccpro.utils.camt054.generated.Document;

public final class Camt054Parser {

    private static final JAXBContext JAXB_CONTEXT;

    static {
        try {
            JAXB_CONTEXT = JAXBContext.newInstance(
                    Document.class
            );
        } catch (JAXBException e) {
            // A failure here leaves the class unusable: the first use throws this error and later
            // uses throw NoClassDefFoundError.
            throw new ExceptionInInitializerError("Failed to initialize JAXBContext: " + e.getMessage());
        }
    }

    private Camt054Parser() {
        // Helper class only
    }

    public static Document parse(File file) throws JAXBException {
        if (file != null && file.exists()) {
            // Reader with DTDs and external entities disabled
            XMLInputFactory factory = XMLInputFactory.newFactory();
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            try (InputStream in = new FileInputStream(file)) {
                XMLStreamReader reader = factory.createXMLStreamReader(in);
                // Unmarshalling against a declared type accepts the root element whatever its
                // name, and getValue drops the JAXBElement wrapper.
                JAXBElement<Document> root = JAXB_CONTEXT.createUnmarshaller().unmarshal(reader, Document.class);
                return root.getValue();
            } catch (IOException | XMLStreamException e) {
                // Wraps I/O and StAX errors so callers handle a single checked exception type.
                throw new JAXBException(e);
            }
        } else {
            throw new IllegalArgumentException("File is null or does not exist: " + file);
        }
    }

}
