package com.dranetor.room.chat.tools;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * One shared AsyncHttpClient for the chat server's pages; urls are relative to BASE_URL.
 */
public class ChatRestClient {

    private static final String BASE_URL = "http://chat-rooms.example/";

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(BASE_URL + url, params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(BASE_URL + url, params, responseHandler);
    }
}
