/*
 * Lists the app's own wallpaper pack, then installed packages that have a drawable named wall0,
 * then a gallery photo entry last. Choosing a pack stores its package under KEY_SELECTED_SKIN and
 * drops BACKGROUND; choosing the photo copies it to files/background and stores that path under
 * BACKGROUND, both in SettingPreference. The screen finishes after a pack is chosen or a returned
 * photo has been handled; a cancelled pick leaves it open.
 */
package com.velletix.lockscreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.velletix.apps.lovepatternlock.pro.R;
import com.velletix.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the wallpapers the lock screen can show: this app's own pack, every installed package
 * with drawables wall0, wall1, ... (what LockScreenService.loadBackground reads), and a photo from
 * the gallery. The screen closes after a choice.
 */
public class WallpaperPackSelection extends AppCompatActivity {

    static final int REQUEST_PHOTO = 1;

    /**
     * The same SettingPreference file the lock screen tests read; it is set in onCreate before any
     * click or result can use it.
     */
    SharedPreferences preferences;
    /** The packs' packages, in the order of the list; the photo comes after them. */
    List<String> packages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("SettingPreference", MODE_PRIVATE);
        PackageManager packageManager = getPackageManager();
        List<CharSequence> labels = new ArrayList<>();
        // The own pack always takes position 0, and the loop skips this package so it is not
        // listed twice.
        packages.add(getPackageName());
        labels.add(getString(R.string.app_name));
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            if (info.packageName.equals(getPackageName())) {
                continue;
            }
            try {
                // getIdentifier returns 0 when the package has no drawable named wall0, so only
                // packages with one are added.
                if (packageManager.getResourcesForApplication(info)
                        .getIdentifier("wall0", "drawable", info.packageName) != 0) {
                    packages.add(info.packageName);
                    labels.add(packageManager.getApplicationLabel(info));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package that cannot be resolved is logged and left out, and the loop goes on.
                Logger.log(e.getMessage());
            }
        }
        // Labels now hold one more entry than packages, so the last position is the photo: with
        // two packs installed, labels are own, A, B, photo, and position 3 equals packages.size().
        labels.add(getString(R.string.wallpaper_photo));

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < packages.size()) {
                    // Removing BACKGROUND drops the path of any photo copied earlier, so the
                    // chosen pack is what remains stored.
                    preferences.edit().putString("KEY_SELECTED_SKIN", packages.get(position))
                            .remove("BACKGROUND").apply();
                    finish();
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_PHOTO);
                }
            }
        });
        setContentView(listView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The photo is copied, so the lock keeps it even if the original goes away.
        File file = new File(getFilesDir(), "background");
        try {
            InputStream input = getContentResolver().openInputStream(data.getData());
            // Every pick overwrites the same file, so only the latest photo is kept.
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            } finally {
                input.close();
                output.close();
            }
            // The path is stored only once the whole copy has succeeded; on failure the earlier
            // setting stays.
            preferences.edit().putString("BACKGROUND", file.getPath()).apply();
        } catch (IOException e) {
            Toast.makeText(this, "Cannot find the photo", Toast.LENGTH_SHORT).show();
        }
        // Finishes whether the copy worked or not.
        finish();
    }
}
