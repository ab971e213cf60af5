/*
 * Shows collection items as list rows the user can mark or unmark, where each item is a JSON
 * object from the inherited vaules list. onBindViewHolder picks a text or picture layout and draws
 * a selection icon from the item's is_collect field. On a click it writes a new is_collect value
 * back into that same object and redraws the list. getSelectId later reads those values to report
 * the chosen ids.
 */
package net.duohuo.magappx.collection.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.core.dialog.IDialog;
import net.duohuo.core.fresco.FrescoImageView;
import net.duohuo.core.ioc.Ioc;
import net.duohuo.core.util.SafeJsonUtil;
import net.duohuo.magapp.R;
import net.duohuo.magappx.MagRecycleAdapter;
import net.duohuo.magappx.UrlScheme;

public class CollectionAdapter extends MagRecycleAdapter {

    Context mContext;

    /**
     * When true, is_collect 1 marks an item that cannot be picked again; when false, 1 marks an
     * item that can be toggled off.
     */
    boolean isAddCollection;

    public CollectionAdapter(Context context, String key,boolean isAddCollection) {
        super(context, key);
        this.isAddCollection = isAddCollection;
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CollectionAddViewHolder itemholder = (CollectionAddViewHolder) holder;
        final JSONObject item = vaules.get(position);

        JSONArray arr = SafeJsonUtil.getJSONArray(item, "pics_arr");
        int count = arr.size();
        // With no pictures, the row shows title and description and hides the video tag. Otherwise
        // it shows the first picture's thumbnail, a video tag only when video_url is non-empty,
        // and the picture count.
        if (count == 0) {
            itemholder.picgroup.setVisibility(View.GONE);
            itemholder.textgroup.setVisibility(View.VISIBLE);
            itemholder.titleV.setText(SafeJsonUtil.getString(item, "title"));
            itemholder.contentV.setText(SafeJsonUtil.getString(item, "des"));
            itemholder.videoTagV.setVisibility(View.GONE);
        } else {
            itemholder.picgroup.setVisibility(View.VISIBLE);
            itemholder.textgroup.setVisibility(View.GONE);
            itemholder.picV.loadView(SafeJsonUtil.getString(arr, "0.tburl"), R.color.image_def);
            itemholder.videoTagV.setVisibility(TextUtils.isEmpty(SafeJsonUtil.getString(item, "video_url")) ? View.GONE : View.VISIBLE);
            itemholder.countV.setText("" + arr.size());
        }

        // The click listeners below capture this value at bind time; each click changes the JSON
        // and calls notifyDataSetChanged, so rows are rebound and their listeners pick up the new
        // value.
        final int collectStatus = SafeJsonUtil.getInteger(item, "is_collect");
        if (isAddCollection) {
            if (collectStatus == 1) {
                itemholder.labelV.setImageResource(R.drawable.addthework_pickers_btn_select_d);
            } else if (collectStatus == -1) {
                itemholder.labelV.setImageResource(R.drawable.addthework_pickers_btn_select_n);
            } else {
                itemholder.labelV.setImageResource(R.drawable.addthework_pickers_btn_select_f);
            }
            itemholder.labelV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In add mode, status 1 only shows a toast and stays unchanged, -1 becomes 2,
                    // and any other value becomes -1, so after its first click a row flips between
                    // -1 and 2.
                    if(collectStatus == 1){
                        Ioc.get(IDialog.class).showToastLong( mContext,"该内容已经被添加");
                    }else{
                        if (collectStatus == -1) {
                            item.put("is_collect", 2);
                            notifyDataSetChanged();
                        }else{
                            item.put("is_collect",-1);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        } else {
            if (collectStatus == 1) {
                itemholder.labelV.setImageResource(R.drawable.addthework_pickers_btn_select_n);
            } else {
                itemholder.labelV.setImageResource(R.drawable.addthework_pickers_btn_select_f);
            }
            itemholder.labelV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside add mode, the value alternates between 1 and 2; any starting value
                    // other than 1 becomes 1 on the first click.
                    if (collectStatus == 1) {
                        item.put("is_collect", 2);
                        notifyDataSetChanged();
                    } else {
                        item.put("is_collect", 1);
                        notifyDataSetChanged();
                    }
                }
            });
        }
        itemholder.layoutV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the whole row opens the item's link through UrlScheme, whatever its
                // selection state.
                UrlScheme.toUrl(mContext, SafeJsonUtil.getString(item, "link"));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CollectionAddViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_addorremove_collection, parent, false)) {
        };
    }

    /**
     * Collects, in list order, the id of every item whose is_collect is neither 1 nor -1; for
     * statuses 1, -1, 2 and 0, it returns the ids of the last two items.
     */
    public List<String> getSelectId() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < vaules.size(); i++) {
            JSONObject jsonObject = vaules.get(i);
            int collectStatus = SafeJsonUtil.getInteger(jsonObject, "is_collect");
            if (collectStatus != 1 && collectStatus != -1) { //已经选择的忽略
                list.add(SafeJsonUtil.getString(jsonObject, "id"));
            }
        }

        return list;
    }

    class CollectionAddViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.layout)
        View layoutV;
        @BindView(R.id.pics)
        Group picgroup;
        @BindView(R.id.text)
        Group textgroup;
        @BindView(R.id.title)
        TextView titleV;
        @BindView(R.id.content)
        TextView contentV;
        @BindView(R.id.pic)
        FrescoImageView picV;
        @BindView(R.id.video)
        View videoTagV;
        @BindView(R.id.count)
        TextView countV;
        @BindView(R.id.label)
        ImageView labelV;

        CollectionAddViewHolder(View view) {
            super(view);
            // ButterKnife.bind uses the matching generated _ViewBinding class to fill the
            // annotated fields from the row view.
            ButterKnife.bind(this, view);
        }
    }
}
