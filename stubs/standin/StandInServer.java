/*
 * Stand-in for the real monitoring server that drives this display app. That server is not
 * rebuilt here; this small JDK-only program plays its side of the wire protocol, for tests and
 * for runs by hand.
 *
 * What it plays, per connection (TLS 1.2 on 127.0.0.1, self-signed certificate made at start):
 *   >> SOT";"TYPE=IDENT";"SERVERVERSION=<version>";"EOT     << the client type (TYPE=33 or TYPE=2)
 *   >> SOT";"TYPE=AUTH";"EOT                                  << TYPE=AUTH with USERNAME, PASSWORD (md5 hex)
 *   >> SOT";"TYPE=AUTHSUCCESS";"USERVALIDATED=true|false";"EOT
 *   >> SOT";"TYPE=IMAGELIST";"LIST=<images><file size="N">dir/name.png</file>...</images>";"EOT
 *   << GETIMAGE PATH=... (each)   >> SOT";"TYPE=IMAGETRANSFERT";"PATH=...";"SIZE=<bytes>";"EOT + raw zlib bytes
 *   << TYPE=READY
 *   >> the page file, line by line; then the connection stays open.
 * Meanwhile: a keep-alive SOT";"TYPE=ACK";"EOT every N seconds (after READY), and an answer
 * SESSION MESSAGETYPE=STATUS VALID=true|false to each SESSION MESSAGETYPE=OPEN.
 * Every line received is printed with "<< ", every line sent with ">> ", notes with "-- ".
 *
 * Page file: one protocol line per line, sent as is followed by \n; blank lines and lines starting
 * with # are skipped; a line "pause <milliseconds>" waits.
 *
 * Command line (single-file launch, JDK 17):
 *   java [-D...] stubs/standin/StandInServer.java PORT PAGEFILE [IMAGESDIR]
 * PORT 0 takes any free port. Options (system properties):
 *   -Dstandin.user=admin -Dstandin.password=admin   credentials the AUTH and SESSION OPEN lines must carry
 *   -Dstandin.version=3.0.0                         SERVERVERSION sent in IDENT (empty: the key is left out)
 *   -Dstandin.ack=10                                seconds between keep-alive ACKs (0: never)
 *   -Dstandin.dir=FOLDER                            where the key store and trust store go, kept and used again
 *                                                   (default: a new temp folder, removed when the JVM exits)
 *   -Dstandin.seconds=0                             stop by itself after that many seconds (0: run until killed)
 * Each line typed on standard input is sent as is to the current connection ("quit" stops).
 * The app's JVM must trust the certificate: start it with the printed
 *   -Djavax.net.ssl.trustStore=<path> -Djavax.net.ssl.trustStorePassword=<password>
 * In the same JVM, set those two system properties from getTrustStore() and
 * getTrustStorePassword() before anything in the JVM first builds the default trust managers
 * (some providers, Conscrypt among them, build them once and keep them); the certificate is made
 * once per JVM, so later servers of the same JVM stay trusted.
 *
 * API for tests: start(port, pageLines or pageFile, imagesDir, user, password, serverVersion,
 * ackSeconds), getPort(), getTrustStore(), getTrustStorePassword(), received(),
 * awaitLine(contains, timeoutMs), awaitLine(contains, fromIndex, timeoutMs), send(line), stop()
 * (also close()).
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in monitoring server: plays the server's side of the display protocol over TLS 1.2
 */
public final class StandInServer implements AutoCloseable {

    /** Field separator of the protocol: quote, semicolon, quote */
    private static final String SEP = "\";\"";

    /** Longest wait for each reply of the opening exchange (IDENT, AUTH, READY) */
    private static final long STEP_TIMEOUT_MS = 60000;

    /** Pause around the binary part of an image transfer, so that the client's readers split it cleanly */
    private static final long BINARY_PAUSE_MS = 500;

    /** Longest line kept from the client before it is cut */
    private static final int MAX_LINE = 4 * 1024 * 1024;

    private static final String STORE_PASSWORD = "standin";

    private final List<String> page;
    private final Map<String, Path> images = new LinkedHashMap<String, Path>();
    private final String user;
    private final String password;
    private final String serverVersion;
    private final int ackSeconds;

    private final List<String> received = new ArrayList<String>();
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService timer;
    private final SSLServerSocket serverSocket;
    private final Path trustStore;
    private final Thread acceptThread;

    /** Folder of the certificate files shared by the servers of this JVM */
    private static Path sharedTlsDir;

    private volatile Connection current;
    private volatile boolean stopped;

    /**
     * Starts a stand-in server
     *
     * @param port port on 127.0.0.1, 0 for any free port
     * @param pageLines lines of the page played after READY (page file syntax)
     * @param imagesDir folder whose files are offered in IMAGELIST, or null for an empty list
     * @param user user name expected in AUTH and SESSION OPEN
     * @param password password whose md5 hex is expected in AUTH and SESSION OPEN
     * @param serverVersion SERVERVERSION sent in IDENT, null or empty to leave the key out
     * @param ackSeconds seconds between keep-alive ACKs, 0 for none
     * @return the running server
     * @throws IOException when the certificate or the listening socket cannot be made
     */
    public static StandInServer start(int port, List<String> pageLines, Path imagesDir, String user,
            String password, String serverVersion, int ackSeconds) throws IOException {
        return new StandInServer(port, pageLines, imagesDir, user, password, serverVersion, ackSeconds);
    }

    /**
     * Starts a stand-in server playing a page file
     *
     * @see #start(int, List, Path, String, String, String, int)
     */
    public static StandInServer start(int port, Path pageFile, Path imagesDir, String user,
            String password, String serverVersion, int ackSeconds) throws IOException {
        return start(port, Files.readAllLines(pageFile, StandardCharsets.UTF_8), imagesDir, user, password,
                serverVersion, ackSeconds);
    }

    private StandInServer(int port, List<String> pageLines, Path imagesDir, String user, String password,
            String serverVersion, int ackSeconds) throws IOException {
        this.page = new ArrayList<String>(pageLines);
        this.user = user;
        this.password = password;
        this.serverVersion = serverVersion;
        this.ackSeconds = ackSeconds;
        listImages(imagesDir);

        Path dir = tlsDir();
        trustStore = dir.resolve("trust.p12");
        SSLContext context = serverContext(dir);

        serverSocket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket();
        serverSocket.setEnabledProtocols(new String[] {"TLSv1.2"});
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));

        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-ack");
            t.setDaemon(true);
            return t;
        });
        acceptThread = new Thread(this::acceptLoop, "standin-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        note("listening on 127.0.0.1:" + getPort() + " (TLSv1.2), " + images.size() + " image(s), "
                + page.size() + " page line(s)");
        note("trust store: -Djavax.net.ssl.trustStore=" + trustStore
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD);
        note("certificate (PEM): " + dir.resolve("server.pem"));
    }

    /** @return the port listened on */
    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** @return the PKCS12 trust store holding the server's certificate */
    public Path getTrustStore() {
        return trustStore;
    }

    /** @return the password of the trust store */
    public String getTrustStorePassword() {
        return STORE_PASSWORD;
    }

    /** @return a copy of every line received so far, from all connections, in order */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    /**
     * Waits for a received line containing a text, looking at every line received since start
     *
     * @param contains text to look for
     * @param timeoutMs longest wait in milliseconds
     * @return the first such line, or null when none came in time
     */
    public String awaitLine(String contains, long timeoutMs) throws InterruptedException {
        return awaitLine(contains, 0, timeoutMs);
    }

    /**
     * Waits for a received line containing a text, looking at the lines from a given index of
     * received() on
     *
     * @param contains text to look for
     * @param fromIndex index in received() of the first line to look at
     * @param timeoutMs longest wait in milliseconds
     * @return the first such line, or null when none came in time
     */
    public String awaitLine(String contains, int fromIndex, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            int i = Math.max(0, fromIndex);
            while (true) {
                for (; i < received.size(); i++) {
                    if (received.get(i).contains(contains)) {
                        return received.get(i);
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    /**
     * Sends a line to the current connection (a newline is added)
     *
     * @param line the protocol line
     * @return false when there is no open connection or the write failed
     */
    public boolean send(String line) {
        Connection c = current;
        return c != null && c.send(line);
    }

    /** Stops listening and closes every connection (the certificate files stay until the JVM exits) */
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        closeQuietly(serverSocket);
        List<Connection> open = new ArrayList<Connection>(connections);
        for (Connection c : open) {
            c.close();
        }
        timer.shutdownNow();
        join(acceptThread);
        for (Connection c : open) {
            join(c.reader);
            join(c.player);
        }
        note("stopped");
    }

    @Override
    public void close() {
        stop();
    }

    // ---------------------------------------------------------------------------------------------
    // Set-up

    private void listImages(Path imagesDir) throws IOException {
        if (imagesDir == null) {
            return;
        }
        if (!Files.isDirectory(imagesDir)) {
            note("no images folder " + imagesDir + ": empty image list");
            return;
        }
        List<Path> files = new ArrayList<Path>();
        try (Stream<Path> walk = Files.walk(imagesDir)) {
            walk.filter(Files::isRegularFile).sorted().forEach(files::add);
        }
        for (Path f : files) {
            // The client inflates into a buffer sized from SIZE and cannot take an empty one.
            if (Files.size(f) == 0) {
                note("skipping empty image " + f);
                continue;
            }
            images.put(imagesDir.relativize(f).toString().replace(File.separatorChar, '/'), f);
        }
    }

    /**
     * The folder of the key store and trust store, made once per JVM: the platform's default trust
     * managers may be built once and kept, so every server of this JVM uses the same certificate.
     * In a folder given by standin.dir, stores already there are used again.
     */
    private static synchronized Path tlsDir() throws IOException {
        if (sharedTlsDir != null) {
            return sharedTlsDir;
        }
        String dir = System.getProperty("standin.dir");
        Path d;
        if (dir == null || dir.isEmpty()) {
            d = Files.createTempDirectory("standin-tls-");
            d.toFile().deleteOnExit();
            for (String name : new String[] {"server.p12", "trust.p12", "server.pem"}) {
                d.resolve(name).toFile().deleteOnExit();
            }
        } else {
            d = Files.createDirectories(Paths.get(dir));
        }
        boolean reuse = false;
        if (Files.isRegularFile(d.resolve("server.p12")) && Files.isRegularFile(d.resolve("trust.p12"))) {
            try {
                loadStore(d.resolve("server.p12")).getCertificate("standin").getEncoded();
                loadStore(d.resolve("trust.p12")).getCertificate("standin").getEncoded();
                reuse = true;
            } catch (Exception e) {
                note("making a new certificate: " + e);
            }
        }
        if (!reuse) {
            makeStores(d);
        }
        sharedTlsDir = d;
        return d;
    }

    /** Makes a self-signed key pair with keytool, a trust store and a PEM copy of the certificate */
    private static void makeStores(Path dir) throws IOException {
        Path keyStore = dir.resolve("server.p12");
        Files.deleteIfExists(keyStore);
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        ProcessBuilder pb = new ProcessBuilder(keytool, "-genkeypair", "-noprompt", "-alias", "standin",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1, OU=Stand-in server", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", keyStore.toString(),
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
        pb.redirectErrorStream(true);
        pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        try {
            Process p = pb.start();
            if (!p.waitFor(120, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                throw new IOException("keytool did not finish in time");
            }
            if (p.exitValue() != 0) {
                throw new IOException("keytool failed with exit code " + p.exitValue());
            }
            Certificate cert = loadStore(keyStore).getCertificate("standin");
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("standin", cert);
            try (OutputStream out = Files.newOutputStream(dir.resolve("trust.p12"))) {
                trust.store(out, STORE_PASSWORD.toCharArray());
            }
            String pem = "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(cert.getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
            Files.write(dir.resolve("server.pem"), pem.getBytes(StandardCharsets.US_ASCII));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while making the certificate", e);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot make the certificate: " + e, e);
        }
    }

    private static KeyStore loadStore(Path file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        return store;
    }

    private static SSLContext serverContext(Path dir) throws IOException {
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(loadStore(dir.resolve("server.p12")), STORE_PASSWORD.toCharArray());
            // Explicit trust managers: a null here would make some providers build and keep the
            // JVM-wide default ones now, before a test in this JVM has pointed them at trust.p12.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(loadStore(dir.resolve("trust.p12")));
            SSLContext context = SSLContext.getInstance("TLSv1.2");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return context;
        } catch (Exception e) {
            throw new IOException("cannot set up TLS: " + e, e);
        }
    }

    private void acceptLoop() {
        while (!stopped) {
            try {
                Socket s = serverSocket.accept();
                s.setTcpNoDelay(true);
                Connection c = new Connection(s);
                connections.add(c);
                if (stopped) {
                    // accepted while stop() was closing the listener: stop() may not have seen it
                    c.close();
                    break;
                }
                current = c;
                note("connection from " + s.getRemoteSocketAddress());
                c.reader.start();
                c.player.start();
            } catch (IOException e) {
                if (!stopped) {
                    note("accept failed: " + e);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // One client connection

    private final class Connection {

        private final Socket socket;
        private final OutputStream out;
        private final Thread reader;
        private final Thread player;
        /** Lines handed to the player while it plays the opening exchange */
        private final BlockingQueue<Map<String, String>> inbox = new LinkedBlockingQueue<Map<String, String>>();
        private volatile boolean opening = true;
        private volatile boolean closed;
        private volatile ScheduledFuture<?> ack;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            reader = new Thread(this::readLoop, "standin-read");
            reader.setDaemon(true);
            player = new Thread(this::play, "standin-play");
            player.setDaemon(true);
        }

        /** Writes one line and a newline, in one piece */
        boolean send(String line) {
            synchronized (out) {
                if (closed) {
                    return false;
                }
                try {
                    sent(line);
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    return true;
                } catch (IOException e) {
                    note("write failed: " + e);
                    close();
                    return false;
                }
            }
        }

        /** Sends an IMAGETRANSFERT header, then the file's zlib bytes, holding the writer throughout */
        void sendImage(String path, Path file) throws IOException, InterruptedException {
            byte[] data = Files.readAllBytes(file);
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
                z.write(data);
            }
            synchronized (out) {
                if (!send("SOT" + SEP + "TYPE=IMAGETRANSFERT" + SEP + "PATH=" + path + SEP + "SIZE="
                        + data.length + SEP + "EOT")) {
                    return;
                }
                Thread.sleep(BINARY_PAUSE_MS);
                note("sending " + zipped.size() + " zlib bytes for " + path + " (" + data.length + " bytes)");
                out.write(zipped.toByteArray());
                out.flush();
                Thread.sleep(BINARY_PAUSE_MS);
            }
        }

        void close() {
            if (closed) {
                return;
            }
            closed = true;
            if (ack != null) {
                ack.cancel(false);
            }
            closeQuietly(socket);
            player.interrupt();
            connections.remove(this);
            if (current == this) {
                current = null;
            }
        }

        /** Reads the client's lines: a line ends at \n, \r, or right after ";"EOT */
        private void readLoop() {
            try {
                InputStream in = new BufferedInputStream(socket.getInputStream());
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                String end = SEP + "EOT";
                StringBuilder tail = new StringBuilder();
                int b;
                while (!closed && (b = in.read()) >= 0) {
                    if (b != '\n' && b != '\r') {
                        line.write(b);
                        tail.append((char) b);
                        if (tail.length() > end.length()) {
                            tail.deleteCharAt(0);
                        }
                    }
                    boolean frameEnd = tail.length() == end.length() && tail.toString().equals(end);
                    if (b == '\n' || b == '\r' || frameEnd || line.size() >= MAX_LINE) {
                        tail.setLength(0);
                        if (line.size() > 0) {
                            handle(new String(line.toByteArray(), StandardCharsets.UTF_8));
                        }
                        line.reset();
                    }
                }
                if (line.size() > 0) {
                    handle(new String(line.toByteArray(), StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                if (!closed) {
                    note("read failed: " + e);
                }
            }
            if (!closed) {
                note("connection closed by the client");
            }
            close();
        }

        private void handle(String line) {
            synchronized (received) {
                received.add(line);
                received.notifyAll();
            }
            log("<< " + line);
            Map<String, String> m = parse(line);
            if ("SESSION".equals(m.get("TYPE")) && "OPEN".equals(m.get("MESSAGETYPE"))) {
                boolean valid = checks(m);
                send("SOT" + SEP + "TYPE=SESSION" + SEP + "MESSAGETYPE=STATUS" + SEP + "VALID=" + valid + SEP + "EOT");
            } else if (opening) {
                inbox.add(m);
            }
        }

        /** Plays the opening exchange, then the page */
        private void play() {
            try {
                String ident = "SOT" + SEP + "TYPE=IDENT" + SEP;
                if (serverVersion != null && !serverVersion.isEmpty()) {
                    ident += "SERVERVERSION=" + serverVersion + SEP;
                }
                send(ident + "EOT");
                if (await((String[]) null) == null) {
                    return;
                }
                send("SOT" + SEP + "TYPE=AUTH" + SEP + "EOT");
                Map<String, String> auth = await("AUTH");
                if (auth == null) {
                    return;
                }
                boolean valid = checks(auth);
                note("credentials " + (valid ? "accepted" : "refused"));
                send("SOT" + SEP + "TYPE=AUTHSUCCESS" + SEP + "USERVALIDATED=" + valid + SEP + "EOT");

                StringBuilder list = new StringBuilder("<images>");
                for (Map.Entry<String, Path> e : images.entrySet()) {
                    list.append("<file size=\"").append(Files.size(e.getValue())).append("\">")
                            .append(xml(e.getKey())).append("</file>");
                }
                list.append("</images>");
                send("SOT" + SEP + "TYPE=IMAGELIST" + SEP + "LIST=" + list + SEP + "EOT");
                while (true) {
                    Map<String, String> m = await("GETIMAGE", "READY");
                    if (m == null) {
                        return;
                    }
                    if ("READY".equals(m.get("TYPE"))) {
                        break;
                    }
                    String path = m.get("PATH");
                    Path file = path == null ? null : images.get(path);
                    if (file == null) {
                        note("GETIMAGE for an image not in the list: " + path + " (not answered)");
                    } else {
                        sendImage(path, file);
                    }
                }
                opening = false;
                inbox.clear();
                if (ackSeconds > 0) {
                    ack = timer.scheduleAtFixedRate(() -> send("SOT" + SEP + "TYPE=ACK" + SEP + "EOT"),
                            ackSeconds, ackSeconds, TimeUnit.SECONDS);
                    if (closed) {
                        ack.cancel(false);
                    }
                }
                for (String line : page) {
                    if (closed) {
                        return;
                    }
                    String l = line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
                    String t = l.trim();
                    if (t.isEmpty() || t.startsWith("#")) {
                        continue;
                    }
                    if (t.matches("pause\\s+\\d+")) {
                        Thread.sleep(Long.parseLong(t.substring(5).trim()));
                        continue;
                    }
                    send(l);
                }
                note("page played; connection stays open");
            } catch (InterruptedException e) {
                // closed or stopped
            } catch (IOException e) {
                note("play failed: " + e);
                close();
            } catch (RuntimeException e) {
                note("play failed: " + e);
            } finally {
                opening = false;
                inbox.clear();
            }
        }

        /**
         * Waits for the next line whose TYPE is one of the given ones (any TYPE when null)
         *
         * @return its fields, or null on timeout or close
         */
        private Map<String, String> await(String... types) throws InterruptedException {
            long deadline = System.currentTimeMillis() + STEP_TIMEOUT_MS;
            while (!closed) {
                long left = deadline - System.currentTimeMillis();
                Map<String, String> m = left > 0 ? inbox.poll(left, TimeUnit.MILLISECONDS) : null;
                if (m == null) {
                    if (!closed) {
                        note("timed out waiting for " + (types == null ? "the client type" : String.join("/", types))
                                + "; the rest of the opening and the page are not played");
                    }
                    return null;
                }
                String type = m.get("TYPE");
                if (type == null) {
                    continue;
                }
                if (types == null) {
                    return m;
                }
                for (String t : types) {
                    if (t.equals(type)) {
                        return m;
                    }
                }
            }
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    /** Checks USERNAME and PASSWORD (lower-case md5 hex) against the expected credentials */
    private boolean checks(Map<String, String> m) {
        return user.equals(m.get("USERNAME")) && md5Hex(password).equals(m.get("PASSWORD"));
    }

    /** Splits a line on ";" and each part on its first =; parts without = are dropped */
    static Map<String, String> parse(String line) {
        Map<String, String> m = new HashMap<String, String>();
        for (String part : line.split(SEP)) {
            int eq = part.indexOf('=');
            if (eq >= 0) {
                m.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        return m;
    }

    static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void closeQuietly(AutoCloseable c) {
        try {
            c.close();
        } catch (Exception e) {
            // already closed
        }
    }

    private static void join(Thread t) {
        try {
            t.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void sent(String line) {
        log(">> " + line);
    }

    private static void note(String text) {
        log("-- " + text);
    }

    private static synchronized void log(String text) {
        System.out.println(text);
        System.out.flush();
    }

    /**
     * Command line: PORT PAGEFILE [IMAGESDIR]; options as system properties (see the top comment)
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java [-Dstandin.user=U -Dstandin.password=P -Dstandin.version=3.0.0"
                    + " -Dstandin.ack=10 -Dstandin.dir=DIR -Dstandin.seconds=0]"
                    + " StandInServer.java PORT PAGEFILE [IMAGESDIR]");
            System.exit(2);
        }
        StandInServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]),
                args.length > 2 ? Paths.get(args[2]) : null,
                System.getProperty("standin.user", "admin"), System.getProperty("standin.password", "admin"),
                System.getProperty("standin.version", "3.0.0"),
                Integer.parseInt(System.getProperty("standin.ack", "10")));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));

        long seconds = Long.parseLong(System.getProperty("standin.seconds", "0"));
        long deadline = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
        Thread console = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                String line;
                while (!server.stopped && (line = in.readLine()) != null) {
                    if (line.trim().equals("quit")) {
                        server.stop();
                    } else if (!line.trim().isEmpty() && !server.send(line)) {
                        note("no open connection: line not sent");
                    }
                }
            } catch (IOException e) {
                // no console
            }
        }, "standin-console");
        console.setDaemon(true);
        console.start();
        while (!server.stopped && System.currentTimeMillis() < deadline) {
            Thread.sleep(Math.min(500, Math.max(1, deadline - System.currentTimeMillis())));
        }
        server.stop();
    }
}
