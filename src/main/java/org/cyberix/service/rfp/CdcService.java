package org.cyberix.service.rfp;

import javax.ejb.Stateless;

import org.cyberix.model.rfp.Cdc;
import org.cyberix.model.rfp.StepEnum;

/**
 * Service du Cdc.
 */

@Stateless
public class CdcService
{

    /**
     * Change le pas de la courbe du Cdc ; les points de puissance ne sont pas recalculés.
     */
    public static Cdc changerPas(Cdc cdc , StepEnum stepEnum)
    {

            // The previous step is read before it is overwritten; the results of both
            // calculerNbPtsParHeure calls are discarded, so the power points keep the old step's
            // spacing.
            StepEnum ancienStepEnum = cdc.getCurve().getStep() ;

        Cdc.calculerNbPtsParHeure(ancienStepEnum);

        Cdc.calculerNbPtsParHeure(stepEnum);

        cdc.getCurve().setStep(stepEnum);

        // The return value is ignored; only the step on the curve is changed.
        cdc.getCdcPuissances() ;


        return cdc ;
    }

}
