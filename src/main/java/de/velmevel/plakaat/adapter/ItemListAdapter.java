/*
 * Caches a lazily loaded list of items for an Android list view. The first getCount or getItem
 * calls loadItems and keeps the result. Any data-change notification drops the list, closing a
 * lazy database cursor if it holds one, so the next read loads it again. Subclasses supply
 * loadItems and bindView, and getView always goes through bindView.
 */
package de.velmevel.plakaat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.velmevel.logging.Logger;
import de.velmevel.app.BaseApplication;

import java.util.List;

public abstract class ItemListAdapter<ITEM> extends BaseAdapter {
    /**
     * True by default in non-release builds; not read in this class.
     */
    public boolean enabled = !BaseApplication.release;


    final Logger logger;
    protected List<ITEM> items;

    public ItemListAdapter() {
        logger = Logger.getLogger(getClass());
    }

    /**
     * Synchronized so two threads can't both see null and load the list twice; a null result from
     * loadItems triggers another load on the next call.
     */
    public synchronized List<ITEM> getItems() {
        if (items == null) {
            if (logger.debugOn) {
                logger.debug("getItems: will call initItems");
            }

            items = loadItems();
        }
        return items;
    }

    /**
     * The force flag is only logged, so both values clear and reload alike.
     */
    public void notifyChanged(boolean force) {
        if (logger.debugOn) {
            logger.debug("notifyDataSetChanged: force: " + force + " enter");
        }
        clearItems();
        super.notifyDataSetChanged();
    }

    protected abstract List<ITEM> loadItems();

    public void clearItems() {
        // lazily loaded query results hold an open cursor that has to be released
        if (items != null && items instanceof org.greenrobot.greendao.query.LazyList) {
            org.greenrobot.greendao.query.LazyList query = ((org.greenrobot.greendao.query.LazyList) items);
            query.close();
        }
        items = null;
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public ITEM getItem(int i) {
        return getItems().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (logger.debugOn) {
            logger.debugFormat("getView: enter position: %d willCreateNewItemView: %s", position, convertView == null ? "true" : "false");
        }
        ITEM item = getItem(position);
        convertView = bindView(item, position, convertView, parent);

        return convertView;
    }

    public abstract View bindView(ITEM item, int position, View convertView, ViewGroup parent);

    @Override
    public void notifyDataSetChanged() {
        notifyChanged(false);
    }
}
