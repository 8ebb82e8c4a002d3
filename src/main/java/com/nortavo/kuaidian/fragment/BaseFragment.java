package com.nortavo.kuaidian.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base of the tab fragments. Its subclasses reach the host activity through getActivity().
 */
public class BaseFragment extends Fragment {
}
