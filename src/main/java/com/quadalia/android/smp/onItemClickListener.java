/*
 * Callback that reports a tapped view and its list position.
 */
package com.quadalia.android.smp;

import android.view.View;

public interface onItemClickListener {
    void onClick(View v, int position);
}
