/*
 * Callback that reports a clicked view and its list position.
 */
package com.myapplication.acc_viewer.models;

import android.view.View;

public interface ItemClickListener {
    void onItemClickListener(View view, int position);
}
