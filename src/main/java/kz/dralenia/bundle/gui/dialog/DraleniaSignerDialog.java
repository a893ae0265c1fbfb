/*
 * Shows a modal Swing dialog where the user picks a key container file and types its password. On
 * OK it opens the container with the KalkanCrypt provider from BundleProvider, looks for a key
 * that fits the certificate type, and writes container, password and alias into the passed
 * StorageInfo, which is the dialog's only output. If opening fails or no key fits, an error is
 * shown and the dialog stays open.
 */
package kz.dralenia.bundle.gui.dialog;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import kz.dralenia.bundle.common.BundleProvider;
import kz.dralenia.bundle.gui.model.StorageInfo;
import kz.dralenia.bundle.wrapper.KalkanWrapper;
import kz.gov.pki.kalkan.Storage;
import kz.gov.pki.provider.utils.KeyStoreUtil;
import kz.gov.pki.reference.KNCACertificateType;

/**
 * OK stores the container, its password and the fitting key's alias; Cancel stores nothing.
 */
public class DraleniaSignerDialog extends JDialog {
    private final JTextField containerField = new JTextField(20);
    private final JPasswordField passwordField = new JPasswordField(20);

    public DraleniaSignerDialog(StorageInfo storageInfo, KNCACertificateType certificateType, Map<String, String> titles) {
        // titles must map "title" to a key that exists in the messages bundle, or construction
        // throws. The null owner frame and true make the dialog modal with no parent.
        super((Frame) null, ResourceBundle.getBundle("kz.dralenia.bundle.gui.dialog.messages")
                .getString(titles.get("title")), true);
        JButton chooseButton = new JButton("Обзор...");
        chooseButton.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                containerField.setText(chooser.getSelectedFile().getPath());
            }
        });
        JButton okButton = new JButton("OK");
        okButton.addActionListener(e -> accept(storageInfo, certificateType));
        JButton cancelButton = new JButton("Отмена");
        cancelButton.addActionListener(e -> dispose());
        // Three columns filled row by row: label, field, Browse; label, password, blank; then
        // blank, OK, Cancel, so the buttons sit under the last two columns.
        JPanel panel = new JPanel(new GridLayout(0, 3));
        for (Component component : new Component[] {new JLabel("Контейнер:"), containerField, chooseButton,
                new JLabel("Пароль:"), passwordField, new JLabel(), new JLabel(), okButton, cancelButton}) {
            panel.add(component);
        }
        setContentPane(panel);
        getRootPane().setDefaultButton(okButton);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
    }

    private void accept(StorageInfo storageInfo, KNCACertificateType certificateType) {
        String container = containerField.getText();
        char[] password = passwordField.getPassword();
        // If the container or password is empty, nothing is opened and the alias keeps its earlier
        // value, yet both values are still stored below and the dialog closes.
        if (!container.isEmpty() && password.length > 0) {
            try {
                KeyStore keyStore = KeyStoreUtil.getKeyStore(Storage.get(storageInfo.getStorageName()), container,
                        password, BundleProvider.KALKANCRYPT.getProvider());
                storageInfo.setAlias(findAlias(keyStore, certificateType));
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, KalkanWrapper.createMessageFromException(e), getTitle(),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        storageInfo.setContainer(container);
        // StorageInfo receives the very array that getPassword returned.
        storageInfo.setPassword(password);
        dispose();
    }

    // SIGNATURE fits a key whose certificate has key usage non-repudiation.
    private static String findAlias(KeyStore keyStore, KNCACertificateType certificateType) throws Exception {
        // Aliases are tried in the order the KeyStore lists them, and the first match wins.
        for (String alias : Collections.list(keyStore.aliases())) {
            boolean[] keyUsage = ((X509Certificate) keyStore.getCertificate(alias)).getKeyUsage();
            // keyUsage[1] is the nonRepudiation bit in X.509 order (digitalSignature is bit 0),
            // and getKeyUsage is null when the extension is absent. For any type other than
            // SIGNATURE the loop always ends in the exception below.
            if (keyStore.isKeyEntry(alias) && certificateType == KNCACertificateType.SIGNATURE && keyUsage != null
                    && keyUsage[1]) {
                return alias;
            }
        }
        throw new IllegalStateException("В контейнере нет ключа для подписи");
    }
}
