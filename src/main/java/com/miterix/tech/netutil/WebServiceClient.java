package com.miterix.tech.netutil;

import android.content.Context;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a form to one of the server's scripts and hands back the reply's text.
 */
public class WebServiceClient {

    private static final OkHttpClient client = new OkHttpClient();

    private Context m_context;

    public WebServiceClient(Context c) {
        m_context = c;
    }

    /**
     * Throws IOException when the server can't be reached or answers with an error status.
     */
    public String sendDataToServerNew(String url, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
