/*
 * Records user actions as Firebase Analytics events: each public method packs its arguments into a
 * Bundle under a fixed event name and hands it to logEvent, which sends it to analytics and also
 * passes it to App.log as text. The three city events (refresh, add, remove) put the same item
 * fields in the same slots: code as ID, name as name and state as category. Reports can therefore
 * group them the same way.
 */
package com.fendazo.aemetweather.helpers;

import android.content.Context;
import android.os.Bundle;

import com.fendazo.aemetweather.App;
import com.google.firebase.analytics.FirebaseAnalytics;

public class EventsHelper {
    public static void menuChange(Context context, String menuTag) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, menuTag);
        logEvent(context, "menu_change", params);
    }

    public static void aboutAction(Context context, String action) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, action);
        logEvent(context, "about_action", params);
    }

    public static void refreshWeather(Context context, String code, String name, String state, boolean force) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, code);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, state);
        // force has no standard item parameter, so it goes under its own custom key next to the
        // item fields.
        params.putBoolean("force", force);
        logEvent(context, "refresh_weather", params);
    }

    public static void search(Context context, String term) {
        // A null or empty term logs nothing, so an empty query never produces a search_city event.
        if (term != null && !term.isEmpty()) {
            Bundle params = new Bundle();
            params.putString("term", term);
            logEvent(context, "search_city", params);
        }
    }

    public static void addCity(Context context, String code, String name, String state) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, code);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, state);
        logEvent(context, "add_city", params);
    }

    public static void removeCity(Context context, String code, String name, String state) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, code);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, state);
        logEvent(context, "remove_city", params);
    }

    public static void missingState(Context context, String state, String value) {
        Bundle params = new Bundle();
        // Plain custom keys are used here instead of the item parameters, so these events stay
        // apart from the city events in reports.
        params.putString("state", state);
        params.putString("description", value);
        logEvent(context, "missing_state", params);
    }

    private static void logEvent(Context context, String event, Bundle params) {
        // The analytics instance is looked up on every call, not cached. The same event name and
        // bundle text are then written to the app log.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.logEvent(event, params);
        App.log(event + " " + params.toString());
    }
}
