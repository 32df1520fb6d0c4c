/*
 * Declares a single no-argument callback for implementers.
 */
package com.seldara.bigant.ui;

public abstract interface GroupDisSelectedListener
{
    void onGroupDisSelectedListener();
}
