/*
 * Stand-in for Parse's Facebook sign-in utilities. Facebook sign-in is a service that is not
 * rebuilt here: the Facebook profile comes from the app's settings (fb_profile_* strings) instead of
 * the Facebook app or the internet, and the sign-in itself is real: it logs in or signs up through
 * the Parse SDK with authData for the provider "facebook", which the local server's stand-in
 * module accepts.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import bolts.Continuation;
import bolts.Task;

public final class ParseFacebookUtils {

    private static final String PROVIDER = "facebook";

    private ParseFacebookUtils() {
    }

    public static boolean isLinked(ParseUser user) {
        return user.isLinked(PROVIDER);
    }

    /**
     * The profile the Facebook "me" request would give: id, name, email and gender.
     */
    public static JSONObject getProfile(Context context) throws JSONException {
        return new JSONObject()
                .put("id", setting(context, "fb_profile_id"))
                .put("name", setting(context, "fb_profile_name"))
                .put("email", setting(context, "fb_profile_email"))
                .put("gender", setting(context, "fb_profile_gender"));
    }

    /**
     * Logs in the profile's Facebook user, signing it up on its first login; the callback runs on
     * the main thread with the user, or with the error.
     */
    public static void logIn(Activity activity, final LogInCallback callback) {
        // Unlike the real logIn, which gets the token and its expiry from a Facebook sign-in, this
        // stub builds authData from the configured profile id alone, with a token of "token-" plus
        // that id and a fixed expiration.
        Map<String, String> authData = new HashMap<String, String>();
        String id = setting(activity, "fb_profile_id");
        authData.put("id", id);
        authData.put("access_token", "token-" + id);
        authData.put("expiration_date", "2099-01-01T00:00:00.000Z");

        ParseUser.logInWithInBackground(PROVIDER, authData).continueWith(new Continuation<ParseUser, Void>() {
            @Override
            public Void then(Task<ParseUser> task) {
                Exception error = task.getError();
                callback.done(task.getResult(), error == null ? null
                        : error instanceof ParseException ? (ParseException) error
                        : new ParseException(ParseException.OTHER_CAUSE, error.getMessage()));
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The real sign-in returns through the Facebook activity's result; this one finishes inside
     * logIn, so there is no pending sign-in to complete.
     */
    public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
    }

    private static String setting(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
