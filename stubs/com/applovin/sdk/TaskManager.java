package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the AppLovin SDK's task manager: every queue runs its tasks on the main looper. */
class TaskManager {
	private final Handler handler = new Handler(Looper.getMainLooper());

	void a(Runnable task, z queue, long delay) {
		handler.postDelayed(task, delay);
	}
}
