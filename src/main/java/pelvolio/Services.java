/*
 * Calls the site's web services by building each URL from Config and reading the whole HTTP
 * response as text. Every public method goes through getResponse, which returns the response body,
 * or an empty string when anything fails.
 */
package pelvolio;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Services {
    private final String CrLf = "\r\n"; // nuova riga
    private Config configuration;
    
    public Services() {
        // Reads the configuration file when constructed and ends the process if that read fails.
        configuration = new Config();
    }
    
    /* Usando le impostazioni di configurazione chiamo l'url che mi rilascia il numero di richiesta */
    public String getNumeroRichiesta(){
        return getResponse(configuration.getUrlRilascioNumeroRichiesta());
    }
    
    /* Usando le impostazioni di configurazione chiamo l'url che mi rilascia il nome del soggetto */
    public String getNomeSoggetto(){
        return getResponse(configuration.getUrlRilascioNomeSoggetto());
    }
    
    public String getNomeSoggetto(String sCodice) {
        return getResponse(configuration.getUrlRilascioNomeSoggetto(sCodice));
    }
    
    public String runCreazioneZip(String strCodice, String strNumero) {
        String sUrl = configuration.getUrlCreazioneOrdineZip(strCodice, strNumero);
        // Prints the full service URL to standard output before the call.
        System.out.println(sUrl);
        return getResponse(sUrl);
    }
    
    public String runCaricamentoZipOnline(String strCodice, String strNumero) {
        String sUrl = configuration.getUrlCaricamentoOrdineOnline(strCodice, strNumero);
        System.out.println(sUrl);
        
        return getResponse(sUrl);
    }

    public String getControlloCodiceUtente(String strCodice, String strPassword) {
        // l'url contiene la password: non va stampato
        String sUrl = configuration.getUrlControlloUtente(strCodice, strPassword);
        return getResponse(sUrl);
    }
    
    public String getResponse(String sUrl) {
        String strResponse = "";
        InputStream is = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try {
            URL url = new URL(sUrl);
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);

            is = conn.getInputStream();

            // Reads in 512-byte chunks until read reports no more data, echoing each chunk to
            // standard output as it arrives.
            int buff = 512;
            int len;
            byte[] data = new byte[buff];

            do {
                len = is.read(data);

                if (len > 0) {
                    bytes.write(data, 0, len);
                    
                    System.out.println(new String(data, 0, len));
                }
            } while (len > 0);
            // Decoded with the platform default charset and assigned only after the loop ends, so
            // a failure part way through leaves the empty result.
            strResponse = bytes.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.out.println("Close connection");
            try {
                // is stays null when opening the stream failed; the empty catch absorbs the
                // exception that close throws in that case.
                is.close();
            } catch (Exception ee) {
            }
        }
        
        return strResponse;
    }
}
