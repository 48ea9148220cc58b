package pelvolio;

import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

// avvia una volta per tutti i test lo stand-in di stubs/ sulla porta del config.txt fornito,
// con una cartella dati e una home (per ~/PelvoLio) temporanee
class ServerDiProva {
    static Path dati;
    private static Process server;

    static synchronized void avvia() throws Exception {
        // Both test classes call this; the server is started once per JVM.
        if (server != null) {
            return;
        }
        Path tmp = Files.createTempDirectory("pelvolio");
        dati = tmp.resolve("dati");
        // user.home is redirected before any Config or MainForm exists, so ~/PelvoLio and its logs
        // stay in the temporary folder.
        System.setProperty("user.home", tmp.toString());
        // The port is taken from the configured URL, so the application reaches this server with
        // its settings unchanged.
        int porta = new URL(new Config().getUrl()).getPort();

        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        server = new ProcessBuilder(java, "stubs/LerpServer.java", Integer.toString(porta), dati.toString())
                .redirectErrorStream(true).redirectOutput(new File("target/lerpserver.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls up to 150 times, 200 ms apart (about 30 s), and stops early if the process exits.
        for (int i = 0; i < 150 && server.isAlive(); i++) {
            try (Socket s = new Socket("localhost", porta)) {
                return;
            } catch (Exception e) {
                Thread.sleep(200);
            }
        }
        throw new IllegalStateException("lo stand-in non risponde sulla porta " + porta);
    }
}
