/*
 * Holds one file of an order: its name, its number of copies and its print choices for format and
 * format type, paper and paper type, lamination, article code and notes. OrdineXML keeps a list of
 * these and writes each one as a file element, adding the copies into the order total. Apart from
 * the name, every value changes only through its setter.
 */
package pelvolio;

// contiene le configurazioni dei singoli file
public class FileXML {
    private String nome_file;
    /**
     * Added together across all files into the order-level copie element when the order is saved.
     */
    private int copie;
    private String tipo_formato;
    private String tipo_carta;
    private String codice_articolo;
    private String annotazioni;
    private String plastificazione;
    private String formato;
    private String carta;

    
    /**
     * Starts at zero copies with every text field empty rather than null, so a file saved before
     * any setter runs still gives empty elements.
     */
    public FileXML(String pNome) {
        this.nome_file = pNome;
        
        this.copie = 0;
        this.tipo_formato = "";
        this.tipo_carta = "";
        this.codice_articolo = "";
        this.annotazioni = "";
        this.plastificazione = "";
        this.formato = "";
        this.carta = "";
    }
    
    public void setCopie(int pCopie) {
        this.copie = pCopie;
    }
    
    public void setTipoFormato(String pTipoFormato) {
        this.tipo_formato = pTipoFormato;
    }
    
    public void setTipoCarta(String pTipoCarta) {
        this.tipo_carta = pTipoCarta;
    }
    
    public void setFormato(String pFormato) {
        this.formato = pFormato;
    }
    
    public void setCarta(String pCarta) {
        this.carta = pCarta;
    }
    
    public void setCodiceArticolo(String pCodiceArticolo) {
        this.codice_articolo = pCodiceArticolo;
    }
    
    public void setAnnotazioni(String pAnnotazioni) {
        this.annotazioni = pAnnotazioni;
    }

    public void setPlastificazione(String pPlastificazione) {
        this.plastificazione = pPlastificazione;
    }
    
    public String getNome(){
        return this.nome_file;
    }
    
    public int getCopie(){
        return this.copie;
    }
    
    public String getTipoFormato(){
        return this.tipo_formato;
    }
    
    public String getTipoCarta(){
        return this.tipo_carta;
    }
    
    public String getFormato(){
        return this.formato;
    }
    
    public String getCarta(){
        return this.carta;
    } 
    
    public String getPlastificazione(){
        return this.plastificazione;
    }  
    
    public String getCodiceArticolo(){
        return this.codice_articolo;
    }
    
    public String getAnnotazioni(){
        return this.annotazioni;
    }  
    
    
}
