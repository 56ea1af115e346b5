package com.tordezo;

/**
 * The base of the IM and tutor screens (group announcements and members, the tutor's status and
 * students). It is BaseToolBarActivity's shape as is: the subclass names its layout in
 * getLayoutResId(), which onCreate sets as the content view, and finds its views with $(int).
 * A toolbar in that layout becomes the action bar with a back button; the screens set their own
 * titles.
 */
public abstract class BaseActivity2 extends BaseToolBarActivity {
}
