package org.cyberix.service.rfp;

import javax.ejb.Stateless;

import org.cyberix.model.rfp.Cdc;
import org.cyberix.model.rfp.StepEnum;

@Stateless
public class CdcService {

    /**
     * Mutates and returns the same Cdc. The old step is applied before the new one, and the
     * curve's step is replaced only after both calls.
     */
    public static Cdc changerPas(Cdc cdc, StepEnum stepEnum) {
        StepEnum oldStep = cdc.getCurve().getStep();
        cdc.calculerNbPtsParHeure(oldStep);
        cdc.calculerNbPtsParHeure(stepEnum);
        cdc.getCurve().setStep(stepEnum);
        cdc.getCdcPuissances();
        return cdc;
    }
    
}
