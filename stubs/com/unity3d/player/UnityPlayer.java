/*
 * Stand-in for the Unity engine's player, which cannot be had here: a plain view with only the
 * members that the activity calls. Each prints one line of what it was told; UnitySendMessage
 * also keeps the messages, as "Object.Method(text)", for tests to read.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends View {
    public static final List<String> messages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        told("created");
    }

    public static void UnitySendMessage(String object, String method, String text) {
        String message = object + "." + method + "(" + text + ")";
        messages.add(message);
        System.out.println("Unity <- " + message);
    }

    private static void told(String what) {
        System.out.println("Unity player <- " + what);
    }

    public void newIntent(Intent intent) { told("newIntent " + intent); }

    public void destroy() { told("destroy"); }

    public void pause() { told("pause"); }

    public void resume() { told("resume"); }

    public void start() { told("start"); }

    public void stop() { told("stop"); }

    public void configurationChanged(Configuration newConfig) { told("configurationChanged " + newConfig); }

    public void windowFocusChanged(boolean hasFocus) { told("windowFocusChanged " + hasFocus); }

    public void lowMemory() { told("lowMemory"); }

    /**
     * Always claims the event as handled; the real player reports whether Unity took it.
     */
    public boolean injectEvent(InputEvent event) {
        told("injectEvent " + event);
        return true;
    }
}
