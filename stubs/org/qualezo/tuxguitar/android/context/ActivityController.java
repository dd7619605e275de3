/*
 * Stand-in for TuxGuitar's Android activity holder: the activity a context works for.
 */
package org.qualezo.tuxguitar.android.context;

import android.app.Activity;

import org.qualezo.tuxguitar.util.AppContext;
import org.qualezo.tuxguitar.util.singleton.SingletonFactory;
import org.qualezo.tuxguitar.util.singleton.SingletonUtil;

public class ActivityController {

	private Activity activity;

	public static ActivityController getInstance(AppContext context) {
		return SingletonUtil.getInstance(context, ActivityController.class.getName(), new SingletonFactory<ActivityController>() {
			@Override
			public ActivityController createInstance(AppContext context) {
				return new ActivityController();
			}
		});
	}

	public Activity getActivity() {
		return this.activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
