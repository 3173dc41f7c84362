/*
 * Persists app state in one private SharedPreferences file. Whichever typed accessor runs first
 * opens that file and caches it in the static preferences field, and every other method reads and
 * writes through putString, getString and their long, int and boolean siblings. Promos, settings,
 * categories, sortings and string arrays are stored as JSON text and rebuilt with Gson on each
 * read. Each of these falls back to an empty or default value when nothing is stored. The two
 * first-run flags are one-shot, because reading them also clears them. PushSettings keeps
 * per-category notification switches in the same file.
 */
package ch.zalridex.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import ch.zalridex.android.model.AppSettings;
import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.search.SearchRule;
import ch.zalridex.android.model.service.ServiceInfo;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Handles the application's shared preferences.
 */
public class AppPreferences {

    /**
     * Returns true only while the stored flag is absent or true. On that call the default true is
     * read, false is written and true is returned, so every later call reads false and only the
     * first caller ever sees true.
     */
    public static boolean isFirstRun(Context context) {
        boolean isFirst = true;
        boolean isFirstRun = AppPreferences.getBoolean(context, "app_first_run_flag", true);
        if (isFirstRun) {
            AppPreferences.markFirstRunDone(context);
        } else {
            isFirst = false;
        }

        return isFirst;
    }

    public static void setLastCategoryUpdate(Context context, long time) {
        putLong(context, "last_category_update", time);
    }

    /**
     * Returns 0 when setLastCategoryUpdate was never called.
     */
    public static long getLastCategoryUpdate(Context context) {
        return getLong(context, "last_category_update", 0);
    }

    /**
     * Uses the same one-shot pattern as isFirstRun but under its own key, so the info-screen flag
     * and the first-run flag are consumed independently of each other.
     */
    public static boolean consumeFirstRunInfoScreen(Context context) {
        boolean isFirst = true;
        boolean isFirstRun = AppPreferences.getBoolean(context, "app_first_run_info_screen_flag", true);
        if (isFirstRun) {
            AppPreferences.putBoolean(context, "app_first_run_info_screen_flag", false);
        } else {
            isFirst = false;
        }

        return isFirst;
    }

    private static void markFirstRunDone(Context context) {
        AppPreferences.putBoolean(context, "app_first_run_flag", false);
    }

    /**
     * The string is stored unchanged and must be a JSON array that getPromos can parse into
     * ServiceInfo objects.
     */
    public static void setPromoData(Context context, String promoData) {
        putString(context,"promo_data", promoData);
    }

    /**
     * Parses the stored JSON into a new list on each call. The empty default string short-circuits
     * to an empty list without calling Gson.
     */
    public static ArrayList<ServiceInfo> getPromos(Context context) {
        ArrayList<ServiceInfo> promoList = new ArrayList<>();
        String promoData = getString(context, "promo_data", "");
        if (!promoData.isEmpty()) {
            // Wrapping the fixed-size Arrays.asList result in a new ArrayList lets callers add or
            // remove entries.
            promoList = new ArrayList<>(Arrays.asList(new Gson().fromJson(promoData, ServiceInfo[].class)));
        }

        return promoList;
    }

    public static void setConfiguration(Context context, String promoData) {
        putString(context, "configuration", promoData);
    }

    /**
     * Deserializes on every call, so edits to the returned object are not saved unless new JSON is
     * written with setConfiguration. With nothing stored, a default-constructed AppSettings is
     * returned instead of null.
     */
    public static AppSettings getConfiguration(Context context) {
        String data = getString(context, "configuration", "");
        if (!data.isEmpty()) {
            AppSettings settings = new Gson().fromJson(data, AppSettings.class);
            return settings;
        }

        return new AppSettings();
    }

    public static void setCategoriesFull(Context context, String categoriesList) {
        putString(context, "categories_full", categoriesList);
    }

    public static List<Listing> getCategoriesFull(Context context) {
        // A null context returns an empty list at once, so getString is never reached with a null
        // context while the preferences file is still unopened.
        if (context == null) {
            return new ArrayList<>();
        }

        List<Listing> categories = new ArrayList<>();
        String items = getString(context, "categories_full", "");
        // Parsing runs only when the stored text is non-empty and also passes HtmlUtils.isValid;
        // otherwise the empty list is returned.
        if (! items.isEmpty() && HtmlUtils.isValid(items)) {
            try {
                // Arrays.asList gives a fixed-size list backed by the parsed array, so unlike
                // getPromos and getSortings, callers cannot add or remove entries.
                categories = Arrays.asList(new Gson().fromJson(items, Listing[].class));
            } catch (Exception e) {
                // Any exception from Gson, such as on malformed JSON, is swallowed and becomes an
                // empty list.
                categories = new ArrayList<>();
            }
        }

        return categories;
    }

    public static void setCategoriesSmall(Context context, String categoriesList) {
        putString(context, "categories_small", categoriesList);
    }

    public static void setSortings(Context context, String categoriesList) {
        putString(context, "sortings", categoriesList);
    }

    /**
     * Uses the same empty-or-parse pattern as getPromos and returns a mutable list of SearchRule.
     */
    public static ArrayList<SearchRule> getSortings(Context context) {
        String sortings = getString(context, "sortings", "");
        ArrayList<SearchRule> sortingList = new ArrayList<>();
        if (!sortings.isEmpty()) {
            sortingList = new ArrayList<>(Arrays.asList(new Gson().fromJson(sortings, SearchRule[].class)));
        }

        return sortingList;
    }

    /**
     * Follows the same rules as getCategoriesFull but reads the categories_small key.
     */
    public static List<Listing> getCategoriesSmall(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }

        List<Listing> categories = new ArrayList<>();
        String items = getString(context, "categories_small", "");
        if (! items.isEmpty() && HtmlUtils.isValid(items)) {
            try {
                categories = Arrays.asList(new Gson().fromJson(items, Listing[].class));
            } catch (Exception e) {
                categories = new ArrayList<>();
            }
        }

        return categories;
    }

    public static void setUsername(Context context, String username) {
        putString(context, "username", username);
    }

    public static String getUsername(Context context) {
        return getString(context, "username", "");
    }


    /**
     * Every writer opens the file on demand like the readers do. It then calls commit, which
     * writes synchronously, so the value is on disk when the method returns and the calling thread
     * waits for the write.
     */
    @SuppressLint("CommitPrefEdits")
    public static void putString(Context context, String key, String value) {
        if (preferences == null) {
            // The context is used only for this first open and later calls ignore it; a null
            // context at this point throws. MODE_PRIVATE keeps the file readable by this app
            // alone.
            preferences = context.getSharedPreferences("ch.zalridex.preferences.v.2", Context.MODE_PRIVATE);
        }
        preferences.edit().putString(key, value).commit();
    }
    /**
     * Each key must be read with the same type it was written with, because SharedPreferences
     * throws ClassCastException otherwise.
     */
    public static String getString(Context context, String key, String defaultValue) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("ch.zalridex.preferences.v.2", Context.MODE_PRIVATE);
        }
        return preferences.getString(key, defaultValue);
    }


    @SuppressLint("CommitPrefEdits")
    public static void putLong(Context context, String key, long value) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("ch.zalridex.preferences.v.2", Context.MODE_PRIVATE);
        }
        preferences.edit().putLong(key, value).commit();
    }
    public static long getLong(Context context, String key, long defaultValue) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("ch.zalridex.preferences.v.2", Context.MODE_PRIVATE);
        }
        return preferences.getLong(key, defaultValue);
    }


    @SuppressLint("CommitPrefEdits")
    public static void putInt(Context context, String key, int value) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("ch.zalridex.preferences.v.2", Context.MODE_PRIVATE);
        }
        preferences.edit().putInt(key, value).commit();
    }
    public static int getInt(Context context, String key, int defaultValue) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("ch.zalridex.preferences.v.2", Context.MODE_PRIVATE);
        }
        return preferences.getInt(key, defaultValue);
    }


    @SuppressLint("CommitPrefEdits")
    public static void putBoolean(Context context, String key, boolean value) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("ch.zalridex.preferences.v.2", Context.MODE_PRIVATE);
        }
        preferences.edit().putBoolean(key, value).commit();
    }
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("ch.zalridex.preferences.v.2", Context.MODE_PRIVATE);
        }
        return preferences.getBoolean(key, defaultValue);
    }


    public static void setAccessToken(Context context, String accessToken) {
        putString(context, "access_token", accessToken);
    }

    /**
     * Returns an empty string, not null, when no token has been saved.
     */
    public static String getAccessToken(Context context) {
        return getString(context, "access_token", "");
    }


    /**
     * The array is stored as JSON text under the given key, and getStringArray reverses it.
     */
    public static void putStringArray(Context context, String key, String[] values) {
        putString(context, key, new Gson().toJson(values));
    }

    public static String[] getStringArray(Context context, String key) {
        String values = getString(context, key, "");
        // A missing key gives a new empty array rather than null.
        return values.isEmpty() ? new String[] {} : new Gson().fromJson(values, String[].class);
    }


    /**
     * The locale goes to the localization library's LanguageSetting and is not written to this
     * preferences file.
     */
    public static void setLocale(Context context, Locale locale) {
        com.akexorcist.localizationactivity.core.LanguageSetting.setLanguage(context, locale);
    }


    /**
     * Each switch reads true until it is set, so every notification category starts enabled. The
     * key strings are what is on disk: the proposal and free-gift keys spell notification without
     * an s, and changing any key would drop saved choices.
     */
    public static class PushSettings {


        // global push enabled settings

        public static boolean isPushEnabled(Context context) {
            return AppPreferences.getBoolean(context, "settings_push_notifications_enabled", true);
        }

        public static void setPushEnabled(Context context, boolean isPushEnabled) {
            AppPreferences.putBoolean(context, "settings_push_notifications_enabled", isPushEnabled);
        }


        // reception enabled settings

        public static boolean isReceptionEnabled(Context context) {
            return AppPreferences.getBoolean(context, "settings_push_notifications_RECEPTION_enabled", true);
        }

        public static void setReceptionEnabled(Context context, boolean isPushEnabled) {
            AppPreferences.putBoolean(context, "settings_push_notifications_RECEPTION_enabled", isPushEnabled);
        }


        // price reduction push enabled settings

        public static boolean isPriceReductionEnabled(Context context) {
            return AppPreferences.getBoolean(context, "settings_push_notifications_PRICE_REDUCTION_enabled", true);
        }

        public static void setPriceReductionEnabled(Context context, boolean isPushEnabled) {
            AppPreferences.putBoolean(context, "settings_push_notifications_PRICE_REDUCTION_enabled", isPushEnabled);
        }


        // address change push enabled settings

        public static boolean isAddressChangeEnabled(Context context) {
            return AppPreferences.getBoolean(context, "settings_push_notifications_ADDRESS_CHANGE_enabled", true);
        }

        public static void setAddressChangeEnabled(Context context, boolean isPushEnabled) {
            AppPreferences.putBoolean(context, "settings_push_notifications_ADDRESS_CHANGE_enabled", isPushEnabled);
        }


        // sent push enabled settings

        public static boolean isSentEnabled(Context context) {
            return AppPreferences.getBoolean(context, "settings_push_notifications_SENT_enabled", true);
        }

        public static void setSentEnabled(Context context, boolean isPushEnabled) {
            AppPreferences.putBoolean(context, "settings_push_notifications_SENT_enabled", isPushEnabled);
        }


        // proposal push enabled settings
        public static boolean isProposalEnabled(Context context) {
            return AppPreferences.getBoolean(context, "settings_push_notification_PROPOSAL_enabled", true);
        }

        public static void setProposalEnabled(Context context, boolean isPushEnabled) {
            AppPreferences.putBoolean(context, "settings_push_notification_PROPOSAL_enabled", isPushEnabled);
        }


        // free gift push enabled settings

        public static boolean isFreeGiftEnabled(Context context) {
            return AppPreferences.getBoolean(context, "settings_push_notification_FREE_GIFT_enabled", true);
        }

        public static void setFreeGiftEnabled(Context context, boolean isPushEnabled) {
            AppPreferences.putBoolean(context, "settings_push_notification_FREE_GIFT_enabled", isPushEnabled);
        }

    }


    /**
     * All accessors share this field. It is null until the first accessor runs and is then reused
     * for the life of the process.
     */
    private static SharedPreferences preferences;

}
