/*
 * Writes a one-colour PNG into the app's files directory and stores its file URI at SplashAds,
 * then builds the launcher activity from the package's launch intent. While the current screen is
 * finishing and has started another, it builds that one from the intent it started, so it ends on
 * the first screen that stays up. It then walks the window's view tree, printing texts, and draws
 * that tree into a bitmap written as a PNG. Native graphics mode and the fixed 360x640dp xhdpi
 * qualifiers give the drawing real pixels and a known size.
 */
package com.pelnetro.hartpick;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not one of the tests): does the phone's part and no more. It puts
 * the server content that the first screens read in place (the "SplashAds" address), launches the
 * manifest's launcher activity, follows the screens it hands on to, prints the screen that is up
 * with its visible texts and saves a picture of it as target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File ad = new File(app.getFilesDir(), "splash_ad.png");
        // A 360 by 200 solid picture is enough for an image loader to read something real.
        Bitmap picture = Bitmap.createBitmap(360, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(255, 193, 7));
        try (FileOutputStream out = new FileOutputStream(ad)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file: URI lets the reader of SplashAds load the picture from local storage instead
        // of a remote address.
        FirebaseDatabase.getInstance().getReference().child("SplashAds").setValue(Uri.fromFile(ad).toString());

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(intent);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The loop stops at the first screen that is not finishing, or at a finishing one that
        // started nothing; that last one is still the one reported.
        while (activity.isFinishing() && next != null) {
            activity = start(next);
            next = shadowOf(activity).getNextStartedActivity();
        }

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        // The decor's size comes from the configured qualifiers; a zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The relative path is resolved against the working directory, so a missing target
        // directory gives a FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/launch.png");
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead; when both are empty nothing is printed.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
