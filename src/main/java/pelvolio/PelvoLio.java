package pelvolio;

public class PelvoLio {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Entry point. Passes the arguments unchanged to MainForm.main.
        MainForm.main(args);
    }
    
}
