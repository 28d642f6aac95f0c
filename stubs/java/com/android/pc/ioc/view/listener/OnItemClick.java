/*
 * Stand-in for the com.android.pc injection framework: listener marker used in @InjectBinder.
 * Written from its callers in this code.
 */
package com.android.pc.ioc.view.listener;

/** Marks an item-click binding: setOnItemClickListener -> owner's method(AdapterView, View, int, long). */
public interface OnItemClick {
}
