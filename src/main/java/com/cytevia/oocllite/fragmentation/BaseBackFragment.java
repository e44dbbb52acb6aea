package com.cytevia.oocllite.fragmentation;

import android.content.Context;

public class BaseBackFragment extends me.yokeyword.fragmentation.e_2 {
    protected OnBackToFirstListener backListener;

    @Override
    public void x0(Context context) {
        super.x0(context);
        // The context must implement OnBackToFirstListener. Any other context fails here with a
        // RuntimeException.
        if (context instanceof OnBackToFirstListener) {
            backListener = (OnBackToFirstListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnBackToFirstListener");
        }
    }

    @Override
    public void I0() {
        super.I0();
        // Drops the context reference, so the fragment holds none after this call.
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
    public boolean a() {
        if (z().n0() > 1) {
            X1();
        } else {
            backListener.onBackToFirst();
        }
        // Always returns true, so the back event is consumed on both paths.
        return true;
    }
}
