/*
 * Builds the order window and keeps it in step with the saved user and the order options. The
 * constructor prepares the user folder, reads the user and the order types through Config, and
 * fills three combo boxes where each choice reloads the next list. Chosen files wait in
 * elencoFiles and sDir until Invia hands them, with the current choices, to a new Trasferimento,
 * which reports back through runCallback and messaggio from its own thread. A new user is checked
 * through Services before Config stores the code.
 */
package pelvolio;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

// finestra principale: utente, opzioni dell'ordine, scelta dei files e invio
public class MainForm extends JFrame {
    private Config configuration;
    private Services lerpService;
    JLabel lblUtente = new JLabel();
    JComboBox<Entita> cmbTipoOrdine = new JComboBox<Entita>();
    JComboBox<Entita> cmbSupporto = new JComboBox<Entita>();
    JComboBox<Entita> cmbFormato = new JComboBox<Entita>();
    JTextField txtBusta = new JTextField(25);
    JLabel lblFiles = new JLabel("Nessun file selezionato");
    JProgressBar progressBar = new JProgressBar();
    JButton btnScegliFile = new JButton("Scegli file");
    JButton btnCambiaUtente = new JButton("Cambia utente");
    JButton btnInvia = new JButton("Invia");
    String sDir = ""; // cartella dei files, termina con il separatore
    /**
     * Null until the chooser returns at least one file; invia refuses to send while it is null.
     */
    File[] elencoFiles = null;

    public MainForm() {
        configuration = new Config();
        lerpService = new Services();

        // l'xml dell'ordine e i log si scrivono in ~/PelvoLio
        configuration.createUserDir();

        setTitle("PelvoLio " + configuration.getVersione());
        setIconImage(new ImageIcon(configuration.getIconFileName()).getImage());
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // Zero rows lets the grid grow as pairs are added, two columns put each label beside its
        // field, and the file button with its count label form the last row.
        JPanel campi = new JPanel(new GridLayout(0, 2, 5, 5));
        campi.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        campi.add(new JLabel("Utente:"));
        campi.add(lblUtente);
        campi.add(new JLabel("Tipo ordine:"));
        campi.add(cmbTipoOrdine);
        campi.add(new JLabel("Supporto:"));
        campi.add(cmbSupporto);
        campi.add(new JLabel("Formato:"));
        campi.add(cmbFormato);
        campi.add(new JLabel("Descrizione (busta):"));
        campi.add(txtBusta);
        campi.add(btnScegliFile);
        campi.add(lblFiles);

        JPanel pulsanti = new JPanel();
        pulsanti.add(btnCambiaUtente);
        pulsanti.add(btnInvia);

        JPanel basso = new JPanel(new BorderLayout(5, 5));
        basso.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        basso.add(progressBar, BorderLayout.NORTH);
        basso.add(pulsanti, BorderLayout.SOUTH);

        getContentPane().add(campi, BorderLayout.CENTER);
        getContentPane().add(basso, BorderLayout.SOUTH);

        mostraUtente(configuration.getUser(), lerpService.getNomeSoggetto());

        // le tre liste in cascata: tipo ordine -> supporto -> formato
        cmbTipoOrdine.setModel(new DefaultComboBoxModel<Entita>(elementi(configuration.readTipoOrdini())));
        // The listeners are attached only after this call, so the first fill of supports and
        // formats is done by hand here.
        caricaSupporti();
        cmbTipoOrdine.addActionListener(e -> caricaSupporti());
        cmbSupporto.addActionListener(e -> caricaFormati());

        btnScegliFile.addActionListener(e -> scegliFile());
        btnCambiaUtente.addActionListener(e -> chiediUtente());
        btnInvia.addActionListener(e -> invia());

        pack();
        setLocationRelativeTo(null);
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new MainForm().setVisible(true));
    }

    /**
     * A null list gives an empty array, so the combo is simply emptied; an element that is not an
     * Entita makes toArray throw ArrayStoreException.
     */
    private static Entita[] elementi(ArrayList lista) {
        return lista == null ? new Entita[0] : (Entita[]) lista.toArray(new Entita[0]);
    }

    /**
     * The new model selects its first support by itself, or nothing when the list is empty;
     * caricaFormati then reads that selection, so the formats always match the support shown.
     */
    private void caricaSupporti() {
        Entita tipo = (Entita) cmbTipoOrdine.getSelectedItem();
        ArrayList lista = tipo == null ? null : configuration.readSupporti(tipo.getAttributes("codice"));
        cmbSupporto.setModel(new DefaultComboBoxModel<Entita>(elementi(lista)));
        caricaFormati();
    }

    private void caricaFormati() {
        Entita tipo = (Entita) cmbTipoOrdine.getSelectedItem();
        Entita supporto = (Entita) cmbSupporto.getSelectedItem();
        // No selected support, as after an empty support list, gives an empty format list;
        // otherwise the lookup uses the type's codice and the support's codice_supporto together.
        ArrayList lista = supporto == null ? null
                : configuration.readFormati(tipo.getAttributes("codice"), supporto.getAttributes("codice_supporto"));
        cmbFormato.setModel(new DefaultComboBoxModel<Entita>(elementi(lista)));
    }

    private void mostraUtente(String codice, String nome) {
        lblUtente.setText(codice + " - " + nome);
    }

    private void scegliFile() {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(true);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFiles().length > 0) {
            elencoFiles = chooser.getSelectedFiles();
            // All files are taken to share the first one's folder: for foto/a.jpg sDir becomes
            // foto plus the separator. Cancel or an empty choice keeps the previous files.
            sDir = elencoFiles[0].getParent() + File.separator;
            lblFiles.setText(elencoFiles.length + " file selezionati");
        }
    }

    private void chiediUtente() {
        JTextField txtCodice = new JTextField(15);
        JPasswordField txtPassword = new JPasswordField(15);
        JPanel pannello = new JPanel(new GridLayout(0, 2, 5, 5));
        pannello.add(new JLabel("Codice utente:"));
        pannello.add(txtCodice);
        pannello.add(new JLabel("Password:"));
        pannello.add(txtPassword);

        if (JOptionPane.showConfirmDialog(this, pannello, "Cambia utente", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            // Only the code is trimmed; the password is passed exactly as typed, and Cancel
            // changes nothing.
            cambiaUtente(txtCodice.getText().trim(), new String(txtPassword.getPassword()));
        }
    }

    /* il sito controlla codice e password; se corretti il codice si salva in config.txt */
    void cambiaUtente(String codice, String password) {
        // The reply is trimmed before the comparison, so a trailing newline still counts as OK;
        // any other reply leaves Config and the label untouched.
        if (lerpService.getControlloCodiceUtente(codice, password).trim().equals("OK")) {
            configuration.setUser(codice);
            // Saved at once so the new code is there for a fresh Config, as the tests check.
            configuration.saveFile();
            mostraUtente(codice, lerpService.getNomeSoggetto(codice));
        } else {
            messaggio("Codice utente o password errati");
        }
    }

    private void invia() {
        if (elencoFiles == null) {
            messaggio("Nessun file selezionato");
            return;
        }
        // A new Trasferimento per click takes the choices as they stand now and gets the window
        // for its callbacks; start returns at once, so the window stays responsive while the send
        // runs.
        Trasferimento trasferimento = new Trasferimento(this);
        trasferimento.setTipoOrdine((Entita) cmbTipoOrdine.getSelectedItem());
        trasferimento.setSupporto((Entita) cmbSupporto.getSelectedItem());
        trasferimento.setFormato((Entita) cmbFormato.getSelectedItem());
        trasferimento.setBusta(txtBusta.getText());
        trasferimento.setFiles(sDir, elencoFiles);
        trasferimento.setProgressBar(progressBar);
        trasferimento.start();
    }

    /* chiamato da Trasferimento: true durante l'invio, false alla fine */
    public void runCallback(boolean inCorso) {
        // Posted to the event thread because the caller is the transfer thread; while a send runs
        // both Invia and Cambia utente are off, so neither a second send nor a user change can
        // start.
        SwingUtilities.invokeLater(() -> {
            btnInvia.setEnabled(!inCorso);
            btnCambiaUtente.setEnabled(!inCorso);
        });
    }

    /* messaggio all'utente, senza fermare il thread che lo chiede */
    public void messaggio(String testo) {
        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this, testo));
    }
}
