/*
 * Main settings screen of the lock screen: each control is tied to a key in the
 * "SettingPreference" store, and MainService is started or stopped according to the stored
 * "check_box" flag. If the lock is enabled before a pattern is saved, SetPatternActivity opens
 * with request code 11, and onActivityResult checks the pattern and the flag again before calling
 * toggleService. The screen also hosts a language dialog that saves each pick at once and rolls it
 * back on cancel. It shows an ad view that follows the activity's resume and pause, and a rate
 * prompt that can replace the normal back press.
 */
package com.velletix.lockscreen;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.velletix.apps.lovepatternlock.pro.R;
import com.velletix.ads.AdItem;
import com.velletix.ads.AdManager;
import com.velletix.ads.PatternAdView;
import com.velletix.feedback.FeedbackRequest;
import com.velletix.feedback.FeedbackType;
import com.velletix.util.Logger;
import com.velletix.lock.screen.MainService;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    protected static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Opened in onCreate; every handler reads and writes through it, so none of them may run
     * before onCreate.
     */
    SharedPreferences preferences;
    CheckBox enableCheckBox;
    RelativeLayout setPatternButton = null;

    /**
     * Null until loadAds finds a cached ad, and set back to null in onDestroy; onResume and
     * onPause check for null first.
     */
    PatternAdView adView;
    int selectedIndex = -1;
    /**
     * Language code stored when onCreate ran: the dialog's OK compares against it to decide
     * whether to recreate, and cancelling writes it back.
     */
    String initialLanguage;
    String[] languageNames;
    /**
     * Filled lazily by selectedLanguageIndex before the dialog is shown; the dialog's item
     * listener indexes it by row position, so it must line up with R.array.supported_language.
     */
    String[] languageCodes;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 is SetPatternActivity, started from the enable box or the set-pattern
        // button. resultCode is not read: the box is reset from the stored pattern and flag, so a
        // setup that saved no pattern leaves it unchecked.
        if (requestCode == 11) {
            Logger.log("VAO DAY");
            if (!TextUtils.isEmpty(preferences.getString("Pattern", "")) && preferences.getBoolean("check_box", false)) {
                Logger.log("VAO DAY11111");
                enableCheckBox.setChecked(true);
                // toggleService reads the stored flag, which is true on this branch, so the
                // service starts.
                toggleService();
            } else {
                Logger.log("VAO DAY " + TextUtils.isEmpty(preferences.getString("Pattern", "SSSS")));
                enableCheckBox.setChecked(false);
            }


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
        // The same file name is used by MyApplication and PersonalizeActivity, so settings written
        // there are read here.
        preferences = getSharedPreferences("SettingPreference", MODE_PRIVATE);
        enableCheckBox = findViewById(R.id.enable);
        // A click listener rather than a checked-change one, so the setChecked calls below and in
        // onActivityResult neither write the flag nor toggle the service.
        enableCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is saved first because toggleService reads it back from preferences,
                // not from the box.
                preferences.edit().putBoolean("check_box", enableCheckBox.isChecked()).apply();
                if (enableCheckBox.isChecked()) {
                    try {
                        Logger.log("start Lockscreen service");
                        // With no saved pattern the service is not started here; onActivityResult
                        // starts it once a pattern exists. isEmpty covers both null and "".
                        if (TextUtils.isEmpty(preferences.getString("Pattern", null))) {
                            Intent intent = new Intent(MainActivity.this, SetPatternActivity.class);
                            startActivityForResult(intent, 11);
                        } else {
                            toggleService();
                        }

                    } catch (Exception ex) {
                        Logger.log(ex.getMessage());
                    }
                } else {
                    toggleService();
                }
            }
        });

        // The box shows checked only when a pattern and the flag are both stored; for example,
        // flag true with an empty pattern shows unchecked.
        if (!TextUtils.isEmpty(preferences.getString("Pattern", "")) && preferences.getBoolean("check_box", false)) {
            enableCheckBox.setChecked(true);
            Logger.log("start??");
        } else {
            Logger.log("CLGT " + TextUtils.isEmpty(preferences.getString("Pattern", "")) + preferences.getBoolean("check_box", false));
            enableCheckBox.setChecked(false);
        }

        findViewById(R.id.btn_personalize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PersonalizeActivity.class);
                startActivity(intent);
            }
        });

        CheckBox pinOnStatusCheckBox = findViewById(R.id.enable_pin_on_status);
        // A checked-change listener, so the setChecked call below also runs it whenever it changes
        // the box's state.
        pinOnStatusCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Intent launchIntent = new Intent(getApplicationContext(), MainActivity.class);
                    // Tapping the notification reopens this activity; FLAG_UPDATE_CURRENT updates
                    // any existing PendingIntent for request code 62 instead of making a new one.
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 62,
                            launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                            getApplicationContext()).setSmallIcon(R.drawable.ic_launcher);
                    notificationBuilder.setContentTitle(getString(R.string.app_name));
                    notificationBuilder.setContentText(getString(R.string.notification_message));
                    // Ongoing and not auto-cancelled, so it stays in the status bar until the box
                    // is unchecked and the else branch cancels it.
                    notificationBuilder.setAutoCancel(false).setOngoing(true)
                            .setContentIntent(pendingIntent);
                    Notification notification = notificationBuilder.build();
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // The same id 2711 is passed to cancel below, so the two must match.
                    notificationManager.notify(2711, notification);
                    preferences.edit().putBoolean("Pin_on_status", true).apply();
                } else {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(2711);
                    preferences.edit().putBoolean("Pin_on_status", false).apply();
                }


            }
        });
        // A missing key defaults to true, so on first run the box is checked and its listener
        // posts the notification.
        if (preferences.getBoolean("Pin_on_status", true)) {
            pinOnStatusCheckBox.setChecked(true);
        } else {
            pinOnStatusCheckBox.setChecked(false);
        }
        CheckBox hideStatusBarCheckbox = findViewById(R.id.hide_statusbar);
        hideStatusBarCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("KEY_HIDE_STATUS_BAR", isChecked).apply();
            }
        });
        // Also defaults to true when unset; this screen only stores the value and never reads it
        // back for its own behaviour.
        if (preferences.getBoolean("KEY_HIDE_STATUS_BAR", true)) {
            hideStatusBarCheckbox.setChecked(true);
        } else {
            hideStatusBarCheckbox.setChecked(false);
        }
        findViewById(R.id.btn_custom_pattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MainActivity.this, SetCustomImageActivity.class);
                startActivity(it);
            }
        });
        setPatternButton = findViewById(R.id.btn_set_pattern);
        setPatternButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("show activity to set passcode now");
                Intent i = new Intent(MainActivity.this, SetPatternActivity.class);
                startActivityForResult(i, 11);
            }
        });

        findViewById(R.id.btn_set_pattern_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWallpaperPicker();
            }
        });


        findViewById(R.id.btn_more_free_app).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    Intent intent;
                    // Opens the developer's listing in the store that StoreFlags selects,
                    // otherwise the web page of the Play store.
                    if (StoreFlags.isAmazon) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + getPackageName() + "&showAll=1"));
                    } else if (StoreFlags.isSamsung) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://SellerDetail/SELLER_ID"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // FLAG_INCLUDE_STOPPED_PACKAGES exists only from API 12, HONEYCOMB_MR1.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        }
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    // do nothing
                }
            }
        });
        findViewById(R.id.btn_privacy).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PrivacyActivity.class);
                startActivity(intent);
            }
        });
        // Read once per onCreate; because a language change calls recreate, the new instance reads
        // the new code.
        initialLanguage = preferences.getString("KEY_SELECTED_LANGUAGE", null);
        languageNames = getResources().getStringArray(R.array.supported_language);
        findViewById(R.id.btn_custom_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getString(R.string.language_title));
                // The preselected row comes from selectedLanguageIndex, which also fills
                // languageCodes. Tapping a row saves its code at once, before OK is pressed.
                builder.setSingleChoiceItems(R.array.supported_language, selectedLanguageIndex(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putString("KEY_SELECTED_LANGUAGE", languageCodes[which]).apply();
                    }
                });
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a changed code reapplies the locale and recreates the activity so
                        // its layouts reload in the new language.
                        if (!initialLanguage.equals(preferences.getString("KEY_SELECTED_LANGUAGE", null))) {
                            ((MyApplication) getApplication()).applyLanguage();
                            recreate();
                        }
                    }
                });
                // Back or an outside tap cancels the dialog: the code read at creation is
                // restored, undoing any row picked.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        preferences.edit().putString("KEY_SELECTED_LANGUAGE",initialLanguage).apply();
                    }
                });
                builder.show();
            }
        });
        loadAds();

    }

    /**
     * Position of the stored code in R.array.language_code, or 0 when the key is missing or
     * matches nothing; a stored code absent from the array selects the first row.
     */
    private int selectedLanguageIndex() {
        if (languageCodes == null) {
            languageCodes = getResources().getStringArray(R.array.language_code);
        }
        String current = preferences.getString("KEY_SELECTED_LANGUAGE", null);
        for (int i = 0; i < languageCodes.length; i++) {
            if (languageCodes[i].equals(current)) {
                return i;
            }
        }
        return 0;
    }


    private void openWallpaperPicker() {
        startActivity(new Intent(this,WallpaperPackSelection.class));
    }

    /**
     * Shows the first cached ad if there is one, and calls requestAds with the package name and 1
     * when the cache is empty or when getCount exceeds 6.
     */
    private void loadAds() {
        List<AdItem> adItems = AdManager.getInstance(getApplicationContext()).getAds();
        if (adItems != null && adItems.size() != 0) {
            adView = new PatternAdView(this, adItems.get(0));
            adView.show();
            if (AdManager.getInstance(getApplicationContext()).getCount() > 6) {
                AdManager.getInstance(getApplicationContext()).requestAds(getPackageName(), 1);
            }
        } else {
            AdManager.getInstance(getApplicationContext()).requestAds(getPackageName(), 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("onResume");
        if (adView !=null){
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView!=null){
            adView.pause();
        }
    }

    /**
     * Acts on the stored flag rather than on the checkbox, so callers must save "check_box" first.
     */
    public void toggleService() {
        if (preferences.getBoolean("check_box", false)) {
            Logger.log("start nhe");
            Intent i = new Intent(this, MainService.class);
            startService(i);
        } else {
            Intent i = new Intent(this, MainService.class);
            stopService(i);
        }
    }

    /**
     * Reached only from onBackPressed; OK and Cancel both finish the activity, so the dialog takes
     * the place of the normal back press.
     */
    private void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.rate_title));
        builder.setMessage(getString(R.string.rate_content));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(storeIntent(MainActivity.this));
                    // Marked rated only after startActivity returned without throwing.
                    FeedbackRequest.with(MainActivity.this).markRated();
                    finish();
                } catch (Exception e) {
                    // No app opens the store link: the screen still closes.
                    finish();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * This app's page in the store that StoreFlags picks. FeedbackService's notification opens it
     * too.
     */
    static Intent storeIntent(Context context) {
        // Product page for this package, unlike the developer listing that the more-apps button
        // opens.
        Intent intent;
        if (StoreFlags.isAmazon) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + context.getPackageName()));
        } else if (StoreFlags.isSamsung) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        }
        // The store opens in its own task because the rate dialog finishes this activity right
        // after, and a service has no task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * A FeedbackRequest with a one-day interval, limit 1 and incremental type decides between
     * showing the rate prompt and leaving.
     */
    @Override
    public void onBackPressed() {
        // When shouldShow() is false, back behaves normally.
        if (FeedbackRequest.with(this).setInterval(DateUtils.DAY_IN_MILLIS).setLimit(1).setType(FeedbackType.INCREMENTAL).shouldShow()) {
            showRateDialog();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the reference lets the ad view be collected; System.gc only requests a
        // collection.
        adView = null;
        System.gc();
    }
}
