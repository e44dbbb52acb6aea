package com.cytevia.applogger.network;

import b.c.a.a.a.g_2;

import d.x;

import g.m;
import g.p.b.k;

import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Retrofit factory
 */
public class RetrofitFactory {
    public static m createRetrofit() {
        x.b_2 builder = new x.b_2();
        builder.d(60000, TimeUnit.MILLISECONDS);
        builder.h(60000, TimeUnit.MILLISECONDS);

        d.h0.a_2 loggingInterceptor = new d.h0.a_2();
        loggingInterceptor.d(d.h0.a_2.a_3.BODY);
        builder.a(loggingInterceptor);
        builder.g(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
        x okHttpClient = builder.b();
        TrustManager[] trustManager = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(final X509Certificate[] chain,
                                                   final String authType) {
                    }

                    @Override
                    public void checkServerTrusted(final X509Certificate[] chain,
                                                   final String authType) throws CertificateException {
                        try {
                            chain[0].checkValidity();
                        } catch (Exception e) {
                            throw new CertificateException("Certificate not valid or trusted.");
                        }
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }
        };

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManager, new SecureRandom());
            okHttpClient.t().i(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
        m.b_2 webServiceRetrofit = new m.b_2()
                .g(okHttpClient)
                .c(ApiConfig.baseUrl)
                .b(k.d())
                .b(g.p.a.a_2.d())
                .a(g_2.d());

        return webServiceRetrofit.e();
    }
}
