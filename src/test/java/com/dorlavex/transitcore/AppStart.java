/*
 * Test helper that brings up MainActivity as a launch from the home screen would, then runs the
 * main looper until its loading spinner is gone. Callers therefore see the window with its
 * database work finished.
 */
package com.dorlavex.transitcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.dorlavex.transitcore.activities.MainActivity;
import com.dorlavex.transitcore.providers.TransitContentProvider;
import com.dorlavex.transitcore.utilities.ContentUriHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the main window as a device does, for the tests that need it. */
final class AppStart {
  /**
   * The provider first (a device creates it with the process; Robolectric waits for a query), then
   * MainActivity from the launcher intent, then the end of its database task.
   */
  static ActivityController<MainActivity> main() {
    Application app = RuntimeEnvironment.getApplication();
    // Registered before the activity exists, under the authority the app itself resolves, so the
    // activity's first queries reach this provider.
    Robolectric.setupContentProvider(TransitContentProvider.class, ContentUriHelper.getAuthority(app));
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    idle();
    return controller;
  }

  /** Runs the main looper until no "Loading..." spinner shows. */
  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
    // At most 500 rounds of 10 ms, about five seconds; sleeping lets work on other threads finish
    // and post back to the looper before the next idle.
    for (int i = 0; i < 500 && ShadowDialog.getShownDialogs().stream()
        .anyMatch(d -> d instanceof ProgressDialog && d.isShowing()); i++) {
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        // An interrupt fails the test instead of leaving the spinner state unknown.
        throw new AssertionError(e);
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
