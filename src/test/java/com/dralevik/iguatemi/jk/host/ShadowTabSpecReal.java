package com.dralevik.iguatemi.jk.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets the framework's own TabHost.TabSpec run in place of Robolectric's fake one. */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpecReal {
}
