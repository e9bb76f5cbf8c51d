package de.sollazo.remotecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standins.AppListServer;
import standins.TvStandIn;

/**
 * Runs the TV stand-in (two TVs) and the app-list server for a test class; each test starts with a
 * fresh ConnectTV and runs the app's AsyncTasks when settle() is called.
 */
public abstract class AppTestBase {
	static final String TV1 = "127.0.0.2";
	static TvStandIn tv;
	static AppListServer appList;
	PausedExecutorService executor;
	/** How many TV events came before this test. */
	int seen;

	@BeforeClass
	public static void startStandIns() throws Exception {
		tv = TvStandIn.start(2);
		appList = AppListServer.start(AppListServer.DATA);
	}

	@AfterClass
	public static void stopStandIns() {
		tv.stop();
		appList.stop();
	}

	@Before
	public void freshApp() throws Exception {
		Field instance = ConnectTV.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		seen = tv.events().size();
	}

	/** What the TVs received during this test. */
	List<String> sent() {
		List<String> events = tv.events();
		return events.subList(seen, events.size());
	}

	/** Runs the queued tasks and the main looper until neither has work left. */
	void settle() {
		for (int i = 0; i < 20; i++) {
			executor.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			if (!executor.hasQueuedTasks()) {
				return;
			}
		}
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Activity_Main.PREFS_NAME, Context.MODE_PRIVATE);
	}
}
