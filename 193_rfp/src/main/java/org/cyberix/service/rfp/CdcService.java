package org.cyberix.service.rfp;

import javax.ejb.Stateless;

import org.cyberix.model.rfp.Cdc;
import org.cyberix.model.rfp.StepEnum;

@Stateless
public class CdcService {

    /**
     * Mutates and returns the same Cdc: its points and dates follow the new step, as
     * Cdc.changerPas converts them.
     */
    public static Cdc changerPas(Cdc cdc, StepEnum stepEnum) {
        return Cdc.changerPas(cdc, stepEnum);
    }
    
}
