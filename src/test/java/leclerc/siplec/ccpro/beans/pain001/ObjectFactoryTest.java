/*
 * Uses the JAXB object factory to build a pain.001.001.03 credit transfer document with an empty
 * group header and two empty payment instructions. It marshals the document to XML, checks the
 * namespace and element nesting, then unmarshals it and checks that both payment instructions
 * survive.
 */
package leclerc.siplec.ccpro.beans.pain001;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamSource;

import jakarta.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

class ObjectFactoryTest {

    @Test
    void buildsACreditTransferDocumentThatWritesAndReadsBackAsPain001() throws Exception {
        ObjectFactory factory = new ObjectFactory();
        Document document = factory.createDocument();
        CustomerCreditTransferInitiationV03 initiation = factory.createCustomerCreditTransferInitiationV03();
        initiation.setGrpHdr(factory.createGroupHeader32());
        initiation.getPmtInf().add(factory.createPaymentInstructionInformation3());
        initiation.getPmtInf().add(factory.createPaymentInstructionInformation3());
        document.setCstmrCdtTrfInitn(initiation);

        // The context is built from the factory class, which brings in the types it creates.
        JAXBContext context = JAXBContext.newInstance(ObjectFactory.class);
        StringWriter xml = new StringWriter();
        // The factory's wrapping overload supplies the JAXBElement root that the marshaller writes
        // as Document.
        context.createMarshaller().marshal(factory.createDocument(document), xml);
        assertTrue(xml.toString().contains("<Document xmlns=\"urn:iso:std:iso:20022:tech:xsd:pain.001.001.03\">"
                + "<CstmrCdtTrfInitn><GrpHdr/><PmtInf/><PmtInf/></CstmrCdtTrfInitn></Document>"), xml.toString());

        // Unmarshalling with a declared type returns a JAXBElement, so getValue yields the
        // Document.
        Document read = context.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml.toString())), Document.class).getValue();
        assertEquals(2, read.getCstmrCdtTrfInitn().getPmtInf().size());
    }
}
