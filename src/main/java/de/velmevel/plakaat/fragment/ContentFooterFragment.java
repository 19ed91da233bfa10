/*
 * Builds a row of footer buttons for one piece of content and runs the action behind each button.
 * updateActions creates each FooterAction subclass, keeps in actions only those whose isAvailable
 * check passes, and binds each one to an equal-width EventButtonView in footerContainer. invoke
 * records the action as activeAction and calls executeTracked, so an analytics event is sent
 * before execute runs. onActionResult takes a result code and an event uid, loads that event and
 * reruns the matching action with it through invokeForEvent.
 */
package de.velmevel.plakaat.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.view.util.ViewUtils;
import de.velmevel.base.collection.SafeList;
import de.velmevel.plakaat.Mnode20Application;
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.activity.EventChooserActivity_;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.ContentBillingPlatform;
import de.velmevel.plakaat.domain.Event;
import de.velmevel.plakaat.domain.Location;
import de.velmevel.plakaat.domain.UserContent;
import de.velmevel.plakaat.service.AnalyticsTracker.TrackEvent;
import de.velmevel.plakaat.view.AnimationDirection;
import de.velmevel.plakaat.view.EventButtonView;
import de.velmevel.plakaat.view.SelectableItemView;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class ContentFooterFragment extends PlakaatFragment {
    /**
     * Null until the views are injected. updateActions does nothing while it is null, so content
     * set before setup is only stored, and doSetup builds the buttons later.
     */
    ViewGroup footerContainer;

    Content                          content;
    /**
     * Set by invoke to the action last started without an event. invokeForEvent leaves it
     * unchanged.
     */
    FooterAction                     activeAction;
    /**
     * Null until updateActions has run once with non-null content. createAnimations and
     * onActionResult iterate it directly.
     */
    SafeList<ContentFooterFragment.FooterAction> actions;

    @Override
    protected void doSetup() {

        // Builds the buttons once the views exist, which covers content that was set before setup.
        updateActions();
    }

    void updateActions() {
        if (footerContainer == null) return;

        // With null content the previous actions and buttons stay as they were.
        if (content != null) {
            // The order of the adds below fixes the button order in the footer: share, location,
            // web, bookmark, tickets. Each is skipped when it is unavailable.
            actions = new SafeList<>();

            FooterAction shareAction = new ShareAction(this);
            if (shareAction.isAvailable()) actions.add(shareAction);

            FooterAction locationAction = new LocationAction(this);
            if (locationAction.isAvailable()) actions.add(locationAction);

            FooterAction webAction = new WebAction(this);
            if (webAction.isAvailable()) actions.add(webAction);

            FooterAction bookmarkAction = new BookmarkAction(this);
            if (bookmarkAction.isAvailable()) actions.add(bookmarkAction);

            FooterAction ticketsAction = new TicketsAction(this);
            if (ticketsAction.isAvailable()) actions.add(ticketsAction);

            // A width of 0 with weight 1 gives each button an equal share of the row, so three
            // available actions get a third each.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // Clears the buttons from an earlier call, so repeated setContent calls replace the
            // row instead of stacking a new one.
            footerContainer.removeAllViews();
            for (FooterAction action : actions) {
                SelectableItemView layout = EventButtonView.build(getContext());

                // bindView stores the view on the action, and createAnimations later reads it back
                // through getView.
                action.bindView(layout);

                footerContainer.addView(layout, params);
            }
        }
    }

    /**
     * Only RESULT_OK is handled; any other code does nothing. Every action whose exact runtime
     * class equals actionClass runs with the loaded event, because getClass is compared with ==
     * and subclasses do not match.
     */
    void onActionResult(int resultCode, Long eventUid, Class<? extends FooterAction> actionClass) {
        if (resultCode == Activity.RESULT_OK) {
            if (eventUid == null) {
                log.fatal("onResult: !eventUid");
                return;
            }

            // The uid is resolved through the local event DAO, and the loaded event is passed on
            // unchanged.
            Event event = DaoManager.getInstance().getEventDao().load(eventUid);
            for (FooterAction footerAction : actions) {
                if (footerAction.getClass() == actionClass) {
                    footerAction.invokeForEvent(this, event);
                }
            }


        }
    }

    /**
     * Rebuilds the buttons at once if the views already exist.
     */
    public void setContent(Content content) {
        this.content = content;
        updateActions();
    }

    /**
     * Staggers one slide per button. When visible, each button moves to translationY 0; when
     * hidden, each moves down by its own height. Each slide lasts 200 ms and starts 100 ms after
     * the previous one, so three buttons get delays of 0, 100 and 200 ms and the last ends at 400
     * ms. The animators are only created here, not started.
     */
    public Collection<? extends Animator> createAnimations(boolean visible) {
        SafeList<ObjectAnimator> result = new SafeList<>();
        long start = 0;
        for (FooterAction action : actions) {
            SelectableItemView button = action.getView();

            ObjectAnimator animator = ObjectAnimator.ofFloat(button, "translationY", visible ? 0 : button.getHeight());
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setDuration(200);
            animator.setStartDelay(start);
            start += 100;
            result.add(animator);
        }

        return result;
    }

    /**
     * Base for one footer button. It holds the icon, the label and the owning fragment, and reads
     * the fragment's current content at run time.
     */
    public static abstract class FooterAction {
        final String label;
        final int iconRes;
        final ContentFooterFragment fragment;
        SelectableItemView view;

        FooterAction(int iconRes, String label, ContentFooterFragment fragment) {
            this.iconRes = iconRes;
            this.label = label;
            this.fragment = fragment;
        }

        /**
         * Must run before getView returns anything. view.bind receives the action itself, which
         * exposes its icon and label through the getters.
         */
        public void bindView(SelectableItemView view) {
            this.view = view;
            view.bind(this);
        }

        /**
         * bundle is the object passed to invoke or invokeForEvent. event is null when the call
         * comes from invoke and is the chosen event when it comes from invokeForEvent.
         */
        public abstract void execute(Object bundle, Content content, UserContent user, Event event);

        public void invokeForEvent(Object bundle, Event event) {
            // With no content, or an empty user-content list, there is no first UserContent to
            // pass, so nothing runs and nothing is tracked.
            if (ViewUtils.isNull(fragment.content) || ViewUtils.isEmpty(fragment.content.getUserContents())) return;

            // Only the first user content is ever passed on.
            executeTracked(bundle, fragment.content, fragment.content.getUserContents().get(0), event);

        }

        public void invoke(Object bundle) {
            if (ViewUtils.isNull(fragment.content) || ViewUtils.isEmpty(fragment.content.getUserContents())) return;

            // Only this direct path records activeAction.
            fragment.activeAction = this;
            executeTracked(bundle, fragment.content, fragment.content.getUserContents().get(0), null);
        }

        /**
         * Available by default. Subclasses add their own checks and then defer to this.
         */
        public boolean isAvailable() {
            return true;
        }

        public abstract TrackEvent getTrackEvent();

        /**
         * Final, so every run of any subclass is tracked before it executes.
         */
        public final void executeTracked(Object bundle, Content content, UserContent user, Event event) {
            Mnode20Application.getAnalytics().trackEvent(getTrackEvent());
            execute(bundle, content, user, event);
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getLabel() {
            return label;
        }

        public SelectableItemView getView() {
            return view;
        }
    }

    /**
     * Offers the event chooser only for content that has two or more events.
     */
    public static class BookmarkAction extends FooterAction {
        BookmarkAction(ContentFooterFragment fragment) {
            super(R.drawable.icon_alert, fragment.getString(R.string.remember), fragment);
        }

        @Override
        public void execute(Object bundle, Content content, UserContent user, Event event) {
            // Opens the chooser for this content and passes this action's class as
            // eventButtonType.
            if (!ViewUtils.isEmpty(fragment.content.getEvents())) {
                AnimationDirection.Bottomt2Top.start(EventChooserActivity_
                        .builder(fragment)
                        .contentUid(content.getUid())
                        .eventButtonType(getClass())
                );

            }
        }

        @Override
        public boolean isAvailable() {
            // Hidden with no events and with exactly one event. For example, 1 event returns
            // false, while 3 events fall through to true.
            if (fragment.content == null || ViewUtils.isEmpty(fragment.content.getEvents()) || fragment.content.getEvents().size() == 1) {
                return false;
            }

            return super.isAvailable();
        }

        @Override
        public TrackEvent getTrackEvent() {
            return TrackEvent.CONTENT_EVENT_FOOTER_BOOKMARK;
        }
    }

    /**
     * Builds a plain-text share message for one event and hands it to the system chooser.
     */
    public static class ShareAction extends FooterAction {

        public ShareAction(ContentFooterFragment parent) {
            super(R.drawable.icon_share, parent.getString(R.string.share), parent);
        }

        void shareEvent(Event event) {
            // The message is laid out as: intro line, content name, optional subtitle, a blank
            // line, the long-form start date optionally followed by the clock string, the location
            // name with its place after a comma, the website after another blank line, and finally
            // a closing line after a --- separator.
            String message = fragment.getString(R.string.share_event_pre) + "\n" + event.getContent().getName();

            if (event.getContent().getSubTitle() != null) {
                message += "\n" + event.getContent().getSubTitle();
            }

            if (event.getDateStart() != null) {
                Date date = event.getDateStart();
                DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);
                String clock = fragment.getString(R.string.clock);

                // When the clock string resource is empty, only the date is written, which avoids
                // a trailing space.
                if (ViewUtils.isEmpty(clock)) {
                    message += "\n\n" + format.format(date);
                } else {
                    message += "\n\n" + format.format(date) + " " + clock;
                }
            }

            if (event.getLocation() != null) {
                message += "\n" + event.getLocation().getName();
                if (event.getLocation().getPlace() != null) {
                    message += ", " + event.getLocation().getPlace();
                }
            }

            if (event.getContent().getWebsite() != null) {
                message += "\n\n" + event.getContent().getWebsite();
            }

            message += "\n\n---\n" + fragment.getString(R.string.share_event_post);

            if (!"".equals(message)) {
                String header = fragment.getString(R.string.share_event_subject);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, header);
                intent.putExtra(Intent.EXTRA_TEXT, message);
                // The chooser title reuses the share label.
                fragment.getActivity().startActivity(Intent.createChooser(intent, fragment.getResources().getString(R.string.share)));
            }

        }

        @Override
        public void execute(Object bundle, Content content, UserContent user, Event event) {
            // The event is picked in this order: the explicitly chosen event, then the user's
            // bookmarked event, then the only event when there is exactly one.
            if (!ViewUtils.isNull(event)) {
                shareEvent(event);
            } else if (!ViewUtils.isNull(user.getBookmarkEvent())) {
                shareEvent(user.getBookmarkEvent());
            } else if (!ViewUtils.isEmpty(content.getEvents()) && content.getEvents().size() == 1) {
                shareEvent(content.getEvents().get(0));
            } else {
                // let the user pick the event to share (request code 42)
                AnimationDirection.Bottomt2Top.start(EventChooserActivity_
                        .builder(fragment)
                        .contentUid(content.getUid())
                        .eventButtonType(getClass()), 42
                );

            }
        }

        @Override
        public boolean isAvailable() {
            // Shown for any non-null content, even one without events.
            if (fragment.content == null) return false;
            return super.isAvailable();
        }

        @Override
        public TrackEvent getTrackEvent() {
            return TrackEvent.CONTENT_EVENT_FOOTER_SHARE;
        }
    }

    /**
     * Opens either the location's website or a map page for an event's location.
     */
    public static class LocationAction extends FooterAction {
        public LocationAction(ContentFooterFragment parent) {
            super(R.drawable.icon_marker, parent.getString(R.string.place), parent);
        }

        /**
         * With no event given, it falls back to the content's first event. The location's website
         * takes priority. Otherwise a Google Maps place URL is built, but only when a place is
         * set, with the parts joined by '+'. For example, street Main, number 5, zip 12345 and
         * place Berlin give Main+5,+12345+Berlin; street Main with no zip gives Main+Berlin; a
         * place alone gives Berlin.
         */
        String getLocationUrl(Event event) {
            if (event == null) {
                if (fragment.content == null) return null;
                if (ViewUtils.isEmpty(fragment.content.getEvents())) return null;
                event = fragment.content.getEvents().get(0);
            }

            Location location = event.getLocation();

            String url = null;
            if (location == null) return null;

            if (location.getWebsite() != null) {
                url = (location.getWebsite());
            } else if (location.getPlace() != null) {
                String address = "";
                if (location.getStreet() != null) {
                    address += location.getStreet();
                    if (location.getStreetNumber() != null) {
                        address += "+" + location.getStreetNumber();
                    }
                }

                if (location.getZipCode() != null) {
                    if (address.length() > 0) address += ",";

                    address += "+" + location.getZipCode() + "+" + location.getPlace();
                } else {
                    address += (address.length() > 0 ? "+" : "") + location.getPlace();
                }

                // An empty address yields no URL, for example an empty place string with no street
                // and no zip.
                if (address.length() > 0) {
                    url = ("http://www.google.de/maps/place/" + address);
                }

            }

            return url;
        }

        @Override
        public void execute(Object bundle, Content content, UserContent user, Event event) {
            List<Event> events = content.getEvents();

            // Without events there is no location to show.
            if (ViewUtils.isEmpty(events)) return;

            // With no event chosen and several events, the map opens directly only if every
            // event's location uid equals the first one's.
            if (event == null && events.size() >= 2) {
                // open the place directly only if all events share one location
                Location firstLocation = events.get(0).getLocation();
                // Starts false when the first event has no location, which sends the user to the
                // chooser.
                boolean sameLocation = firstLocation != null;
                for (Event mEvent : events) {
                    // Locations are compared by uid, so two distinct Location objects with the
                    // same uid count as the same place. Any event without a location ends the
                    // match.
                    if (!sameLocation || mEvent.getLocation() == null || !firstLocation.getUid().equals(mEvent.getLocation().getUid())) {
                        sameLocation = false;
                        break;
                    }
                }

                if (sameLocation) {
                    // event is null here, so getLocationUrl uses the first event's location, which
                    // every event shares.
                    String url = getLocationUrl(event);
                    if (url == null) return;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    fragment.getActivity().startActivity(intent);
                } else {
                    AnimationDirection.Bottomt2Top.start(EventChooserActivity_
                                    .builder(fragment)
                                    .contentUid(content.getUid())
                                    .eventButtonType(getClass()),
                            42);
                }

            } else {
                // Reached with a chosen event, or with exactly one event; in the single-event case
                // null is passed and the first event is used.
                String url = getLocationUrl(event);
                if (url == null) return;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.getActivity().startActivity(intent);
            }
        }

        @Override
        public boolean isAvailable() {
            // Availability is decided on the first event alone, so the button can appear even when
            // other events' locations differ or have no URL.
            if (getLocationUrl(null) == null) return false;

            return super.isAvailable();
        }

        @Override
        public TrackEvent getTrackEvent() {
            return TrackEvent.CONTENT_EVENT_FOOTER_LOCATION;
        }
    }

    /**
     * Opens the content's website in a viewing activity, and is hidden when the content has no
     * website.
     */
    public static class WebAction extends FooterAction {
        WebAction(ContentFooterFragment parent) {
            super(R.drawable.icon_web, parent.getString(R.string.web), parent);
        }

        @Override
        public void execute(Object bundle, Content content, UserContent user, Event event) {
            String url = getWebUrl();
            if (url == null) return;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fragment.getActivity().startActivity(intent);
        }

        @Override
        public boolean isAvailable() {
            if (getWebUrl() == null) return false;

            return super.isAvailable();
        }

        @Override
        public TrackEvent getTrackEvent() {
            return TrackEvent.CONTENT_EVENT_FOOTER_WEB;
        }

        String getWebUrl() {
            if (fragment.content == null || fragment.content.getWebsite() == null) return null;
            return fragment.content.getWebsite();
        }
    }


    /**
     * Opens the affiliate link of the first billing platform. Later platforms are never consulted.
     */
    public static class TicketsAction extends FooterAction {
        public TicketsAction(ContentFooterFragment parent) {
            super(R.drawable.icon_tickets, parent.getString(R.string.tickets), parent);
        }

        @Override
        public void execute(Object bundle, Content content, UserContent user, Event event) {
            String url = getTicketsUrl();
            if (url == null) return;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fragment.getActivity().startActivity(intent);
        }

        @Override
        public boolean isAvailable() {
            if (getTicketsUrl() == null) return false;

            return super.isAvailable();
        }

        @Override
        public TrackEvent getTrackEvent() {
            return TrackEvent.CONTENT_EVENT_FOOTER_TICKETS;
        }

        String getTicketsUrl() {
            if (fragment.content == null) return null;
            // A null content, an empty platform list or a null link on the first platform all hide
            // the button.
            if (!ViewUtils.isEmpty(fragment.content.getBillingPlatforms())) {
                ContentBillingPlatform platform = fragment.content.getBillingPlatforms().get(0);
                return platform.getAffiliateLink() == null ? null : platform.getAffiliateLink();
            }

            return null;
        }
    }
}
