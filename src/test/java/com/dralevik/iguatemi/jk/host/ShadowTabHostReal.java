package com.dralevik.iguatemi.jk.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the framework's own TabHost run in place of Robolectric's fake one. */
@Implements(TabHost.class)
public class ShadowTabHostReal extends ShadowViewGroup {
}
