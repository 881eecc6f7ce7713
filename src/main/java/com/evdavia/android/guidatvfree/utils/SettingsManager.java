/*
 * Caches user settings from default SharedPreferences in fields. The constructor calls
 * readSettings once, so the getters return a snapshot; after a preference changes, its read method
 * must run again before the change shows. Numeric settings are stored as strings and parsed, and
 * setDarkTheme is the only method that writes.
 */
package com.evdavia.android.guidatvfree.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsManager {

    SharedPreferences prefs = null;

    // settings
    int startupFilter = 0;
    int startupSection = 0;
    int channelImages = 0;
    int chatButtonVisibility = 0;
    boolean darkTheme = false;

    public SettingsManager(Context ctx)
    {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        readSettings();
    }

    public int getChannelImages() {
        return channelImages;
    }

    public int getChatButtonVisibility() {
        return chatButtonVisibility;
    }

    public SharedPreferences getSharedPreferences()
    {
        return this.prefs;
    }

    public int getStartupFilter() {
        return startupFilter;
    }

    public int getStartupSection() {
        return startupSection;
    }

    /**
     * Any failure, whether non-numeric text or a value stored as another type (getString then
     * throws ClassCastException), falls back to 0. The other int readers follow the same pattern.
     */
    public void readChannelImages()
    {
        try
        {
            String value = prefs.getString("prefChannelImages", "0");
            this.channelImages = Integer.parseInt(value);
        }
        catch(Exception e)
        {
            this.channelImages = 0;
        }
    }

    public void readChatButtonVisibility()
    {
        try
        {
            String value = prefs.getString("prefChatButton", "0");
            this.chatButtonVisibility = Integer.parseInt(value);
        }
        catch(Exception e)
        {
            this.chatButtonVisibility = 0;
        }
    }

    public void readDarkTheme()
    {
        this.darkTheme = prefs.getBoolean("prefDarkTheme", false);
    }

    public void readSettings()
    {
        readStartupFilter();
        readStartupSection();
        readChannelImages();
        readChatButtonVisibility();
        readDarkTheme();
    }

    public void readStartupFilter()
    {
        try
        {
            String value = prefs.getString("prefStartupFilter", "0");
            this.startupFilter = Integer.parseInt(value);
        }
        catch(Exception e)
        {
            this.startupFilter = 0;
        }
    }

    public void readStartupSection()
    {
        try
        {
            String value = prefs.getString("prefStartupSection", "0");
            this.startupSection = Integer.parseInt(value);
        }
        catch(Exception e)
        {
            this.startupSection = 0;
        }
    }

    /**
     * Updates the cached field and commits synchronously, so a later readDarkTheme or a new
     * SettingsManager sees the new value.
     */
    public void setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("prefDarkTheme", this.darkTheme);

        ed.commit();
    }

    public boolean useDarkTheme() {
        return darkTheme;
    }
}
