package leclerc.siplec.ccpro.beans.pain001;

import org.cyberix.admin.exception.BusinessException;

/**
 * Exception for missing Bank Identifier Code.
 */
public class BicNotFoundException extends BusinessException {
}
