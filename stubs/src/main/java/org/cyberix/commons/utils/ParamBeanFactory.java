// Stand-in for the billing platform's ParamBeanFactory (gives the settings of the current provider).
package org.cyberix.commons.utils;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class ParamBeanFactory {

    public ParamBean getInstance() {
        return ParamBean.getInstance();
    }

    public String getChrootDir() {
        return ParamBean.getInstance().getChrootDir();
    }

    public String getChrootDir(String providerCode) {
        return ParamBean.getInstance().getChrootDir(providerCode);
    }

    public static ParamBean getAppScopeInstance() {
        return ParamBean.getInstance();
    }
}
