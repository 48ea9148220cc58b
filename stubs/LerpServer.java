// STAND-IN: fa le veci del sito e dell'uploader del laboratorio di stampa, che qui non si possono avere.
// Un piccolo server sul localhost (HttpServer del JDK) che ne fa il lavoro per PelvoLio e per i test.
// Avvio dalla cartella del progetto: java stubs/LerpServer.java [porta] [cartella dati]
// (predefiniti: 8085 e stubs/dati). Gli utenti stanno in stubs/utenti.txt: codice;password;denominazione.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LerpServer {
    private static Path dati;

    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        dati = Path.of(args.length > 1 ? args[1] : "stubs/dati");
        Files.createDirectories(dati.resolve("online"));

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        server.createContext("/", ex -> gestisci(ex, false));
        server.createContext("/upload", ex -> gestisci(ex, true));
        server.start();
        System.out.println("LerpServer su http://localhost:" + porta + "/ - dati in " + dati.toAbsolutePath());
    }

    private static void gestisci(HttpExchange ex, boolean upload) throws IOException {
        String risposta;
        try {
            byte[] corpo = ex.getRequestBody().readAllBytes();
            risposta = upload ? upload(ex, corpo) : sito(ex.getRequestURI().getRawQuery());
        } catch (Exception e) {
            risposta = "KO " + e;
        }
        byte[] byteRisposta = risposta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, byteRisposta.length == 0 ? -1 : byteRisposta.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(byteRisposta);
        }
    }

    // il sito: ?q=<area>/<servizio>/<parametri separati da ;>
    private static String sito(String query) throws IOException {
        String[] parti = query == null || !query.startsWith("q=") ? new String[0] : query.substring(2).split("/", 3);
        if (parti.length < 3) {
            return log("sito " + query, "KO servizio mancante");
        }
        String servizio = parti[0] + "/" + parti[1];
        Map<String, String> p = parametri(parti[2], ";");
        String password = p.remove("password"); // la password non si stampa
        String[] utente = utenti().get(p.getOrDefault("codice", ""));
        String cliente = p.getOrDefault("cliente", "");
        String numero = p.getOrDefault("numero", "");

        String risposta;
        switch (servizio) {
            case "services/get_numero_richiesta":
                risposta = nuovoNumero(p.getOrDefault("num", ""));
                break;
            case "user/get_denominazione_soggetto":
                risposta = utente == null ? "" : utente[2];
                break;
            case "user/controllo_utente":
                risposta = utente != null && utente[1].equals(password) ? "OK" : "KO";
                break;
            case "ordine/creazip":
                risposta = creaZip(cliente, numero);
                break;
            case "ordine/carica":
                risposta = carica(cliente, numero);
                break;
            default:
                risposta = "KO servizio sconosciuto";
        }
        return log(servizio + " " + p, risposta);
    }

    // l'uploader: ?user=C&numric=N con un file in multipart/form-data, salvato in <dati>/C/N/
    private static String upload(HttpExchange ex, byte[] corpo) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> p = parametri(query == null ? "" : query, "&");
        String user = p.get("user");
        String numero = p.get("numric");
        String richiesta = "upload " + user + " " + numero;

        if (user == null || !utenti().containsKey(user)) {
            return log(richiesta, "KO utente sconosciuto: " + user);
        }
        if (numero == null || numero.isEmpty()) {
            return log(richiesta, "KO numero richiesta mancante");
        }

        String tipo = ex.getRequestHeaders().getFirst("Content-Type");
        int b = tipo == null ? -1 : tipo.indexOf("boundary=");
        if (b < 0) {
            return log(richiesta, "KO nessun file");
        }
        String separatore = "--" + tipo.substring(b + 9).split(";")[0].replace("\"", "");

        // ISO-8859-1 tiene un carattere per ogni byte: gli indici del testo sono quelli del corpo
        String testo = new String(corpo, StandardCharsets.ISO_8859_1);
        Pattern nomeFile = Pattern.compile("filename=\"([^\"]*)\"");
        int i = testo.indexOf(separatore);
        while (i >= 0) {
            int fineTesta = testo.indexOf("\r\n\r\n", i);
            int fine = testo.indexOf("\r\n" + separatore, fineTesta + 1);
            if (fineTesta < 0 || fine < 0) {
                break;
            }
            Matcher m = nomeFile.matcher(testo.substring(i, fineTesta));
            if (m.find() && !m.group(1).isEmpty()) {
                String nome = new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                nome = Path.of(nome).getFileName().toString();
                Path cartella = Files.createDirectories(dati.resolve(user).resolve(numero));
                Files.write(cartella.resolve(nome), Arrays.copyOfRange(corpo, fineTesta + 4, fine));
                return log(richiesta + " " + nome, "OK " + nome);
            }
            i = fine + 2;
        }
        return log(richiesta, "KO nessun file");
    }

    // un numero nuovo: il prefisso e una sequenza, mai uno già usato nella cartella dati
    private static synchronized String nuovoNumero(String prefisso) throws IOException {
        Path contatore = dati.resolve("contatore.txt");
        int n = Files.exists(contatore) ? Integer.parseInt(Files.readString(contatore).trim()) : 0;
        String numero;
        do {
            n++;
            numero = String.format("%s%06d", prefisso, n);
        } while (usato(numero));
        Files.writeString(contatore, Integer.toString(n));
        return numero;
    }

    private static boolean usato(String numero) throws IOException {
        try (Stream<Path> files = Files.walk(dati)) {
            return files.map(f -> f.getFileName().toString())
                    .anyMatch(nome -> nome.equals(numero) || nome.endsWith("_" + numero + ".zip"));
        }
    }

    // uno zip con tutti i files caricati per cliente e numero (foto e xml dell'ordine)
    private static String creaZip(String cliente, String numero) throws IOException {
        Path cartella = dati.resolve(cliente).resolve(numero);
        if (!Files.isDirectory(cartella)) {
            return "KO nessun file per " + cliente + " " + numero;
        }
        String nome = cliente + "_" + numero + ".zip";
        List<Path> files;
        try (Stream<Path> elenco = Files.list(cartella)) {
            files = elenco.sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(dati.resolve(cliente).resolve(nome)))) {
            for (Path f : files) {
                zip.putNextEntry(new ZipEntry(f.getFileName().toString()));
                Files.copy(f, zip);
                zip.closeEntry();
            }
        }
        return "OK " + nome;
    }

    // "carica online" lo zip dell'ordine: lo sposta in <dati>/online/
    private static String carica(String cliente, String numero) throws IOException {
        Path zip = dati.resolve(cliente).resolve(cliente + "_" + numero + ".zip");
        if (!Files.exists(zip)) {
            return "KO nessuno zip per " + cliente + " " + numero;
        }
        Files.move(zip, dati.resolve("online").resolve(zip.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        return "OK " + zip.getFileName();
    }

    // utenti.txt: codice;password;denominazione, uno per riga
    private static Map<String, String[]> utenti() throws IOException {
        Map<String, String[]> utenti = new HashMap<>();
        for (String riga : Files.readAllLines(Path.of("stubs", "utenti.txt"), StandardCharsets.UTF_8)) {
            String[] campi = riga.split(";", 3);
            if (campi.length == 3) {
                utenti.put(campi[0].trim(), campi);
            }
        }
        return utenti;
    }

    private static Map<String, String> parametri(String testo, String separatore) {
        Map<String, String> p = new HashMap<>();
        for (String coppia : testo.split(separatore)) {
            int i = coppia.indexOf('=');
            if (i > 0) {
                p.put(coppia.substring(0, i), URLDecoder.decode(coppia.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static String log(String richiesta, String risposta) {
        System.out.println(richiesta + " -> " + risposta);
        return risposta;
    }
}
