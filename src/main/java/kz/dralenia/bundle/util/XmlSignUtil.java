/*
 * Makes an enveloped XML signature. It parses the text into a namespace-aware DOM, signs the whole
 * document with SHA-256 and inclusive canonicalization, appends a Signature element carrying the
 * signer's certificate under the root, and serializes the result.
 */
package kz.dralenia.bundle.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.security.auth.x500.X500PrivateCredential;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import kz.dralenia.bundle.dto.response.DocumentSignatureResponse;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XmlSignUtil {

    public static DocumentSignatureResponse signatureResponse(String xml, X500PrivateCredential credential,
            String fileName) throws Exception {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // The XML signature API works on namespace-aware DOM nodes, so the parse must be namespace
        // aware.
        documentBuilderFactory.setNamespaceAware(true);
        Document document = documentBuilderFactory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
        // The empty URI refers to the whole document. The enveloped transform leaves the Signature
        // element out of the digest, so adding it afterwards keeps the hash valid.
        Reference reference = factory.newReference("", factory.newDigestMethod(DigestMethod.SHA256, null),
                List.of(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
        // Only an RSA key gets RSA-SHA256; any other key algorithm name gets ECDSA-SHA256.
        String algorithm = "RSA".equals(credential.getPrivateKey().getAlgorithm()) ? SignatureMethod.RSA_SHA256
                : SignatureMethod.ECDSA_SHA256;
        SignedInfo signedInfo = factory.newSignedInfo(factory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
                (C14NMethodParameterSpec) null), factory.newSignatureMethod(algorithm, null), List.of(reference));
        KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();
        factory.newXMLSignature(signedInfo, keyInfoFactory.newKeyInfo(List.of(keyInfoFactory.newX509Data(
                List.of(credential.getCertificate()))))).sign(new DOMSignContext(credential.getPrivateKey(),
                document.getDocumentElement()));
        StringWriter writer = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
        return new DocumentSignatureResponse(fileName, writer.toString(), null);
    }
}
