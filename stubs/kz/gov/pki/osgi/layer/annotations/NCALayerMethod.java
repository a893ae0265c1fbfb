// Stand-in for the signing host's annotation of a callable method.
package kz.gov.pki.osgi.layer.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NCALayerMethod {
}
