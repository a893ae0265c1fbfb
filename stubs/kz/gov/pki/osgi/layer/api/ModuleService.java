// Stand-in for the signing host's module service.
package kz.gov.pki.osgi.layer.api;

public interface ModuleService {
    String process(String json, String addInfo);
}
