/*
 * Boots the app in Robolectric the way a tap on its launcher icon would. It starts PlatformServer
 * on a port and seed taken from system properties, resolves the package's launch intent to its
 * activity class and runs that activity through setup. It then pumps the main looper for about two
 * seconds so replies from other threads reach the screen. Finally it prints the visible texts of
 * the window depth first, saves the rendered window as a PNG, and stops the server in finally even
 * when launching fails.
 */
package com.quamevia.alding2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import server.PlatformServer;

/**
 * The start (README): runs the platform stand-in with a seed, then the manifest's launcher activity as Android would,
 * prints the texts the user sees and writes a screenshot.
 * mvn -B -ntp -q test -Dtest=AppStart [-Dseed=stubs/seed.json] [-Dshot=target/start.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The port defaults to 18080, the port the app's url strings point at, as ResourceIdsTest
        // checks.
        PlatformServer.start(Integer.getInteger("platform.port", 18080), System.getProperty("seed", "stubs/seed.json"));
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The activity class comes from the manifest's launcher entry, not from a fixed class,
            // and the launch intent is handed to it so the activity sees the same intent Android
            // would give it.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Forty rounds of idling plus a 50 ms sleep give background replies about 2 s to be
            // posted and run on the main thread. This is a fixed wait, not a condition.
            for (int i = 0; i < 40; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            View decor = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getSimpleName());
            printTexts(decor);
            // The bitmap takes the decor's laid-out size, and NATIVE graphics mode makes draw
            // produce real pixels for the PNG.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            String shot = System.getProperty("shot", "target/start.png");
            try (FileOutputStream out = new FileOutputStream(shot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + shot);
        } finally {
            PlatformServer.stop();
        }
    }

    /**
     * Walks the tree depth first and returns at once for any view that is not shown, so a hidden
     * subtree prints nothing.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint in brackets: an empty field with hint Password
            // prints "[Password]". A view with neither text nor hint prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (shown.length() > 0) System.out.println(shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
