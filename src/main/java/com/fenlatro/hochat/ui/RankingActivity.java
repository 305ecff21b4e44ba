/*
 * Shows the ranking list by placing a RankingFragment, built from an empty Bundle, into
 * frame_layout.
 */
package com.fenlatro.hochat.ui;

import android.os.Bundle;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.ui.fragment.RankingFragment;

public class RankingActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ranking;
    }
    @Override
    protected boolean isImmerse() {
        return false;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        RankingFragment fragment = RankingFragment.getInstance(new Bundle());
        // commitAllowingStateLoss lets the replace go through even after the activity's state was
        // saved, in which case this transaction is not restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, fragment)
                .commitAllowingStateLoss();
    }

}
