package com.solbevan.athkar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

public final class AppHelper {
   /**
    * The theme stored in the app's preferences under "theme", classic by default.
    */
   public static int getThemeIndex(Context context) {
      return new ThemeHelper().resolve(context,
            PreferenceManager.getDefaultSharedPreferences(context).getString("theme", ThemeHelper.NAMES[0]));
   }

   /**
    * Shows the title, with the home button as "up" when asked, on the default theme's colour.
    */
   public static void configureActionBar(ActionBar actionBar, boolean homeAsUp, int defaultThemeIndex) {
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
      actionBar.setHomeButtonEnabled(homeAsUp);
      updateActionBar(actionBar, defaultThemeIndex);
   }

   public static void applyTheme(Activity activity, ActionBar actionBar, int themeIndex) {
      actionBar.setTitle(getDisplayName(activity, themeIndex));
      updateActionBar(actionBar, themeIndex);
   }

   public static void updateActionBar(ActionBar actionBar, int themeIndex) {
      if(actionBar != null && themeIndex >= 0 && themeIndex < ThemeHelper.BAR_COLOURS.length) {
         actionBar.setBackgroundDrawable(new ColorDrawable(ThemeHelper.BAR_COLOURS[themeIndex]));
      }
   }

   /**
    * The app's label, the same under every theme.
    */
   public static String getDisplayName(Context context, int themeIndex) {
      return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
   }

   /**
    * Home leaves the screen; other items are not the app's to answer.
    */
   public static boolean handleOptionsItem(Activity activity, MenuItem item) {
      if(item.getItemId() == android.R.id.home) {
         activity.finish();
         return true;
      }
      return false;
   }
}
