/*
 * The host's part of a phone for the app under Robolectric (not the app's code), used by Start and
 * the tests: the media store, the activity manager's part for MediaPlayerService (create it, bind
 * it, hand it each start intent, destroy it once it stopped itself and nobody is bound), the media
 * player's files, and a person who taps Allow on each permission request.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.quadalia.android.smp.MainActivity;
import com.quadalia.android.smp.MediaPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

public final class Phone {

    private static ServiceController<MediaPlayerService> service;
    // One external storage for the whole run, as FileProvider keeps the root it first found.
    private static Path storage;
    // The app's AsyncTasks not yet done: the pool alone shows none for a moment while it hands one on.
    private static final AtomicInteger tasks = new AtomicInteger();
    // What an app's background task threw: on a phone it ends the app, here settle() fails with it.
    private static volatile RuntimeException crash;

    private Phone() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Empties the external storage, registers the media store and readies the service for binding. */
    public static void setUp() throws IOException {
        if (storage == null) {
            storage = Files.createTempDirectory("external-storage");
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        File[] music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
        for (int i = 0; music != null && i < music.length; i++) {
            music[i].delete();
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        crash = null;
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    crash = e;
                } finally {
                    tasks.decrementAndGet();
                }
            });
        });
        createService();
    }

    private static void createService() {
        service = Robolectric.buildService(MediaPlayerService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MediaPlayerService.class), service.get().onBind(null));
    }

    public static MediaPlayerService service() {
        return service.get();
    }

    /** Creates the track's file under Music, its media-store row and the player's media info. */
    public static String addTrack(String title, String artist, String album, int durationMs) throws IOException {
        return addTrack(title + ".mp3", title, artist, album, durationMs);
    }

    /** The same, under the given file name. */
    public static String addTrack(String fileName, String title, String artist, String album, int durationMs) throws IOException {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        File file = new File(music, fileName);
        file.createNewFile();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ARTIST_ID, String.valueOf(artist.hashCode()));
        values.put(MediaStore.Audio.Media.ALBUM_ID, String.valueOf(album.hashCode()));
        values.put(MediaStore.Audio.Media.DURATION, String.valueOf(durationMs));
        app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file.getPath();
    }

    /**
     * Launches MainActivity as a person does, tapping Allow on each permission it asks for, and
     * returns the controller of the activity that shows the pages.
     */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.PermissionsRequest request, answered = null;
        while ((request = shadowOf(controller.get()).getLastRequestedPermission()) != null && request != answered) {
            answered = request;
            shadowOf(app()).grantPermissions(request.requestedPermissions);
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            for (Intent started; (started = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(MainActivity.class.getName())) {
                    controller = Robolectric.buildActivity(MainActivity.class, started).setup();
                }
            }
        }
        settle();
        return controller;
    }

    /**
     * Runs the main looper, waits for the background tasks (AsyncTask, loaders) and hands every
     * start intent to the service, until nothing is left to do.
     */
    public static void settle() {
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        boolean busy = true;
        while (busy) {
            if (crash != null) {
                throw crash;
            }
            ShadowLooper.idleMainLooper();
            busy = tasks.get() > 0 || background.getActiveCount() > 0 || !background.getQueue().isEmpty();
            if (busy) {
                LockSupport.parkNanos(5_000_000);
            }
            Intent intent = shadowOf(app()).getNextStartedService();
            if (intent != null) {
                // Every start gets startId 0 here, whereas Android gives each start request its
                // own id.
                service.get().onStartCommand(intent, 0, 0);
                busy = true;
            }
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
        }
        if (shadowOf(service.get()).isStoppedBySelf() && shadowOf(app()).getBoundServiceConnections().isEmpty()) {
            service.destroy();
            // A new service is created here at once, whereas Android creates one only on the next
            // bind or start.
            createService();
        }
    }
}
