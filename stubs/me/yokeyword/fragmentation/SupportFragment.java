/*
 * Stand-in for Fragmentation's SupportFragment (me.yokeyword.fragmentation, not served by a
 * registry), built on AndroidX fragments. Fragments go in by their class name as tag; started and
 * root fragments go on the back stack, like the library's.
 */
package me.yokeyword.fragmentation;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragment extends Fragment implements ISupportFragment {

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // This stub gives null, whereas the library's fragment takes its animator from the
        // activity.
        return null;
    }

    /** Pops the top fragment of the back stack this fragment belongs to. */
    public void pop() {
        getFragmentManager().popBackStack();
    }

    /** Pops the top fragment of this fragment's child back stack. */
    public void popChild() {
        getChildFragmentManager().popBackStack();
    }

    /** Shows toFragment in this fragment's container, over this one, on the back stack. */
    public void start(ISupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        getFragmentManager().beginTransaction()
                .hide(this).add(getId(), (Fragment) toFragment, tag).addToBackStack(tag).commit();
    }

    /** Loads the first child fragment into containerId of this fragment's view. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        getChildFragmentManager().beginTransaction()
                .add(containerId, (Fragment) toFragment, tag).addToBackStack(tag).commit();
    }

    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return (T) getChildFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    public void hideSoftInput() {
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }
}
