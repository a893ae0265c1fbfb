// Stand-in for the desktop signing host: an embedded Apache Felix that starts the bundle and hands each
// request (one JSON a line on standard input) to the ModuleService of its "module".
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Map;

import kz.gov.pki.kalkan.jce.provider.KalkanProvider;
import kz.gov.pki.osgi.layer.api.ModuleService;

import org.apache.felix.framework.FrameworkFactory;
import org.json.JSONObject;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.service.log.LogService;

public class BundleHost {
    private final BundleContext context;

    public BundleHost(String bundleJar) throws Exception {
        Framework framework = new FrameworkFactory().newFramework(Map.of(
                Constants.FRAMEWORK_STORAGE, new File(bundleJar).getParent() + "/felix-cache",
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT,
                Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "kz.gov.pki.osgi.layer.api,kz.gov.pki.osgi.layer.annotations,"
                        + "kz.gov.pki.osgi.layer.nlcommons,kz.gov.pki.kalkan,kz.gov.pki.kalkan.jce,kz.gov.pki.kalkan.jce.provider,"
                        + "kz.gov.pki.kalkan.jce.provider.cms,kz.gov.pki.provider.utils,kz.gov.pki.reference,"
                        + "org.osgi.service.log;version=1.3"));
        framework.start();
        context = framework.getBundleContext();
        KalkanProvider provider = new KalkanProvider();
        Security.addProvider(provider);
        context.registerService(Provider.class, provider, null);
        context.registerService(LogService.class, (LogService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {LogService.class}, (proxy, method, args) -> {
                    System.err.println(Arrays.toString(args));
                    return null;
                }), null);
        context.installBundle(new File(bundleJar).toURI().toString()).start();
    }

    public String process(String request) throws Exception {
        String filter = "(module=" + new JSONObject(request).getString("module") + ")";
        ServiceReference<ModuleService> reference = context.getServiceReferences(ModuleService.class, filter)
                .iterator().next();
        return context.getService(reference).process(request, null);
    }

    public static void main(String[] args) throws Exception {
        BundleHost host = new BundleHost(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                System.out.println(host.process(line));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.exit(0);
    }
}
