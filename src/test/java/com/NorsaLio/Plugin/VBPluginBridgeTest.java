package com.NorsaLio.Plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.pm.*;
import android.os.*;
import java.security.Permission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class VBPluginBridgeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final PackageManager pm = app.getPackageManager();

	private VBPluginBridge launch() {
		return Robolectric.buildActivity(VBPluginBridge.class, pm.getLaunchIntentForPackage(app.getPackageName())).setup().get();
	}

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
		assertFalse(isPubWith(new Bundle()));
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
			System.setSecurityManager(null);
		}
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() >= before + 333 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 333);
		assertEquals(VBPluginBridge.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
