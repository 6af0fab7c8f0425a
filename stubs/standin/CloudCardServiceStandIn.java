// Stand-in for the cloud card service: an HTTPS server on this machine that takes the device's
// POSTs and dispatches on the X-Amz-Target header. It keeps what devices post (push registration
// keys, contexts, feedback and hidden card lists, by the account named in the Authorization header
// or the device serial in the User-Agent), counts each account's hidden list sequence number up,
// and answers SyncAllCards and GetCards from a card store that a run or test fills with putCards.
// start() makes its certificate with keytool, makes the JVM trust it, and points the app's
// pinochleServerEndPoint setting at it.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudCardServiceStandIn {
    private static final String TARGET_PREFIX = "com.amazon.ctxcardsdevice.CtxCardsDeviceService.";
    private static final String PASSWORD = "standin";
    private static final String KEY_STORE_PROPERTY = "standin.cloud.keyStore";

    private final ObjectMapper mMapper = new ObjectMapper();
    private final Map<String, List<JsonNode>> mCards = new HashMap<String, List<JsonNode>>();
    private final Map<String, String> mRegistrationKeys = new HashMap<String, String>();
    private final Map<String, Map<String, JsonNode>> mContexts = new HashMap<String, Map<String, JsonNode>>();
    private final Map<String, JsonNode> mFeedback = new LinkedHashMap<String, JsonNode>();
    private final Map<String, Map<String, JsonNode>> mHiddenCards = new HashMap<String, Map<String, JsonNode>>();
    private final Map<String, Long> mHiddenSequenceNumbers = new HashMap<String, Long>();
    private static final AtomicReference<SSLContext> SSL_CONTEXT = new AtomicReference<SSLContext>();
    private HttpsServer mServer;

    /**
     * Starts the server on a free port of this machine and points the app at it.
     */
    public synchronized void start() throws Exception {
        // Unlike the cloud service, which devices reach over the network, this binds to the
        // loopback address on a port the system picks. getEndPoint reads that port back from the
        // server, so it needs start() to have run first.
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(trustCertificate()));
        mServer.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                respond(exchange, 500, "{\"message\":\"" + e + "\"}");
            }
        });
        mServer.start();
        // Unlike the cloud service, which has no way to change the device's settings, this writes
        // the endpoint as a Java system property of its own process. The app's endpoint setting
        // reads that property, so the app reaches this server only when both run in the same JVM.
        System.setProperty("pinochleServerEndPoint", getEndPoint());
    }

    /**
     * Makes the server's key and certificate once a process, and the trust store that holds the
     * certificate, which the JVM's trust store settings then name. A host calls this before the
     * app makes its first HTTPS request: the JVM keeps the trust store it first read.
     */
    public static synchronized SSLContext trustCertificate() throws Exception {
        if (SSL_CONTEXT.get() == null) {
            String keyStorePath = System.getProperty(KEY_STORE_PROPERTY);
            if (keyStorePath == null) {
                File dir = Files.createTempDirectory("cloud-standin").toFile();
                File keyStore = new File(dir, "server.p12");
                File certificate = new File(dir, "server.cer");
                File trustStore = new File(dir, "trust.p12");
                keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
                        "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                        "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
                keytool("-exportcert", "-alias", "server", "-keystore", keyStore.getPath(), "-storepass", PASSWORD,
                        "-file", certificate.getPath());
                keytool("-importcert", "-noprompt", "-alias", "server", "-file", certificate.getPath(),
                        "-storetype", "PKCS12", "-keystore", trustStore.getPath(), "-storepass", PASSWORD);
                // Unlike a public endpoint, this server uses a certificate made here. Clients in
                // this JVM accept it only because these three properties point the default trust
                // store at the store that holds it.
                System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
                System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                keyStorePath = keyStore.getPath();
                System.setProperty(KEY_STORE_PROPERTY, keyStorePath);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStorePath)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), null, null);
            SSL_CONTEXT.set(ssl);
        }
        return SSL_CONTEXT.get();
    }

    public void stop() {
        HttpsServer server;
        synchronized (this) {
            server = mServer;
            mServer = null;
        }
        // Outside the lock: stop waits for the exchange in hand, whose handler takes the lock.
        if (server != null) {
            server.stop(0);
        }
    }

    public String getEndPoint() {
        return "https://localhost:" + mServer.getAddress().getPort() + "/CtxCardsDeviceService/";
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        for (String arg : args) {
            command.add(arg);
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    /**
     * Stores cards (card JSON in the cloud's package names) for an account; SyncAllCards answers
     * with them.
     */
    public synchronized void putCards(String customerId, String... cardJson) throws IOException {
        List<JsonNode> cards = new ArrayList<JsonNode>();
        for (String card : cardJson) {
            cards.add(mMapper.readTree(card));
        }
        mCards.put(customerId, cards);
    }

    public synchronized String getRegistrationKey(String deviceSerial) {
        return mRegistrationKeys.get(deviceSerial);
    }

    /** @return the latest context of the given type ("com.amazon.pinochle.model.common#DeviceLocaleContext"). */
    public synchronized JsonNode getContext(String customerId, String type) {
        Map<String, JsonNode> contexts = mContexts.get(customerId);
        return contexts == null ? null : contexts.get(type);
    }

    public synchronized List<JsonNode> getFeedback() {
        return new ArrayList<JsonNode>(mFeedback.values());
    }

    /** @return the hidden card list entries of an account, by "producer/type". */
    public synchronized Map<String, JsonNode> getHiddenCards(String customerId) {
        Map<String, JsonNode> hidden = mHiddenCards.get(customerId);
        return hidden == null ? new HashMap<String, JsonNode>() : new HashMap<String, JsonNode>(hidden);
    }

    /** Sets an account's hidden card list, as another device of the account would. */
    public synchronized long hideCard(String customerId, String producer, String type) {
        ObjectNode info = mMapper.createObjectNode().put("cardProducer", producer).put("cardType", type)
                .put("hiddenStatus", "HIDDEN");
        return storeHidden(customerId, info);
    }

    private long storeHidden(String customerId, JsonNode info) {
        Map<String, JsonNode> hidden = mHiddenCards.get(customerId);
        if (hidden == null) {
            hidden = new LinkedHashMap<String, JsonNode>();
            mHiddenCards.put(customerId, hidden);
        }
        String key = info.path("cardProducer").asText() + "/" + info.path("cardType").asText();
        if (info.path("hiddenStatus").asText().startsWith("HIDDEN")) {
            hidden.put(key, info);
        } else {
            hidden.remove(key);
        }
        Long sequenceNumber = mHiddenSequenceNumbers.get(customerId);
        sequenceNumber = sequenceNumber == null ? 1 : sequenceNumber + 1;
        mHiddenSequenceNumbers.put(customerId, sequenceNumber);
        return sequenceNumber;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String target = String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-Target"));
        JsonNode body = mMapper.readTree(exchange.getRequestBody().readAllBytes());
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Unlike a real signed request, the account is whatever follows "Bearer " in the header,
        // taken as it is. With no header the account is null, and every map lookup by account then
        // uses the null key.
        String account = authorization == null ? null : authorization.replaceFirst("^Bearer ", "");
        String[] userAgent = String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")).split("#");
        String serial = userAgent.length > 3 ? userAgent[3] : "";
        if (!"POST".equals(exchange.getRequestMethod()) || !target.startsWith(TARGET_PREFIX)) {
            respond(exchange, 400, "{\"message\":\"unknown operation\"}");
            return;
        }
        String operation = target.substring(TARGET_PREFIX.length());
        ObjectNode answer = mMapper.createObjectNode();
        switch (operation) {
            case "SyncAllCards":
                answer.set("cards", cardsOf(body.path("customerID").asText(account)));
                break;
            case "GetCards":
                ArrayNode found = mMapper.createArrayNode();
                for (JsonNode card : cardsOf(account)) {
                    for (JsonNode requestId : body.path("requestIds")) {
                        if (requestId.asText().equals(card.path("requestId").asText())) {
                            found.add(card);
                        }
                    }
                }
                answer.set("cards", found);
                break;
            case "Register":
                mRegistrationKeys.put(serial, body.path("ADMKey").asText());
                break;
            case "UpdateContext":
                for (JsonNode context : body.path("contexts")) {
                    String customerId = context.path("customerId").asText(account);
                    Map<String, JsonNode> contexts = mContexts.get(customerId);
                    if (contexts == null) {
                        contexts = new HashMap<String, JsonNode>();
                        mContexts.put(customerId, contexts);
                    }
                    contexts.put(context.path("__type").asText(), context);
                }
                break;
            case "LogFeedback":
                for (JsonNode feedback : body.path("feedbacks")) {
                    // The id is new on every attempt, so retries are recognised by the rest.
                    mFeedback.put(feedback.path("requestId").asText() + "|" + feedback.path("@class").asText() + "|"
                            + feedback.path("gmtTime").asText() + "|" + feedback.path("sessionId").asText(), feedback);
                }
                break;
            case "UpdateHiddenCardList":
                long sequenceNumber = -1;
                for (JsonNode info : body.path("hiddenCardList")) {
                    sequenceNumber = storeHidden(account, info);
                }
                answer.put("sequenceNumber", sequenceNumber);
                break;
            case "GetHiddenCardList":
                answer.set("hiddenCardList", mMapper.valueToTree(getHiddenCards(account).values()));
                Long current = mHiddenSequenceNumbers.get(account);
                answer.put("sequenceNumber", current == null ? 0 : current);
                break;
            default:
                respond(exchange, 400, "{\"message\":\"unknown operation " + operation + "\"}");
                return;
        }
        respond(exchange, 200, mMapper.writeValueAsString(answer));
    }

    private ArrayNode cardsOf(String customerId) {
        ArrayNode cards = mMapper.createArrayNode();
        List<JsonNode> stored = mCards.get(customerId);
        if (stored != null) {
            cards.addAll(stored);
        }
        return cards;
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
