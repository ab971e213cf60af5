package net.duohuo.magappx.common.base;

import android.app.Activity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import net.duohuo.core.IProxy;

/**
 * The site's screens: setContentView binds the views (the screen's _ViewBinding) and then runs
 * the screen's $$Proxy, so what it injects is there when onCreate reads it.
 */
public class MagBaseActivity extends AppCompatActivity {

    private Unbinder unbinder;

    private IProxy<Object> proxy;

    @Override
    @SuppressWarnings("unchecked")
    public void setContentView(int layoutResID) {
        // Only this overload binds; setContentView(View) leaves the screen unbound.
        super.setContentView(layoutResID);
        unbinder = ButterKnife.bind(this);
        try {
            // Looked up by the concrete screen's name plus "$$Proxy". A screen without one, or one
            // that isn't an IProxy, gets null and skips injection.
            proxy = (IProxy<Object>) Class.forName(getClass().getName() + "$$Proxy").newInstance();
        } catch (Exception e) {
            proxy = null;
        }
        if (proxy != null) {
            proxy.inject(this, this);
            proxy.injectEvent(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Events are released first, then the bindings, then super.
        if (proxy != null) proxy.unInjectEvent(this);
        if (unbinder != null) unbinder.unbind();
        super.onDestroy();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public Activity getActivity() {
        return this;
    }
}
