/*
 * Builds Retrofit instances for two backends: the data server, whose requests carry device,
 * version, branch and user headers and whose JSON uses underscore field names, and the trade
 * server, which gets neither. Each call makes a new OkHttp client whose interceptors first buffer
 * the response body through RawJsonInterceptor and then add headers. The Gson converter and RxJava
 * 2 call adapter let interface methods return either Call or Observable.
 */
package jp.co.welrito.pflashtab.utils.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import jp.co.welrito.pflashtab.R;
import jp.co.welrito.pflashtab.utils.AppUtil;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static Retrofit getClient( Context _context ){
        // Data-server client: base URL from resources with headers on, so relative ApiInterface
        // paths resolve against it.
        return getClient( _context, _context.getString(R.string.url_base), true );
    }
    public static Retrofit getTradeClient( Context _context ){
        // Trade-server client: no custom headers and default Gson naming, so JSON keys must match
        // Java field names exactly.
        return getClient( _context, _context.getString(R.string.url_trade_base), false );
    }

    private static Retrofit getClient( Context _context, String _baseUrl, boolean _use_header ) {
        //OkHttpClientの生成
        OkHttpClient.Builder httpClientBuilder = getHttpClientBuilderWithIsSSL(_baseUrl.startsWith("https"));
        // Added before the header interceptor, so as an application interceptor it runs first and
        // reads the body only after the header interceptor has proceeded.
        httpClientBuilder.interceptors().add( new RawJsonInterceptor() );

        //provide parameter
        final SharedPreferences sp = _context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        final String uniqueId = AppUtil.getUniqueId( _context );
        // Device ID and version are read once and reused for every request from this client, while
        // branch and user IDs are read from preferences per request, so a new login applies
        // without rebuilding the client.
        final String appVersion = AppUtil.getVersionName( _context );

        //header parameter add
        httpClientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder builder = original.newBuilder()
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded, application/json")
                    ;
            if( _use_header ) {
                builder.addHeader("device_id", uniqueId)
                       .addHeader("version", appVersion)
                       .addHeader("branch_id", sp.getString("branch_id", ""))
                       .addHeader("user_id", sp.getString("user_id", ""))
                ;
            }
            Request request = builder.build();

            return chain.proceed( request );
        }).build();

        OkHttpClient client = httpClientBuilder.build();

        Gson plainGson = new GsonBuilder()
                .create();
        // With underscore naming a Java field branchId maps to the JSON key branch_id, and dates
        // parse only in the twelve-digit year-to-minute pattern.
        Gson gson =  _use_header
                ? new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .setDateFormat("yyyyMMddHHmm")
                        .create()
                : plainGson;

        return new Retrofit.Builder()
                .baseUrl( _baseUrl )
                .client(client)
                .addConverterFactory( GsonConverterFactory.create(gson) )
                .addCallAdapterFactory( RxJava2CallAdapterFactory.create() )
                .build();
    }

    private static OkHttpClient.Builder getHttpClientBuilderWithIsSSL(boolean _isSSL ){
        if( _isSSL ) {
            // Only https base URLs get the five-second connect, read and write timeouts and
            // explicit redirect and retry settings; plain http keeps OkHttp defaults.
            return new OkHttpClient.Builder()
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .retryOnConnectionFailure(true)
                    .cache(null)
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS);
        }else {
            return new OkHttpClient.Builder();
        }
    }

    private static class RawJsonInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed( chain.request() );
            // string() consumes the one-shot body stream, so the body is rebuilt from the buffered
            // text with its original content type; a null body throws NullPointerException.
            String rawJson = Objects.requireNonNull(response.body()).string();
            return response.newBuilder()
                    .body(ResponseBody.create(rawJson, Objects.requireNonNull(response.body()).contentType()))
                    .build();
        }
    }
}
