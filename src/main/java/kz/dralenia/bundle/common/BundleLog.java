/*
 * Keeps at most one OSGi LogService, looked up through this bundle's context, in a singleton enum.
 * Each discoverLogService call looks the service up again, and error and info only pick the level
 * before delegating to log.
 */
package kz.dralenia.bundle.common;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.log.LogService;

/**
 * Passes messages to the host's LogService; until one is discovered they go to stderr.
 */
public enum BundleLog {
    LOG;

    private LogService logService;

    /**
     * A later call replaces the held service, and when no LogService is registered the field is
     * reset to null, sending messages back to stderr.
     */
    public void discoverLogService() {
        BundleContext context = FrameworkUtil.getBundle(BundleLog.class).getBundleContext();
        ServiceReference<LogService> reference = context.getServiceReference(LogService.class);
        logService = reference == null ? null : context.getService(reference);
    }

    public void log(int level, String message, Throwable exception) {
        if (logService != null) {
            logService.log(level, message, exception);
        } else {
            // The level and the exception's stack trace are dropped on this path; only the message
            // text is printed.
            System.err.println(message);
        }
    }

    public void error(String message, Throwable exception) {
        log(LogService.LOG_ERROR, message, exception);
    }

    public void info(String message) {
        log(LogService.LOG_INFO, message, null);
    }
}
