/*
 * Sends the app's network requests through Retrofit and reports each result to a
 * CommunicationWorkerDelegate. Each constructor starts its request at once. The map form posts
 * parameters to a base URL built from the method string. It uses an OkHttp client that trusts only
 * a certificate from the app's raw resources and accepts only ApiService.HOST_NAME, then decrypts
 * the string reply and parses it as JSON. The pin form asks the postal pincode service for city
 * and state. Both Retrofit services sit in static fields and are rebuilt for every request, and
 * the static context must be set by the map constructor before createService reads the
 * certificate.
 */
package com.app.spardhamantraacademy.networking;

import android.content.Context;

import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.utilities.EncryptDecrypt;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class APIClient {

    // All Variables
    String tag = APIClient.class.getSimpleName();
    /**
     * Static, so the context from the most recent map constructor is the one createService uses to
     * open the certificate resource for every later request.
     */
    public static Context context;
    private String method;
    private Map<String, String> requestParam;
    /**
     * Shared by all instances and overwritten on each request; getApiService and
     * getApiServiceForPincode return them right after rebuilding them.
     */
    private static ApiService apiService, apiServicePincode;
    /**
     * Receives the outcome from the Retrofit callbacks; when it is null, the catch blocks skip the
     * call instead of failing again.
     */
    private CommunicationWorkerDelegate delegate;
    private String key, url;

    // **********************************************************************************************
    //                                  Constructor
    // **********************************************************************************************


    public APIClient(String pin, CommunicationWorkerDelegate delegate,String method) {
        // Pincode form: no context is stored, because the pincode service needs no certificate,
        // and the request is queued straight away.
        this.delegate = delegate;
        this.method = method;
        callPincodeRequest(pin,method);
    }

    public APIClient(Map<String, String> parameter, String method, CommunicationWorkerDelegate delegate, Context mContext) {
        this.delegate = delegate;
        this.requestParam = parameter;
        this.method = method;
        // Assigns the static field, so this must run before createService reads context; a
        // pincode-only caller leaves it unchanged.
        this.context = mContext;

        // method serves both as the URL path and as the tag echoed back to the delegate.
        callRequest(parameter,method);
    }

    // **********************************************************************************************
    //                                  Call Request
    // **********************************************************************************************


    public static void createService(String path) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            CertificateException {
        // Loads the single CA certificate bundled as a raw resource; the finally closes the stream
        // even when parsing fails.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = context.getResources().openRawResource(R.raw.b5718d309b9e07a);
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
        } finally {
            caInput.close();
        }

        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // load(null, null) creates an empty in-memory key store, so the trust store holds only the
        // certificate added next.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // Trust managers built from this store accept only server chains that lead to that one
        // certificate, not the device's system CAs.
        tmf.init(keyStore);

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);

        // Gson converts the POST body map and the reply; with Object as the reply type, a JSON
        // string reply becomes a Java String.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();


        new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .sslSocketFactory(context.getSocketFactory())
                .build();

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // Accepts a hostname only when it equals ApiService.HOST_NAME, ignoring case; a connection
        // to any other name fails verification.
        client.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (hostname.equalsIgnoreCase(ApiService.HOST_NAME)) {
                    return true;
                }
                return false;
            }
        });

        // Connect and write time out after 10 s and reads after 30 s; these settings take effect
        // when the builder is built below.
        client.connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .sslSocketFactory(context.getSocketFactory())
                .build();

        apiService = new Retrofit.Builder().baseUrl("https://portal.example/api/" + path + "/").addConverterFactory(GsonConverterFactory.create(gson)).client(client.build()).build().create(ApiService.class);

   }

    public static void createServicePincode() {
        // Uses plain HTTP with the default trust setup and 240 s connect, write and read timeouts,
        // and needs no context.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
        OkHttpClient okClient = new OkHttpClient.Builder().connectTimeout(240L, TimeUnit.SECONDS).writeTimeout(240L, TimeUnit.SECONDS).readTimeout(240L, TimeUnit.SECONDS).build();
        apiServicePincode = new Retrofit.Builder().baseUrl("http://postalpincode.in").addConverterFactory(GsonConverterFactory.create(gson)).client(okClient).build().create(ApiService.class);
    }

    /**
     * Posts parameter as the JSON body and reports back asynchronously; this method returns before
     * any response arrives.
     */
    public void callRequest(Map<String, String> parameter, final String method) {
        // The endpoint path is passed as the method name
        ApiService apiTemp = getApiService(method);

        apiTemp.callWebService(parameter).enqueue(new Callback<Object>() {


            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                try {
                    System.out.println("********** APIClient callRequest onFailure " + method);
                    // A network or setup failure is reported as isSuccessful false with a null
                    // response.
                    delegate.onGotResponse(false, method, null);

                } catch (Exception e) {
                    System.out.println("********** APIClient callRequest onFailure Exception " + method);
                    // Reached when delegate is null, which makes the call above throw, or when the
                    // delegate itself throws; the null check stops a second throw.
                    if (delegate != null) delegate.onGotResponse(false, method, null);
                }
            }

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                try {
                    // The body must be a JSON string holding the encrypted payload;
                    // EncryptDecrypt.aesDec_CBC decrypts it, and the plain text is parsed as a
                    // JSON object.
                    JSONObject jsonResponse = new JSONObject(EncryptDecrypt.aesDec_CBC((String) response.body()));
                    delegate.onGotResponse(true, method, jsonResponse);

                } catch (Exception e) {
                    System.out.println("********** APIClient callRequest onResponse Exception " + method);
                    // A cast, decryption or JSON failure still reports isSuccessful true but with
                    // a null response, so delegates must check response for null.
                    if (delegate != null) delegate.onGotResponse(true, method, null);
                }
            }

        });

    }

    public void callPincodeRequest(final String pincode, final String method) {

        // method is not part of the URL here; it is only echoed back to the delegate.
        ApiService apiTemp = getApiServiceForPincode();

        apiTemp.getCityStates(pincode).enqueue(new Callback<Object>() {
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                try {
                    System.out.println("********** APIClient callPincodeRequest onFailure " + method);
                    delegate.onGotResponse(false, method, null);
                } catch (Exception e) {
                    System.out.println("********** APIClient callPincodeRequest onFailure Exception " + method);
                    if (delegate != null) delegate.onGotResponse(false, method, null);
                }
            }

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                try {
                    // Gson turns the untyped reply into LinkedTreeMap and ArrayList values; a
                    // missing Status makes the comparison below throw and land in the catch.
                    LinkedTreeMap map = (LinkedTreeMap) response.body();
                    String status = (String) map.get("Status");
                    JSONObject json = new JSONObject();
                    if (status.equalsIgnoreCase("Success")) {
                        // Only the first post office is read. Example: Status Success with
                        // PostOffice [{District: X, State: Y}, ...] yields {city: X, state: Y,
                        // correctJson: true}, while an empty list throws and reports a null
                        // response.
                        ArrayList details = (ArrayList) map.get("PostOffice");
                        json.put("city", ((LinkedTreeMap) details.get(0)).get("District"));
                        json.put("state", ((LinkedTreeMap) details.get(0)).get("State"));
                        json.put("correctJson", true);
                    } else {
                        // Any other status still counts as a successful call, flagged by
                        // correctJson false with no city or state.
                        json.put("correctJson", false);
                    }
                    delegate.onGotResponse(true, method, json);
                } catch (Exception e) {
                    System.out.println("********** APIClient callPincodeRequest onResponse Exception " + method);
                    if (delegate != null) delegate.onGotResponse(true, method, null);
                }


            }
        });
    }

    // **********************************************************************************************
    //                                  Common/Public Functions
    // **********************************************************************************************

    public ApiService getApiService(String path) {
        // A fresh certificate, SSL context and Retrofit service are built for every request path.
        try {
            createService(path);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // If setup threw, the stack trace is printed and the previous apiService is returned,
        // which is null when no setup has succeeded yet.
        return apiService;
    }

    public ApiService getApiServiceForPincode() {
        // Rebuilt on every call, like getApiService.
        createServicePincode();
        return apiServicePincode;
    }

}
