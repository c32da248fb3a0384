/*
 * Base for pages that close with a slide animation when finished through scrollToFinishActivity.
 */
package com.mirorix.uniona;

public class BaseSwipeBackActivity extends BaseActivity {

    /**
     * 滑动关闭当前页面
     */
    public void scrollToFinishActivity() {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
