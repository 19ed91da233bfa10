package de.velmevel.plakaat.activity;

/**
 * The activity with the up navigation in the Toolbar.
 */
public abstract class UpNavigationActivity extends BaseActivity {

	{
		// This instance initializer runs before initViews, so every subclass shows the up button.
		showUpButton = true;
	}
}
