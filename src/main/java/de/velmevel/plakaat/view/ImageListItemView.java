package de.velmevel.plakaat.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.plakaat.R;

public final class ImageListItemView extends ImageItemView implements org.a.a.c.a_2, org.a.a.c.b {

    private boolean alreadyInflated = false;
    private final org.a.a.c.c onViewChangedNotifier = new org.a.a.c.c();

    public ImageListItemView(Context context) {
        super(context);
        init();
    }

    /**
     * build inflates the layout before returning, because the view is created in code.
     */
    public static ImageItemView build(Context context) {
        ImageListItemView instance = new ImageListItemView(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init() {
        org.a.a.c.c previousNotifier = org.a.a.c.c.a(onViewChangedNotifier);
        org.a.a.c.c.a((org.a.a.c.b) this);
        org.a.a.c.c.a(previousNotifier);
    }

    @Override
    public void a(org.a.a.c.a_2 hasViews) {
        // Sets the inherited fields that ImageItemView.bind and setRootLayoutHeight use, looked up
        // inside view_listitem_image.
        rootLayout = (ViewGroup) hasViews.findViewById(R.id.rootLayout);
        alphaLayout = (ViewGroup) hasViews.findViewById(R.id.alphaL);
        imageView = (ImageView) hasViews.findViewById(R.id.imageIv);
        titleView = (TextView) hasViews.findViewById(R.id.titleTv);
        subtitleView = (TextView) hasViews.findViewById(R.id.subTitleTv);
        refreshButton = (ImageButton) hasViews.findViewById(R.id.refreshBtn);
    }

    @Override
    public void onFinishInflate() {
        // Inflates only once, however often build and the framework call this; super runs every
        // time.
        if (!alreadyInflated) {
            alreadyInflated = true;
            inflate(getContext(), R.layout.view_listitem_image, this);
            onViewChangedNotifier.a((org.a.a.c.a_2) this);
        }
        super.onFinishInflate();
    }
}
