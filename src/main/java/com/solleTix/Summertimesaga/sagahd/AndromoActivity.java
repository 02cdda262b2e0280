package com.solleTix.Summertimesaga.sagahd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens. onCreate sets the screen's content through the setContentView()
 * hook and shows Up in the action bar when a parent screen is reachable; Up goes to that parent.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	/**
	 * Class names of the screens this one goes up to; the first that loads is the parent.
	 */
	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	protected abstract void setContentView();

	public void onDelayedAdLoad() {
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
		}
	}

	protected void setToolbarTitle(final int titleId) {
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(titleId);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final Class<?> parent = item.getItemId() == android.R.id.home ? getParentClass() : null;
		if (parent != null) {
			final Intent intent = new Intent(this, parent);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private Class<?> getParentClass() {
		for (final String className : getParentClassNamesArray()) {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				// try the next one
			}
		}
		return null;
	}

	public static class ParentChecker {
		/**
		 * True when a class named in the activity's getParentClassNamesArray() loads.
		 */
		public boolean isReachable(final AndromoActivity activity, final String theme) {
			return activity.getParentClass() != null;
		}
	}
}
