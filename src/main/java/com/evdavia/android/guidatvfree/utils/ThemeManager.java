/*
 * Holds a process-wide snapshot of theme attributes: whether lists use separators, whether the
 * theme is dark, and four themed colours. getInstance builds it lazily from the first context it
 * gets, and initialize rebuilds it, so after a theme switch initialize must run again with a
 * context carrying the new theme. Values are read from the given context's theme, but only the
 * application context is kept. themedResourceId uses the dark flag to swap black icons for white
 * ones.
 */
package com.evdavia.android.guidatvfree.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.evdavia.android.guidatvfree.R;

import java.util.Hashtable;

public class ThemeManager
{
    private boolean listUseSeparators = false;
    private boolean isDarkTheme = false;
    private Hashtable<Integer, Integer> colors = null;
    /**
     * The application context, so the singleton holds no activity; theme reads do not use it.
     */
    Context ctx;

    static ThemeManager instance;

    private ThemeManager(Context context) {
        ctx = context.getApplicationContext();
    }

    public static ThemeManager getInstance(Context context){
        if(instance == null){
            initialize(context);
        }

        return instance;
    }

    /**
     * Replaces any existing instance; callers still holding the old one keep its values.
     */
    public static void initialize(Context context){
        ThemeManager instance = new ThemeManager(context);
        ThemeManager.instance = instance;

        instance.loadThemeData(context);
    }

    private void loadColors(Context context){

        colors = new Hashtable<>();
        Resources.Theme theme = context.getTheme();

        // Order matters: the index in the TypedArray matches the position in attr, and the attr id
        // itself is the map key.
        int[] attr = new int[]{R.attr.color_bg_primary, R.attr.color_text_primary, R.attr.color_transparent, R.attr.color_statusbar_bg};

        TypedArray a = theme.obtainStyledAttributes(attr);
        int index = 0;
        int val;

        for(Integer color_id : attr){
            // An attribute the theme does not define reads as 0, fully transparent.
            val = a.getColor(index, 0x00000000);
            colors.put(color_id, val);
            index++;
        }

        a.recycle();
    }

    private void loadThemeData(Context context){

        Resources.Theme theme = context.getTheme();

        int[] attr = new int[]{R.attr.theme_list_useseparators, R.attr.theme_is_dark};

        TypedArray a = theme.obtainStyledAttributes(attr);
        listUseSeparators = a.getBoolean(0, false);
        isDarkTheme = a.getBoolean(1, false);


        // Runs before recycle; loadColors recycles its own TypedArray.
        loadColors(context);

        a.recycle();
    }

    public boolean isDarkTheme() {
        return isDarkTheme;
    }

    public boolean listUseSeparators(){
        return listUseSeparators;
    }

    /**
     * Only the four attributes loaded above are present; any other id gets null from the table,
     * and unboxing it throws NullPointerException.
     */
    public int themedColor(int id){
        return colors.get(id);
    }

    /**
     * In a light theme, or for an id with no white variant, the id comes back unchanged.
     */
    public int themedResourceId(int id){

        int themed_id = id;

        if(isDarkTheme){
            if(id == R.drawable.baseline_ondemand_video_black_24){
                themed_id = R.drawable.baseline_ondemand_video_white_24;
            }
            else if(id == R.drawable.appbar_tv){
                themed_id = R.drawable.appbar_tv_white;
            }
            else if(id == R.drawable.appbar_clock){
                themed_id = R.drawable.appbar_clock_white;
            }
            else if(id == R.drawable.appbar_list){
                themed_id = R.drawable.appbar_list_white;
            }
            else if(id == R.drawable.appbar_heart_outline){
                themed_id = R.drawable.appbar_heart_outline_white;
            }
            else if(id == R.drawable.appbar_magnify){
                themed_id = R.drawable.appbar_magnify_white;
            }
            else if(id == R.drawable.appbar_movie_clapper){
                themed_id = R.drawable.appbar_movie_clapper_white;
            }
            else if(id == R.drawable.appbar_sport_football){
                themed_id = R.drawable.appbar_sport_football_white;
            }
            else if(id == R.drawable.appbar_calendar){
                themed_id = R.drawable.appbar_calendar_white;
            }
            else if(id == R.drawable.appbar_list){
                themed_id = R.drawable.appbar_list_white;
            }
        }

        return themed_id;
    }
}
