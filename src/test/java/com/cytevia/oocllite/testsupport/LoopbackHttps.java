/*
 * Each test gets a new MockWebServer. Its dispatcher answers CONNECT by switching the tunnel to
 * TLS, then records every tunnelled request in a queue and asks the current handler for a reply.
 * The default handler takes the next enqueued response, or returns 404 when the queue is empty.
 * before() installs the certificates, starts the server and points the JVM's https proxy settings
 * at it; after() clears those settings and shuts the server down.
 */
package com.cytevia.oocllite.testsupport;

import android.os.Looper;

import com.datatheorem.android.trustkit.TrustKit;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Serves the app's hard-coded https hosts (https://app.carrier.example/... and the others) from
 * loopback, so no test reaches a real host. A MockWebServer on an ephemeral loopback port is the
 * JVM's https proxy (https.proxyHost/Port): it accepts each CONNECT and then speaks TLS inside the
 * tunnel with a certificate for those names, signed by a test CA that the JVM trusts through the
 * javax.net.ssl.trustStore properties. The CA is made once per JVM and kept under target/loopback-ca
 * (Robolectric reloads classes in each sandbox, so a static field would not keep it).
 * <pre>
 * &#64;Rule public LoopbackHttps https = new LoopbackHttps();
 * https.enqueue(new MockResponse().setBody("..."));   // or https.setHandler(request -> ...)
 * ... code under test ...
 * LoopbackHttps.waitFor(() -> done);                  // runs the main looper until done
 * RecordedRequest request = https.takeRequest();      // CONNECTs are left out
 * </pre>
 */
public class LoopbackHttps extends ExternalResource {
    /**
     * Names put into each server certificate. A wildcard matches one label only, so a host one
     * label under example matches the first pattern, while a host two labels deep needs the
     * matching second-level pattern.
     */
    private static final String[] HOSTS = {"*.example", "*.carrier.example", "*.partner.example", "*.api.application"};
    /**
     * Password of the PKCS12 trust store that testCa writes; it is also published in the
     * trustStorePassword property.
     */
    private static final String PASSWORD = "changeit";

    /** Answers the requests made inside the tunnels. */
    public interface Handler {
        /**
         * An exception thrown here becomes a 500 response whose body is the exception's text.
         */
        MockResponse handle(RecordedRequest request) throws Exception;
    }

    private final MockWebServer server = new MockWebServer();
    /**
     * Filled by enqueue and drained by the default handler, one response per request; both queues
     * are thread-safe because the server dispatches on its own threads.
     */
    private final BlockingQueue<MockResponse> responses = new LinkedBlockingQueue<>();
    private final BlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<>();
    /**
     * volatile because setHandler runs on the test thread while the server's threads read the
     * field.
     */
    private volatile Handler handler = request -> {
        MockResponse response = responses.poll();
        return response != null ? response : new MockResponse().setResponseCode(404);
    };

    /** From now on serves a certificate that no trusted CA signed, so TLS handshakes fail. */
    public void untrusted() {
        // The new CA is never in the trust store. The second argument keeps proxy tunnelling on,
        // so the failure happens in the TLS handshake and not at CONNECT.
        server.useHttps(serverCertificates(new HeldCertificate.Builder().certificateAuthority(0).build()), true);
    }

    private static SSLSocketFactory serverCertificates(HeldCertificate ca) {
        // Each call makes a new leaf certificate signed by the given CA, carrying every name in
        // HOSTS.
        HeldCertificate.Builder certificate = new HeldCertificate.Builder().signedBy(ca);
        for (String host : HOSTS) {
            certificate.addSubjectAlternativeName(host);
        }
        return new HandshakeCertificates.Builder().heldCertificate(certificate.build()).build().sslSocketFactory();
    }

    public void enqueue(MockResponse response) {
        responses.add(response);
    }

    /** Replaces the queue of enqueue() with a handler that answers every request. */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** The next request served (CONNECTs left out), waiting up to 10 s; null when none came. */
    public RecordedRequest takeRequest() throws InterruptedException {
        // Only requests other than CONNECT are queued, so each call returns the next request that
        // the code under test made.
        return requests.poll(10, TimeUnit.SECONDS);
    }

    public int requestCount() {
        // Counts the requests that were recorded but not yet taken.
        return requests.size();
    }

    @Override
    protected void before() throws Throwable {
        // true turns on proxy tunnelling: the server expects a plain CONNECT first and starts TLS
        // inside it.
        server.useHttps(serverCertificates(testCa()), true);
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse peek() {
                // read before each CONNECT: TLS starts right after it
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // CONNECT requests get the TLS upgrade reply and are neither recorded nor passed
                // to the handler.
                if ("CONNECT".equals(request.getMethod())) {
                    return peek();
                }
                // Recorded before the handler runs, so takeRequest sees the request even when the
                // handler throws.
                requests.add(request);
                try {
                    return handler.handle(request);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
        // Port 0 picks a free ephemeral port on the loopback address.
        server.start(InetAddress.getLoopbackAddress(), 0);
        // These properties send the JVM's https traffic to the server; after() clears them so a
        // later test does not keep using a stopped server.
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        // the application may have built its trust manager before the test CA was trusted
        TrustKit.initializeWithNetworkSecurityConfiguration(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        try {
            // Shutdown failures are ignored so that they cannot hide the test's own result.
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /** Runs the main looper until done holds, failing after 10 s. */
    public static void waitFor(BooleanSupplier done) {
        // The loop checks the condition, runs the queued main-looper tasks, then sleeps 5 ms so
        // network threads can progress; the deadline is checked only between polls.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Callbacks posted to the main thread run only when the paused Robolectric looper is
            // idled, so without this step the condition would never become true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The JVM's test CA: made and trusted on first use, read back from target/ afterwards. */
    private static synchronized HeldCertificate testCa() throws Exception {
        File dir = new File("target/loopback-ca");
        File store = new File(dir, "ca.p12");
        File pem = new File(dir, "ca.pem");
        File key = new File(dir, "ca.key");
        // System properties outlive the class reloading of each sandbox. The trust store property
        // names this store only after an earlier call in this JVM has created it, so in that case
        // the CA is rebuilt from the PEM files.
        if (store.getAbsolutePath().equals(System.getProperty("javax.net.ssl.trustStore"))) {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Files.readAllBytes(pem.toPath())));
            // Strips the PEM header lines and all whitespace, leaving the Base64 of the PKCS#8
            // key.
            String base64 = new String(Files.readAllBytes(key.toPath()), StandardCharsets.US_ASCII)
                    .replaceAll("-----[A-Z ]+-----|\\s", "");
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64));
            // The key algorithm comes from the certificate's public key, so the code does not
            // depend on which key type HeldCertificate chose.
            return new HeldCertificate(new KeyPair(cert.getPublicKey(),
                    KeyFactory.getInstance(cert.getPublicKey().getAlgorithm()).generatePrivate(spec)), cert);
        }
        // certificateAuthority(0) allows no intermediate CAs below this one.
        HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0)
                .commonName("loopback test CA").duration(1, TimeUnit.DAYS).build();
        dir.mkdirs();
        // The certificate and key are written so that later sandboxes in this JVM can rebuild the
        // same CA.
        Files.write(pem.toPath(), ca.certificatePem().getBytes(StandardCharsets.US_ASCII));
        Files.write(key.toPath(), ca.privateKeyPkcs8Pem().getBytes(StandardCharsets.US_ASCII));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with a null stream creates an empty key store.
        keyStore.load(null, PASSWORD.toCharArray());
        keyStore.setCertificateEntry("loopback-ca", ca.certificate());
        try (FileOutputStream out = new FileOutputStream(store)) {
            keyStore.store(out, PASSWORD.toCharArray());
        }
        // Set only after the store file is written, because later calls test this property to
        // decide whether the CA already exists.
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return ca;
    }
}
