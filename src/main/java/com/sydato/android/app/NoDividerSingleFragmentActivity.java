package com.sydato.android.app;

import com.sydato.android.R;

/**
 *         A fragment activity that hosts a single dividerless fragment.
 */
public abstract class NoDividerSingleFragmentActivity extends SingleFragmentActivity {
    /**
     * Only the layout changes; fragment hosting is inherited.
     */
    @Override
    protected int getLayout() {
        return R.layout.activity_frame_no_divider;
    }
}
