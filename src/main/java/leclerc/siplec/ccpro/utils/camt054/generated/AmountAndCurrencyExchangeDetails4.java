package leclerc.siplec.ccpro.utils.camt054.generated;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AmountAndCurrencyExchangeDetails4 complex type.
 * Only the elements the project reads are mapped; other content of this type is skipped when unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AmountAndCurrencyExchangeDetails4")
public class AmountAndCurrencyExchangeDetails4 {

}
