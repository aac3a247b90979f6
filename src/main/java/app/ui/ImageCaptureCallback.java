package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.briderio.pifile.MainFragment;

import java.io.File;
import java.io.IOException;

/**
 * Launches the camera to write a JPEG named after the result's LineText into the app cache
 * directory.
 */
public final class ImageCaptureCallback extends e3.g_2 implements d3.p_2 {
    public final MainFragment fragment;

    public ImageCaptureCallback(MainFragment mainFragment) {
        super(2);
        this.fragment = mainFragment;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        MainFragment mainFragment = this.fragment;
        String str = (String) obj;
        BaseBundle baseBundle = (Bundle) obj2;
        e3.f_2.d(str, "<anonymous parameter 0>");
        e3.f_2.d(baseBundle, "data");
        mainFragment.clearPendingState();
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        try {
            // makes the IOException handler below legal Java
            if (false) {
                throw (IOException) null;
            }
            String string = baseBundle.getString("LineText");
            // A result without LineText launches nothing.
            if (string != null) {
                // The name is cut to 255 chars before .jpg is appended. A 300-char text becomes
                // 255 chars plus the 4-char suffix.
                if (string.length() > 255) {
                    string = string.substring(0, 255);
                    e3.f_2.c(string, "this as java.lang.String…ing(startIndex, endIndex)");
                }
                File file = new File(mainFragment.Z().getCacheDir(), string.concat(".jpg"));
                // Kept on the fragment so the file outlives this callback.
                mainFragment.photoFile = file;
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(3);
                    Context context = mainFragment.Z();
                    File file2 = mainFragment.photoFile;
                    e3.f_2.b(file2);
                    intent.putExtra("output", FileProvider.a(context, "com.briderio.pifile.fileProvider").b(file2));
                } else {
                    intent.putExtra("output", Uri.fromFile(file));
                }
                mainFragment.prepareLaunch();
                mainFragment.pickPhotoLauncher.a(intent);
            }
        } catch (IOException e) {
            Toast.makeText(mainFragment.Z(), e.getMessage(), 0).show();
        }
        return v2.e_2.a;
    }
}
