/*
 * Connects the views of one collection list row to the fields of a
 * CollectionAdapter.CollectionAddViewHolder, and later disconnects them. The constructor looks up
 * each view by id in the inflated row. unbind drops the target and nulls every field, so the
 * holder no longer refers to its views.
 */
package net.duohuo.magappx.collection.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.duohuo.core.fresco.FrescoImageView;
import net.duohuo.magapp.R;

public class CollectionAdapter$CollectionAddViewHolder_ViewBinding implements Unbinder {
  private CollectionAdapter.CollectionAddViewHolder target;

  public CollectionAdapter$CollectionAddViewHolder_ViewBinding(
      CollectionAdapter.CollectionAddViewHolder target, View source) {
    this.target = target;

    // Each required lookup throws when the id is absent from source; the quoted string names the
    // field in that error message.
    target.layoutV = Utils.findRequiredView(source, R.id.layout, "field 'layoutV'");
    target.picgroup = Utils.findRequiredViewAsType(source, R.id.pics, "field 'picgroup'", Group.class);
    target.textgroup = Utils.findRequiredViewAsType(source, R.id.text, "field 'textgroup'", Group.class);
    target.titleV = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleV'", TextView.class);
    target.contentV = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentV'", TextView.class);
    target.picV = Utils.findRequiredViewAsType(source, R.id.pic, "", FrescoImageView.class);
    target.videoTagV = Utils.findRequiredView(source, R.id.video, "field 'videoTagV'");
    target.countV = Utils.findRequiredViewAsType(source, R.id.count, "field 'countV'", TextView.class);
    target.labelV = Utils.findRequiredViewAsType(source, R.id.label, "field 'labelV'", ImageView.class);
  }

  @Override
  public void unbind() {
    CollectionAdapter.CollectionAddViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutV = null;
    target.picgroup = null;
    target.textgroup = null;
    target.titleV = null;
    target.contentV = null;
    target.picV = null;
    target.videoTagV = null;
    target.countV = null;
    target.labelV = null;
  }
}
