/*
 * OkHttp interceptor that decorates each outgoing request before passing it down the chain. It
 * adds a sign query parameter and a User-Agent header when these are non-empty, plus fixed charset
 * and language headers and country and appPkgName query parameters. The sign and user agent are
 * fixed at construction, while the locale and country are read on every request.
 */
package com.bralerix.plugin.kika.request;

import android.text.TextUtils;

import com.bralerix.plugin.kika.utils.CommonUtils;
import com.bralerix.plugin.managers.App;
import com.bralerix.plugin.utils.AppUtils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {

    private final String mSign;
    private final String mUserAgent;

    public RequestInterceptor(String sign, String userAgent) {
        this.mSign = sign;
        this.mUserAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        Request.Builder builder = original.newBuilder();
        HttpUrl.Builder urlBuilder = original.url().newBuilder();

        if (!TextUtils.isEmpty(mSign)) {
            // The value is added as already percent-encoded, so mSign must be URL-safe or
            // pre-encoded, whereas addQueryParameter below encodes its values itself.
            urlBuilder.addEncodedQueryParameter("sign", mSign);
        }

        if (!TextUtils.isEmpty(mUserAgent)) {
            // addHeader appends rather than replaces, so any User-Agent already on the request
            // stays alongside this one.
            builder.addHeader("User-Agent", mUserAgent);
        }

        builder.addHeader("Accept-Charset", "UTF-8")
                .addHeader("Accept-Language", Locale.getDefault().toString());

        urlBuilder.addQueryParameter("country", CommonUtils.getCountry(App.getContext()));
        // The reported package name depends on AppUtils.isForIkey() rather than on this app's own
        // package.
        String appPkgName = AppUtils.isForIkey() ? "com.emoji.ikeyboard" : "com.qisiemoji.inputmethod";
        urlBuilder.addQueryParameter("appPkgName", appPkgName);

        // The rebuilt URL is combined with the header builder, and the result replaces the
        // original request for the rest of the chain.
        Request request = builder.url(urlBuilder.build()).build();

        return chain.proceed(request);
    }
}
