/*
 * Starts the local test server and the application's entry point once, finds the window that
 * opened, then drives it directly: the title and user label at start, the cascading combo lists,
 * and a user change that needs the right password. All tests share that one window and put back
 * the user they change.
 */
package pelvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainFormTest {
    private static MainForm form;

    @BeforeClass
    public static void avvia() throws Exception {
        ServerDiProva.avvia();
        PelvoLio.main(new String[0]);
        // The search runs on the event thread; if no visible MainForm is found, form stays null
        // and every test fails with NullPointerException.
        SwingUtilities.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof MainForm && f.isVisible()) {
                    form = (MainForm) f;
                }
            }
        });
    }

    private static List<String> voci(JComboBox<Entita> combo) {
        List<String> voci = new ArrayList<String>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            voci.add(combo.getItemAt(i).toString());
        }
        return voci;
    }

    @Test
    public void siApreConVersioneUtenteENomeDalSito() {
        assertTrue(form.getTitle(), form.getTitle().contains("Ver. 0.7.2"));
        assertEquals("C001 - Studio Fotografico Rossi", form.lblUtente.getText());
        assertTrue(new File(System.getProperty("user.home"), "PelvoLio").isDirectory());
    }

    @Test
    public void leListeDiOrdineXmlSiSeguonoInCascata() throws Exception {
        // setSelectedIndex fires the combo's action listener within the same call, so the
        // dependent lists are already reloaded when invokeAndWait returns.
        SwingUtilities.invokeAndWait(() -> form.cmbTipoOrdine.setSelectedIndex(1));
        assertEquals(List.of("Lucida", "Metallica"), voci(form.cmbSupporto));
        assertEquals(List.of("20 x 30", "30 x 40"), voci(form.cmbFormato));

        SwingUtilities.invokeAndWait(() -> form.cmbSupporto.setSelectedIndex(1));
        assertEquals(List.of("30 x 45", "40 x 60"), voci(form.cmbFormato));
        // The second support, chosen above, must carry the code the format lookup used.
        assertEquals("ME", ((Entita) form.cmbSupporto.getSelectedItem()).getAttributes("codice_supporto"));
    }

    @Test
    public void cambioUtenteSoloConLaPasswordGiusta() throws Exception {
        // The config file's text is kept to compare after a failed change and to restore at the
        // end.
        Path config = Path.of(new Config().getConfigFileName());
        String originale = Files.readString(config);
        try {
            // A wrong password must leave both the file, byte for byte, and the label unchanged.
            SwingUtilities.invokeAndWait(() -> form.cambiaUtente("C002", "sbagliata"));
            assertEquals(originale, Files.readString(config));
            assertEquals("C001 - Studio Fotografico Rossi", form.lblUtente.getText());

            SwingUtilities.invokeAndWait(() -> form.cambiaUtente("C002", "password2"));
            assertEquals("C002", new Config().getUser());
            assertEquals("C002 - Foto Bianchi", form.lblUtente.getText());

            // A password with a space, '#' and '&' must still be accepted, so characters that are
            // special in a query reach the check intact.
            SwingUtilities.invokeAndWait(() -> form.cambiaUtente("C003", "rosa blu#1&2"));
            assertEquals("C003", new Config().getUser());
        } finally {
            // Runs even after a failed assertion, switching back to the first user and rewriting
            // the file so later tests start from the same state.
            SwingUtilities.invokeAndWait(() -> form.cambiaUtente("C001", "segreta"));
            Files.writeString(config, originale);
        }
    }
}
