package com.mirivia.solitaire;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The host's part under Robolectric: starts the app from its launcher, waits for the board to
 * load, runs the clock and sends touches as a finger would.
 */
public class AppHost {

    public static ActivityController<MainActivity> launch() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(250, 0));
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        waitLoaded(controller.get());
        return controller;
    }

    public static void waitLoaded(MainActivity activity) {
        for (int i = 0; i < 1000 && (activity.getGameBoard() == null || activity.getCardView(51) == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(0);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        settle();
    }

    /** Lets time pass on the main looper until the animations have ended. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    public static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        settle();
    }

    /** Drags view by (dx, dy) in small steps, as a finger moving the card. */
    public static void drag(View view, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        for (int step = 1; step <= 4; step++) {
            float startX = view.getX();
            float startY = view.getY();
            touch(view, MotionEvent.ACTION_MOVE, 5 + dx / 4, 5 + dy / 4);
            dx -= view.getX() - startX;
            dy -= view.getY() - startY;
        }
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        settle();
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static File screenshot(MainActivity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
