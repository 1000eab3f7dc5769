/*
 * Tests VBPluginBridge under Robolectric, one bridge method per test. Each test launches the
 * activity through launch(), which starts it with the app's own launch intent. Each then checks
 * the result against state that Robolectric was set to: app meta-data, locale qualifiers, Build
 * fields, the scheduled alarms, the static SDK level, or the merged manifest. Shadow state is
 * changed before launch when the bridge reads it at start-up. It is changed after launch when only
 * the method under test should see it.
 */
package com.NorsaLio.Plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.os.*;
import java.io.File;
import java.security.Permission;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VBPluginBridgeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final PackageManager pm = app.getPackageManager();

	private VBPluginBridge launch() {
		return Robolectric.buildActivity(VBPluginBridge.class, pm.getLaunchIntentForPackage(app.getPackageName())).setup().get();
	}

	/**
	 * Replaces the app's meta-data in the shadow package manager before launching, so the new
	 * bridge sees this bundle; null removes all meta-data.
	 */
	private boolean isPubWith(Bundle metaData) {
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		return launch().IsPubService();
	}

	@Test
	public void publishFlagFollowsMetaData() {
		assertTrue(launch().IsPubService());
		Bundle qa = new Bundle();
		qa.putString("Publish", "qa");
		assertFalse(isPubWith(qa));
		assertFalse(isPubWith(null));
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void countryCodeComesFromLocale() {
		assertEquals("KR", launch().GetCountryCode());
	}

	@Test
	public void productAndBoardComeFromBuild() {
		ShadowBuild.setProduct("product");
		ShadowBuild.setBoard("board");
		VBPluginBridge bridge = launch();
		assertEquals("product", bridge.GetProduct());
		assertEquals("board", bridge.GetBoard());
	}

	@Test
	public void appRestartSetsAlarmAndExits() {
		VBPluginBridge bridge = launch();
		long before = System.currentTimeMillis();
		// AppRestart ends the process, so this security manager turns System.exit into a
		// SecurityException, letting the test go on and read the status. checkPermission is left
		// empty so that installing and clearing the manager itself is allowed.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {}
			public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			bridge.AppRestart();
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 2", e.getMessage());
		} finally {
			// Cleared in finally so the JVM can exit normally after the test, whatever happens.
			System.setSecurityManager(null);
		}
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC, alarm.getType());
		// The alarm must fall 333 ms after the call: for example, with before at 1000 and this
		// check at 1005, the trigger time must lie between 1333 and 1338.
		assertTrue(alarm.getTriggerAtMs() >= before + 333 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 333);
		// The alarm's PendingIntent must relaunch this same activity class with
		// FLAG_ACTIVITY_CLEAR_TOP set.
		Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(VBPluginBridge.class.getName(), relaunch.getComponent().getClassName());
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void installApkOffersContentUri() throws Exception {
		VBPluginBridge bridge = launch();
		File dir = bridge.getExternalFilesDir(null);
		// An empty file is enough, since only the started intent is checked.
		new File(dir, "game.apk").createNewFile();
		bridge.InstallAPK(dir.getPath(), "game.apk");
		Intent intent = shadowOf(bridge).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The content URI carries only the read grant as its flag, whereas the pre-Nougat case
		// below carries FLAG_ACTIVITY_NEW_TASK instead.
		assertEquals("content://com.norsalio.game.kr.perfectgear.aos.fileProvider/external/game.apk", intent.getDataString());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
	}

	@Test
	public void installApkBeforeNougatOffersFileUri() {
		VBPluginBridge bridge = launch();
		// SDK_INT is lowered after launch, so only InstallAPK sees API 23, below Nougat's 24. No
		// file is created, since the file URI is built from the given path alone.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
		bridge.InstallAPK("/sdcard", "game.apk");
		Intent intent = shadowOf(bridge).getNextStartedActivity();
		assertEquals("file:///sdcard/game.apk", intent.getDataString());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
	}

	@Test
	public void c2dMessagePermissionIsDeclaredAndRequested() throws Exception {
		// The C2D_MESSAGE constants of the three libraries' Manifest classes must all name one
		// string, which the app both declares with signature protection and requests.
		String permission = com.example.an_core.Manifest.permission.C2D_MESSAGE;
		assertEquals(permission, com.example.an_billing2.Manifest.permission.C2D_MESSAGE);
		assertEquals(permission, com.example.an_gms.Manifest.permission.C2D_MESSAGE);
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE, pm.getPermissionInfo(permission, 0).protectionLevel);
		assertTrue(Arrays.asList(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions).contains(permission));
	}
}
