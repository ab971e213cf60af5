/*
 * Binds the profile screen's views to its fields and wires its clickable rows to the screen's
 * handlers. MagBaseActivity's ButterKnife.bind creates this binding with the window's view as
 * source, and unbind undoes it. The constructor looks each view up as required, keeps each
 * clickable row in its own field, and reads a color and two strings from resources. unbind clears
 * the screen's view fields and then detaches the listeners through the kept rows.
 */
package net.duohuo.magappx.main.user;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.duohuo.core.fresco.FrescoImageView;
import net.duohuo.magapp.R;

public class UserDetailActivity_ViewBinding implements Unbinder {
  private UserDetailActivity target;

  /**
   * The clickable rows are also kept here because unbind nulls the screen's fields before it
   * detaches their listeners.
   */
  private View viewBirthDate;

  private View viewSexLine;

  private View viewAvatarLayout;

  private View viewSignatureLayout;

  private View viewLabelLayout;

  private View viewAuthenticationLayout;

  public UserDetailActivity_ViewBinding(final UserDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field when the id is absent
    // from the layout or the view has another type, so every id used here must exist in the
    // screen's layout.
    target.headV = Utils.findRequiredViewAsType(source, R.id.head, "field 'headV'", FrescoImageView.class);
    target.nameV = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameV'", TextView.class);
    target.sexV = Utils.findRequiredViewAsType(source, R.id.sex, "field 'sexV'", TextView.class);
    // The birth date view is both a field and a click target. It is found once as a plain View and
    // then cast, and the description names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.birth_date, "field 'birthDateV' and method 'birthDateClick'");
    target.birthDateV = Utils.castView(view, R.id.birth_date, "field 'birthDateV'", TextView.class);
    viewBirthDate = view;
    // After one click, DebouncingOnClickListener drops further clicks on any such view until a
    // runnable it posts to the main thread has run, so a quick double tap calls birthDateClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.birthDateClick();
      }
    });
    target.signatureV = Utils.findRequiredViewAsType(source, R.id.signature, "field 'signatureV'", TextView.class);
    target.labelV = Utils.findRequiredViewAsType(source, R.id.label, "field 'labelV'", TextView.class);
    target.navigatorBar = Utils.findRequiredViewAsType(source, R.id.navigator_bar, "field 'navigatorBar'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.avatar_layout, "field 'avatarLayoutV' and method 'avatarLayoutClick'");
    target.avatarLayoutV = view;
    viewAvatarLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Rows whose handlers take a view get the clicked view p0 passed through; the others call
        // a no-argument handler.
        target.avatarLayoutClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sex_line, "field 'sexLineV' and method 'sexLineClick'");
    target.sexLineV = view;
    viewSexLine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sexLineClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.signature_layout, "field 'signatureLayoutV' and method 'signatureLayoutClick'");
    target.signatureLayoutV = view;
    viewSignatureLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signatureLayoutClick(p0);
      }
    });
    target.otherInfoV = Utils.findRequiredViewAsType(source, R.id.other_info, "field 'otherInfoV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.authentication_layout, "field 'authenticationLayoutV' and method 'authenticationLayoutClick'");
    target.authenticationLayoutV = view;
    viewAuthenticationLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.authenticationLayoutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.label_layout, "field 'labelLayoutV' and method 'labelLayoutClick'");
    target.labelLayoutV = view;
    viewLabelLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.labelLayoutClick();
      }
    });
    target.paddingV = Utils.findRequiredView(source, R.id.padding, "field 'paddingV'");
    target.paddingViewV = Utils.findRequiredView(source, R.id.padding_view, "field 'paddingViewV'");

    // Resource values are read once, at bind time, from the source view's context.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.white = ContextCompat.getColor(context, R.color.white);
    target.boy = res.getString(R.string.user_sex_boy);
    target.girl = res.getString(R.string.user_sex_girl);
  }

  @Override
  public void unbind() {
    UserDetailActivity target = this.target;
    // A second unbind throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headV = null;
    target.nameV = null;
    target.sexV = null;
    target.birthDateV = null;
    target.signatureV = null;
    target.labelV = null;
    target.navigatorBar = null;
    target.avatarLayoutV = null;
    target.sexLineV = null;
    target.signatureLayoutV = null;
    target.otherInfoV = null;
    target.authenticationLayoutV = null;
    target.labelLayoutV = null;
    target.paddingV = null;
    target.paddingViewV = null;

    // Clearing the listeners drops their hold on the screen, which they reach through target.
    viewBirthDate.setOnClickListener(null);
    viewBirthDate = null;
    viewAvatarLayout.setOnClickListener(null);
    viewAvatarLayout = null;
    viewSexLine.setOnClickListener(null);
    viewSexLine = null;
    viewSignatureLayout.setOnClickListener(null);
    viewSignatureLayout = null;
    viewAuthenticationLayout.setOnClickListener(null);
    viewAuthenticationLayout = null;
    viewLabelLayout.setOnClickListener(null);
    viewLabelLayout = null;
  }
}
