/*
 * Uploads a set of chosen files to a server in a background thread, then sends an XML order that
 * lists them and asks the services to build and publish a zip for the request. Before start(), the
 * caller must call setFiles and setProgressBar, because run reads the directory, the file array
 * and the progress bar without guarding them. The format, support, order type and envelope setters
 * fill fields that are copied into each file entry and into the order header. Every step is added
 * to an in-memory log, which is written to a text file named after the request number when the run
 * ends.
 */
package pelvolio;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

// Spedisce i files al server

class Trasferimento extends Thread {

    private final String CrLf = "\r\n";
    private JProgressBar progressBar;
    private URL url;
    private String sDir;
    private File[] elencoFiles;
    private String strLog;
    private String strNumeroRichiesta;
    public Config configuration;
    public Services lerpService;
    private String strCodiceFormato = "";
    private String strCodiceSupporto = "";
    private String strFormato = "";
    private String strSupporto = "";
    private OrdineXML ordineXml = null;
    private String strBusta = "";
    private String strTipoOrdine = "";
    private String strTipoOrdineDescrizione = "";
    private MainForm parentFrame;
    /**
     * Upload attempts per file; stays 2 unless the configuration supplies a positive value.
     */
    private int intMaxTentativi = 2;

    public Trasferimento(JFrame parentFrame) {
        this.parentFrame = (MainForm) parentFrame;
        strLog = "";

        configuration = new Config();
        lerpService = new Services();

        // The request number is fetched once, so every run of this instance reuses it in the
        // upload URL, the XML order and the log file name.
        strNumeroRichiesta = lerpService.getNumeroRichiesta();

        int intMaxTentativiConfig = configuration.getMaxTentativiTrasferimento();
        if (intMaxTentativiConfig > 0) {
            intMaxTentativi = intMaxTentativiConfig;
        }
    }

    public String getUltimoNumeroRichiesta() {
        return strNumeroRichiesta;
    }

    public void setProgressBar(JProgressBar pBar) {
        progressBar = pBar;
        // Without string painting, the status texts passed to setString during the run would not
        // be shown.
        progressBar.setStringPainted(true);
    }

    public void setFormato(Entita e) {
        strCodiceFormato = e.getAttributes("codice_formato");
        strFormato = e.getAttributes("descrizione");
    }

    public void setSupporto(Entita e) {
        strSupporto = e.getAttributes("descrizione");
        strCodiceSupporto = e.getAttributes("codice_supporto");
    }

    public void setTipoOrdine(Entita e) {
        strTipoOrdine = e.getAttributes("codice");
        strTipoOrdineDescrizione = e.getAttributes("descrizione");
    }

    public void setBusta(String pBusta) {
        strBusta = pBusta;
    }

    public void setFiles(String pDir, File[] pElencoFile) {
        sDir = pDir;
        elencoFiles = pElencoFile;
    }

    public void saveLog() {
        try {
            // The log goes to <user app path>/<request number>.txt and replaces any earlier file
            // of that name; a write error is only printed.
            String sFileLog = configuration.getUserAppPath() + "/" + strNumeroRichiesta + ".txt";
            System.out.println(sFileLog);

            File newTextFile = new File(sFileLog);
            FileWriter fw = new FileWriter(newTextFile);
            fw.write(strLog);
            fw.close();
        } catch (IOException iox) {
            iox.printStackTrace();
        }
    }

    /**
     * Appends one CRLF-terminated line of the form timestamp;message, with a 14-digit
     * year-to-second timestamp.
     */
    public void addLog(String pLog) {

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        strLog = strLog + dateFormat.format(date) + ";" + pLog + CrLf;
    }

    @Override
    public void run() {
        String strRetFile = "";
        // Signals the form that sending has started. The closing call at the end runs even after
        // an exception, because the catch above it handles the error.
        parentFrame.runCallback(true);

        // The uploader receives the user code and the request number as query parameters, so the
        // server can file each upload under that request.
        String sUrl = configuration.getUrlUploader() + "?user=" + configuration.getUser() + "&numric=" + strNumeroRichiesta;

        addLog(sUrl);
        try {
            url = new URL(sUrl);
        } catch (Exception e) {
        }
        if (elencoFiles == null) {
            System.err.println("Nessun file selezionato");
        }
        if (sDir.equals("")) {
            System.err.println("Nessuna cartella selezionata");
        }
        // One progress step per file, so the bar is full once the last file has been handled.
        progressBar.setMaximum(elencoFiles.length);
        progressBar.setString("Preparazione Invio in corso ...");

        // Crea il documento XML dell'ordine per l'upload:
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();

        String ragSociale = lerpService.getNomeSoggetto();
        String codiceUtente = configuration.getUser();

        ordineXml = new OrdineXML();
        ordineXml.setCodiceSoggetto(codiceUtente);
        ordineXml.setRagioneSociale(ragSociale);
        ordineXml.setNumeroRichiesta(strNumeroRichiesta);
        ordineXml.setTipo(strTipoOrdine);
        ordineXml.setTipoDescrizione(strTipoOrdineDescrizione);
        ordineXml.setDataArrivo(dateFormat.format(date));
        // Every order starts with status "01".
        ordineXml.setStatus("01");
        ordineXml.setDescrizione(strBusta);

        // The annotations record the program and OS versions, taken from the configuration.
        String swVersion = "PelvoLio: " + configuration.getVersione() + " OS:" + configuration.getVersioneOS();
        ordineXml.setAnnotazioni(swVersion);

        try {
            UploadFile lu = new UploadFile(url);

            int i = 1;
            int err = 0;
            for (File child : elencoFiles) {
                // Each file entry is built before the upload but is only added to the order if an
                // attempt replies "OK".
                FileXML f = new FileXML(child.getName());
                f.setCopie(1);
                f.setCarta(strSupporto);
                f.setTipoCarta(strCodiceSupporto);
                f.setFormato(strFormato);
                f.setTipoFormato(strCodiceFormato);

                f.setCodiceArticolo("01");
                f.setAnnotazioni("");
                f.setPlastificazione("00");

                String fn = child.getName();

                int intTentativi = 0;

                // With two attempts, a failure then a success gives err 1 then 0, and two failures
                // leave err at 1. A file therefore adds to err only when all of its attempts fail.
                while (intTentativi < intMaxTentativi) {
                    String strTentativi = "[T" + intTentativi + "]";
                    strRetFile = lu.sendFile(sDir, fn);
                    addLog(strRetFile + " " + strTentativi);
                    // The reply must hold at least two characters, since substring(0, 2) throws on
                    // a shorter one. The throw ends the whole send through the outer catch, which
                    // shows the error and saves the log.
                    String strRetCod = strRetFile.substring(0, 2);
                    if (strRetCod.equals("OK")) {
                        ordineXml.addFile(f);
                        // il file era stato contato come errore al primo tentativo fallito
                        if (intTentativi > 0) {
                            err = err - 1;
                        }
                        // Jumping the counter to the maximum ends the retry loop after a success.
                        intTentativi = intMaxTentativi;

                    } else {
                        addLog("Il file " + fn + " non \u00e8 stato inserito per l'invio." + " " + strTentativi);
                        if (intTentativi == 0) {
                            err++;
                        }
                        intTentativi = intTentativi + 1;
                    }
                }
                // The bar advances after every file, whether or not its upload succeeded.
                progressBar.setValue(i);
                progressBar.setString("Inviato il file num. " + Integer.toString(i) + " di " + Integer.toString(progressBar.getMaximum()));
                i = i + 1;
            }
            String strMessFinale = "";
            // A single file that failed every attempt stops the order: no XML is sent and no zip
            // is requested.
            if (err > 0) {
                strMessFinale = "ATTENZIONE, Ordine Non Inviato - " + Integer.toString(err) + " Files non inviati per problemi tecnici, controllare il file di log";
            } else {
                // An empty name from SaveXml skips the XML upload. The XML is sent from the user
                // app path, so it is expected to be saved there.
                String sFileXmlName = ordineXml.SaveXml();
                if (!sFileXmlName.equals("")) {
                    strRetFile = lu.sendFile(configuration.getUserAppPath() + "/", sFileXmlName);
                    addLog(strRetFile);
                }

                // The zip is created first and then loaded online, both for the same user and
                // request. Their replies are only logged and do not change the final message.
                String sCreazioneZip = lerpService.runCreazioneZip(codiceUtente, strNumeroRichiesta);
                addLog("Richiesta creazione ordine:" + sCreazioneZip);

                String sCaricamentoZip = lerpService.runCaricamentoZipOnline(codiceUtente, strNumeroRichiesta);
                addLog("Caricamento zip online:" + sCaricamentoZip);

                addLog("Invio terminato");
                strMessFinale = "Invio terminato Numero Richiesta:" + strNumeroRichiesta;

            }
            // The final text appears both on the bar and in a message from the form, and the log
            // is saved after it.
            progressBar.setString(strMessFinale);
            parentFrame.messaggio(strMessFinale);
            this.saveLog();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            addLog(e.toString());
            this.saveLog();
            parentFrame.messaggio("ATTENZIONE, Ordine Non Inviato - " + e + ", controllare il file di log");
        }
        // Reached after both the normal path and the catch, so the form is always told that
        // sending has finished.
        parentFrame.runCallback(false);
    }
}
