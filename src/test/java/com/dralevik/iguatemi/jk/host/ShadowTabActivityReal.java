package com.dralevik.iguatemi.jk.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets the framework's own TabActivity run in place of Robolectric's fake one. */
@Implements(TabActivity.class)
public class ShadowTabActivityReal extends ShadowActivity {
}
