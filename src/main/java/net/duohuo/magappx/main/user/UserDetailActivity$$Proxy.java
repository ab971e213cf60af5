/*
 * Injection companion for UserDetailActivity: inject assigns the SiteConfig from Ioc to the
 * activity's config field, which onCreate reads for its feature switches. It also passes five
 * bound views to IUtil.touchAlpha, and both event hooks do nothing.
 */
package net.duohuo.magappx.main.user;

import android.content.Context;

import net.duohuo.core.IProxy;
import net.duohuo.core.ioc.Ioc;
import net.duohuo.core.util.IUtil;
import net.duohuo.magappx.SiteConfig;

public class UserDetailActivity$$Proxy implements IProxy<UserDetailActivity> {
    @Override
    public void inject(Context ctx, UserDetailActivity t) {
        t.config = Ioc.get(ctx, SiteConfig.class);
            IUtil.touchAlpha(t.avatarLayoutV);
            IUtil.touchAlpha(t.signatureLayoutV);
            IUtil.touchAlpha(t.sexLineV);
            IUtil.touchAlpha(t.birthDateV);
            IUtil.touchAlpha(t.headV);
    }

    @Override
    public void injectEvent(UserDetailActivity t) {
    }

    @Override
    public void unInjectEvent(UserDetailActivity t) {
    }

}
