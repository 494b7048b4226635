package com.dranetor.room.chat.tools;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * All state is held in static fields, so it lives for the process, not per instance.
 */
public class GlobalTchat extends Application {

    public static String user = "noname";
    public static String id = "0";
    public static String roomId = "0" ;
    public static String lastMsgId = "0";
    public static Boolean ajaxProcess=false;
    public static String room="";
    public static String img = "m1";
    /**
     * Starts null and is filled by volley() on first call; read through volley() so every caller
     * shares one queue instead of building a new one per request.
     */
    public static RequestQueue queue = null;
    public static String textColor = "#000000";
    public static Drawable textColorIcon = null;
    public static StringRequest strReq = null;

    /**
     * Returns the shared Volley request queue, creating it on first use.
     */
    public static RequestQueue volley(Context context){
        // The check and assignment are not synchronized, so two threads calling at once can each
        // create a queue.
        if(queue==null)
            queue = Volley.newRequestQueue(context);
        return queue;
    }

    public static String getCurrentUser() {
        return user;
    }

    public static String getCurrentUserId() {
        return id;
    }

    public static void setUser(String s) {
        user = s;
    }

    public static void setUserId(String s){
        id = s;
    }

    public static void setFile(String s){
        // Nothing is stored.
    }

}
