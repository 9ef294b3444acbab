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
     * Change le pas de la courbe du Cdc ; les points de puissance et les dates suivent le nouveau
     * pas, selon Cdc.changerPas.
     */
    public static Cdc changerPas(Cdc cdc , StepEnum stepEnum)
    {

        return Cdc.changerPas(cdc, stepEnum);
    }

}
