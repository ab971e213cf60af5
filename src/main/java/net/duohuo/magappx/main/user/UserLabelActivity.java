package net.duohuo.magappx.main.user;

import android.os.Bundle;

import net.duohuo.magappx.common.base.MagBaseActivity;

/** The user's tags screen; leaving it asks the profile to reload (RESULT_OK). */
public class UserLabelActivity extends MagBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的标签");
    }

    @Override
    public void finish() {
        // Every way out, back included, answers RESULT_OK, so the profile reloads however the
        // screen is left.
        setResult(RESULT_OK);
        super.finish();
    }
}
