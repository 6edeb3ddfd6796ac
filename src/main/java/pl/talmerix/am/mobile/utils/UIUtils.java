/*
 * Adjusts what accessibility services speak. A shared delegate rewrites each node's description
 * through convertTextForTB. A layout listener on the root attaches that delegate to every view in
 * the tree each time the root lays out. announceTB sends a one-off spoken announcement, but only
 * when accessibility is enabled.
 */
package pl.talmerix.am.mobile.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import java.util.List;

import pl.talmerix.am.mobile.R;

public class UIUtils {

	/**
	 * Nothing is attached until the root's first layout change. Re-attaching on each change also
	 * covers views added later.
	 */
	public static void attachTBDelegate(final View rootView) {
		if (rootView == null) {
			return;
		}
		final View.AccessibilityDelegate accessiblityDelegate = new View.AccessibilityDelegate() {

			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
				super.onInitializeAccessibilityNodeInfo(host, info);
				String text = null;
				// The content description wins over the node text, and the TextView's own text is
				// the last fallback. If none is found, the description is left untouched.
				if (info.getContentDescription() != null) {
					text = convertTextForTB(rootView, info.getContentDescription().toString());
				} else if (info.getText() != null) {
					text = convertTextForTB(rootView, info.getText().toString());
				} else if (host instanceof TextView) {
					text = convertTextForTB(rootView, ((TextView) host).getText().toString());
				}
				if (text != null) {
					info.setContentDescription(text);
				}
			}
		};
		View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				addAccessibilityDelegateToViews(v);

			}

			// Every descendant gets the same delegate instance, which replaces any delegate it had
			// before.
			private void addAccessibilityDelegateToViews(View v) {
				v.setAccessibilityDelegate(accessiblityDelegate);
				if (v instanceof ViewGroup) {
					ViewGroup vg = (ViewGroup) v;
					for (int i = 0; i < vg.getChildCount(); ++i) {
						addAccessibilityDelegateToViews(vg.getChildAt(i));
					}
				}
			}
		};
		rootView.addOnLayoutChangeListener(layoutListener);
	}

	public static String convertTextForTB(View v, String text) {
		// The match ignores case, but a match returns the whole text lowercased. For example,
		// "Open AudioMovie" becomes "open " followed by the app_name_tb string. Text without a
		// match keeps its original case.
		String lowerText = text.toLowerCase();
		if (lowerText.contains("audiomovie")) {
			return lowerText.replace("audiomovie", v.getResources().getString(R.string.app_name_tb));
		}
		return text;
	}

	public static void announceTB(Activity a, String text) {
		AccessibilityManager am = (AccessibilityManager) a.getApplicationContext().getSystemService(a.ACCESSIBILITY_SERVICE);
		// Make sure it's enabled
		if (am.isEnabled()) {
			// The event is taken from the platform pool. It is filled with the activity's package
			// and class so the announcement is attributed to it.
			AccessibilityEvent e = AccessibilityEvent.obtain();
			e.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
			e.setPackageName(a.getPackageName());
			e.setClassName(a.getClass().getName());
			List<CharSequence> content = e.getText();
			content.add(text);
			e.setEnabled(true);
			// Send the event
			am.sendAccessibilityEvent(e);
		}
	}
}
