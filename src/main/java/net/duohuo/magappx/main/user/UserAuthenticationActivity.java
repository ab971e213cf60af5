/*
 * Only sets its title. With no setContentView call, the base class's binding and injection never
 * run for it.
 */
package net.duohuo.magappx.main.user;

import android.os.Bundle;

import net.duohuo.magappx.common.base.MagBaseActivity;

/** The user's certification screen. */
public class UserAuthenticationActivity extends MagBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("认证");
    }
}
