/*
 * Robolectric tests of ExternalTools event logging, read back from the event lists of
 * AppsFlyerLib, DTDAnalytics and FirebaseAnalytics. Each test gets the activity from Store.start,
 * loads the config and empties those lists. It then calls logEvents or LogEventsTable with a
 * numeric event id and checks which services received what. The tests cover the shared parameter
 * set, the sdkInit gate, unknown ids, once-per-install events, and the free2play switch that keeps
 * events away from devtodev.
 */
package com.telbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.appsflyer.AppsFlyerLib;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private NeActivity activity;
	private ExternalTools tools;
	private final List<String> af = AppsFlyerLib.getInstance().events;
	private final List<String> dtd = DTDAnalytics.INSTANCE.getEvents();

	@Before
	public void start() {
		activity = Store.start();
		tools = activity.getExternalTools();
		// Loads the config now, because NeActivity.onCreate cleared it and the tests call
		// Callback.config.setProperty directly.
		Callback.getConfigInfo("free2play");
		af.clear();
		dtd.clear();
		FirebaseAnalytics.getInstance(activity).events.clear();
	}

	/**
	 * Parses the i-th AppsFlyer entry of the form name {k=v, k=v}. The text before the first space
	 * is stored under the event key, and each pair inside the braces becomes its own key. For
	 * example, Start {a=1, b=2} gives {a=1, b=2, event=Start}.
	 */
	private Map<String, String> af(int i) {
		String e = af.get(i);
		Map<String, String> m = new TreeMap<>();
		for (String kv : e.substring(e.indexOf('{') + 1, e.length() - 1).split(", "))
			m.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		m.put("event", e.substring(0, e.indexOf(' ')));
		return m;
	}

	private static String[] a(String... s) {
		return s;
	}

	@Test
	public void logEventsReachesAppsFlyerAndDevtodev() {
		tools.logEvents(5, a("Bob"));
		assertEquals(1, af.size());
		Map<String, String> m = af(0);
		assertEquals("EnterName", m.get("event"));
		assertEquals("Bob", m.get("user_name"));
		assertEquals("9774d56d682e549c", m.get("UUID"));
		assertEquals("A", m.get("ab_test_id"));
		// devtodev gets the same text as AppsFlyer, prefixed with customEvent.
		assertEquals(Arrays.asList("customEvent " + af.get(0)), dtd);
	}

	@Test
	public void eventParamHoldsBaseKeys() throws Exception {
		java.lang.reflect.Field f = NeActivity.class.getDeclaredField("startTime");
		f.setAccessible(true);
		// 3661000 ms is 3600 s + 60 s + 1 s, which game_time shows as 1h:1m:1s.
		f.set(activity, new Date(System.currentTimeMillis() - 3661000L));
		Map<String, Object> m = tools.getEventParam();
		assertEquals("[UUID, ab_test_id, game_time, profile_name, session, timestamp, user_id]",
				new TreeMap<>(m).keySet().toString());
		assertEquals("9774d56d682e549c", m.get("UUID"));
		// The value is 1 because the activity's onCreate counted this first session.
		assertEquals(1, m.get("session"));
		assertEquals("1h:1m:1s", m.get("game_time"));
		assertTrue(m.get("timestamp").toString().matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("Player", m.get("profile_name"));
		assertEquals("A", m.get("ab_test_id"));
		assertEquals("0", m.get("user_id"));
		// Without free2play, the ab_test_id and user_id keys are left out.
		Callback.config.setProperty("free2play", "false");
		assertEquals("[UUID, game_time, profile_name, session, timestamp]",
				new TreeMap<>(tools.getEventParam()).keySet().toString());
	}

	@Test
	public void logEventsTableSendsRowPairs() {
		// Rows are key-value pairs; the repeated key a keeps its last value, 3.
		tools.LogEventsTable(34, new String[][] {a("a", "1"), a("b", "2"), a("a", "3")});
		tools.LogEventsTable(35, new String[][] {a("c", "4")});
		// A null table for id 36 still sends one event, named default.
		tools.LogEventsTable(36, null);
		assertEquals(3, af.size());
		Map<String, String> m = af(0);
		assertEquals("Lack_of_energy", m.get("event"));
		assertEquals("3", m.get("a"));
		assertEquals("2", m.get("b"));
		assertEquals("Player", m.get("profile_name"));
		assertEquals("Energy", af(1).get("event"));
		assertEquals("4", af(1).get("c"));
		assertEquals("default", af(2).get("event"));
		assertEquals(af.stream().map(e -> "customEvent " + e).collect(Collectors.toList()), dtd);
	}

	@Test
	public void gdprLoadDataReturnsInstallId() {
		String id = tools.GDPRLoadData();
		assertFalse(id.isEmpty());
		assertEquals(id, tools.GDPRLoadData());
		assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), id);
	}

	@Test
	public void nothingSentBeforeSdkInitOrForUnknownIds() {
		// None of these ids sends anything through logEvents.
		for (int id : new int[] {10, 23, 34, 35, 43})
			tools.logEvents(id, a("x"));
		// With sdkInit false, even ids that otherwise send events are dropped.
		activity.sdkInit = false;
		tools.logEvents(5, a("Bob"));
		tools.LogEventsTable(34, new String[][] {a("a", "1")});
		assertEquals(0, af.size());
		assertEquals(0, dtd.size());
	}

	@Test
	public void missingParamsReadDefault() {
		// No argument array is given at all, so each expected parameter reads default.
		tools.logEvents(12);
		assertEquals("default", af(0).get("cutscene_name"));
		assertEquals("default", af(0).get("skip"));
	}

	@Test
	public void firstOpenOncePerInstall() {
		// Seeds the media source that FirstOpen reports as mediasource.
		activity.getSharedPreferences("MyPreferences", 0).edit().putString("sMediaSource", "ads").commit();
		tools.logEvents(0);
		// The repeat call sends nothing to any of the three services.
		tools.logEvents(0);
		assertEquals(1, af.size());
		assertEquals("FirstOpen", af(0).get("event"));
		assertEquals("ads", af(0).get("mediasource"));
		String p = activity.getPackageName();
		assertEquals(Arrays.asList("FirstOpen item_id=id-" + p + " item_name=" + p),
				FirebaseAnalytics.getInstance(activity).events);
		assertEquals(1, dtd.size());
	}

	@Test
	public void startGameAndSessionCarryDevicePayload() {
		tools.logEvents(1);
		tools.logEvents(21, a("yes"));
		Map<String, String> m = af(0);
		assertEquals("StartGame", m.get("event"));
		assertEquals("9774d56d682e549c", m.get("device_id"));
		assertEquals("9774d56d682e549c", m.get("firebase_id"));
		assertTrue(m.get("ip").matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
		assertEquals("US", m.get("country_code"));
		assertEquals("empty", m.get("mediasource"));
		assertEquals(tools.GDPRLoadData(), m.get("appsflyer_id"));
		assertEquals("1.4_21", m.get("game_version"));
		assertTrue(m.get("screen").matches("w:\\d+ h:\\d+"));
		assertEquals(Build.VERSION.SDK_INT + "(" + Build.VERSION.RELEASE + ")", m.get("os_version"));
		assertEquals("google", m.get("platform"));
		Map<String, String> s = af(1);
		assertEquals("StartSession", s.remove("event"));
		assertEquals("yes", s.remove("prev_sess_click"));
		// Apart from the event name, the click flag and the time keys, StartSession carries the
		// same payload as StartGame.
		for (String k : a("event", "timestamp", "game_time")) {
			m.remove(k);
			s.remove(k);
		}
		assertEquals(m, s);
	}

	@Test
	public void tutorialStepsSendExtraValuesFirst() {
		for (String step : a("15", "16", "17", "46", "5"))
			tools.logEvents(33, a("s", step));
		// In devtodev, steps 15, 16, 17 and 46 are each preceded by an extra value (-1, 0, 0 and
		// -2); step 5 comes alone.
		assertEquals(Arrays.asList("tutorial -1", "tutorial 15", "tutorial 0", "tutorial 16", "tutorial 0",
				"tutorial 17", "tutorial -2", "tutorial 46", "tutorial 5"),
				dtd.stream().filter(e -> e.startsWith("tutorial")).collect(Collectors.toList()));
		assertEquals("5", af(4).get("step_number"));
	}

	@Test
	public void subgameProgressionFinishesOnlyForMg() {
		tools.logEvents(37, a("clock"));
		tools.logEvents(38, a("clock", "12.6", "mg", "true", "true"));
		tools.logEvents(38, a("clock", "2.4", "mg", "false", "false"));
		tools.logEvents(38, a("ho", "3", "ho", "true", "true"));
		// Only mg finishes a progression in devtodev. The durations 12.6 and 2.4 round to 13 and
		// 2, and the spent Energy is 10 with both flags true and 0 with both false.
		assertEquals(Arrays.asList("startProgressionEvent clock",
				"finishProgressionEvent clock duration=13 success=true spent={Energy=10}",
				"finishProgressionEvent clock duration=2 success=false spent={Energy=0}"),
				dtd.stream().filter(e -> !e.startsWith("custom")).collect(Collectors.toList()));
		assertEquals("Exit_subgame", af(3).get("event"));
		// The ho call still reaches AppsFlyer as Exit_subgame, with its duration as given.
		assertEquals("3", af(3).get("subgame_duration"));
		assertEquals(4, af.size());
	}

	@Test
	public void outsideFreeToPlayOnlyAppsFlyerGetsEvents() {
		Callback.config.setProperty("free2play", "false");
		tools.logEvents(33, a("s", "15"));
		tools.logEvents(37, a("clock"));
		tools.logEvents(38, a("clock", "1", "mg", "true", "true"));
		tools.LogEventsTable(35, new String[][] {a("c", "4")});
		assertEquals(4, af.size());
		// devtodev gets nothing, including the tutorial values and the progressions.
		assertEquals("[]", dtd.toString());
	}
}
