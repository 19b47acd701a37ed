package com.selrolio.chaircontrol.ui.adapter;

/**
 * Implemented by the activity that hosts the fragments. A fragment reports a user command as its
 * tag and a data code, and tells when it is detached.
 */
public interface OnFragmentInteractionListener {

    void onFragmentMessage(String tag, int data);

    void onFragmentDetach(String tag);
}
