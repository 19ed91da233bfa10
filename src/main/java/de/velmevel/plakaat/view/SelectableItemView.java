/*
 * Flat row that shows a footer action's icon and label and runs that action when tapped. The
 * fields iconView and labelView are set by a subclass such as EventButtonView after inflation, and
 * bind needs them in place.
 */
package de.velmevel.plakaat.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.velmevel.plakaat.fragment.ContentFooterFragment;

/**
 * A template view, setup a flat row containing a icon and label
 * @see de.velmevel.plakaat.view.EventButtonView
 */
public class SelectableItemView extends RelativeLayout {

    public SelectableItemView(Context context) {
        super(context);
    }

    ContentFooterFragment.FooterAction item;

    TextView labelView;
    ImageView iconView;

    public void bind(final ContentFooterFragment.FooterAction item) {
        this.item = item;
        iconView.setImageResource(this.item.getIconRes());
        labelView.setText(this.item.getLabel());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the item field at click time, so after a rebind a tap runs
                // the newest action. Inside the anonymous class, this is the listener, not the
                // view.
                SelectableItemView.this.item.invoke(this);
            }
        });
    }
}
