/*
 * Drives one launch of the app inside Robolectric and reports what ended up on screen. start
 * brings up the feed server first, registers the content provider, then builds MainActivity from a
 * launcher intent. It alternates main-looper idling with short sleeps so background work can post
 * its results back. It then prints the texts of the activity window and of every dialog still
 * showing through print, draws the decor view into a PNG, and stops the feed server last.
 */
package com.dorlavex.transitcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlavex.transitcore.activities.MainActivity;
import com.dorlavex.transitcore.providers.TransitContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import transitfeed.FeedServer;

/**
 * The host's part of a start under Robolectric: starts the prediction feed stand-in, launches
 * MainActivity as the launcher does, prints the visible texts and writes a screenshot.
 * Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
  @Test
  public void start() throws Exception {
    FeedServer.start();
    // Android creates the manifest's provider when the process starts; Robolectric waits for a query.
    Robolectric.setupContentProvider(TransitContentProvider.class, "com.dorlavex.transitcore.provider");
    // ACTION_MAIN plus CATEGORY_LAUNCHER gives MainActivity the same intent a tap on its
    // home-screen icon would.
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName("com.dorlavex.transitcore", MainActivity.class.getName());
    // setup() runs create, start, postCreate, resume and visible, so the window is attached and
    // laid out before the loop below reads it.
    Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    // 100 rounds of idle and a 50 ms sleep give background threads about five seconds; each idle
    // runs whatever they posted to the main looper since the previous round.
    for (int i = 0; i < 100; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    System.out.println("== screen");
    print(activity.getWindow().getDecorView());
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      // Only dialogs still on screen at this moment are printed.
      if (dialog.isShowing()) {
        System.out.println("== dialog");
        print(dialog.getWindow().getDecorView());
      }
    }
    View root = activity.getWindow().getDecorView();
    // The bitmap takes the decor view's laid-out size, so the PNG matches the window as
    // Robolectric measured it.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new android.graphics.Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("== screenshot: target/screenshot.png");
    FeedServer.stop();
  }

  /**
   * Walks the tree depth first in child order and prints each non-empty TextView text on its own
   * line; returning on a view that is not shown skips its whole subtree, since a child of a hidden
   * parent is not shown either.
   */
  private static void print(View view) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        print(group.getChildAt(i));
      }
    }
  }
}
