package com.cytevia.oocllite.androidlib.net;

import android.util.Log;

import com.datatheorem.android.trustkit.TrustKit;
import com.cytevia.oocllite.androidlib.base.BaseActivity;
import com.cytevia.oocllite.androidlib.base.BaseFragment;
import com.cytevia.oocllite.androidlib.callback.HttpCallback;
import com.cytevia.oocllite.androidlib.net.download.DownInfo;
import com.cytevia.oocllite.androidlib.net.download.DownObserver;
import com.cytevia.oocllite.androidlib.net.download.DownState;
import com.cytevia.oocllite.androidlib.net.download.ProgressHelper;
import com.cytevia.oocllite.androidlib.net.download.ProgressListener;

import d.b0;
import d.d0;
import d.u;
import d.x;

import g.m;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 *  http Request manager incloud normal http request and download service
 */
public class HttpManager {
    /**
     * getInstance creates the instance and both static maps together, so removeTask and the
     * download methods need getInstance to have run first.
     */
    private static HttpManager instance;
    private static HashMap<String, DownObserver> downloadObservers;


    private RetrofitClient retrofitClient;
    private String baseUrl;
    private x.b_2 okHttpBuilder;
    private c.a.g_2 lifecycleProvider;

    c.a.e_2 transformer;


    private static HashMap<String, DownInfo> downloadTasks;

    private Map<String, c.a.c_2<d0>> pendingCalls = new HashMap<String, c.a.c_2<d0>>(){};


    public  static void removeTask(DownInfo downInfo) {
        downloadTasks.remove(downInfo.getUrl());
        downloadObservers.remove(downInfo.getUrl());
    }


    public static HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
            downloadTasks = new HashMap<String, DownInfo>();
            downloadObservers = new HashMap<String, DownObserver>();
        }
        return instance;
    }
    /**
     * Uses whatever baseUrl and okHttpBuilder hold at this point, so set the URL, headers,
     * interceptors and pinning before calling this. Each call also adds another copy of the
     * interceptor that addLoggingInterceptor adds.
     */
    public HttpManager buildRetrofit() {
        retrofitClient = new RetrofitClient( baseUrl, okHttpBuilder
                .a(new d.h0.a_2()
                        .d(d.h0.a_2.a_3.BODY))
                .b());
        return instance;
    }


    // filter repeat task by judging down url
    public void download(DownInfo downInfo, ProgressListener listener, DownObserver observer) {
        // A null downInfo is ignored. A URL that already has a registered observer is skipped, so
        // each URL has at most one running download.
        if (downInfo != null && HttpManager.downloadObservers.get(downInfo.getUrl()) == null) {
            ApiService pathConfig = null;
            // A URL seen before reuses its stored DownInfo and ApiService. stopTask keeps that
            // entry but pauseTask drops it, so a paused task gets a new client here.
            if (downloadTasks.containsKey(downInfo.getUrl())) {
                downInfo = downloadTasks.get(downInfo.getUrl());
                pathConfig = downInfo.getPathConfig();
            } else {
                x.b_2 builder = new x.b_2();
                Map<String, String> headers = new HashMap<>();
                // HeaderInterceptor removes the existing user-agent before adding this one, so
                // downloads send only "Android".
                headers.put("user-agent", "Android");
                builder = ProgressHelper.attachProgressListener(listener, builder);
                builder.a(new com.cytevia.oocllite.androidlib.net.HeaderInterceptor(headers));
                // pin the certificate of the download host
                try {
                    // A malformed URL is only logged, and the download still goes ahead without a
                    // pinned socket factory.
                    builder.j(TrustKit.getInstance().getSSLSocketFactory(new URL(downInfo.getUrl()).getHost()), TrustKit.getInstance().getTrustManager(new URL(downInfo.getUrl()).getHost()));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                // Each new download URL gets its own client, carrying that task's progress
                // listener, headers and pinning.
                pathConfig = new m.b_2()
                        .g(builder.b())
                        .b(g.p.a.a_2.d())
                        .a(b.c.a.a.a.g_2.d())
                        .c(baseUrl)
                        .e()
                        .d(ApiService.class);
                downInfo.setPathConfig(pathConfig);
                downloadTasks.put(downInfo.getUrl(), downInfo);

            }
            // Registered before subscribing, so a repeat call for this URL is skipped while this
            // download runs.
            downloadObservers.put(downInfo.getUrl(), observer);

            final DownInfo task = downInfo;
            // Without a save path, the download resumes from getLength(): a length of 1024 sends
            // "bytes=1024-". With a save path, the path goes out as the USER_TOKEN header instead.
            if(downInfo.getSavePath() == null) {
                pathConfig.downloadRange("bytes=" + downInfo.getLength() + "-", downInfo.getUrl())
                        .r(c.a.t.a_2.b())
                        .v(c.a.t.a_2.b())
                        .i(c.a.t.a_2.a())
                        .h(new c.a.p.e_2<d0, DownInfo>() {
                            @Override
                            public DownInfo a(d0 responseBody) throws IOException {
                                com.cytevia.oocllite.androidlib.util.FileUtil.writeResponseBodyToDisk(responseBody, new File(task.getFileName()));
                                return task;
                            }
                        })
                        .i(c.a.m.b.a_2.a())
                        .p(observer);
            }else{
                pathConfig.downloadWithToken(downInfo.getSavePath(), downInfo.getUrl())
                        .r(c.a.t.a_2.b())
                        .v(c.a.t.a_2.b())
                        .i(c.a.t.a_2.a())
                        .h(new c.a.p.e_2<d0, DownInfo>() {
                            @Override
                            public DownInfo a(d0 responseBody) throws IOException {
                                Log.v("HttpManager", "save file: " + com.cytevia.oocllite.androidlib.util.FileUtil.writeResponseBodyToDisk(responseBody, new File(task.getFileName())));
                                return task;
                            }
                        })
                        .i(c.a.m.b.a_2.a())
                        .p(observer);
            }
        }

    }

    // dynamic request with parmas
    public <T> T postWithParam(String url, String postString, HttpCallback httpCallback) {
        return (T) retrofitClient.getApiService().postWithParam(url, postString)
                .r(c.a.t.a_2.b())
                .i(c.a.m.b.a_2.a())
                .d(getTransformer())
                .t(new ResponseSubscriber(httpCallback));
    }

    /**
     * Tied to lifecycleProvider at STOP, while getWithQuery uses DESTROY. The provider is
     * whichever bindActivity or bindFragment set last.
     */
    public <T> T get(String url, HttpCallback httpCallback) {
       return (T)retrofitClient.getApiService().get(url)
                .r(c.a.t.a_2.b())
                .i(c.a.m.b.a_2.a())
                .d(b.e.a.b_2.b(lifecycleProvider, b.e.a.c.a_2.STOP))
               .d(getTransformer())
                .t(new ResponseSubscriber(httpCallback));

    }
    public <T> T getWithQuery(String url, Map<String, String> query, HttpCallback httpCallback) {
        return (T)retrofitClient.getApiService().getWithQuery(url, query)
                .r(c.a.t.a_2.b())
                .i(c.a.m.b.a_2.a())
                .d(b.e.a.b_2.b(lifecycleProvider, b.e.a.c.a_2.DESTROY))
                .d(getTransformer())
                .t(new ResponseSubscriber(httpCallback));
    }




    /**
     * Built once and then shared by every request, so all of them map errors the same way.
     */
    public <T> c.a.e_2 getTransformer() {
        if (transformer != null) {
            return transformer;
        }

        return transformer = new c.a.e_2<T, T>() {
            @Override
            public f.b.a_2<T> a(c.a.c_2<T> upstream) {
                return upstream.o(new ErrorMapper<T>());
            }
        };
    }

    /**
     * Replaces every upstream failure with the ApiException from ErrorHandler.toApiException, so
     * HttpCallback.onError receives that instead of the raw error.
     */
    private static class ErrorMapper<T> implements c.a.p.e_2<Throwable, c.a.c_2<T>> {
        @Override
        public c.a.c_2<T> a(Throwable throwable) {
            return c.a.c_2.e(ErrorHandler.toApiException(throwable));
        }
    }


    // dynamic request with parmas
    public <T> T postBody(String url, b0 file, HttpCallback httpCallback) {
        return (T) retrofitClient.getApiService().postBody(url, file)
                .r(c.a.t.a_2.b())
                .i(c.a.m.b.a_2.a())
                .d(getTransformer())
                .t(new ResponseSubscriber(httpCallback));
    }
    /**
     * pause download task
     * @param downInfo
     */
    public void pauseTask( DownInfo downInfo) {
        if (downInfo == null)
            return;

        // The state changes even when no observer is registered for the URL.
        downInfo.setState(DownState.PAUSE);
        if (downloadObservers.containsKey(downInfo.getUrl())) {
            DownObserver observer = downloadObservers.get(downInfo.getUrl());
            observer.dispose();
            downloadObservers.remove(downInfo.getUrl());
            // The task is forgotten as well, so the next download for this URL rebuilds its
            // client.
            downloadTasks.remove(downInfo.getUrl());
        }
    }

    /**
     * stop download listener
     * @param downInfo
     */
    public void stopTask( DownInfo downInfo) {
        if (downInfo == null)
            return;

        downInfo.setState(DownState.STOP);
        if (downloadObservers.containsKey(downInfo.getUrl())) {
            DownObserver observer = downloadObservers.get(downInfo.getUrl());
            observer.dispose();
            // The DownInfo stays in downloadTasks, so a later download reuses its stored
            // ApiService.
            downloadObservers.remove(downInfo.getUrl());
        }
    }

    // dynamic request with parmas
    public <T> T postWithMap(String url, Map<String, String> params, HttpCallback httpCallback) {
        return (T) retrofitClient.getApiService().postWithBody(url, params)
                .r(c.a.t.a_2.b())
                .i(c.a.m.b.a_2.a())
                .d(getTransformer())
                .t(new ResponseSubscriber(httpCallback));
    }

    public HttpManager setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        // A null or empty URL is only logged. The value is still stored and chaining continues.
        if (baseUrl == null || baseUrl.isEmpty()) {
            try {
                throw  new Exception("the base url can't be null");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every chained setter returns the shared instance, not a new one.
        return instance;
    }


    /**
     * add interceptor
     * @param interceptor
     * @return
     */
    public HttpManager addInterceptor(u interceptor) {
        okHttpBuilder.a(interceptor);
        new BaseFragment();
        return instance;

    }

    public HttpManager setHeaders(Map<String, String> headers) {
        // Each call adds another HeaderInterceptor, and earlier header sets stay in effect.
        okHttpBuilder.a(new HeaderInterceptor(headers));
        return instance;

    }

    public HttpManager bindActivity(BaseActivity activity) {
        this.lifecycleProvider = activity.Q();
        return instance;
    }

    public HttpManager bindFragment(BaseFragment fragment) {
        this.lifecycleProvider = fragment.Z1();
        return instance;
    }

    // log request and response bodies
    public HttpManager addLoggingInterceptor() {
        okHttpBuilder.a(new d.h0.a_2().d(d.h0.a_2.a_3.BODY));
        return instance;
    }


    public HttpManager resetBuilder() {
        okHttpBuilder = new x.b_2();
        return instance;
    }

    public HttpManager pinHost(String baseUrl) {
        try {
            // A malformed URL is only logged, and the builder is left without pinning.
            okHttpBuilder.j(
                        TrustKit.getInstance().getSSLSocketFactory(new URL(baseUrl).getHost()),
                        TrustKit.getInstance().getTrustManager(new URL(baseUrl).getHost()));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return instance;
    }

    public HttpManager addNetworkInterceptor(u interceptor) {
        okHttpBuilder.a(interceptor);
        return instance;
    }
}
