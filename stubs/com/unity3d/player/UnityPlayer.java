package com.unity3d.player;

import android.app.Activity;

/** Stand-in for Unity's player: prints each message it would send to a game object. */
public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println(gameObject + "." + method + "(" + message + ")");
	}
}
