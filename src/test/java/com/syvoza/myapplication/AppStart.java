package com.syvoza.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (not part of the test run): the app as its host runs it. Starts the
 * backend replacement, gives a location fix, launches the splash and follows it to the main screen,
 * printing each screen's visible texts and, in Robolectric's native graphics mode (x86_64 only:
 * -Dgraphics.mode=NATIVE), saving a screenshot of each to target/screens/.
 */
public class AppStart extends AppTest {
    @Test
    public void run() throws Exception {
        StartTest.giveLocationFix();
        Intent next = StartTest.splash();
        while (next != null) {
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            waitFor(() -> true);
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            show(screen);
            if (!screen.getClass().getSimpleName().equals("IntroduceActivity")) break;
            StartTest.swipePastEnd(screen);
            next = shadowOf(screen).getNextStartedActivity();
        }
    }

    private static void show(Activity screen) throws Exception {
        StringBuilder out = new StringBuilder("== " + screen.getClass().getSimpleName() + " ==\n");
        texts(screen.getWindow().getDecorView(), out);
        System.out.println(out);
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) return;
        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        new java.io.File("target/screens").mkdirs();
        try (FileOutputStream png = new FileOutputStream("target/screens/" + screen.getClass().getSimpleName() + ".png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static void texts(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
