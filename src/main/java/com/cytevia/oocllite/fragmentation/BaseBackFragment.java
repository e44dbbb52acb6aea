/*
 * A fragment that requires its host to implement OnBackToFirstListener and sends back presses
 * first to its own child fragments. When no child remains to pop, it asks the host to handle the
 * back press.
 */
package com.cytevia.oocllite.fragmentation;

import android.content.Context;

public class BaseBackFragment extends me.yokeyword.fragmentation.SupportFragment {
    protected OnBackToFirstListener backListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The check runs at attach time, so a host that lacks the interface fails at once rather
        // than on the first back press.
        if (context instanceof OnBackToFirstListener) {
            backListener = (OnBackToFirstListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnBackToFirstListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        backListener = null;
    }

    /**
     * BackFragment接口
     */
    public interface OnBackToFirstListener {
        void onBackToFirst();
    }

    /**
     * 可在此控制处理返回逻辑
     *
     * @return true: 消费该返回事件
     */
    @Override
    public boolean onBackPressedSupport() {
        // Pops a child only when more than one child entry exists, so the last child stays.
        // Because the method always returns true, the back event never reaches the default
        // handling.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            popChild();
        } else {
            backListener.onBackToFirst();
        }
        return true;
    }
}
