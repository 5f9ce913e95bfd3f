/*
 * Empty fragment with no view or behavior of its own.
 */
package com.quadalia.android.smp;

import androidx.fragment.app.Fragment;

public class EqualiserFragment extends Fragment {


}
