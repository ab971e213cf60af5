/*
 * Reads three site settings from resources once, in the constructor. The two feature switches are
 * kept in public fields that callers can overwrite. The picture compression ratio can only be
 * read, through getPicCompressRatio.
 */
package net.duohuo.magappx;

import android.content.Context;

import net.duohuo.magapp.R;

/** The site's switches, from res/values. */
public class SiteConfig {

    public boolean isOpenMyTag;

    public boolean isOpenCert;

    private final int picCompressRatio;

    public SiteConfig(Context context) {
        isOpenMyTag = context.getResources().getBoolean(R.bool.site_open_my_tag);
        isOpenCert = context.getResources().getBoolean(R.bool.site_open_cert);
        picCompressRatio = context.getResources().getInteger(R.integer.site_pic_compress_ratio);
    }

    public int getPicCompressRatio() {
        return picCompressRatio;
    }
}
