/*
 * Image list row that inflates view_listitem_image into itself and assigns the six widgets
 * ImageItemView.bind and setRootLayoutHeight use. The constructor registers the view with its own
 * change notifier. onFinishInflate inflates once and notifies, which runs onViewChanged to look up
 * the children. Use build so the fields are set before bind is called.
 */
package de.velmevel.plakaat.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.plakaat.R;

public final class ImageListItemView extends ImageItemView implements org.androidannotations.api.view.OnViewChangedListener {

    private boolean alreadyInflated = false;
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier = new org.androidannotations.api.view.OnViewChangedNotifier();

    public ImageListItemView(Context context) {
        super(context);
        init();
    }

    /**
     * Triggers the inflation that code-created views would otherwise never get.
     */
    public static ImageItemView build(Context context) {
        ImageListItemView instance = new ImageListItemView(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Registers this view with its own notifier and then restores whatever notifier was current
     * before.
     */
    private void init() {
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Each id must exist in view_listitem_image. A missing id leaves its field null and makes
        // bind or setRootLayoutHeight throw.
        rootLayout = (ViewGroup) hasViews.findViewById(R.id.rootLayout);
        alphaLayout = (ViewGroup) hasViews.findViewById(R.id.alphaL);
        imageView = (ImageView) hasViews.findViewById(R.id.imageIv);
        titleView = (TextView) hasViews.findViewById(R.id.titleTv);
        subtitleView = (TextView) hasViews.findViewById(R.id.subTitleTv);
        refreshButton = (ImageButton) hasViews.findViewById(R.id.refreshBtn);
    }

    @Override
    public void onFinishInflate() {
        // Guarded so that repeated calls do not add the layout's children a second time.
        if (!alreadyInflated) {
            alreadyInflated = true;
            inflate(getContext(), R.layout.view_listitem_image, this);
            // View.findViewById is final and generic, so the view hands a HasViews over itself.
            onViewChangedNotifier.notifyViewChanged(new org.androidannotations.api.view.HasViews() {
                public android.view.View findViewById(int id) {
                    return ImageListItemView.this.findViewById(id);
                }
            });
        }
        super.onFinishInflate();
    }
}
