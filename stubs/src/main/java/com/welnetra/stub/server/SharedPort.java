// Stand-in for the cloud's TLS front: one loopback port that answers http and https (test certificate for 127.0.0.1).
package com.welnetra.stub.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The app turns {@code http://} into {@code https://} on SDK 26+ and keeps host and port, so the stand-in's one
 * port speaks both: a connection whose first byte opens a TLS handshake goes on to the HTTPS server (certificate
 * made for this run, see {@link #context}), any other to the plain HTTP server; both serve the same handler.
 */
final class SharedPort {

    private static final byte[] SHA256_WITH_RSA = {0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86,
            (byte) 0xf7, 0x0d, 0x01, 0x01, 0x0b, 0x05, 0x00};
    private static final byte[] COMMON_NAME = {0x06, 0x03, 0x55, 0x04, 0x03};
    private static final byte[] SUBJECT_ALT_NAME = {0x06, 0x03, 0x55, 0x1d, 0x11};
    private static final int TLS_HANDSHAKE = 0x16;

    private final ServerSocket front;
    private final int plainPort;
    private final int tlsPort;
    private final ExecutorService pool;

    SharedPort(int port, int plainPort, int tlsPort, ExecutorService pool) throws IOException {
        this.front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.plainPort = plainPort;
        this.tlsPort = tlsPort;
        this.pool = pool;
        Thread acceptor = new Thread(this::accept, "cloud-stand-in-port");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() {
        return front.getLocalPort();
    }

    private void accept() {
        while (true) {
            try {
                Socket client = front.accept();
                pool.execute(() -> bridge(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void bridge(Socket client) {
        try {
            int first = client.getInputStream().read();
            if (first < 0) {
                close(client);
                return;
            }
            Socket backend = new Socket(InetAddress.getByName("127.0.0.1"), first == TLS_HANDSHAKE ? tlsPort : plainPort);
            backend.getOutputStream().write(first);
            pool.execute(() -> pipe(client, backend));
            pipe(backend, client);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * A self-signed X.509 certificate for IP 127.0.0.1 over the run's key pair; the context serves it and trusts it
     * (and nothing else). Plain key and trust managers, so that it works on the run's TLS provider (Conscrypt under
     * Robolectric).
     */
    static SSLContext context(KeyPair keyPair) throws GeneralSecurityException, IOException {
        byte[] name = der(0x30, der(0x31, der(0x30, COMMON_NAME, der(0x0c, "127.0.0.1".getBytes(StandardCharsets.UTF_8)))));
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        byte[] tbs = der(0x30,
                der(0xa0, der(0x02, new byte[]{2})),
                der(0x02, BigInteger.valueOf(now).toByteArray()),
                SHA256_WITH_RSA,
                name,
                der(0x30, der(0x17, utc.format(new Date(now - 86400000L)).getBytes(StandardCharsets.US_ASCII)),
                        der(0x17, utc.format(new Date(now + 30 * 86400000L)).getBytes(StandardCharsets.US_ASCII))),
                name,
                keyPair.getPublic().getEncoded(),
                der(0xa3, der(0x30, der(0x30, SUBJECT_ALT_NAME, der(0x04, der(0x30, der(0x87, new byte[]{127, 0, 0, 1})))))));
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keyPair.getPrivate());
        signer.update(tbs);
        byte[] signature = signer.sign();
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        Certificate certificate = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der(0x30, tbs, SHA256_WITH_RSA, der(0x03, bits))));

        char[] password = "stand-in".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("server", keyPair.getPrivate(), password, new Certificate[]{certificate});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        X509TrustManager trust = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                checkServerTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (chain == null || chain.length == 0 || !chain[0].equals(certificate)) {
                    throw new CertificateException("not the stand-in's certificate");
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[]{(X509Certificate) certificate};
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), new TrustManager[]{trust}, null);
        return context;
    }

    /** One DER element: tag, length, the parts in order. */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.write(part, 0, part.length);
        }
        int n = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n >= 256) {
            out.write(0x82);
            out.write(n >> 8);
        } else if (n >= 128) {
            out.write(0x81);
        }
        out.write(n);
        out.write(content.toByteArray(), 0, n);
        return out.toByteArray();
    }
}
