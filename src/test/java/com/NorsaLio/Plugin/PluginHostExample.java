/*
 * Builds the bridge activity under Robolectric and prints what its device and locale queries
 * return, then, only when the apk system property names a file, copies that file into the
 * activity's external files folder, calls InstallAPK with that folder and name, and prints the
 * activity intent it started.
 */
package com.NorsaLio.Plugin;

import android.content.Intent;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {
	@Test
	public void run() throws Exception {
		VBPluginBridge bridge = Robolectric.buildActivity(VBPluginBridge.class).setup().get();
		System.out.println("IsPubService " + bridge.IsPubService() + ", GetCountryCode " + bridge.GetCountryCode() + ", GetProduct " + bridge.GetProduct() + ", GetBoard " + bridge.GetBoard());
		String apk = System.getProperty("apk");
		if (apk != null) {
			File source = new File(apk), dir = bridge.getExternalFilesDir(null);
			// Files.copy throws if a file of that name is already in the folder, so a second run
			// against the same folder fails here.
			Files.copy(source.toPath(), new File(dir, source.getName()).toPath());
			bridge.InstallAPK(dir.getPath(), source.getName());
			Intent intent = Shadows.shadowOf(bridge).getNextStartedActivity();
			System.out.println("InstallAPK " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
		}
	}
}
