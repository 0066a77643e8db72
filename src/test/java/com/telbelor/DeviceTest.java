/*
 * Robolectric tests of the ExternalTools helpers that touch the device. They cover saving tracks
 * and photos into public storage folders and announcing them to the media scanner, keeping the
 * screen on and allowing split touch, opening pages and a support mail, and answering info queries
 * such as version, language, resources and network state. Broadcasts, started activities and log
 * lines are read back through Robolectric shadows.
 */
package com.telbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	private NeActivity activity;
	private ExternalTools tools;

	@Before
	public void start() {
		activity = Store.start();
		tools = activity.getExternalTools();
	}

	/**
	 * Keeps only the broadcasts that ask the media scanner to scan a single file.
	 */
	private static List<Intent> scans() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).collect(Collectors.toList());
	}

	private static boolean logged(String text) {
		// True when any line logged under the ExternalTools tag contains the text.
		return ShadowLog.getLogsForTag("ExternalTools").stream().anyMatch(l -> l.msg.contains(text));
	}

	private static File folder(String type) {
		// The folder is created up front so that tests can place files, or folders that block a
		// write, in it.
		File dir = Environment.getExternalStoragePublicDirectory(type);
		dir.mkdirs();
		return dir;
	}

	private View content() {
		// The view the activity has set as its content, which is the first child of
		// android.R.id.content.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void savesMusicAndScansIt() throws Exception {
		File file = new File(folder(Environment.DIRECTORY_MUSIC), "Telbelor: Hidden Tales_track01.mp3");
		byte[] song = {1, 2, 3, 4};
		// Only the last path segment names the file: music/a/track01 becomes the app name, an
		// underscore, track01 and .mp3.
		tools.AndroidSaveToMusics("music/a/track01", song);
		assertArrayEquals(song, Files.readAllBytes(file.toPath()));
		assertEquals(1, scans().size());
		// The scan broadcast names exactly the file that was written.
		assertEquals(Uri.fromFile(file), scans().get(0).getData());
	}

	@Test
	public void musicFailureIsOnlyLogged() {
		// a folder where the file should go makes the write fail
		new File(folder(Environment.DIRECTORY_MUSIC), "Telbelor: Hidden Tales_track02.mp3").mkdir();
		tools.AndroidSaveToMusics("track02", new byte[] {1});
		// A failed write sends no scan broadcast and throws nothing.
		assertTrue(scans().isEmpty());
		assertTrue(logged("AndroidSaveToMusics error"));
	}

	@Test
	public void savesPhotoAsJpegAndLogsBadBytes() throws Exception {
		// legacy graphics decode any bytes unless told to refuse them, as Android does
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File file = new File(folder(Environment.DIRECTORY_PICTURES), "Telbelor_Hidden_Tales_p1.jpg");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 by 6 PNG, so the checks below show the bytes were decoded and re-encoded rather
		// than copied.
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		tools.AndroidSaveToPhotos("photos/p1", png.toByteArray());
		byte[] saved = Files.readAllBytes(file.toPath());
		// 0xFFD8 is the JPEG start-of-image marker.
		assertEquals(0xFFD8, (saved[0] & 0xFF) << 8 | saved[1] & 0xFF);
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(saved));
		assertEquals(8, img.getWidth());
		assertEquals(6, img.getHeight());
		assertEquals(Uri.fromFile(file), scans().get(0).getData());

		// Undecodable bytes are logged, and the scan count stays at the one broadcast from p1.
		tools.AndroidSaveToPhotos("p2", new byte[] {1, 2, 3});
		assertTrue(logged("AndroidSaveToPhotos error"));
		assertEquals(1, scans().size());
	}

	@Test
	public void noSleepSetsAndClearsKeepScreenOn() {
		View first = content();
		// A value of 0 changes nothing, so the same content view stays.
		tools.AndroidNoSleep(0);
		Store.settle();
		assertSame(first, content());
		// A value of 1 replaces the content view with one that keeps the screen on, and sets the
		// window flag.
		tools.AndroidNoSleep(1);
		Store.settle();
		View on = content();
		assertNotSame(first, on);
		assertTrue(on.getKeepScreenOn());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// A second call with 1 leaves the view as it is.
		tools.AndroidNoSleep(1);
		Store.settle();
		assertSame(on, content());
		// A value of 2 replaces the view again and clears both the view's keep-on setting and the
		// window flag.
		tools.AndroidNoSleep(2);
		Store.settle();
		assertNotSame(on, content());
		assertFalse(content().getKeepScreenOn());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void multitouchSetsAndClearsSplitTouchKeepingContent() {
		View first = content();
		tools.enableMultitouch(true);
		Store.settle();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SPLIT_TOUCH) != 0);
		tools.enableMultitouch(false);
		Store.settle();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
		// Toggling split touch leaves the content view in place, unlike AndroidNoSleep.
		assertSame(first, content());
	}

	@Test
	public void linksOpenTheirPages() {
		tools.openURL("https://a.example/x");
		tools.moreGamesPress("market://search?q=pub:x");
		// showTerms and showPrivacy open fixed pages with ACTION_VIEW, like the two calls that are
		// given a URL.
		tools.showTerms();
		tools.showPrivacy();
		// started activities come back newest first
		String[] urls = {"http://publisher.example/#/privacy", "http://publisher.example/#/terms",
				"market://search?q=pub:x", "https://a.example/x"};
		for (String url : urls) {
			Intent i = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals(url, i.getDataString());
		}
	}

	@Test
	public void supportMailCarriesDeviceAndVersion() {
		tools.showSupport();
		// The mail is wrapped in a chooser, so the SEND intent is read from its EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"support@publisher.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject joins the app name, the store, os_version as the SDK level with the release,
		// the device, the model with the product, and game_version as 1.4 with the build number
		// 21.
		assertEquals("Telbelor: Hidden Tales Google os_version:" + Build.VERSION.SDK_INT + "(" + Build.VERSION.RELEASE
				+ ") device: " + Build.DEVICE + " Model: " + Build.MODEL + " (" + Build.PRODUCT + ") game_version:1.4_21",
				mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void infoAnswers() throws Exception {
		// The build number is returned as text.
		assertEquals("21", tools.GetBuildVersion());
		Locale old = Locale.getDefault();
		Locale.setDefault(new Locale("ru", "RU"));
		try {
			assertEquals("ru", tools.getLang());
		} finally {
			// Restores the locale so that other tests keep the default.
			Locale.setDefault(old);
		}
		assertEquals("Telbelor: Hidden Tales", tools.getStringResourceByName("app_name"));
		// An unknown resource name throws instead of returning null or an empty string.
		assertThrows(Resources.NotFoundException.class, () -> tools.getStringResourceByName("no_such_string"));
		assertTrue(tools.IsGameCanStart());
		assertTrue(tools.isOnline());
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		// internetConnection already counts a CONNECTING network as connected.
		assertTrue(tools.internetConnection());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// isOnline is false both for a DISCONNECTED network and for no network at all.
		assertFalse(tools.isOnline());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(tools.isOnline());
		assertFalse(tools.internetConnection());
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.20"));
		WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setConnectionInfo(wifi);
		// The Wi-Fi address is returned in dotted form.
		assertEquals("192.168.1.20", tools.getIPAdress());
	}
}
