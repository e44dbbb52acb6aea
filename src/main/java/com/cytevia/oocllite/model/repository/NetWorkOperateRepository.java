/*
 * Six request helpers wrap the shared HttpManager. Each merges a default user-agent with the
 * caller's headers, resets and configures the manager's builder with a base address and chosen
 * interceptors, then sends one request. Results come back through an HttpCallback whose onStart,
 * onComplete, onSuccess and onError are forwarded one to one to the caller's ResultCallback, some
 * with a trace log first. The post methods send nothing when their body or parameters are null,
 * while the get methods always send, picking the plain or query form by whether the query map is
 * null.
 */
package com.cytevia.oocllite.model.repository;

import android.util.Log;

import com.cytevia.oocllite.androidlib.base.BaseActivity;
import com.cytevia.oocllite.androidlib.base.BaseFragment;
import com.cytevia.oocllite.androidlib.callback.HttpCallback;
import com.cytevia.oocllite.androidlib.net.HttpManager;
import com.cytevia.oocllite.androidlib.net.cookie.AddCookieInterceptor;
import com.cytevia.oocllite.androidlib.net.cookie.SaveCookieInterceptor;
import com.cytevia.oocllite.callback.ResultCallback;

import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps no state of its own; every method begins with resetBuilder() on the single HttpManager
 * instance and builds its configuration there before sending.
 */
public class NetWorkOperateRepository
{
    /**
     * Sends param as one string body through postWithParam to url on the portal base address, with
     * both cookie interceptors, a logging interceptor and the given activity passed to
     * bindActivity.
     */
    public void formPost(BaseActivity activity, String url, String param, Map<String, String> headers, ResultCallback netWorkResponseContract)
    {
        // The default user-agent goes in first, so the caller's headers, copied after it, win on a
        // clash: headers {user-agent=Test} leave user-agent=Test in head. A null headers map just
        // keeps the default.
        HashMap<String, String> head = new HashMap<>();
        head.put("user-agent", "Android");
        if (headers != null) {
            head.putAll(headers);
        }

        HttpManager httpManager = HttpManager.getInstance().resetBuilder()
                .setBaseUrl("https://portal-api.example")
                .addInterceptor(new AddCookieInterceptor())
                .addNetworkInterceptor(new SaveCookieInterceptor())
                .bindActivity(activity)
                .setHeaders(head)
                .addLoggingInterceptor()
                .buildRetrofit();

        // With a null param nothing is sent and no callback method ever fires, so the caller's
        // onStart and onComplete never arrive.
        if (param != null) {
            httpManager.postWithParam(url, param, new HttpCallback()
            {
                @Override
                public void onStart()
                {
                    // Each event is logged under RepoTrace before it is forwarded, so the order in
                    // which the four events arrive shows up in the log.
                    Log.v("RepoTrace", "onStart");
                    netWorkResponseContract.onStart();
                }

                @Override
                public void onComplete()
                {
                    Log.v("RepoTrace", "onComplete");
                    netWorkResponseContract.onComplete();
                }

                @Override
                public void onSuccess(Object data)
                {
                    Log.v("RepoTrace", "onSuccess");
                    netWorkResponseContract.onSuccess(data);
                }

                @Override
                public void onError(Throwable e)
                {
                    Log.v("RepoTrace", "onError");
                    netWorkResponseContract.onError(e);
                }
            });
        }
    }

    /**
     * The activity overload of get targets the mobile base address and is the only method here
     * that calls pinHost(url). Like formPost, it adds both cookie interceptors and logging.
     */
    public void get(BaseActivity activity, String url, Map<String, String> query, Map<String, String> headers, ResultCallback netWorkResponseContract) {
        HashMap<String, String> head = new HashMap<>();
        head.put("user-agent", "Android");
        if (headers != null) {
            head.putAll(headers);
        }
        HttpManager httpManager = HttpManager.getInstance().resetBuilder().setBaseUrl("https://mobile-api.example")
                .addInterceptor(new AddCookieInterceptor())
                .addNetworkInterceptor(new SaveCookieInterceptor())
                .bindActivity(activity)
                .setHeaders(head)
                .pinHost(url)
                .addLoggingInterceptor()
                .buildRetrofit();

        // A null query takes the plain get; any non-null map, even an empty one, goes through
        // getWithQuery. Either way a request is sent, so the callback always gets its events.
        if (query == null) {
            httpManager.get(url, new HttpCallback() {
                // Forwards each event unchanged and without logging, unlike the post methods.
                @Override
                public void onStart() {
                    netWorkResponseContract.onStart();
                }

                @Override
                public void onComplete() {
                    netWorkResponseContract.onComplete();
                }

                @Override
                public void onSuccess(Object data) {
                    netWorkResponseContract.onSuccess(data);
                }

                @Override
                public void onError(Throwable e) {
                    netWorkResponseContract.onError(e);
                }
            });
        } else {
            httpManager.getWithQuery(url, query, new HttpCallback() {
                @Override
                public void onStart() {
                    netWorkResponseContract.onStart();
                }

                @Override
                public void onComplete() {
                    netWorkResponseContract.onComplete();
                }

                @Override
                public void onSuccess(Object data) {
                    netWorkResponseContract.onSuccess(data);
                }

                @Override
                public void onError(Throwable e) {
                    netWorkResponseContract.onError(e);
                }
            });
        }

    }

    /**
     * Posts a prepared body to the portal base address. Unlike the other methods it binds no
     * activity or fragment and adds neither cookie interceptor, only logging.
     */
    public void jsonPost(String url, RequestBody requestBody, Map<String, String> headers, ResultCallback netWorkResponseContract) {
        HashMap<String, String> head = new HashMap<>();
        head.put("user-agent", "Android");
        // Content-Type is set before the caller's headers are merged, so a caller can replace it;
        // with a null headers map the request keeps application/json with utf-8.
        head.put("Content-Type", "application/json; charset=utf-8");
        if (headers != null) {
            head.putAll(headers);
        }
        HttpManager httpManager = HttpManager.getInstance().resetBuilder()
                .setBaseUrl("https://portal-api.example")
                .setHeaders(head)
                .addLoggingInterceptor()
                .buildRetrofit();

        // As with formPost, a null requestBody sends nothing and the caller's callback never hears
        // a single event.
        if (requestBody != null){
            httpManager.postBody(url, requestBody, new HttpCallback() {
                @Override
                public void onStart() {
                    // The JsonTrace tag keeps these log lines apart from the RepoTrace ones
                    // written by the form and map posts.
                    Log.v("JsonTrace", "onStart");
                    netWorkResponseContract.onStart();
                }

                @Override
                public void onComplete() {
                    Log.v("JsonTrace", "onComplete");
                    netWorkResponseContract.onComplete();
                }

                @Override
                public void onSuccess(Object data) {
                    Log.v("JsonTrace", "onSuccess");
                    netWorkResponseContract.onSuccess(data);
                }

                @Override
                public void onError(Throwable e) {
                    Log.v("JsonTrace", "onError");
                    netWorkResponseContract.onError(e);
                }
            });
        }
    }

    /**
     * Posts param as a map through postWithMap to the portal base address, with both cookie
     * interceptors and the activity bound. No logging interceptor is added here, unlike formPost.
     */
    public void post(BaseActivity activity, String url, Map<String, String> param, Map<String, String> headers, ResultCallback netWorkResponseContract)
    {
        HashMap<String, String> head = new HashMap<>();
        head.put("user-agent", "Android");
        if (headers != null) {
            head.putAll(headers);
        }

        HttpManager httpManager = HttpManager.getInstance().resetBuilder()
                .setBaseUrl("https://portal-api.example")
                .addInterceptor(new AddCookieInterceptor())
                .addNetworkInterceptor(new SaveCookieInterceptor())
                .bindActivity(activity)
                .setHeaders(head)
                .buildRetrofit();

        // A null param map sends nothing and fires no callback, so onStart and onComplete never
        // reach the caller; an empty map is still posted.
        if (param != null) {
            httpManager.postWithMap(url, param, new HttpCallback()
            {
                @Override
                public void onStart()
                {
                    Log.v("RepoTrace", "onStart");
                    netWorkResponseContract.onStart();
                }

                @Override
                public void onComplete()
                {
                    Log.v("RepoTrace", "onComplete");
                    netWorkResponseContract.onComplete();
                }

                @Override
                public void onSuccess(Object data)
                {
                    Log.v("RepoTrace", "onSuccess");
                    netWorkResponseContract.onSuccess(data);
                }

                @Override
                public void onError(Throwable e)
                {
                    Log.v("RepoTrace", "onError");
                    netWorkResponseContract.onError(e);
                }
            });
        }
    }

    /**
     * Same map post as the activity overload, but bound through bindFragment and sent to the
     * mobile base address. The same url therefore reaches a different host depending on which
     * overload is called.
     */
    public void post(BaseFragment fragment, String url, Map<String, String> param, Map<String, String> headers, ResultCallback netWorkResponseContract)
    {
        HashMap<String, String> head = new HashMap<>();
        head.put("user-agent", "Android");
        if (headers != null) {
            head.putAll(headers);
        }

        HttpManager httpManager = HttpManager.getInstance().resetBuilder()
                .setBaseUrl("https://mobile-api.example")
                .addInterceptor(new AddCookieInterceptor())
                .addNetworkInterceptor(new SaveCookieInterceptor())
                .bindFragment(fragment)
                .setHeaders(head)
                .buildRetrofit();

        // A null param map sends nothing and fires no callback, the same rule as the activity
        // overload.
        if (param != null) {
            httpManager.postWithMap(url, param, new HttpCallback()
            {
                @Override
                public void onStart()
                {
                    Log.v("RepoTrace", "onStart");
                    netWorkResponseContract.onStart();
                }

                @Override
                public void onComplete()
                {
                    Log.v("RepoTrace", "onComplete");
                    netWorkResponseContract.onComplete();
                }

                @Override
                public void onSuccess(Object data)
                {
                    Log.v("RepoTrace", "onSuccess");
                    netWorkResponseContract.onSuccess(data);
                }

                @Override
                public void onError(Throwable e)
                {
                    Log.v("RepoTrace", "onError");
                    netWorkResponseContract.onError(e);
                }
            });
        }
    }

    /**
     * Mirrors the activity overload of get, with both cookie interceptors and logging on the
     * mobile base address, but it binds the fragment and does not call pinHost.
     */
    public void get(BaseFragment fragment, String url, Map<String, String> query, Map<String, String> headers,  ResultCallback netWorkResponseContract){
        HashMap<String, String> head = new HashMap<>();
        head.put("user-agent", "Android");
        if (headers != null) {
            head.putAll(headers);
        }
        HttpManager httpManager = HttpManager.getInstance().resetBuilder().setBaseUrl("https://mobile-api.example")
                .addInterceptor(new AddCookieInterceptor())
                .addNetworkInterceptor(new SaveCookieInterceptor())
                .bindFragment(fragment)
                .setHeaders(head)
                .addLoggingInterceptor()
                .buildRetrofit();

        // A null query takes the plain get, and any other map, empty included, goes through
        // getWithQuery, so a request is always sent.
        if (query == null) {
            httpManager.get(url, new HttpCallback() {
                @Override
                public void onStart() {
                    netWorkResponseContract.onStart();
                }

                @Override
                public void onComplete() {
                    netWorkResponseContract.onComplete();
                }

                @Override
                public void onSuccess(Object data) {
                    netWorkResponseContract.onSuccess(data);
                }

                @Override
                public void onError(Throwable e) {
                    netWorkResponseContract.onError(e);
                }
            });
        } else {
            // Both branches forward the four events unchanged, so the caller cannot tell which
            // form was used.
            httpManager.getWithQuery(url, query, new HttpCallback() {
                @Override
                public void onStart() {
                    netWorkResponseContract.onStart();
                }

                @Override
                public void onComplete() {
                    netWorkResponseContract.onComplete();
                }

                @Override
                public void onSuccess(Object data) {
                    netWorkResponseContract.onSuccess(data);
                }

                @Override
                public void onError(Throwable e) {
                    netWorkResponseContract.onError(e);
                }
            });
        }
    }
}
