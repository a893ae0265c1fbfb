/*
 * Runs the packaged bundle in a BundleHost and drives its JSON methods end to end. A shell script
 * builds the test CA and containers, and a second run of it serves OCSP. An AWT listener fills in
 * and submits each dialog as it opens. Results are verified with the JDK and Bouncy Castle against
 * the good certificate. The static container field tells the listener what to type, so calls must
 * run one at a time.
 */
package kz.dralenia.bundle;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import host.BundleHost;
import kz.dralenia.bundle.util.EsfSignUtil;
import kz.gov.pki.kalkan.Storage;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

class DraleniaBundleIT {
    private static final String PASSWORD = "123456";
    private static final String CA = "target/ca/";
    /**
     * Used as ESF, XML and CMS content and compared byte for byte after extraction.
     */
    private static final byte[] XML = "<invoice><num>1</num></invoice>".getBytes(StandardCharsets.UTF_8);
    private static BundleHost host;
    private static Process ocspResponder;
    private static X509Certificate certificate;
    /**
     * File name the listener types next, or null to have it close the dialog; signerInfo sets it
     * before each call.
     */
    private static String container;

    @BeforeAll
    static void start() throws Exception {
        // The first run must exit 0, creating the CA files that are read below.
        assertEquals(0, new ProcessBuilder("sh", "stubs/ca.sh").inheritIO().start().waitFor());
        // Started without waiting; it keeps answering OCSP until stop destroys it.
        ocspResponder = new ProcessBuilder("sh", "stubs/ca.sh", "ocsp").inheritIO().start();
        certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new FileInputStream(CA + "good.crt"));
        // Fires on the AWT thread when a window opens, so the dialog from getSignerInfo is handled
        // without a user; every opened window is cast to JDialog.
        Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
            if (event.getID() == WindowEvent.WINDOW_OPENED) {
                fill((JDialog) event.getSource());
            }
        }, AWTEvent.WINDOW_EVENT_MASK);
        host = new BundleHost("target/security-1.0.jar");
    }

    @AfterAll
    static void stop() {
        ocspResponder.destroy();
    }

    /**
     * Wraps one argument in the envelope the host expects: module, method and a one-element args
     * array.
     */
    private static String call(String method, JSONObject argument) throws Exception {
        return host.process(new JSONObject().put("module", "kz.dralenia.bundle.Dralenia").put("method", method)
                .put("args", new JSONArray().put(argument)).toString());
    }

    // getSignerInfo with the dialog filled with the container as it opens, or closed when container is null
    private static JSONObject signerInfo(String container, JSONObject request) throws Exception {
        // Must be set before the call, because the listener reads it when the dialog opens during
        // that call.
        DraleniaBundleIT.container = container;
        return new JSONObject(call("getSignerInfo", request.put("storageName", "PKCS12")));
    }

    private static void fill(JDialog dialog) {
        for (Component component : dialog.getContentPane().getComponents()) {
            // JPasswordField extends JTextField, so both fields match the outer check and the
            // inner one decides which text goes where.
            if (component instanceof JTextField) {
                ((JTextField) component).setText(component instanceof JPasswordField ? PASSWORD : CA + container);
            }
        }
        // A null container stands for cancel: the dialog is disposed without OK.
        if (container == null) {
            dialog.dispose();
        } else {
            dialog.getRootPane().getDefaultButton().doClick();
        }
    }

    private static JSONObject sign(JSONObject signerRequest, String container, JSONArray dataList) throws Exception {
        // Signing takes two calls, and the token is the only thing that links signDralenia to the
        // key chosen in the dialog.
        String token = signerInfo(container, signerRequest).getString("token");
        return new JSONObject(call("signDralenia", new JSONObject().put("token", token).put("dataList", dataList)));
    }

    private static JSONArray items(String dataType, byte[] data) {
        return new JSONArray().put(new JSONObject().put("dataType", dataType).put("fileName", "a.xml")
                .put("data", Base64.getEncoder().encodeToString(data)));
    }

    private static byte[] cms(JSONObject response) {
        return Base64.getDecoder().decode(response.getJSONObject("signedResult").getJSONArray("CMS")
                .getJSONObject(0).getString("cms"));
    }

    private static int verifiedSigners(byte[] cms) throws Exception {
        int verified = 0;
        for (SignerInformation signer : new CMSSignedData(cms).getSignerInfos()) {
            // Each signer must verify against the good certificate, and the count separates a new
            // CMS (1) from a co-signed one (2).
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
            verified++;
        }
        return verified;
    }

    @Test
    void getSignerInfoGivesSignerAndTokenOrErrorWhenCancelled() throws Exception {
        JSONObject info = signerInfo("good.p12", new JSONObject());
        assertTrue(info.getString("userCertInfo").contains("IIN123456789012"));
        assertEquals(44, info.getString("token").length());
        assertTrue(signerInfo(null, new JSONObject()).has("errorCode"));
    }

    @Test
    void signDraleniaSignsEsfXmlAndCmsItems() throws Exception {
        JSONArray dataList = items("ESF", XML).putAll(items("xml", XML)).putAll(items("CMS", XML));
        // Matches the IIN in the good certificate's subject, so the owner check passes.
        JSONObject response = sign(new JSONObject().put("certificateKeyUser", "123456789012"), "good.p12", dataList);
        JSONObject result = response.getJSONObject("signedResult");

        JSONObject esf = result.getJSONArray("ESF").getJSONObject(0);
        // ESF output is a separate signature over the returned XML's UTF-8 bytes.
        Signature signature = Signature.getInstance(certificate.getSigAlgName());
        signature.initVerify(certificate);
        signature.update(esf.getString("xml").getBytes(StandardCharsets.UTF_8));
        assertTrue(signature.verify(Base64.getDecoder().decode(esf.getString("signature"))));

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setNamespaceAware(true);
        Document document = documentBuilderFactory.newDocumentBuilder().parse(new InputSource(new StringReader(
                result.getJSONArray("XML").getJSONObject(0).getString("xml"))));
        DOMValidateContext context = new DOMValidateContext(certificate.getPublicKey(),
                document.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0));
        assertTrue(XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context));

        assertEquals(1, verifiedSigners(cms(response)));
        // Feeding the CMS back as a CMS item adds a second signer, and both must verify.
        assertEquals(2, verifiedSigners(cms(sign(new JSONObject(), "good.p12", items("CMS", cms(response))))));
    }

    @Test
    void signDraleniaRefusesUsedTokenOtherKeyUserAndRevokedKey() throws Exception {
        JSONObject used = new JSONObject().put("token", signerInfo("good.p12", new JSONObject()).getString("token"));
        // The first use consumes the token, so the second use must return an errorCode.
        call("signDralenia", used);
        assertTrue(new JSONObject(call("signDralenia", used)).has("errorCode"));
        JSONObject otherUser = new JSONObject().put("certificateKeyUser", "000000000000");
        assertTrue(sign(otherUser, "good.p12", items("CMS", XML)).has("errorCode"));
        for (String check : new String[] {"checkOcsp", "checkCrl"}) {
            // revoked.p12 must be refused by either method alone, and check names the failing case
            // in the assertion message.
            assertTrue(sign(new JSONObject().put(check, true), "revoked.p12", items("CMS", XML)).has("errorCode"), check);
        }
        JSONObject bothChecks = new JSONObject().put("checkOcsp", true).put("checkCrl", true);
        // The good key passes both checks together, so the failures above come from revocation,
        // not from the checks as such.
        assertEquals(1, verifiedSigners(cms(sign(bothChecks, "good.p12", items("CMS", XML)))));
    }

    @Test
    void extractFromCmsGivesBackTheDataOrErrorForOtherData() throws Exception {
        JSONArray dataList = items("CMS", cms(sign(new JSONObject(), "good.p12", items("CMS", XML))));
        JSONObject extracted = new JSONArray(call("extractFromCms", new JSONObject().put("dataList", dataList)))
                .getJSONObject(0);
        assertEquals("a.xml", extracted.getString("fileName"));
        assertArrayEquals(XML, Base64.getDecoder().decode(extracted.getString("data")));
        // Raw XML is not CMS, so extraction returns an errorCode.
        assertTrue(new JSONObject(call("extractFromCms", new JSONObject().put("dataList", items("CMS", XML))))
                .has("errorCode"));
    }

    @Test
    void mainClassLoadsTheContainersKey() throws Exception {
        // Called before loadCredentialFromStream, which looks the provider up in Security by name.
        MainClass.initializeKalkanLibrary();
        assertEquals(certificate, EsfSignUtil.loadCredentialFromStream(Storage.PKCS12, CA + "good.p12", PASSWORD)
                .getCertificate());
    }
}
