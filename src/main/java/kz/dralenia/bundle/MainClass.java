/*
 * Standalone entry point that loads a signing credential outside OSGi. It installs the Kalkan
 * provider, reads a PKCS12 key with EsfSignUtil, the same loader the bundle's sign methods use,
 * and then extracts the certificate's subject principal. A sample e-invoice XML string is kept as
 * a static constant. Nothing is printed, so a run that ends without an exception is the only
 * result.
 */
package kz.dralenia.bundle;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertificateException;

import javax.security.auth.x500.X500PrivateCredential;

import kz.dralenia.bundle.util.EsfSignUtil;
import kz.gov.pki.kalkan.Storage;
import kz.gov.pki.kalkan.jce.PrincipalUtil;
import kz.gov.pki.kalkan.jce.provider.KalkanProvider;

public class MainClass {

    /**
     * Sample ESF invoice with a v2:invoice root, namespaces a and v2, and sections for consignee,
     * consignor, customers, productSet and sellers. Lines are joined with "\n" only and carry no
     * carriage returns, the same form signEsfData produces after stripping them. The amounts
     * agree: one product at priceWithTax 1000, quantity 1 and ndsAmount 0 gives totalPriceWithTax,
     * totalPriceWithoutTax and totalTurnoverSize of 1000 and totalNdsAmount of 0.
     */
    private static final String data = "<v2:invoice xmlns:a=\"abstractInvoice.esf\" xmlns:v2=\"v2.esf\">\n" +
            "<date>18.10.2023</date>\n" +
            "<invoiceType>ORDINARY_INVOICE</invoiceType>\n" +
            "<num>00000000121</num>\n" +
            "<!--Optional:-->\n" +
            "<operatorFullname>ИВАНОВА АННА ПЕТРОВНА</operatorFullname>\n" +
            "<turnoverDate>18.10.2023</turnoverDate>\n" +
            "<!--Optional:-->\n" +
            "<consignee>\n" +
            "<!--Optional:-->\n" +
            "<address>TEST</address>\n" +
            "<countryCode>KZ</countryCode>\n" +
            "<!--Optional:-->\n" +
            "<name>TEST</name>\n" +
            "<!--Optional:-->\n" +
            "<tin>000000000000</tin>\n" +
            "</consignee>\n" +
            "<!--Optional:-->\n" +
            "<consignor>\n" +
            "<!--Optional:-->\n" +
            "<address>Казахстан, Примерная обл., г. Примерный, ул. ПРИМЕРНАЯ, д. 1, кв. (офис) 1</address>\n" +
            "<!--Optional:-->\n" +
            "<name>Товарищество с ограниченной ответственностью \"Образец\"</name>\n" +
            "<!--Optional:-->\n" +
            "<tin>000000000001</tin>\n" +
            "</consignor>\n" +
            "<customers>\n" +
            "<!--1 or more repetitions:-->\n" +
            "<customer>\n" +
            "<!--Optional:-->\n" +
            "<address>TEST</address>\n" +
            "<countryCode>KZ</countryCode>\n" +
            "<!--Optional:-->\n" +
            "<name>TEST</name>\n" +
            "<tin>000000000000</tin>\n" +
            "</customer>\n" +
            "</customers>\n" +
            "<!--Optional:-->\n" +
            "<deliveryDocDate>18.10.2023</deliveryDocDate>\n" +
            "<!--Optional:-->\n" +
            "<deliveryDocNum>00000000017</deliveryDocNum>\n" +
            "<!--Optional:-->\n" +
            "<deliveryTerm>\n" +
            "<hasContract>false</hasContract>\n" +
            "</deliveryTerm>\n" +
            "<productSet>\n" +
            "<currencyCode>KZT</currencyCode>\n" +
            "<products>\n" +
            "<!--1 or more repetitions:-->\n" +
            "<product>\n" +
            "<!--Optional:-->\n" +
            "<additional>?</additional>\n" +
            "<catalogTruId>1</catalogTruId>\n" +
            "<!--Optional:-->\n" +
            "<description>Техническое сопровождение ПО \"Образец - КИС\", включая необходимые доработки под требования Заказчика</description>\n" +
            "<ndsAmount>0</ndsAmount>\n" +
            "<priceWithTax>1000</priceWithTax>\n" +
            "<priceWithoutTax>1000</priceWithoutTax>\n" +
            "<!--Optional:-->\n" +
            "<quantity>1</quantity>\n" +
            "<!--Optional:-->\n" +
            "<truOriginCode>6</truOriginCode>\n" +
            "<turnoverSize>1000</turnoverSize>\n" +
            "<!--Optional:-->\n" +
            "<unitNomenclature>5114</unitNomenclature>\n" +
            "<!--Optional:-->\n" +
            "<unitPrice>1000</unitPrice>\n" +
            "</product>\n" +
            "</products>\n" +
            "<totalExciseAmount>0</totalExciseAmount>\n" +
            "<totalNdsAmount>0</totalNdsAmount>\n" +
            "<totalPriceWithTax>1000</totalPriceWithTax>\n" +
            "<totalPriceWithoutTax>1000</totalPriceWithoutTax>\n" +
            "<totalTurnoverSize>1000</totalTurnoverSize>\n" +
            "</productSet>\n" +
            "<sellers>\n" +
            "<!--1 or more repetitions:-->\n" +
            "<seller>\n" +
            "<!--Optional:-->\n" +
            "<address>Казахстан, Примерная обл., г. Примерный, ул. ПРИМЕРНАЯ, д. 1, кв. (офис) 1</address>\n" +
            "<!--Optional:-->\n" +
            "<bank>АО \"Народный Банк Казахстана\"</bank>\n" +
            "<!--Optional:-->\n" +
            "<bik>HSBKKZKX</bik>\n" +
            "<!--Optional:-->\n" +
            "<certificateNum>0000000</certificateNum>\n" +
            "<!--Optional:-->\n" +
            "<certificateSeries>00000</certificateSeries>\n" +
            "<!--Optional:-->\n" +
            "<iik>KZ000000000000000000</iik>\n" +
            "<!--Optional:-->\n" +
            "<kbe>17</kbe>\n" +
            "<!--Optional:-->\n" +
            "<name>Товарищество с ограниченной ответственностью \"Образец\"</name>\n" +
            "<tin>000000000001</tin>\n" +
            "</seller>\n" +
            "</sellers>\n" +
            "</v2:invoice>";

    /**
     * The order matters: the provider is installed before the key is read. Every checked exception
     * is declared rather than caught, so any failure ends main with a stack trace.
     */
    public static void main(String[] args) throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, NoSuchProviderException {
        initializeKalkanLibrary();
        String keyPath = "";
        String password = "PASSWORD_PLACEHOLDER";

        // Storage.PKCS12 selects a file key store. The returned X500PrivateCredential pairs the
        // certificate with its private key, the same kind of object the sign methods pass to the
        // signature utilities.
        X500PrivateCredential x500PrivateCredential = EsfSignUtil.loadCredentialFromStream(Storage.PKCS12, keyPath, password);

        // The returned principal is not kept; the call only shows that the certificate's subject
        // can be read with the Kalkan utilities.
        PrincipalUtil.getSubjectX509Principal(x500PrivateCredential.getCertificate());
    }

    /**
     * Security.addProvider appends KalkanProvider to the end of the provider list. If a provider
     * of the same name is already installed, it returns -1 without adding it, so a second call
     * changes nothing.
     */
    public static void initializeKalkanLibrary() {
        Security.addProvider(new KalkanProvider());
    }
}
