package net.duohuo.magappx;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A list of the site's JSON items; key names the list in the site's answers. */
public abstract class MagRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context context;

    protected final String key;

    /**
     * Subclasses fill vaules. The row count is its size, and the list shows changes only after a
     * notify call.
     */
    public final List<JSONObject> vaules = new ArrayList<>();

    public MagRecycleAdapter(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    @Override
    public int getItemCount() {
        return vaules.size();
    }
}
