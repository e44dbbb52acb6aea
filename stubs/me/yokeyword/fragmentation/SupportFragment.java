/*
 * Stand-in for Fragmentation's SupportFragment (me.yokeyword.fragmentation, not served by a
 * registry), built on AndroidX fragments.
 */
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;

public class SupportFragment extends Fragment implements ISupportFragment {

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    /** Pops the top fragment of the back stack this fragment belongs to. */
    public void pop() {
        getFragmentManager().popBackStack();
    }
}
