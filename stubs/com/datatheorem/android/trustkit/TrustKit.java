package com.datatheorem.android.trustkit;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for TrustKit (the served 1.1.5 refuses every host name these sources use): it is
 * initialized from the app's res/xml/network_security_config.xml and trusts servers through the
 * platform's default trust manager. It checks no pins, so it sends no PinningFailureReport.
 */
public class TrustKit {

    private static TrustKit instance;

    private final X509TrustManager trustManager;
    private final SSLSocketFactory sslSocketFactory;

    private TrustKit() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        trustManager = (X509TrustManager) factory.getTrustManagers()[0];
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        sslSocketFactory = sslContext.getSocketFactory();
    }

    /**
     * Reads res/xml/network_security_config.xml; throws when the app has none.
     */
    public static synchronized TrustKit initializeWithNetworkSecurityConfiguration(Context context) {
        int id = context.getResources().getIdentifier("network_security_config", "xml", context.getPackageName());
        if (id == 0) {
            throw new IllegalStateException("TrustKit: no res/xml/network_security_config.xml");
        }
        try (XmlResourceParser parser = context.getResources().getXml(id)) {
            int type;
            do {
                type = parser.next();
            } while (type != XmlResourceParser.START_TAG && type != XmlResourceParser.END_DOCUMENT);
            if (!"network-security-config".equals(parser.getName())) {
                throw new IllegalStateException("TrustKit: not a network security config: " + parser.getName());
            }
            instance = new TrustKit();
        } catch (XmlPullParserException | IOException | GeneralSecurityException e) {
            throw new IllegalStateException("TrustKit: cannot initialize", e);
        }
        return instance;
    }

    public static synchronized TrustKit getInstance() {
        if (instance == null) {
            throw new IllegalStateException("TrustKit has not been initialized");
        }
        return instance;
    }

    /**
     * serverHostname is ignored here, and one factory without pin checks serves every host; the
     * real TrustKit validates the pins configured for that host name.
     */
    public SSLSocketFactory getSSLSocketFactory(String serverHostname) {
        return sslSocketFactory;
    }

    /**
     * serverHostname is ignored here too; the real TrustKit returns a trust manager that enforces
     * that host's pins.
     */
    public X509TrustManager getTrustManager(String serverHostname) {
        return trustManager;
    }
}
