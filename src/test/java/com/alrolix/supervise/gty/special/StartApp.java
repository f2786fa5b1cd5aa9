/*
 * Runs a real startup under Robolectric with native graphics. It builds the package's launch
 * activity, types a phone number into the login form and taps login. It then waits until either a
 * next activity has started or a dialog that is not a progress dialog is showing, and renders
 * whichever appeared. Each shown screen has its visible texts and hints printed and its decor view
 * drawn to a PNG. The service.url property repoints TestServer before anything starts.
 */
package com.alrolix.supervise.gty.special;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would: the manifest's launcher activity, then logs in with the phone
 * given as -Dphone, at the device position FixShadows gives (深圳市罗湖区), (default 13800000001) against the server at -Dservice.url (default: the
 * service_url setting). Prints each screen's text and writes its PNG under target/screens.
 * Run: mvn -B test -Dtest=StartApp [-Dphone=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FixShadows.class)
public class StartApp {
    /**
     * A path relative to the working directory, created before the first screenshot is written.
     */
    private final File screens = new File("target/screens");

    @Test
    public void run() throws Exception {
        String url = System.getProperty("service.url");
        if (url != null) TestServer.pointAt(url);
        screens.mkdirs();
        // Called before the launch activity is built so the fixed position is already in place
        // when screens start.
        FixShadows.giveFix();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity login = show(launch);
        ((EditText) login.findViewById(R.id.phone_num_input)).setText(System.getProperty("phone", "13800000001"));
        login.findViewById(R.id.login_btn).performClick();
        // Dialogs whose class name contains Progress do not end the wait, so only a started
        // activity or some other dialog does.
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !ShadowDialog.getLatestDialog().getClass().getSimpleName().contains("Progress")));
        Intent next = shadowOf(login).getNextStartedActivity();
        // No started activity means the wait ended on a dialog, so that dialog is printed and the
        // run stops there.
        if (next == null) {
            print("dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
            return;
        }
        show(next);
    }

    private Activity show(Intent intent) throws Exception {
        // The class is loaded from the intent's component name; asSubclass throws
        // ClassCastException if it is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Let the screen's own requests and syncs finish.
        long end = System.currentTimeMillis() + 3000;
        TestServer.waitFor(() -> System.currentTimeMillis() > end);
        print(cls.getSimpleName(), activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) print(cls.getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
        return activity;
    }

    private void print(String name, View root) throws Exception {
        System.out.println("=== " + name + " (" + (activityTitle(root)) + ")");
        printTexts(root);
        int w = root.getResources().getDisplayMetrics().widthPixels;
        int h = root.getResources().getDisplayMetrics().heightPixels;
        // The width is fixed to the display width and the height is capped at the display height,
        // so a taller screen is clipped to one display height.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // The height is clamped to at least 1 because createBitmap rejects a zero dimension.
        Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--> " + png.getPath());
    }

    private static String activityTitle(View root) {
        return root.getContext() instanceof Activity ? String.valueOf(((Activity) root.getContext()).getTitle()) : "";
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // An empty TextView prints its hint in square brackets instead; if it has neither text
            // nor hint, nothing is printed.
            if (text.length() > 0) System.out.println("  " + text);
            else if (hint != null) System.out.println("  [" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
