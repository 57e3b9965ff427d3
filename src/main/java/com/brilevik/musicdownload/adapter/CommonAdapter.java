/*
 * An abstract generic BaseAdapter subclass that adds no members itself.
 */
package com.brilevik.musicdownload.adapter;

import android.widget.BaseAdapter;

public abstract class CommonAdapter<T> extends BaseAdapter {
}
