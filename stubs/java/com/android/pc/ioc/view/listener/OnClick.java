/*
 * Stand-in for the com.android.pc injection framework: listener marker used in @InjectBinder.
 * Written from its callers in this code.
 */
package com.android.pc.ioc.view.listener;

/** Marks a click binding: view.setOnClickListener -> owner's method(View). */
public interface OnClick {
}
