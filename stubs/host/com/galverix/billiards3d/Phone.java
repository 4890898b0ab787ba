// Stand-in for the phone, with Robolectric as the host: it starts the app as a launcher does (MyApp,
// then the MAIN/LAUNCHER activity of the manifest) and does what Android does for it. An activity
// the app starts comes to the front and the one below pauses; a finished activity is destroyed and
// the one below resumes; a service is created once, each start reaches its onStartCommand, and
// stopService destroys it; an Intent that leaves the app is kept and printed. It also plays the
// engine's part: putSound and the screens the engine starts. The README's start command runs it
// with -Dsteps="..."; the tests drive it through step().
package com.galverix.billiards3d;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    static final String[] SOUNDS = {"ball_ball", "cue_ball", "ball_board", "ball_pocket"};

    final Application app = RuntimeEnvironment.getApplication();
    /** The activities of the app, the one in front last; only that one is resumed. */
    final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Every Intent that has left the app, in order. */
    final List<Intent> left = new ArrayList<>();
    private int startId;
    private int leftShown;

    /** The README's start command: launches the app, runs -Dsteps in order, then shuts it down. */
    @Test
    public void run() throws Exception {
        launch();
        show("launch", 0);
        int n = 0;
        for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
            if (!step.isEmpty()) {
                step(step);
                show(step, ++n);
            }
        }
        shutDown();
        System.out.println("== end: everything destroyed");
    }

    /** Taps the app's icon: opens the MAIN/LAUNCHER activity of the manifest. */
    Phone launch() {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        return this;
    }

    /**
     * One step: "back"; "launch"; "wait:MS"; "putSound:TYPE,LOUDNESS" into NativeAct in front; an activity of
     * the app started from the one in front as the engine does, with boolean extras
     * ("GameEndActivity:victory=true,withComputer=true"); else the id name of a view to tap.
     */
    Phone step(String step) {
        if (step.equals("back")) {
            Dialog dialog = dialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                front().onBackPressed();
            }
        } else if (step.equals("launch")) {
            launch();
        } else if (step.startsWith("wait:")) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(step.substring(5))));
        } else if (step.startsWith("putSound:")) {
            String[] args = step.substring(9).split(",");
            NativeAct game = (NativeAct) front();
            game.putSound(Integer.parseInt(args[0]), Float.parseFloat(args[1]));
            waitForSoundJob(game);
        } else if (Character.isUpperCase(step.charAt(0))) {
            String[] parts = step.split(":", 2);
            Intent intent = new Intent().setClassName(app, app.getPackageName() + "." + parts[0]);
            for (String extra : parts.length > 1 ? parts[1].split(",") : new String[0]) {
                String[] pair = extra.split("=");
                intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
            }
            front().startActivity(intent);
        } else {
            int id = app.getResources().getIdentifier(step, "id", app.getPackageName());
            View view = id == 0 ? null : window().getDecorView().findViewById(id);
            if (view == null || !view.isShown()) {
                throw new IllegalArgumentException("no view '" + step + "' shows in front");
            }
            view.performClick();
        }
        settle();
        return this;
    }

    Activity front() {
        return top().get();
    }

    private ActivityController<? extends Activity> top() {
        return activities.get(activities.size() - 1);
    }

    /** The dialog that shows, or null. */
    Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** What the speaker played of a raw sound while NativeAct is in front. */
    List<ShadowSoundPool.Playback> played(String sound) {
        int id = app.getResources().getIdentifier(sound, "raw", app.getPackageName());
        return shadowOf(((NativeAct) front()).soundPlayer.player).getResourcePlaybacks(id);
    }

    /** Destroys what still runs: the activities from the front down, then the services. */
    void shutDown() {
        if (!activities.isEmpty()) {
            top().pause();
        }
        while (!activities.isEmpty()) {
            activities.remove(activities.size() - 1).stop().destroy();
            settle();
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    private Window window() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow() : front().getWindow();
    }

    private void open(Intent intent) {
        if (!activities.isEmpty()) {
            top().pause();
        }
        activities.add(Robolectric.buildActivity(appClass(intent, Activity.class), intent).setup());
    }

    /** Runs what is due on the main thread, then serves what the app asked for, until nothing is left. */
    private void settle() {
        for (boolean busy = true; busy; ) {
            shadowOf(getMainLooper()).idle();
            busy = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    service = Robolectric.buildService(appClass(intent, Service.class), intent).create();
                    services.put(name, service);
                }
                service.get().onStartCommand(intent, 0, ++startId);
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                busy = true;
                ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                busy = true;
                if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                    open(intent);
                } else {
                    left.add(intent);
                }
            }
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i).get().isFinishing()) {
                    busy = true;
                    boolean inFront = i == activities.size() - 1;
                    if (inFront) {
                        activities.get(i).pause();
                    }
                    activities.remove(i).stop().destroy();
                    if (inFront && !activities.isEmpty()) {
                        top().resume();
                    }
                }
            }
        }
    }

    private <T> Class<? extends T> appClass(Intent intent, Class<T> kind) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("the app has no " + intent.getComponent().getClassName(), e);
        }
    }

    /** The engine's sounds are played by the app's own thread: give it time to empty its queue. */
    private void waitForSoundJob(NativeAct game) {
        try {
            for (int i = 0; i < 100 && !game.soundPlayer.sounds.isEmpty(); i++) {
                Thread.sleep(10);
            }
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Prints what a person sees after a step and writes a PNG of the window in front. */
    private void show(String step, int n) throws Exception {
        System.out.println("== " + n + ". " + step);
        if (activities.isEmpty()) {
            System.out.println("front: none, the app has closed");
        } else {
            Activity front = front();
            System.out.println("front: " + front.getClass().getSimpleName() + " " + front.getIntent().getExtras());
            System.out.println("dialog: " + (dialog() == null ? "none" : "shows"));
            View root = window().getDecorView();
            printViews(root);
            if (front instanceof NativeAct) {
                for (String sound : SOUNDS) {
                    for (ShadowSoundPool.Playback playback : played(sound)) {
                        System.out.println("  sound played: " + sound + " at " + playback.leftVolume + "/" + playback.rightVolume);
                    }
                }
            }
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File file = new File("target/phone/" + String.format("%02d", n) + "-" + step.replaceAll("[^A-Za-z0-9_.=-]", "_") + ".png");
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot: " + file);
            }
        }
        System.out.println("services running: " + services.keySet());
        for (; leftShown < left.size(); leftShown++) {
            System.out.println("left the app: " + left.get(leftShown).getAction() + " " + left.get(leftShown).getData());
        }
    }

    private void printViews(View view) {
        if (!view.isShown()) {
            return;
        }
        String name = (view.getId() >>> 24) == 0x7f ? app.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        int picture = view instanceof ImageView ? ReflectionHelpers.<Integer>getField(view, "mResource") : 0;
        if (picture != 0) {
            text = " [" + app.getResources().getResourceEntryName(picture) + "]";
        }
        if (!name.isEmpty() || !text.isEmpty()) {
            System.out.println("  " + view.getClass().getSimpleName() + " " + name + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
