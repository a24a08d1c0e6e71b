// Stand-in for the outside common library's image loader (not served by any registry); hands on to Glide 3.
package com.tds.common.widgets.image;

import android.content.Context;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

public class TdsImage {
    // Glide.with() looks for support-library classes that are not on the class path, so one
    // application-scoped RequestManager is built directly, with a lifecycle that is always started.
    private static RequestManager manager;
    private final Context context;

    private TdsImage(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TdsImage get(Context context) {
        return new TdsImage(context);
    }

    /** Glide's request: placeholder(id), error(id), into(imageView). */
    public DrawableTypeRequest<String> load(String url) {
        synchronized (TdsImage.class) {
            if (manager == null) {
                manager = new RequestManager(context, new Lifecycle() {
                    @Override
                    public void addListener(LifecycleListener listener) {
                        listener.onStart();
                    }
                }, new RequestManagerTreeNode() {
                    @Override
                    public Set<RequestManager> getDescendants() {
                        return Collections.emptySet();
                    }
                });
            }
        }
        return manager.load(url);
    }
}
