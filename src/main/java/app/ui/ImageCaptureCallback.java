/*
 * Turns a fragment result into a camera launch. The result's LineText names a JPEG file in the app
 * cache directory, and that file is kept on the main fragment as photoFile. An image-capture
 * intent that points its output at the file is then handed to the fragment's take-photo launcher,
 * after prepareLaunch. A null LineText launches nothing, and an IOException is shown as a short
 * toast.
 */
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
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ImageCaptureCallback extends Lambda implements Function2 {
    public final MainFragment fragment;

    public ImageCaptureCallback(MainFragment mainFragment) {
        super(2);
        this.fragment = mainFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        MainFragment mainFragment = this.fragment;
        BaseBundle data = (Bundle) obj2;
        // Runs first, whether or not a photo is then requested.
        mainFragment.onResultReceived();
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        try {
            // makes the IOException handler below legal Java
            if (false) {
                throw (IOException) null;
            }
            String fileName = data.getString("LineText");
            if (fileName != null) {
                // The name is cut to 251 chars before .jpg is appended. A 300-char text becomes
                // 251 chars plus the 4-char suffix, a 255-char file name.
                if (fileName.length() > 251) {
                    fileName = fileName.substring(0, 251);
                }
                File file = new File(mainFragment.requireContext().getCacheDir(), fileName.concat(".jpg"));
                mainFragment.photoFile = file;
                // From API 24 a file URI may not be handed to another app, so the file is shared
                // through a FileProvider content URI and the camera is granted read and write
                // access. Older versions get a plain file URI.
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Context context = mainFragment.requireContext();
                    File photoFile = mainFragment.photoFile;
                    intent.putExtra("output", FileProvider.getUriForFile(context, "com.briderio.pifile.fileProvider", photoFile));
                } else {
                    intent.putExtra("output", Uri.fromFile(file));
                }
                // The file and its output URI are set before the launch, so the camera writes to
                // the file that photoFile names.
                mainFragment.prepareLaunch();
                mainFragment.takePhotoLauncher.launch(intent);
            }
        } catch (IOException e) {
            Toast.makeText(mainFragment.requireContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return Unit.INSTANCE;
    }
}
