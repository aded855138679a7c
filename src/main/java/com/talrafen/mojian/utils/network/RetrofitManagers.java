package com.talrafen.mojian.utils.network;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the request service for the base URL set last and runs its requests: off the main
 * thread, with the listener called on the main thread.
 */
public class RetrofitManagers {
    private static final String SERVER_PROPERTY = "mojian.server";
    private static RetrofitManagers instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    private String headerUrl;
    private RequestService requestService;

    protected RetrofitManagers() {
    }

    public static synchronized RetrofitManagers getInstance() {
        if (instance == null) {
            instance = new RetrofitManagers();
        }
        return instance;
    }

    /**
     * With the system property mojian.server set (e.g. http://127.0.0.1:8080), the url's scheme,
     * host and port become the setting's, path and query kept; unset, the url is returned as is.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int hostStart = url.indexOf("://");
        hostStart = hostStart < 0 ? 0 : hostStart + 3;
        int pathStart = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int index = url.indexOf(c, hostStart);
            if (index >= 0 && index < pathStart) {
                pathStart = index;
            }
        }
        return server + url.substring(pathStart);
    }

    public synchronized void setHEADER_URL(String url) {
        String base = serverUrl(url);
        if (!base.equals(headerUrl)) {
            headerUrl = base;
            requestService = new Retrofit.Builder()
                    .baseUrl(base)
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(RequestService.class);
        }
    }

    public synchronized RequestService getRequestService() {
        return requestService;
    }

    /**
     * Status "1001" with data goes to onSuccess(data); any other reply to onStatus; a failed
     * request or an unreadable reply to onError.
     */
    public <T> Disposable doRequest(Observable<RequestService.Result<T>> observable, final RxObserverListener<T> listener) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if ("1001".equals(result.status) && result.data != null) {
                        listener.onSuccess(result.data);
                    } else {
                        listener.onStatus(new ErrorBean(result.status, result.message));
                    }
                }, listener::onError);
    }
}
