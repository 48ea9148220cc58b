/*
 * Collects the data of one order and its list of files, then writes them as an XML document in the
 * app folder under the user's home. Callers fill the order fields through the setters and add
 * FileXML entries with addFile before calling SaveXml. SaveXml builds an ordine root holding a
 * master section, with the order fields, file count and total copies, followed by a details
 * section with one file element per entry. The saved file is named from the subject code and the
 * request number, and SaveXml returns that name.
 */
package pelvolio;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// contiene i dati del file XML
public class OrdineXML {
    /**
     * Files in the order they were added; SaveXml writes them in this same order and counts them
     * for the files element.
     */
    ArrayList<FileXML> filesXml = new ArrayList<FileXML>();
    /**
     * Built with each order, so creating an OrdineXML reads the configuration file beside the
     * program and ends the process if that read fails; here it only supplies the user app path.
     */
    public Config configuration = new Config();
    
    // Dati dell'ordine
    private String NumeroRichiesta;
    /**
     * The order fields below have no defaults and stay null until their setter runs; SaveXml puts
     * each one into its own text node as it stands.
     */
    private String ragione_sociale;
    private String tipo;
    private String tipo_descrizione;
    private String data_arrivo;
    private String status;
    private String codice_soggetto;
    private String descrizione;
    private String annotazioni;
    
    /**
     * Does nothing; all state comes from the field initializers and the later setter calls.
     */
    public OrdineXML(){
        
    }
    
    /* Settaggio delle informazioni anagrafiche */
    public void setNumeroRichiesta(String pValue){
        this.NumeroRichiesta = pValue;
    }

    public void setRagioneSociale(String pValue){
        this.ragione_sociale = pValue;
    }
    
    public void setTipo(String pValue){
        this.tipo = pValue;
    }
    
    public void setTipoDescrizione(String pValue){
        this.tipo_descrizione = pValue;
    }
    
    public void setDataArrivo(String pValue){
        this.data_arrivo = pValue;
    }
    
    public void setStatus(String pValue){
        this.status = pValue;
    }
    
    public void setCodiceSoggetto(String pValue){
        this.codice_soggetto = pValue;
    }
    
    public void setDescrizione(String pValue){
        this.descrizione = pValue;
    }
    
    public void setAnnotazioni(String pValue){
        this.annotazioni = pValue;
    }
    
    //--------------------------------------------------------------------------
    public boolean addFile(FileXML file) {
        // Appends with no null or duplicate check, so the same file added twice appears twice in
        // the XML and counts twice toward files and copies.
        boolean ret = false;
        filesXml.add(file);
        return ret;
    }
    
    public int getFilesCount(){
        return this.filesXml.size();
    }
    
    // genera il file xml e dà il nome al file
    public String SaveXml(){
        String ret = "";
        
        // With no files nothing is written and the empty string is returned, the same result as a
        // failed save.
        if(getFilesCount() <= 0){
            return ret;
        }
        
        Document doc;
        
        try{
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            
            // gerarchia
            //root elements
            doc = docBuilder.newDocument();
            // The root is ordine; master comes first, and details is appended only after all file
            // elements are built, so master always comes before it.
            Element rootElement = doc.createElement("ordine");
            doc.appendChild(rootElement);
            
            Element master = doc.createElement("master");
            rootElement.appendChild(master);     
            
            Element e_ragione_sociale = doc.createElement("ragione_sociale");
            e_ragione_sociale.appendChild(doc.createTextNode(this.ragione_sociale));
            master.appendChild(e_ragione_sociale);  
            
            Element e_numero = doc.createElement("numero");
            e_numero.appendChild(doc.createTextNode(this.NumeroRichiesta));
            master.appendChild(e_numero);     
            
            Element e_tipo = doc.createElement("tipo");
            e_tipo.appendChild(doc.createTextNode(this.tipo));
            master.appendChild(e_tipo);  
            
            Element e_tipo_descrizione = doc.createElement("tipo_descrizione");
            e_tipo_descrizione.appendChild(doc.createTextNode(this.tipo_descrizione));
            master.appendChild(e_tipo_descrizione);  
            
            Element e_data_arrivo = doc.createElement("data_arrivo");
            e_data_arrivo.appendChild(doc.createTextNode(this.data_arrivo));
            master.appendChild(e_data_arrivo);
            
            Element e_status = doc.createElement("status");
            e_status.appendChild(doc.createTextNode(this.status));
            master.appendChild(e_status);
            
            Element e_codice_soggetto = doc.createElement("codice_soggetto");
            e_codice_soggetto.appendChild(doc.createTextNode(this.codice_soggetto));
            master.appendChild(e_codice_soggetto);
            
            Element e_descrizione = doc.createElement("descrizione");
            e_descrizione.appendChild(doc.createTextNode(this.descrizione));
            master.appendChild(e_descrizione);  
            
            Element e_annotazioni = doc.createElement("annotazioni");
            e_annotazioni.appendChild(doc.createTextNode(this.annotazioni));
            master.appendChild(e_annotazioni);
 
            Element e_files = doc.createElement("files");
            // Number of entries in the list; for example, three added files give 3.
            e_files.appendChild(doc.createTextNode(Integer.toString(getFilesCount())));
            master.appendChild(e_files);
 
            // Total copies across all files: two files with 3 and 5 copies give 8.
            int copie = 0;
            for(FileXML fs : filesXml){
                copie += fs.getCopie();
            }
            Element e_copie = doc.createElement("copie");
            e_copie.appendChild(doc.createTextNode(Integer.toString(copie)));
            master.appendChild(e_copie);
            
            // Ciclo i files presenti
            Element details = doc.createElement("details");
                        
            // Each file element repeats the per-file values in a fixed order; tipo_carta and carta
            // take getTipoCarta and getCarta, and tipo_formato and formato take getTipoFormato and
            // getFormato.
            for(FileXML fs : filesXml){
                Element file = doc.createElement("file");

                Element e_nome_file = doc.createElement("nome_file");
                e_nome_file.appendChild(doc.createTextNode(fs.getNome()));
                file.appendChild(e_nome_file); 
                
                Element e_copie_file = doc.createElement("copie");
                e_copie_file.appendChild(doc.createTextNode(Integer.toString(fs.getCopie())));
                file.appendChild(e_copie_file);
                
                Element e_tipo_supporto = doc.createElement("tipo_carta");
                e_tipo_supporto.appendChild(doc.createTextNode(fs.getTipoCarta()));
                file.appendChild(e_tipo_supporto);
                
                Element e_tipo_formato = doc.createElement("tipo_formato");
                e_tipo_formato.appendChild(doc.createTextNode(fs.getTipoFormato()));
                file.appendChild(e_tipo_formato);
                
                Element e_codice_articolo = doc.createElement("codice_articolo");
                e_codice_articolo.appendChild(doc.createTextNode(fs.getCodiceArticolo()));
                file.appendChild(e_codice_articolo);
                
                Element e_annotazioni_file = doc.createElement("annotazioni");
                e_annotazioni_file.appendChild(doc.createTextNode(fs.getAnnotazioni()));
                file.appendChild(e_annotazioni_file);
                
                Element e_plastificazione = doc.createElement("plastificazione");
                e_plastificazione.appendChild(doc.createTextNode(fs.getPlastificazione()));
                file.appendChild(e_plastificazione);
                
                Element e_supporto = doc.createElement("carta");
                e_supporto.appendChild(doc.createTextNode(fs.getCarta()));
                file.appendChild(e_supporto);
                
                Element e_formato = doc.createElement("formato");
                e_formato.appendChild(doc.createTextNode(fs.getFormato()));
                file.appendChild(e_formato);
                
                details.appendChild(file);                
            }

            rootElement.appendChild(details);            
                       
            // write the content into xml file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // A default transformer copies the tree as it is, without added indentation.
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            
            // ottengo il nome del file XML e lo ritorno
            String sFileName = this.codice_soggetto + "_" + this.NumeroRichiesta + ".xml";
            
            // The name joins the subject code and the request number, so C01 and 42 give
            // C01_42.xml; the target folder must already exist, otherwise the transform fails and
            // the empty string is returned.
            StreamResult result = new StreamResult(new File(configuration.getUserAppPath() + "/" + sFileName));

            transformer.transform(source, result);
            
            // Set only after the write succeeds, so callers can treat a non-empty result as a
            // saved file.
            ret = sFileName;
        }
        catch(ParserConfigurationException pce){
            // Only parser and transformer failures are caught and printed; other runtime
            // exceptions reach the caller.
            pce.printStackTrace();         
        }
        catch(TransformerException tfe){
            tfe.printStackTrace();        
        }     
        
        return ret;        
    }   
}
