/*
 * Runs whole sends against the local test server with a window made here and two small photo
 * files, then inspects the server's data folder, the order XML and log under ~/PelvoLio, and the
 * progress bar text. One test builds an order XML directly to check the copies total; another
 * sends as an unknown user to check the failure path.
 */
package pelvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class TrasferimentoTest {
    private static MainForm form;
    private static Path foto;
    private static String home;

    @BeforeClass
    public static void avvia() throws Exception {
        ServerDiProva.avvia();
        // Read after ServerDiProva.avvia has pointed user.home at a temp folder, so order XML and
        // logs land there.
        home = System.getProperty("user.home") + "/PelvoLio/";
        SwingUtilities.invokeAndWait(() -> form = new MainForm());
        foto = Files.createTempDirectory("foto");
        // The first file holds CR LF and two dashes, so the byte comparison below shows that
        // content resembling a multipart boundary line survives the upload.
        Files.write(foto.resolve("a.jpg"), new byte[] {1, 2, 3, '\r', '\n', '-', '-'});
        Files.writeString(foto.resolve("b.jpg"), "seconda foto");
    }

    // come il pulsante "Invia": un nuovo Trasferimento con le scelte della finestra
    private Trasferimento invia(String utente) throws Exception {
        Trasferimento t = new Trasferimento(form);
        if (utente != null) {
            // Null keeps the configured user; otherwise only this transfer's own configuration
            // gets the other code.
            t.configuration.setUser(utente);
        }
        t.setTipoOrdine((Entita) form.cmbTipoOrdine.getSelectedItem());
        t.setSupporto((Entita) form.cmbSupporto.getSelectedItem());
        t.setFormato((Entita) form.cmbFormato.getSelectedItem());
        t.setBusta("Busta di prova");
        t.setFiles(foto + File.separator, new File[] {foto.resolve("a.jpg").toFile(), foto.resolve("b.jpg").toFile()});
        t.setProgressBar(form.progressBar);
        t.start();
        // Waits up to a minute for the transfer thread before the checks.
        t.join(60000);
        return t;
    }

    @Test
    public void inviaIFilesLXmlELoZipOnline() throws Exception {
        String numero = invia(null).getUltimoNumeroRichiesta();
        assertTrue(numero, numero.matches("RI\\d{6}"));
        assertEquals("Invio terminato Numero Richiesta:" + numero, form.progressBar.getString());

        Path caricati = ServerDiProva.dati.resolve("C001").resolve(numero);
        // Files.mismatch gives -1 only when both files are identical.
        assertEquals(-1, Files.mismatch(foto.resolve("a.jpg"), caricati.resolve("a.jpg")));
        assertEquals("seconda foto", Files.readString(caricati.resolve("b.jpg")));

        String xml = Files.readString(Path.of(home + "C001_" + numero + ".xml"));
        assertTrue(xml, xml.contains("<descrizione>Busta di prova</descrizione>") && xml.contains("<files>2</files>"));
        assertTrue(Files.exists(caricati.resolve("C001_" + numero + ".xml")));

        try (ZipFile zip = new ZipFile(ServerDiProva.dati.resolve("online/C001_" + numero + ".zip").toFile())) {
            // Three entries: the two photos plus the order XML uploaded beside them.
            assertEquals(3, zip.size());
        }
        String log = Files.readString(Path.of(home + numero + ".txt"));
        assertTrue(log, log.contains("Caricamento zip online:OK") && log.contains("Invio terminato"));
    }

    @Test
    public void leCopieDelMasterSonoLaSommaDelleCopieDeiFiles() throws Exception {
        OrdineXML ordine = new OrdineXML();
        ordine.setCodiceSoggetto("C001");
        ordine.setNumeroRichiesta("RI999999");
        FileXML f = new FileXML("a.jpg");
        f.setCopie(3);
        ordine.addFile(f);
        // SaveXml's return is appended to home, so it names a file under ~/PelvoLio; one file with
        // 3 copies gives files 1 and copie 3.
        String xml = Files.readString(Path.of(home + ordine.SaveXml()));
        assertTrue(xml, xml.contains("<files>1</files><copie>3</copie>"));
    }

    @Test
    public void uploadRifiutatoDueTentativiENessunoZip() throws Exception {
        String numero = invia("SCONOSCIUTO").getUltimoNumeroRichiesta();
        assertTrue(form.progressBar.getString(), form.progressBar.getString().startsWith("ATTENZIONE, Ordine Non Inviato - 2 Files non inviati"));

        String log = Files.readString(Path.of(home + numero + ".txt"));
        // Splitting and subtracting one counts occurrences: four rejections for the two files.
        assertEquals(4, log.split("KO utente sconosciuto").length - 1);
        // A rejected upload must stop the order there: nothing logged as created, no zip online
        // and no local XML.
        assertFalse(log.contains("creazione ordine"));
        assertFalse(Files.exists(ServerDiProva.dati.resolve("online/SCONOSCIUTO_" + numero + ".zip")));
        assertFalse(Files.exists(Path.of(home + "SCONOSCIUTO_" + numero + ".xml")));
    }
}
