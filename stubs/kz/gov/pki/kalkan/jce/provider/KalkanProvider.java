// Stand-in for the crypto library's provider: BouncyCastle's algorithms under its own name.
package kz.gov.pki.kalkan.jce.provider;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class KalkanProvider extends Provider {
    public static final String PROVIDER_NAME = "KALKAN";

    public KalkanProvider() {
        super(PROVIDER_NAME, "1.0", "stand-in");
        putAll(new BouncyCastleProvider());
    }
}
