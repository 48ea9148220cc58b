package pelvolio;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

// configurazioni per app Lerp Uploader
public class Config {    
    private final String CrLf = "\r\n"; // nuova riga
    private String strUrlUploader = "";
    private String strUser = "";
    private String strUrlRilascioNumeroRichiesta = "";
    private String strUrlRilascioNomeSoggetto = "";
    private String strUrl = "";
    private String strFilename = "";
    private final String strAppFolderName = "PelvoLio";   
    private final String strConfigFileName = "config.txt";
    private final String strFormatsFileName = "formati.txt";
    private final String strSupportiFileName = "supporti.txt";
    private final String strOrdineXMLFileName = "ordine.xml";
    private final String strPostfixNumeroRichiesta = "?q=services/get_numero_richiesta/num=RI";
    private final String strPostfixNomeSoggetto = "?q=user/get_denominazione_soggetto/codice=";

    // COSTANTI NOME DEI SERVIZI finora usati
    // Crea zip
    private final String strCreaOrdineZip = "?q=ordine/creazip/risposta=offline;cliente=%s;numero=%s";

    // Carica online
    private final String strCaricaOrdineOnline = "?q=ordine/carica/risposta=offline;cliente=%s;numero=%s";
    
    // Controllo codice utente
    private final String strPostfixControlloUtente = "?q=user/controllo_utente/codice=%s;password=%s";

    private final String strVersioneVersione = "0";
    private final String strVersioneRelease = "7";
    private final String strVersioneRevisione = "2";
    private final int intMaxTentativiTrasferimento = 2; // Max numero di tentativi in caso di problemi di trasferimento dati
    private ConfigurazioneOrdine configOrdineXML; // file xml di configurazione per l'uploader
    
    
    public String getVersione() {
        // versione ver. 0.7.2
        return "Ver. " + this.strVersioneVersione + "." + this.strVersioneRelease + "." + this.strVersioneRevisione + " (Beta)";
    }
    
    public String getVersioneOS() {
        return System.getProperty("os.name");
    }

    public void setUrlUploader(String strParm) {
        this.strUrlUploader = strParm;
    }
    
    public void setUser(String strParm) {
        this.strUser = strParm;
    }
    
    public void setUrl(String strParm) {
        this.strUrl = strParm;
    }
//------------------------------------------------------------------------------

    // Legge il file di configurazione dalla cartella di esecuzione
    public Config(){
        // Recupero il path di esecuzione del programma
        String fileDirectory = GetExecutionPath();
 
        // config.txt is read from the folder that holds the jar or classes, not from the working
        // directory or the user's home.
        this.strFilename = fileDirectory + "/" + this.strConfigFileName;
        
        try {
            // If the file can't be opened, readFile returns null, the split then throws, and the
            // catch below ends the process. The file needs at least three lines, in this order:
            // user, uploader URL, site URL. Fewer lines also throw and end the process.
            String strFileContent = readFile(this.strFilename);
            // Divide le righe che sono stringhe di caratteri in array
            String[] rows = strFileContent.split("\n");
            
            // Popolo le 3 variabili con i valori di ciascuna riga
            setUser(rows[0].trim()); // utente
            // trim also strips the \r that CRLF line ends leave after splitting on \n. saveFile
            // writes CRLF.
            setUrlUploader(rows[1].trim()); // url dell'uploader
            setUrl(rows[2].trim()); // url del sito
            
            // costruzione degli url dei servizi
            this.strUrlRilascioNumeroRichiesta = this.strUrl + this.strPostfixNumeroRichiesta;
            // Built once, from the user read from file. A later setUser or setUrl does not change
            // it, unlike getUrlRilascioNomeSoggetto(String), which builds the URL on each call.
            this.strUrlRilascioNomeSoggetto = this.strUrl + this.strPostfixNomeSoggetto + this.strUser;

            // ordine.xml must sit next to config.txt. A failure loading it also ends the process.
            this.configOrdineXML = new ConfigurazioneOrdine(fileDirectory + "/" + this.strOrdineXMLFileName);
        } catch (Exception e){
            // Any failure above exits with status 1, so no Config is returned without its three
            // values set.
            e.printStackTrace();
            
            // si ferma il programma perché non si riescono ad accedere al file di configurazione
            // indicato nel parametro strConfigFileName
            System.exit(1);
        }
    }    
  
    // Getter - Setter
    // recupera il nome del filename
    public String getConfigFileName() {
        return this.strFilename;
    }

    // percorso dell'app nella home directory dell'utente
    public String getUserAppPath() {
        // Folder under the user's home where order XML files are written. createUserDir creates
        // it.
        return System.getProperty("user.home") + "/" + this.strAppFolderName;
    }

    
    // ritorna l'url dell'uploader
    public String getUrlUploader(){
        return this.strUrlUploader;
    }
    
    // codice dell'utente
    public String getUser(){
        return this.strUser;
    }
    
    // url del sito
    public String getUrl(){
        return this.strUrl;
    }
    
    public String getUrlControlloUtente(String strCodice, String strPassword){
        // Only the password is URL-encoded; the code goes in as given. For example, password "a
        // b&c" becomes "a+b%26c".
        return this.strUrl + String.format(this.strPostfixControlloUtente, strCodice, URLEncoder.encode(strPassword, StandardCharsets.UTF_8));
    }

    // restituisce l'url relativo al servizio di recupero numero richiesta
    public String getUrlRilascioNumeroRichiesta(){
        return this.strUrlRilascioNumeroRichiesta;
    }

    public String getUrlRilascioNomeSoggetto(){
        return this.strUrlRilascioNomeSoggetto;
    }
    
    public String getUrlRilascioNomeSoggetto(String strCodice) {
        // Built on each call from the current strUrl, so it follows setUrl.
        return this.strUrl + this.strPostfixNomeSoggetto + strCodice;
    }

    // url per la creazione dello zip dell'ordine
    public String getUrlCreazioneOrdineZip(String strCodice, String strNumero){
        // The query goes straight after strUrl. Codice "C1" and numero "7" give
        // "?q=ordine/creazip/risposta=offline;cliente=C1;numero=7".
        return this.strUrl + String.format(this.strCreaOrdineZip, strCodice, strNumero);
    }

    // url per il caricamento online dell'ordine
    public String getUrlCaricamentoOrdineOnline(String strCodice, String strNumero){
        return this.strUrl + String.format(this.strCaricaOrdineOnline, strCodice, strNumero);
    }
    
    
    public String getIconFileName() {
        // Recupero il path di esecuzione del programma
        return GetExecutionPath() + "/lu.png";
    }

    public int getMaxTentativiTrasferimento(){
        return this.intMaxTentativiTrasferimento;
    }
    
    public ConfigurazioneOrdine getConfigOrdineXML() {
        return this.configOrdineXML;
    }
//------------------------------------------------------------------------------
    
    /* Lettura di un file di testo */
    private String readFile(String filename) {
        String content = null;
        File file = new File(filename);

        try {
            FileReader reader = new FileReader(file);
            // The buffer is sized from the file length in bytes and filled by a single read call.
            char[] chars = new char[(int) file.length()];
            reader.read(chars);
            content = new String(chars);
            reader.close();
        } catch (IOException e) {
            // On an I/O error the trace is printed and null is returned, so callers must handle
            // null.
            e.printStackTrace();
        }
        return content;
    }
    
    /* Identifica il percorso in cui si trova l'eseguibile */
    public String GetExecutionPath(){
        // Example: ".../app/PelvoLio.jar" becomes ".../app". For a classes folder the path ends in
        // "/", so only that slash is dropped.
        String absolutePath = this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
        
        // Rimozione del nome dall'eseguibile nel percorso
        absolutePath = absolutePath.substring(0, absolutePath.lastIndexOf("/"));
        // Only %20 is decoded; any other escape stays in the returned path.
        absolutePath = absolutePath.replaceAll("%20", " ");

        return absolutePath;
    }
     
    /* Creo la directory di esecuzione dell'app nella home dell'utente */    
    public void createUserDir(){
        File localPath = new File(System.getProperty("user.home"), this.strAppFolderName);
        
        try{
            // mkdirs also creates missing parent folders. Nothing happens if the folder already
            // exists.
            if(!localPath.exists())localPath.mkdirs();
                
        } catch (Exception e){
            e.printStackTrace();
        }        
        
    }
    
    /* Salvataggio del file di configurazione */
    public void saveFile(){
        try {
            // Same line order the constructor reads back: user, uploader URL, site URL, joined by
            // CRLF. The derived service URLs are not rebuilt here.
            String strFileContent = this.strUser + CrLf + this.strUrlUploader + CrLf + this.strUrl;
            File newTextFile = new File(this.strFilename);
            
            FileWriter fw = new FileWriter(newTextFile);
            fw.write(strFileContent);
            fw.close();

        } catch (IOException iox) {
            iox.printStackTrace();
        }
    }
    
    /*
    * Lettura dei tipi di ordine
    */
    public ArrayList readTipoOrdini(){
        try{
            // Any error is printed and null is returned instead of a list, so callers must check
            // for null.
            return getConfigOrdineXML().getLista("/root/ordini/*");
        }
        catch(Exception e){
            System.err.println(e.getMessage());
        }
        return null;
    }   
    
    public ArrayList readSupporti(String pTipoOrdine){
        try{
            // pTipoOrdine is placed inside the quoted attribute test exactly as given.
            return getConfigOrdineXML().getLista("/root/supporti/supporto[@codice_ordine='" + pTipoOrdine + "']");
        }
        catch(Exception e){
            System.err.println(e.getMessage());
        }
        return null;
    }   
    
    public ArrayList readFormati(String pTipoOrdine, String pTipoSupporto){
        try{
            return getConfigOrdineXML().getLista("/root/formati/formato[@codice_ordine='" + pTipoOrdine + "' and @codice_supporto='" + pTipoSupporto + "']");
        }
        catch(Exception e){
            System.err.println(e.getMessage());
        }
        return null;
    }   
    
    
    /* Lettura delle dimensioni dal file formati.txt */
    public String[] readFormatiOLD(){
        String content;
        
        content = "";
        String filename = "/" + this.strFormatsFileName;
        filename = GetExecutionPath() + filename;
        File file = new File(filename);

        try {
          FileReader reader = new FileReader(file);
          char[] chars = new char[(int) file.length()];
          reader.read(chars);
          content = new String(chars);
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        
        // The prompt row always comes first, so index 0 is never a real format. A missing file
        // leaves only the prompt, because split drops the trailing empty row.
        content = "[Seleziona un formato]" + CrLf + content;
        
        // Divide le righe che sono stringhe di caratteri in array
        String[] rows = content.split("\n");
        for(int i=0;i<rows.length;i++){
            rows[i] = rows[i].trim();
        }
        
        
        return rows;
        
    }
    
    /* Lettura dei supporti dal file supporti.txt */
    public String[] readSupportiOLD(){
        String content;
        
        content = "";
        String filename = "/" + this.strSupportiFileName;
        filename = GetExecutionPath() + filename;
        File file = new File(filename);

        try {
          FileReader reader = new FileReader(file);
          char[] chars = new char[(int) file.length()];
          reader.read(chars);
          content = new String(chars);
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        
        // Same layout as readFormatiOLD: row 0 is the prompt.
        content = "[Seleziona un supporto]" + CrLf + content;
        
        // Divide le righe che sono stringhe di caratteri in array
        String[] rows = content.split("\n");
        for(int i=0;i<rows.length;i++){
            rows[i] = rows[i].trim();
        }
        
        
        return rows;
        
    }
}
