// Stand-in for the engine plug-in's player activity, which the game engine's build supplies.
package com.androidnative;

public class AndroidNativeBridge extends android.app.Activity {
}
