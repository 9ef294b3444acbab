/*
 * Unmarshals a client-contact XML holding a legal entity and checks its company name and activity
 * code. The JAXB context also knows InterlocuteurInterventionType, the situation under test.
 */
package fr.valvolia.commandersouscription.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

class InterlocuteurClientTypeTest {

    @Test
    void readsTheLegalEntityOfAClientContactInAContextWithBothContactTypes() throws Exception {
        JAXBContext context = JAXBContext.newInstance(InterlocuteurClientType.class, InterlocuteurInterventionType.class);
        String xml = "<interlocuteurClient><personneMorale><denominationSociale>Boulangerie Martin</denominationSociale>"
                + "<activiteCode>1071C</activiteCode></personneMorale></interlocuteurClient>";

        // unmarshal(Source, Class) binds the root element to the given type whatever its name and
        // wraps it in a JAXBElement.
        InterlocuteurClientType contact = context.createUnmarshaller()
                .unmarshal(new StreamSource(new StringReader(xml)), InterlocuteurClientType.class).getValue();

        assertEquals("Boulangerie Martin", contact.getPersonneMorale().getDenominationSociale());
        assertEquals("1071C", contact.getPersonneMorale().getActiviteCode());
    }
}
