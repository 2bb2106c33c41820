/*
 * Runs the app headlessly under Robolectric as a command-line tool. main runs the nested Screen
 * test through JUnitCore; Screen restores saved preferences, launches the manifest's launcher
 * activity and drives the main looper for a set time, launching each activity the app starts along
 * the way. It then prints the visible texts of the top screen, of a showing dialog and of the
 * latest toast, renders a PNG and saves the preferences back. The output path is a static field
 * that main sets before the run and writePng reads afterwards. Preferences are stored as one
 * serialized map per file under the data folder's prefs directory, so savePrefs at the end of one
 * start feeds restorePrefs at the beginning of the next.
 */
package com.elsavel.drama;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: the host that "starts" the app under Robolectric. Boots the Application and the manifest's
 * launcher activity, runs the main looper for a while (following the activities the app starts), prints
 * the texts on screen (dialogs included) and writes a PNG.
 * Settings (system properties): drama.backend.url (the backend replacement), start.data (app-data folder
 * whose preferences survive between starts), start.seconds (how long to run). Argument: the PNG path.
 */
public final class StartApp {
    /**
     * Default screenshot path, relative to the working directory. It is static because the runner,
     * not main, creates the Screen instance, so main can only hand the first argument over through
     * this field before the run.
     */
    static String out = "target/screenshot.png";

    public static void main(String[] args) {
        if (args.length > 0) out = args[0];
        // JUnitCore runs Screen under RobolectricTestRunner, which supplies the Android sandbox
        // and shadows; main itself runs outside that sandbox.
        Result r = new JUnitCore().run(Screen.class);
        r.getFailures().forEach(f -> {
            System.err.println(f.getTestHeader());
            System.err.println(f.getTrace());
        });
        // Exits with 1 when the start failed, after each failure's header and trace went to
        // stderr, so a calling script can tell a failed start from a good one.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes View.draw put real pixels into the Bitmap that writePng hands to
     * ImageIO; without it the picture would carry no rendering.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {
        @Test
        public void start() throws Exception {
            ShadowChoreographer.setPaused(true);  // frames follow the clock: an endless animation cannot keep the looper busy
            Application app = RuntimeEnvironment.getApplication();
            // Without start.data the folder is target/appdata; both restorePrefs and savePrefs use
            // the same folder, which is what carries preferences from one start to the next.
            File data = new File(System.getProperty("start.data", "target/appdata"));
            restorePrefs(app, data);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The package manager resolves the launch intent from the manifest's MAIN/LAUNCHER
            // filter; without one there is nothing to start, so the run fails at once.
            if (launch == null) throw new AssertionError("no launcher activity in the manifest");
            System.out.println("launcher: " + launch.getComponent().getClassName());
            Activity top = launch(launch);
            // start.seconds counts ten loop steps per second: the default 5 gives 50 steps of 100
            // ms.
            long seconds = Long.parseLong(System.getProperty("start.seconds", "5"));
            for (long i = 0; i < seconds * 10; i++) {
                // Advances the looper clock by 100 ms so delayed posts and frames run, then sleeps
                // 100 ms of wall time so that background threads such as network requests can
                // progress meanwhile.
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                Intent next = Shadows.shadowOf(app).getNextStartedActivity();
                // getNextStartedActivity pops one recorded intent per step, so an activity the app
                // started later in the same step is taken on the next step. Intents without a
                // component are skipped, and each launched activity replaces top.
                if (next != null && next.getComponent() != null) top = launch(next);
            }
            // Marks an activity that already called finish, for example a splash that handed over
            // but was still top when time ran out.
            System.out.println("screen: " + top.getClass().getName() + (top.isFinishing() ? " (finishing)" : ""));
            System.out.println("---- screen text ----");
            dump(top.getWindow().getDecorView(), 0);
            // Only the most recent dialog is checked, and it is printed and drawn only while it is
            // showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("---- dialog ----");
                dump(dialog.getWindow().getDecorView(), 0);
            }
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            if (toast != null) System.out.println("---- toast: " + toast);
            System.out.println("---------------------");
            // The activity's root view is always drawn; the dialog's decor view is passed only
            // when that dialog is showing, otherwise null.
            writePng(top.getWindow().getDecorView().getRootView(),
                    dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null);
            // Saving runs last, so whatever the app stored during this start is there for the next
            // one.
            savePrefs(app, data);
        }

        @SuppressWarnings("unchecked")
        private static Activity launch(Intent intent) throws Exception {
            // The class comes straight from the intent's component name and is cast unchecked to
            // an Activity type.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("start activity: " + cls.getName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            // setup takes the activity through create, start, postCreate and resume; visible
            // attaches its window so the views get measured and laid out and have a size for the
            // screenshot.
            return c.setup().visible().get();
        }

        /**
         * Depth-first walk. A view that is not VISIBLE is skipped together with its whole subtree.
         * Each TextView with non-empty text (buttons included, as they extend TextView) prints its
         * simple class name, indented two spaces per level.
         */
        private static void dump(View v, int depth) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView) {
                CharSequence t = ((TextView) v).getText();
                if (t != null && t.length() > 0) System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + ": " + t);
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
            }
        }

        private static void writePng(View root, View dialog) throws Exception {
            // Clamped to at least 1 so that a root never laid out (0 by 0) still yields a valid
            // bitmap instead of making createBitmap fail.
            int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            root.draw(canvas);
            // The dialog is drawn over the activity, centred: a 1080x1920 root with an 800x600
            // dialog translates by (140, 660). save and restore undo that shift.
            if (dialog != null && dialog.getWidth() > 0) {
                canvas.save();
                canvas.translate((w - dialog.getWidth()) / 2f, (h - dialog.getHeight()) / 2f);
                dialog.draw(canvas);
                canvas.restore();
            }
            // getPixels returns ARGB ints row by row with stride w, the same layout that setRGB
            // expects for TYPE_INT_ARGB, so the array moves into the AWT image unchanged.
            int[] px = new int[w * h];
            bmp.getPixels(px, 0, w, 0, 0, w, h);
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            img.setRGB(0, 0, w, h, px, 0, w);
            File f = new File(out).getAbsoluteFile();
            // Creates missing parent folders so that a path such as target/screenshot.png works in
            // a fresh checkout.
            f.getParentFile().mkdirs();
            ImageIO.write(img, "png", f);
            System.out.println("screenshot " + w + "x" + h + " -> " + f);
        }

        /** Preferences of an earlier start, kept as one serialized map per preferences file. */
        @SuppressWarnings("unchecked")
        private static void restorePrefs(Context ctx, File data) throws Exception {
            // listFiles gives null when the prefs folder does not exist yet, as on a first start,
            // and then nothing is restored.
            File[] files = new File(data, "prefs").listFiles();
            if (files == null) return;
            for (File f : files) {
                Map<String, Object> map;
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
                    map = (Map<String, Object>) in.readObject();
                }
                // The file name is the preferences name, because savePrefs writes each map under
                // the name with .xml stripped.
                SharedPreferences.Editor e = ctx.getSharedPreferences(f.getName(), Context.MODE_PRIVATE).edit();
                for (Map.Entry<String, Object> en : map.entrySet()) {
                    Object v = en.getValue();
                    // Each value goes back through the setter matching its runtime type; a value
                    // of any other type is dropped.
                    if (v instanceof String) e.putString(en.getKey(), (String) v);
                    else if (v instanceof Integer) e.putInt(en.getKey(), (Integer) v);
                    else if (v instanceof Long) e.putLong(en.getKey(), (Long) v);
                    else if (v instanceof Boolean) e.putBoolean(en.getKey(), (Boolean) v);
                    else if (v instanceof Float) e.putFloat(en.getKey(), (Float) v);
                    else if (v instanceof Set) e.putStringSet(en.getKey(), (Set<String>) v);
                }
                // commit writes synchronously, so the restored values are on disk before the
                // launcher activity reads them.
                e.commit();
            }
        }

        private static void savePrefs(Context ctx, File data) throws Exception {
            // Calls QueuedWork.waitToFinish through reflection, because it is a hidden platform
            // API. It blocks until pending apply() writes reach disk, so the listing below sees
            // the app's latest values.
            Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null);
            File dir = new File(ctx.getDataDir(), "shared_prefs");
            File target = new File(data, "prefs");
            target.mkdirs();
            String[] names = dir.list();
            if (names == null) return;
            for (String n : names) {
                // Only XML files are preferences; "main.xml" becomes the name "main", which the
                // loop opens with getSharedPreferences.
                if (!n.endsWith(".xml")) continue;
                String name = n.substring(0, n.length() - 4);
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<String, ?> en : ctx.getSharedPreferences(name, Context.MODE_PRIVATE).getAll().entrySet()) {
                    Object v = en.getValue();
                    // Sets are copied into a HashSet so the written map holds a plain serializable
                    // set, whatever set type getAll returned.
                    map.put(en.getKey(), v instanceof Set ? new HashSet<>((Set<?>) v) : v);
                }
                // Overwrites the map stored by an earlier start under the same name.
                try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(new File(target, name)))) {
                    o.writeObject(map);
                }
            }
            System.out.println("app data -> " + data.getAbsoluteFile());
        }
    }
}
