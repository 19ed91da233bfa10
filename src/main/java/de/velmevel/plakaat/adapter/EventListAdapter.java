/*
 * Lists the events that belong to one content id, ordered by start date, and binds each one into a
 * reused event row view together with an adapter-wide event and footer fragment class. The rows
 * come from a database query that the base class caches until the list is cleared.
 */
package de.velmevel.plakaat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.plakaat.dao.EventDao;
import de.velmevel.plakaat.domain.Event;
import de.velmevel.plakaat.fragment.ContentFooterFragment;
import de.velmevel.plakaat.view.BaseEventView;
import de.velmevel.plakaat.view.EventListItemView;

import java.util.List;

public class EventListAdapter extends ItemListAdapter<Event> {
    protected Context context;
    /**
     * Set this before the first getCount. A later change only takes effect after
     * notifyDataSetChanged, because the base class caches the loaded list.
     */
    Long eventId;
    Class<? extends ContentFooterFragment.FooterAction> fragmentClass;
    Event event;
    NotificationManager notificationManager;

    public EventListAdapter() {
    }

    @Override
    public View bindView(Event item, int position, View v, ViewGroup viewGroup) {
        BaseEventView eventView;
        if (v == null) {
            eventView = EventListItemView.build(context);
        } else {
            eventView = (BaseEventView) v;
        }


        eventView.bind(item, event, fragmentClass);
        v = eventView;
        return v;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public void setFragmentClass(Class<? extends ContentFooterFragment.FooterAction> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    @Override
    protected List<Event> loadItems() {
        List<Event> query;

        query = DaoManager.getInstance().getEventDao().queryBuilder()
                .where(EventDao.Properties.contentId.eq(eventId))
                .orderAsc(EventDao.Properties.dateStart)
                .list();

        return query;
    }
}
