/*
 * Keeps two lists on the device, Emergency favorites and GroupEmergency entries, each stored as
 * one Gson JSON string under its own key in its own private preference file. Add and remove read
 * the whole list through the matching getter, change it in memory and write it all back through
 * the matching save method, so every change rewrites the full JSON. The getters return null rather
 * than an empty list when nothing has been saved yet. Add treats that as an empty list, while
 * remove then does nothing.
 */
package ixrotix.sos.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixrotix.sos.Model.Emergency;
import ixrotix.sos.Model.GroupEmergency;

public class SharedPreference {

    /**
     * File name and key under which the favorites JSON array is stored.
     */
    public static final String PREFS_NAME = "Emergency_APP";
    public static final String FAVORITES = "Emergency_Favorite";

    /**
     * The group list lives in a separate file and key, so writing one list never touches the
     * other.
     */
    public static final String PREFS_GROUP_EMERGENCY ="Pref_Group_Emengency";
    public static final String GROUP_EMERGENCY ="Group_Emengency";




    public SharedPreference() {
        super();
    }

    // This four methods are used for maintaining favorites.
    public void saveFavorites(Context context, List<Emergency> favorites) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);

        editor.putString(FAVORITES, jsonFavorites);

        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }

    public void addFavorite(Context context, Emergency product) {
        List<Emergency> favorites = getFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<Emergency>();
        // New items go to index 0, so the list reads newest first: adding C to [A, B] gives [C, A,
        // B].
        favorites.add(0,product);
        saveFavorites(context, favorites);
    }

    public void removeFavorite(Context context, Emergency product,int position) {
        ArrayList<Emergency> favorites = getFavorites(context);
        if (favorites != null) {
            // Removal is by index alone. An index outside the stored list throws
            // IndexOutOfBoundsException before anything is saved.
            favorites.remove(position);
            saveFavorites(context, favorites);
        }
    }

    public ArrayList<Emergency> getFavorites(Context context) {
        SharedPreferences settings;
        List<Emergency> favorites;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        // A missing key returns null, which callers must check before using the list.
        if (settings.contains(FAVORITES)) {
            String jsonFavorites = settings.getString(FAVORITES, null);
            Gson gson = new Gson();
            Emergency[] favoriteItems = gson.fromJson(jsonFavorites,
                    Emergency[].class);

            // Arrays.asList gives a fixed-size view of the array. Copying it into an ArrayList on
            // the next line is what lets add and remove change the list and makes the cast below
            // valid.
            favorites = Arrays.asList(favoriteItems);
            favorites = new ArrayList<Emergency>(favorites);


            return (ArrayList<Emergency>) favorites;
        } else
            return null;

    }

    public void saveGroupEmergency(Context context, List<GroupEmergency> favorites) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_GROUP_EMERGENCY,
                Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonGroupEmegency = gson.toJson(favorites);

        editor.putString(GROUP_EMERGENCY, jsonGroupEmegency);

        editor.commit();
    }

    public void addGroupEmergency(Context context, GroupEmergency group_emergency) {
        List<GroupEmergency> group_emergency_list = getGroupEmergencies(context);
        if (group_emergency_list == null)
            group_emergency_list = new ArrayList<>();
        // Same newest-first rule as favorites: the entry goes to index 0 before the whole list is
        // saved.
        group_emergency_list.add(0,group_emergency);
        saveGroupEmergency(context, group_emergency_list);
    }

    public void removeGroupEmergency(Context context, GroupEmergency group_emengency,int position) {
        ArrayList<GroupEmergency> group_emengency_list = getGroupEmergencies(context);
        if (group_emengency_list != null) {
            // The entry is chosen by position only, and an out-of-range position throws before the
            // save.
            group_emengency_list.remove(position);
            saveGroupEmergency(context, group_emengency_list);
        }
    }

    public ArrayList<GroupEmergency> getGroupEmergencies(Context context) {
        SharedPreferences settings;
        List<GroupEmergency> group_emergency_list;

        settings = context.getSharedPreferences(PREFS_GROUP_EMERGENCY,
                Context.MODE_PRIVATE);

        // As with favorites, an absent key yields null rather than an empty list.
        if (settings.contains(GROUP_EMERGENCY)) {
            String json_group_emergency = settings.getString(GROUP_EMERGENCY, null);
            Gson gson = new Gson();
            GroupEmergency[] favoriteItems = gson.fromJson(json_group_emergency,
                    GroupEmergency[].class);

            group_emergency_list = Arrays.asList(favoriteItems);
            // Copied into a resizable ArrayList for the same reason as in getFavorites.
            group_emergency_list = new ArrayList<>(group_emergency_list);


            return (ArrayList<GroupEmergency>) group_emergency_list;
        } else
            return null;

    }

}
