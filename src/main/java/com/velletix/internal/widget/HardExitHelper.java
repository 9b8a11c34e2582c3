package com.velletix.internal.widget;

import android.content.Context;
import android.preference.PreferenceManager;

public class HardExitHelper {
    public static void hardExit(Context context)
    {
        android.content.SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // clear() removes every default preference first, so exited_hard is the only key left. The
        // process then ends with status -1, after commit has written them.
        sharedPreferences.edit().clear().putBoolean("exited_hard", true).commit();
        System.exit(-1);
    }
}
