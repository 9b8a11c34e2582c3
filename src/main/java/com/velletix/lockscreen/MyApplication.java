/*
 * Process-wide setup: it caps MemoryManager, starts MainService each time the process is created,
 * and makes sure a language code is stored in "SettingPreference". On first launch it stores the
 * device language if R.array.language_code lists it, otherwise "en". On later launches it applies
 * the stored code to the base resources. MainActivity also calls applyLanguage after the user
 * picks a new language.
 */
package com.velletix.lockscreen;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;
import android.text.TextUtils;

import com.cache.memory.MemoryManager;
import com.velletix.apps.lovepatternlock.pro.R;
import com.velletix.lock.screen.MainService;

import java.util.Locale;

public class MyApplication extends Application {
    /**
     * Set only by serviceConnection's callbacks.
     */
    private boolean isServiceBound;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }



    @Override
    public void onCreate() {
        super.onCreate();
        MemoryManager.setMaxMemory(2000000);
        startService(new Intent(getApplicationContext(), MainService.class));
        preferences =  getSharedPreferences("SettingPreference", MODE_PRIVATE);
        if(preferences.getString("KEY_SELECTED_LANGUAGE",null)==null){
            String currentLang =Locale.getDefault().getLanguage();
            if(TextUtils.isEmpty(currentLang)){
                preferences.edit().putString("KEY_SELECTED_LANGUAGE","en").apply();
            }else {
                String[] langCodes = getResources().getStringArray(R.array.language_code);
                for (int i=0;i<langCodes.length;i++){
                    if(langCodes[i].equals(currentLang)){
                        preferences.edit().putString("KEY_SELECTED_LANGUAGE",langCodes[i]).apply();
                        // Returns right after storing the match, so on this first launch
                        // applyLanguage is not called.
                        return;
                    }
                }
                preferences.edit().putString("KEY_SELECTED_LANGUAGE","en").apply();
            }
        }else {
            applyLanguage();
        }
    }
    public void applyLanguage(){
        String selectedLang = preferences.getString("KEY_SELECTED_LANGUAGE", null);
        // Requires a stored code: new Locale(null) throws, so this must follow onCreate's
        // defaulting.
        Locale newLocale = new Locale(selectedLang);
        Locale.setDefault(newLocale);
        Configuration config = new Configuration();
        config.locale = newLocale;
        // Only the base context's resources are updated, so MainActivity calls recreate afterwards
        // to reload its views.
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MemoryManager.releaseMemory();
    }

    SharedPreferences preferences;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isServiceBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isServiceBound = false;
        }
    };

}
