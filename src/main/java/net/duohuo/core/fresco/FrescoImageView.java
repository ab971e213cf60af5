/*
 * Each load call sets the placeholder on the view's Drawee hierarchy before setting the new URI,
 * so the placeholder shows while Fresco fetches the picture.
 */
package net.duohuo.core.fresco;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/** A Fresco view that shows a placeholder resource until its picture is loaded. */
public class FrescoImageView extends SimpleDraweeView {

    public FrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadView(String url, int placeholder) {
        getHierarchy().setPlaceholderImage(placeholder);
        // A null url clears the picture and leaves the placeholder showing.
        setImageURI(url == null ? null : Uri.parse(url));
    }

    public void loadCircleView(String url, int placeholder, boolean circle) {
        // Rounding stays on the hierarchy, so later loadView calls on the same view keep it until
        // loadCircleView with circle false clears it.
        getHierarchy().setRoundingParams(circle ? RoundingParams.asCircle() : null);
        loadView(url, placeholder);
    }

    public void loadLocalImage(String path, int placeholder) {
        getHierarchy().setPlaceholderImage(placeholder);
        setImageURI(Uri.fromFile(new File(path)));
    }
}
