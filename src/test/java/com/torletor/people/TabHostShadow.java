/*
 * Robolectric shadows that let a TabActivity host real child activities in its tabs.
 * TabActivityShadow sends getTabHost, getTabWidget and getCurrentActivity to the framework methods
 * through @Direct reflectors. The LocalActivityManager shadow builds a tab's activity with an
 * ActivityController the first time its id is started and reuses it afterwards. Its started map
 * and currentId are written by startActivity and read by the getters, so getCurrentActivity
 * returns null until a tab has been started. Only dispatchDestroy acts on the children; the
 * resume, pause and stop dispatches do nothing.
 */
package com.torletor.people;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Lets the framework's own TabHost and TabActivity run, so that TabPeople's tabs start their activities as on a
 * device (Robolectric's default shadows only record the tabs). The tabs' activities are started with Robolectric's
 * ActivityController, as children of the TabActivity.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {

	/**
	 * ActivityGroup's real getCurrentActivity asks the LocalActivityManager, so this reaches the
	 * shadow below rather than ShadowActivityGroup's own answer.
	 */
	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivityGroup {

		@RealObject
		TabActivity real;

		@Implementation
		protected TabHost getTabHost() {
			return reflector(TabActivityReflector.class, real).getTabHost();
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return reflector(TabActivityReflector.class, real).getTabWidget();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return reflector(ActivityGroupReflector.class, real).getCurrentActivity();
		}
	}

	/**
	 * Registered with no methods, so this class rather than any default shadow is bound to
	 * TabSpec, and its calls run the framework code.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(LocalActivityManager.class)
	public static class LocalActivityManagerShadow {

		@RealObject
		LocalActivityManager real;

		/**
		 * Controllers keyed by tab id in first-start order; the LinkedHashMap makes
		 * dispatchDestroy tear the children down in that same order.
		 */
		final Map<String, ActivityController<? extends Activity>> started =
				new LinkedHashMap<String, ActivityController<? extends Activity>>();
		/**
		 * Id of the tab last passed to startActivity; null before the first start.
		 */
		String currentId;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			// A repeat start of the same id reuses its controller, so switching back to a tab
			// keeps the same activity instance and its state.
			ActivityController<? extends Activity> controller = started.get(id);
			if (controller == null) {
				// The owning TabActivity, read from the manager's private field.
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) ReflectionHelpers.loadClass(
						getClass().getClassLoader(), intent.getComponent().getClassName());
				controller = Robolectric.buildActivity(type, intent);
				// A non-null mParent makes the child behave as an embedded activity; for example,
				// its finish is handed on to the parent, which StartTest's exit test relies on.
				ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
				// The child is created through resume at once. Because the parent's later resume,
				// pause and stop dispatches are ignored, children stay resumed until
				// dispatchDestroy.
				controller.create().start().postCreate(null).resume();
				started.put(id, controller);
			}
			currentId = id;
			// TabHost shows the returned window's decor view as the tab content.
			return controller.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return currentId == null ? null : started.get(currentId).get();
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.containsKey(id) ? started.get(id).get() : null;
		}

		/**
		 * Empty because children are already resumed in startActivity and are only paused on
		 * destroy.
		 */
		@Implementation
		protected void dispatchResume() {
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
		}

		@Implementation
		protected void dispatchStop() {
		}

		/**
		 * Pauses, stops and destroys every child built so far; tabs that were never started have
		 * no controller and are untouched.
		 */
		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> controller : started.values()) {
				controller.pause().stop().destroy();
			}
		}
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();

		@Direct
		TabWidget getTabWidget();
	}

	/**
	 * Reaches ActivityGroup's real getCurrentActivity, for the same reason as the reflector above.
	 */
	@ForType(ActivityGroup.class)
	interface ActivityGroupReflector {
		@Direct
		Activity getCurrentActivity();
	}
}
