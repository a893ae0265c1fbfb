/*
 * Bundle entry point: start must finish without error for the module service to exist, and stop
 * does nothing, leaving service cleanup to the OSGi framework.
 */
package kz.dralenia.bundle;

import java.util.Hashtable;

import kz.dralenia.bundle.common.BundleLog;
import kz.dralenia.bundle.common.BundleProvider;
import kz.gov.pki.osgi.layer.api.ModuleService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Registers a ModuleService tagged with module=kz.dralenia.bundle.Dralenia; provider and log services
 * are looked up first so the module can use them once registered.
 */
public class DraleniaBundleActivator implements BundleActivator {
    @Override
    public void start(BundleContext context) {
        try {
            BundleProvider.KALKANCRYPT.discoverProviderService();
            BundleLog.LOG.discoverLogService();

            Hashtable<String, String> props = new Hashtable<String, String>();
            props.put("module", "kz.dralenia.bundle.Dralenia");
            // The service is published under the ModuleService interface name, and the module
            // property lets a service filter tell this registration apart from other ModuleService
            // registrations.
            context.registerService(ModuleService.class.getName(), new DraleniaModuleService(), props);
            BundleLog.LOG.info("registered successfully");
        } catch (Exception e) {
            BundleLog.LOG.error(e.getMessage(), e);
            // Any failure in the block is logged and rethrown as IllegalStateException, so the
            // framework marks the bundle start as failed; the original exception appears only in
            // the log.
            throw new IllegalStateException("Can not start bundle SampleBundle!");
        }
    }

    public void stop(BundleContext context) throws Exception {
    }
}
