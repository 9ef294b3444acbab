/*
 * Creates and updates home info records by delegating to HomeInfoApi and returning its status
 * object unchanged.
 */
package org.cyberix.api.rest.impl;

import javax.inject.Inject;

import org.cyberix.HomeInfosDto;
import org.cyberix.api.HomeInfoApi;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.rest.HomeInfoRs;

public class HomeInfoImplRs extends BaseRs implements HomeInfoRs {

    @Inject
    private HomeInfoApi homeInfoApi;

    @Override
    public ActionStatus createHomeInfo(HomeInfosDto homeInfoCreateDto) {
        return homeInfoApi.create(homeInfoCreateDto);
    }

    @Override
    public ActionStatus updateHomeInfo(HomeInfosDto homeInfoDto, Long id) {
        // The API takes the id first, so the argument order is swapped relative to this method's
        // own signature.
        return homeInfoApi.update(id, homeInfoDto);
    }
}
