/*
 * Wraps the private "user" preferences. The user id is read fresh on each call. head is read once
 * in the constructor, held in a field, and written back only by commit.
 */
package net.duohuo.magappx.main.login.model;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in user, kept in SharedPreferences "user"; changes are saved by commit(). */
public class UserPreference {

    private final SharedPreferences preferences;

    public String head;

    public UserPreference(Context context) {
        preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        head = preferences.getString("head", "");
    }

    public String getUserId() {
        return preferences.getString("user_id", "");
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void commit() {
        // Writes synchronously and saves only head.
        preferences.edit().putString("head", head).commit();
    }
}
