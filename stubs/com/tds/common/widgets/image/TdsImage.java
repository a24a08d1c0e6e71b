// Stand-in for the outside common library's image loader (not served by any registry); hands on to Glide 3.
package com.tds.common.widgets.image;

import android.content.Context;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

public class TdsImage {
    private final Context context;

    private TdsImage(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TdsImage get(Context context) {
        return new TdsImage(context);
    }

    /** Glide's request: placeholder(id), error(id), into(imageView). */
    public DrawableTypeRequest<String> load(String url) {
        return Glide.with(context).load(url);
    }
}
