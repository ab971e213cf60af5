package net.duohuo.magappx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** Opens a link from the site's data with the app that handles it. */
public class UrlScheme {

    public static void toUrl(Context context, String url) {
        // Null or empty links are ignored.
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting from a non-Activity context requires a new task, or startActivity throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A link no installed app handles throws ActivityNotFoundException, which is printed and
        // otherwise ignored.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
