/*
 * Posts one local file as the single "file" part of a multipart/form-data request to the URL given
 * at construction and returns the reply text. Each call opens its own connection and boundary, so
 * one instance can send several files in turn.
 */
package pelvolio;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// Invia un file all'uploader con una POST multipart/form-data
public class UploadFile {
    private final String CrLf = "\r\n"; // nuova riga
    private URL url;

    public UploadFile(URL url) {
        this.url = url;
    }

    /* Invia il file dir + fileName e restituisce la risposta del server, o "KO ..." con l'errore */
    public String sendFile(String dir, String fileName) {
        String boundary = "----PelvoLio" + System.currentTimeMillis();

        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            OutputStream os = conn.getOutputStream();
            String testa = "--" + boundary + CrLf
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + CrLf
                    + "Content-Type: application/octet-stream" + CrLf + CrLf;
            os.write(testa.getBytes(StandardCharsets.UTF_8));
            Files.copy(new File(dir + fileName).toPath(), os);
            os.write((CrLf + "--" + boundary + "--" + CrLf).getBytes(StandardCharsets.UTF_8));
            os.close();

            // Reading the reply completes the request; an HTTP error status makes getInputStream
            // throw, which ends up as a KO reply.
            InputStream is = conn.getInputStream();
            String strResponse = new String(is.readAllBytes(), StandardCharsets.UTF_8);
            is.close();
            return strResponse;
        } catch (Exception e) {
            // Any failure, including a missing file, comes back as "KO " plus the exception text
            // rather than being thrown.
            return "KO " + e;
        }
    }
}
