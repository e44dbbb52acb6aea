/*
 * Singleton that fills a shared OkHttp builder, turns it into a Retrofit client, and sends
 * requests through ApiService, along with resumable file downloads keyed by URL. setBaseUrl, the
 * header and interceptor methods and pinHost all change okHttpBuilder, so they must run before
 * buildRetrofit freezes them into a RetrofitClient. The request methods need that client, and get
 * and getWithQuery also need a lifecycle from bindActivity or bindFragment. Each request
 * subscribes on the io scheduler and delivers on the main thread. The shared transformer turns its
 * errors into ApiException, and results reach an HttpCallback through ResponseSubscriber.
 * Downloads use two static URL-keyed maps: one holds task info with its own service, the other the
 * active observer.
 */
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

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import org.reactivestreams.Publisher;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 *  http Request manager incloud normal http request and download service
 */
public class HttpManager {
    private static HttpManager instance;
    /**
     * Maps a URL to the observer of its running download. While an entry exists, a second download
     * of that URL is ignored; pauseTask and stopTask dispose the observer and remove the entry.
     */
    private static HashMap<String, DownObserver> downloadObservers;


    private RetrofitClient retrofitClient;
    private String baseUrl;
    private OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
    /**
     * Set by bindActivity or bindFragment; get ends its request when this stream emits STOP, and
     * getWithQuery when it emits DESTROY.
     */
    private Observable lifecycleProvider;

    /**
     * Built once by getTransformer and shared by every request method.
     */
    FlowableTransformer transformer;


    /**
     * Maps a URL to its DownInfo and that task's ApiService. The entry survives stopTask, so a
     * later download of the same URL reuses both; pauseTask and removeTask delete it.
     */
    private static HashMap<String, DownInfo> downloadTasks;

    private Map<String, Flowable<ResponseBody>> pendingCalls = new HashMap<String, Flowable<ResponseBody>>(){};


    /**
     * getInstance must have run first, since that is where both maps are created.
     */
    public  static void removeTask(DownInfo downInfo) {
        downloadTasks.remove(downInfo.getUrl());
        downloadObservers.remove(downInfo.getUrl());
    }


    /**
     * The first call creates the instance and both download maps together; the download and task
     * methods depend on this.
     */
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
     * interceptor that addLoggingInterceptor adds, which logs request and response lines only.
     */
    public HttpManager buildRetrofit() {
        retrofitClient = new RetrofitClient( baseUrl, okHttpBuilder
                .addInterceptor(new HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build());
        return instance;
    }


    // filter repeat task by judging down url
    public void download(DownInfo downInfo, ProgressListener listener, DownObserver observer) {
        // Does nothing when downInfo is null or an observer is already registered for the URL, so
        // repeated calls during a running download are ignored.
        if (downInfo != null && HttpManager.downloadObservers.get(downInfo.getUrl()) == null) {
            ApiService service = null;
            if (downloadTasks.containsKey(downInfo.getUrl())) {
                // Switches to the stored DownInfo, so its saved length sets the resume offset and
                // it, not the caller's object, is written to and passed to the observer.
                downInfo = downloadTasks.get(downInfo.getUrl());
                service = downInfo.getService();
            } else {
                // Uses a client separate from okHttpBuilder, so headers and interceptors set on
                // the manager do not apply to downloads. Only the progress listener, a user-agent
                // of Android and host pinning do.
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                Map<String, String> headers = new HashMap<>();
                headers.put("user-agent", "Android");
                builder = ProgressHelper.attachProgressListener(listener, builder);
                builder.addInterceptor(new com.cytevia.oocllite.androidlib.net.HeaderInterceptor(headers));
                // pin the certificate of the download host
                try {
                    // On a malformed URL the stack trace is printed and the client is built
                    // without pinning.
                    builder.sslSocketFactory(TrustKit.getInstance().getSSLSocketFactory(new URL(downInfo.getUrl()).getHost()), TrustKit.getInstance().getTrustManager(new URL(downInfo.getUrl()).getHost()));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                // baseUrl must already be set, because Retrofit's builder rejects a null base URL.
                // The absolute download URL given through @Url replaces it for each call.
                service = new Retrofit.Builder()
                        .client(builder.build())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .baseUrl(baseUrl)
                        .build()
                        .create(ApiService.class);
                downInfo.setService(service);
                downloadTasks.put(downInfo.getUrl(), downInfo);

            }
            // Registered before subscribing, so pauseTask and stopTask can find the observer while
            // the request runs.
            downloadObservers.put(downInfo.getUrl(), observer);

            final DownInfo task = downInfo;
            // Without a user token, the download resumes from getLength(): a length of 1024 sends
            // "bytes=1024-". With a user token, it goes out as the USER_TOKEN header instead.
            if(downInfo.getUserToken() == null) {
                service.downloadRange("bytes=" + downInfo.getLength() + "-", downInfo.getUrl())
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(Schedulers.computation())
                        .map(new Function<ResponseBody, DownInfo>() {
                            @Override
                            public DownInfo apply(ResponseBody responseBody) throws IOException {
                                // Runs on the computation scheduler and writes the whole body to
                                // the task's file before the main-thread observer receives the
                                // DownInfo.
                                com.cytevia.oocllite.androidlib.util.FileUtil.writeResponseBodyToDisk(responseBody, new File(task.getFileName()));
                                return task;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            }else{
                service.downloadWithToken(downInfo.getUserToken(), downInfo.getUrl())
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(Schedulers.computation())
                        .map(new Function<ResponseBody, DownInfo>() {
                            @Override
                            public DownInfo apply(ResponseBody responseBody) throws IOException {
                                // Same write as the ranged branch, with its result logged.
                                Log.v("HttpManager", "save file: " + com.cytevia.oocllite.androidlib.util.FileUtil.writeResponseBodyToDisk(responseBody, new File(task.getFileName())));
                                return task;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            }
        }

    }

    // dynamic request with parmas
    public <T> T postWithParam(String url, String postString, HttpCallback httpCallback) {
        // The (T) cast returns the ResponseSubscriber from subscribeWith. No lifecycle binding is
        // applied, so the call runs until it gets a response or an error.
        return (T) retrofitClient.getApiService().postWithParam(url, postString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getTransformer())
                .subscribeWith(new ResponseSubscriber(httpCallback));
    }

    public <T> T get(String url, HttpCallback httpCallback) {
       // Ends the request when the bound lifecycle emits STOP, so lifecycleProvider must be bound
       // before this is called.
       return (T)retrofitClient.getApiService().get(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLifecycle.bindUntilEvent(lifecycleProvider, ActivityEvent.STOP))
               .compose(getTransformer())
                .subscribeWith(new ResponseSubscriber(httpCallback));

    }
    public <T> T getWithQuery(String url, Map<String, String> query, HttpCallback httpCallback) {
        // Bound until DESTROY rather than STOP, so the request continues past the screen's stop.
        return (T)retrofitClient.getApiService().getWithQuery(url, query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLifecycle.bindUntilEvent(lifecycleProvider, ActivityEvent.DESTROY))
                .compose(getTransformer())
                .subscribeWith(new ResponseSubscriber(httpCallback));
    }




    /**
     * Once built, the cached transformer is returned; T only types the first build, because later
     * calls get that same instance.
     */
    public <T> FlowableTransformer getTransformer() {
        if (transformer != null) {
            return transformer;
        }

        return transformer = new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                // Replaces any upstream error with its ApiException form, so
                // ResponseSubscriber.onError receives an ApiException.
                return upstream.onErrorResumeNext(new ErrorMapper<T>());
            }
        };
    }

    private static class ErrorMapper<T> implements Function<Throwable, Flowable<T>> {
        @Override
        public Flowable<T> apply(Throwable throwable) {
            return Flowable.error(ErrorHandler.toApiException(throwable));
        }
    }


    // dynamic request with parmas
    public <T> T postBody(String url, RequestBody body, HttpCallback httpCallback) {
        return (T) retrofitClient.getApiService().postBody(url, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getTransformer())
                .subscribeWith(new ResponseSubscriber(httpCallback));
    }
    /**
     * pause download task
     * @param downInfo
     */
    public void pauseTask( DownInfo downInfo) {
        if (downInfo == null)
            return;

        // The state is set even when no download is running for the URL.
        downInfo.setState(DownState.PAUSE);
        // Unlike stopTask, this also forgets the stored task. The next download of the URL then
        // builds a new client and resumes from the caller's DownInfo length.
        if (downloadObservers.containsKey(downInfo.getUrl())) {
            DownObserver observer = downloadObservers.get(downInfo.getUrl());
            observer.dispose();
            downloadObservers.remove(downInfo.getUrl());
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

        // Keeps the downloadTasks entry, so a later download of the URL reuses the stored DownInfo
        // and its service.
        downInfo.setState(DownState.STOP);
        if (downloadObservers.containsKey(downInfo.getUrl())) {
            DownObserver observer = downloadObservers.get(downInfo.getUrl());
            observer.dispose();
            downloadObservers.remove(downInfo.getUrl());
        }
    }

    // dynamic request with parmas
    public <T> T postWithMap(String url, Map<String, String> params, HttpCallback httpCallback) {
        // The map goes as the request body through the Gson converter, so it is sent as a JSON
        // object rather than as form fields.
        return (T) retrofitClient.getApiService().postWithBody(url, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getTransformer())
                .subscribeWith(new ResponseSubscriber(httpCallback));
    }

    public HttpManager setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        // A null or empty URL only prints a stack trace; the value is still stored, and it fails
        // later when Retrofit is built with it.
        if (baseUrl == null || baseUrl.isEmpty()) {
            try {
                throw  new Exception("the base url can't be null");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }


    /**
     * add interceptor
     * @param interceptor
     * @return
     */
    public HttpManager addInterceptor(Interceptor interceptor) {
        okHttpBuilder.addInterceptor(interceptor);
        return instance;

    }

    public HttpManager setHeaders(Map<String, String> headers) {
        // Each call adds another HeaderInterceptor, so two calls apply both maps to every request.
        okHttpBuilder.addInterceptor(new HeaderInterceptor(headers));
        return instance;

    }

    public HttpManager bindActivity(BaseActivity activity) {
        // Replaces any earlier binding, so the activity or fragment bound last controls requests
        // made after that.
        this.lifecycleProvider = activity.lifecycle();
        return instance;
    }

    public HttpManager bindFragment(BaseFragment fragment) {
        this.lifecycleProvider = fragment.lifecycle();
        return instance;
    }

    // log request and response lines, without headers and bodies
    public HttpManager addLoggingInterceptor() {
        okHttpBuilder.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC));
        return instance;
    }


    /**
     * Drops every header, interceptor and pin added so far. The current retrofitClient keeps its
     * old client until buildRetrofit runs again.
     */
    public HttpManager resetBuilder() {
        okHttpBuilder = new OkHttpClient.Builder();
        return instance;
    }

    /**
     * Pins TLS on the shared builder to TrustKit's socket factory and trust manager for this URL's
     * host, independent of the stored baseUrl. A malformed URL leaves the builder unchanged.
     */
    public HttpManager pinHost(String baseUrl) {
        try {
            okHttpBuilder.sslSocketFactory(
                        TrustKit.getInstance().getSSLSocketFactory(new URL(baseUrl).getHost()),
                        TrustKit.getInstance().getTrustManager(new URL(baseUrl).getHost()));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return instance;
    }

    public HttpManager addNetworkInterceptor(Interceptor interceptor) {
        // Network interceptors run only for requests that actually reach the network, after
        // redirects and retries are resolved.
        okHttpBuilder.addNetworkInterceptor(interceptor);
        return instance;
    }
}
