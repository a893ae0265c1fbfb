package kz.dralenia.bundle;

import kz.gov.pki.osgi.layer.api.ModuleService;
import kz.gov.pki.osgi.layer.nlcommons.CommonInvoker;

/**
 * Each call is passed to CommonInvoker, which was built around a DraleniaNLClass instance;
 * jsonAddInfo is ignored.
 */
public class DraleniaModuleService implements ModuleService {
    private CommonInvoker invoker = new CommonInvoker(new DraleniaNLClass());

    public String process(String jsonString, String jsonAddInfo) {
        return invoker.invoke(jsonString);
    }

}
