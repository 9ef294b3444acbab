// Stand-in for the billing platform's BaseService (common members of the services).
package org.cyberix.service.base;

import javax.inject.Inject;

import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseService {

    protected Logger log = LoggerFactory.getLogger(getClass());

    @Inject
    protected ParamBeanFactory paramBeanFactory;

    @Inject
    @CurrentUser
    protected CyberixUser currentUser;
}
