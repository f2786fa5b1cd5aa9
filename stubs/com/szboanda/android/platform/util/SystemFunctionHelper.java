/* Stand-in for the platform's SystemFunctionHelper: starts the camera app writing to a given file. */
package com.szboanda.android.platform.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class SystemFunctionHelper {
    public static void startupCameraWithPath(Activity activity, int requestCode, String outputPath) {
        File output = new File(outputPath);
        if (output.getParentFile() != null) output.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        activity.startActivityForResult(intent, requestCode);
    }
}
