/*
 * Keeps in a singleton the JCA Provider found in the OSGi service registry; getProvider returns
 * null until discoverProviderService has run.
 */
package kz.dralenia.bundle.common;

import java.security.Provider;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public enum BundleProvider {
    KALKANCRYPT;

    private Provider provider;

    public void discoverProviderService() {
        BundleContext context = FrameworkUtil.getBundle(BundleProvider.class).getBundleContext();
        provider = context.getService(context.getServiceReference(Provider.class));
    }

    public Provider getProvider() {
        return provider;
    }
}
