/*
 * Callbacks a host activity receives from pile fragments, including card clicks.
 */
package com.games.suntree.solitaireriotfree.fragments;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);

    void onCardClicked(FragmentControlInterface fci);
}
