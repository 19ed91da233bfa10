/*
 * Shows one content item as a sharp header image with a blurred copy and a details panel, and lets
 * a tap switch between the full panel and the bare image. displayContent records which views count
 * as touch targets, hands the content to the footer fragment and calls updateContent, which fills
 * the title, header image, type, name, subtitle, date and location lines. updateContent runs again
 * on every resume and on each image, user-content or content bus event whose content uid matches.
 * dispatchTouchEvent decides from screen coordinates whether a tap hits one of the targets, and
 * toggleOverlay animates the panel in or out, guarded by the animating flag.
 */
package de.velmevel.plakaat.activity.content;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.app.base.BaseUtils.Handler;
import de.velmevel.app.base.BaseUtils.ListFilter;
import de.velmevel.view.util.ViewUtils;
import de.velmevel.base.collection.SafeList;
import de.velmevel.plakaat.ImageUtils;
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.Event;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.Location;
import de.velmevel.plakaat.domain.UserContent;
import de.velmevel.plakaat.fragment.ContentFooterFragment;
import de.velmevel.plakaat.view.BlurTransformation;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContentDetailActivity extends BaseContentActivity {

    ViewGroup headerContainer;

    TextView typeView;

    TextView nameView;

    TextView subtitleView;

    TextView dateView;

    TextView locationNameView;

    TextView addressView;

    ImageView imageView;

    ImageView blurredImageView;

    View overlayView;

    ViewGroup detailsContainer;

    Button actionButton;

    ContentFooterFragment contentFragment;

    /**
     * Held here because the image loader keeps only a weak reference to its target.
     */
    Target headerTarget;

    /**
     * True from the start of toggleOverlay until the blurred image's fade ends; while it is true,
     * further toggle requests are dropped, so a second tap during an animation does nothing.
     */
    boolean animating = false;

    /**
     * Views whose screen area counts as a hit in dispatchTouchEvent. It is filled in
     * displayContent, so until then a tap can show the overlay but never hide it.
     */
    final SafeList<View> touchableViews = new SafeList<>();

    /**
     * Builds "street number, zip place" and returns null when nothing was appended. The place is
     * required: without it the result is null even if street and zip are set. For example, street
     * Elm Road, number 7, zip 12345 and place Springfield give "Elm Road 7, 12345 Springfield";
     * without the zip they give "Elm Road 7 Springfield"; the place alone gives "Springfield".
     */
    String formatAddress(Location l) {
        StringBuffer buffer = new StringBuffer();
        if (!ImageUtils.isEmpty(l.getPlace())) {
            if (!ImageUtils.isEmpty(l.getStreet())) {
                buffer.append(l.getStreet());
                // The number is only appended after a street, never on its own.
                if (!ImageUtils.isEmpty(l.getStreetNumber())) {
                    buffer.append(" ");
                    buffer.append(l.getStreetNumber());
                }
            }

            if (!ImageUtils.isEmpty(l.getZipCode())) {
                // The comma is written only when a street part precedes the zip.
                buffer.append(buffer.length() > 0 ? ", " : "");
                buffer.append(l.getZipCode());
                buffer.append(" ");
                buffer.append(l.getPlace());
            } else {
                if (buffer.length() > 0) {
                    buffer.append(" ");
                    buffer.append(l.getPlace());
                } else {
                    buffer.append(l.getPlace());
                }
            }
        }

        if (buffer.length() == 0) {
            return null;
        }
        return buffer.toString();
    }

    @Override
    protected void displayContent(final Content content) {
        // The footer fragment's root view also counts as a target, so taps on it leave the overlay
        // as it is.
        touchableViews.add(typeView);
        touchableViews.add(nameView);
        touchableViews.add(subtitleView);
        touchableViews.add(dateView);
        touchableViews.add(locationNameView);
        touchableViews.add(addressView);
        touchableViews.add(actionButton);
        touchableViews.add(contentFragment.getView());

        contentFragment.setContent(content);

        // The button's width and height are known only after layout, so the wider touch area is
        // set once headerContainer and the button are laid out; a 40 by 20 button gives the Rect
        // (40, 20, 80, 40).
        ImageUtils.runWhenLaidOut(headerContainer, actionButton, new Runnable() {
            @Override
            public void run() {
                ImageUtils.setTouchExpansion(actionButton, new Rect(actionButton.getWidth(), actionButton.getHeight(), actionButton.getWidth() * 2,
                    actionButton.getHeight() * 2));
            }
        });

        updateContent(content);
    }

    void showLocation(Content content, String contentTypeName) {
        // A bookmarked event with a named location takes precedence over the content's events.
        UserContent userContent = ImageUtils.first(content.getUserContents());
        if (!ImageUtils.isNull(userContent)) {
            Event bookmarkEvent = userContent.getBookmarkEvent();
            if (!ImageUtils.isNull(bookmarkEvent)) {
                Location l = bookmarkEvent.getLocation();
                // A bookmarked location without a name falls through to the lookup over the
                // content's events, so an address is never shown here without a name.
                if (!ImageUtils.isNull(l) && !ImageUtils.isNull(l.getName())) {
                    ImageUtils.setTextOrHide(locationNameView, l.getName());
                    String addr = formatAddress(l);
                    ImageUtils.setTextOrHide(addressView, addr);
                    return;
                }
            }
        }

        List<Event> events = content.getEvents();
        // Without events there is nothing to show, so both lines are hidden.
        if (ImageUtils.isEmpty(events)) {
            ImageUtils.setVisible(locationNameView, false);
            ImageUtils.setVisible(addressView, false);
            return;
        }

        // The handler rejects null events, events without a location and any later event whose
        // location uid was already seen, so at most one event per location uid is accepted, the
        // first in list order. The uid list lives in the handler, so each call starts empty.
        List<Event> distinctEventLocations = ImageUtils.filter(events, new ListFilter<Event>() {
            final SafeList<Long> ids = new SafeList<>();

            @Override
            public Boolean handle(ResultHolder<Boolean> retainCurrentElement, Event event) {
                if (event == null) {
                    return false;
                }
                if (ImageUtils.isNull(event.getLocation())) {
                    return false;
                }
                if (ids.contains(event.getLocation().getUid())) {
                    return false;
                }
                ids.add(event.getLocation().getUid());
                return true;
            }
        });

        // Reached when every event was null or had no location.
        if (ImageUtils.isEmpty(distinctEventLocations)) {
            ImageUtils.setVisible(locationNameView, false);
            ImageUtils.setVisible(addressView, false);
            return;
        }

        // The first accepted event's location is the one shown when exactly one distinct location
        // remains.
        Event e = distinctEventLocations.get(0);
        int size = distinctEventLocations.size();
        Location l = e.getLocation();
        // With two or more distinct locations the name line shows a fixed string and the address
        // line lists their places in event order, comma separated, skipping empty places. Two
        // locations in the same place list it twice: places A, A, B give "A, A, B".
        if (size > 1) {
            ImageUtils.setTextOrHide(locationNameView, getString(R.string.event_multiple_locations));

            StringBuilder b = new StringBuilder();
            boolean first = true;
            for (Event event : distinctEventLocations) {
                if (!ImageUtils.isEmpty(event.getLocation().getPlace())) {
                    if (first) {
                        b.append(event.getLocation().getPlace());
                        first = false;
                    } else {
                        b.append(", ");
                        b.append(event.getLocation().getPlace());
                    }
                }
            }

            ImageUtils.setTextOrHide(addressView, b.toString());
        } else {
            ImageUtils.setTextOrHide(locationNameView, l.getName());
            String addr = formatAddress(l);
            ImageUtils.setTextOrHide(addressView, addr);
        }
    }

    /**
     * Does nothing for null content. Each call picks the header image again and issues a new image
     * request, so every resume and every matching bus event reloads the header.
     */
    void updateContent(Content content) {
        if (content != null) {
            setTitle(content.getName());

            // The header uses the first image whose stage is "NORMAL"; if there is none, it uses
            // the first image in the list whatever its stage.
            if (!ImageUtils.isEmpty(content.getImages())) {
                List<Image> images = content.getImages();
                List<Image> filteredImages =
                    ImageUtils.filter(images, new Handler<Image, Boolean>() {
                        @Override
                        public Boolean handle(ResultHolder<Boolean> retainCurrentElement, Image image) {
                            if (ImageUtils.isNull(image)) {
                                return false;
                            }
                            if (!"NORMAL".equals(image.getStage())) {
                                return false;
                            }
                            retainCurrentElement.value = true;
                            return true;
                        }
                    });

                boolean noImageToDownload = false;

                Image image = ImageUtils.isEmpty(filteredImages) ? images.get(0) : filteredImages.get(0);

                RequestCreator r = ImageUtils.buildImageRequest(image, imageView, false);
                // A null request means there is nothing to load; then, if the blurred overlay is
                // hidden, toggleOverlay is called, and that call shows it.
                if (r != null) {
                    // The target is stored in headerTarget as part of the call, so each call
                    // replaces the field and only the latest request's target is held.
                    r.into(headerTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            BlurTransformation transformation = new BlurTransformation(ContentDetailActivity.this, 20, 5);
                            // The sharp bitmap goes to imageView and a blurred copy to
                            // blurredImageView, so toggling the overlay switches between the two.
                            Bitmap mutableCopy = transformation.transform(bitmap);

                            imageView.setImageBitmap(bitmap);
                            blurredImageView.setImageBitmap(mutableCopy);
                        }

                        @Override
                        public void onBitmapFailed(Drawable drawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable drawable) {

                        }
                    });
                } else {
                    noImageToDownload = blurredImageView.getVisibility() == View.GONE;

                    if (noImageToDownload) {
                        toggleOverlay();
                    }
                }
            }

            ImageUtils.setTextOrHide(typeView, content.getContentSubType().getName());
            ImageUtils.setTextOrHide(nameView, content.getName());
            ImageUtils.setTextOrHide(subtitleView, content.getSubTitle());
            ImageUtils.setTextOrHide(typeView, content.getContentSubType().getName());

            // Both the content type and its name are checked before showDate branches on the name.
            ImageUtils.requireNotNull(content.getContentType(), "!content.getContentType() ");
            String contentTypeName = content.getContentType().getName();
            ImageUtils.requireNotNull(contentTypeName, "!contentTypeName ");

            showDate(content, contentTypeName);
            showLocation(content, contentTypeName);
        }
    }

    /**
     * Hides the date line when there are no events. Otherwise it prefers the start date of the
     * first user content's bookmarked event, in medium date and short time format with the clock
     * string appended when that string is not empty; if there is no such date it shows the span
     * across all events.
     */
    void showDate(Content content, String contentTypeName) {
        List<Event> events = content.getEvents();
        if (ImageUtils.isEmpty(events)) {
            ImageUtils.setVisible(dateView, false);
        } else {
            // A bookmarked event's start date takes precedence over the range of all events.
            UserContent userContent = ImageUtils.first(content.getUserContents());
            if (!ImageUtils.isNull(userContent)) {
                Event bookmarkEvent = userContent.getBookmarkEvent();
                if (!ImageUtils.isNull(bookmarkEvent)) {
                    final Date date = bookmarkEvent.getDateStart();
                    if (!ImageUtils.isNull(date)) {
                        ImageUtils.setVisible(dateView, true);
                        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
                        String clock = getString(R.string.clock);
                        if (ImageUtils.isEmpty(clock)) {
                            ImageUtils.setTextOrHide(dateView, format.format(date));
                        } else {
                            ImageUtils.setTextOrHide(dateView, format.format(date) + " " + clock);
                        }
                        return;
                    }
                }
            }

            Event e = events.get(0);

            // The span is seeded from the first event, whose missing end counts as its start. The
            // loop then visits the first event again, which changes nothing.
            Date minStartDate = e.getDateStart();
            Date maxEndDate = e.getDateEnd() == null ? minStartDate : e.getDateEnd();

            // An event without an end counts with its start. Example: A runs 1 to 3 May, B starts
            // 2 May without an end, C starts 10 May without an end; the minimum start is 1 May and
            // the maximum end is 10 May, since C's start is later than A's end.
            for (Event event : events) {
                if (event.getDateStart() != null) {
                    if (minStartDate == null || event.getDateStart().before(minStartDate)) {
                        minStartDate = event.getDateStart();
                    }
                }

                if (event.getDateEnd() != null) {
                    if (maxEndDate == null || event.getDateEnd().after(maxEndDate)) {
                        maxEndDate = event.getDateEnd();
                    }
                } else if (event.getDateStart() != null) {
                    if (maxEndDate == null || event.getDateStart().after(maxEndDate)) {
                        maxEndDate = event.getDateStart();
                    }
                }
            }

            // The minimum start is null only when no event has a start date; the date line is then
            // hidden.
            if (ImageUtils.isNull(minStartDate)) {
                ImageUtils.setVisible(dateView, false);
            } else {
                ImageUtils.setVisible(dateView, true);

                // Types "EventTimespan" and "EventRecurring" show "start - end" in SHORT date
                // format; every other type shows only the earliest start in LONG format.
                if ("EventTimespan".equals(contentTypeName)) {
                    if (maxEndDate != null) {
                        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);

                        ImageUtils.setTextOrHide(dateView, format.format(minStartDate) + " - " + format.format(maxEndDate));
                    } else {
                        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);

                        ImageUtils.setTextOrHide(dateView, format.format(minStartDate));
                    }
                } else if ("EventRecurring".equals(contentTypeName)) {
                    if (maxEndDate != null) {
                        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);

                        ImageUtils.setTextOrHide(dateView, format.format(minStartDate) + " - " + format.format(maxEndDate));
                    } else {
                        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);

                        ImageUtils.setTextOrHide(dateView, format.format(minStartDate));
                    }
                } else {
                    DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);
                    ImageUtils.setTextOrHide(dateView, format.format(minStartDate));
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the overlay is shown, a touch outside all visible touchable views hides it.
        boolean touchOutsideViews = blurredImageView.getVisibility() == View.GONE;
        // While the blurred image is hidden the flag starts true, so any touch-down shows the
        // overlay; while it is visible the flag starts false and only the loop below can set it.
        if (!touchOutsideViews) {
            for (View actionsView : touchableViews) {
                if (actionsView.getVisibility() == View.GONE) {
                    continue;
                }

                Rect rect = new Rect();
                // A touch area set through setTouchExpansion replaces the view's own visible rectangle.
                // Both are compared with raw screen coordinates.
                if (ImageUtils.getHitDelegate(actionsView) != null) {
                    ImageUtils.getHitDelegate(actionsView).updateHitRect(actionsView, rect);
                } else {
                    actionsView.getGlobalVisibleRect(rect);
                }

                // Any hit ends the search with false, so the flag stays true only when every
                // visible target misses. If no target is visible the loop never sets it, and the
                // tap leaves the overlay as it is.
                if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    touchOutsideViews = false;
                    break;
                } else {
                    touchOutsideViews = true;
                }
            }
        }

        // This runs for every event type of a gesture, but only the first event of a gesture
        // toggles the overlay.
        if (touchOutsideViews && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            toggleOverlay();
        }

        // The event is always dispatched on, so taps still reach the views under them whether or
        // not the overlay toggled.
        return super.dispatchTouchEvent(ev);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final DaoManager.ImageHolder imageHolder) {
        // Only events for the displayed content's uid matter; the held Content object is rendered
        // again through updateContent, and it is not reloaded from the DAO here.
        if (content != null) {
            if (content.getUid().equals(imageHolder.getImage().getContent().getUid())) {
                if (log.debugOn) {
                    log.debug("onEvent(" + DaoManager.ImageHolder.class + ") " + imageHolder);
                }
                updateContent(content);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final DaoManager.UserContentHolder userContentHolder) {
        // Same uid match as for images, here through the user content's own content.
        if (content != null) {
            if (content.getUid().equals(userContentHolder.getUserContent().getContent().getUid())) {
                if (log.debugOn) {
                    log.debug("onEvent(" + DaoManager.UserContentHolder.class + ") " + userContentHolder);
                }
                updateContent(content);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final DaoManager.ContentHolder contentHolder) {
        if (content != null) {
            if (content.getUid().equals(contentHolder.getContent().getUid())) {
                if (log.debugOn) {
                    log.debug("onEvent(" + DaoManager.ContentHolder.class + ") " + contentHolder);
                }
                updateContent(content);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-renders on every resume; while content is still null, updateContent returns without
        // doing anything.
        updateContent(content);
    }

    void goBack() {
        onBackPressed();
    }

    void toggleOverlay() {
        if (!animating) {
            animating = true;
            // The direction follows the blurred image: when it is hidden the panel is shown,
            // otherwise it is hidden.
            boolean show = blurredImageView.getVisibility() == View.GONE;
            SafeList<Animator> animators = new SafeList<>();

            ObjectAnimator o1 = ObjectAnimator.ofFloat(blurredImageView, "alpha", new float[] { show ? 1 : 0 });
            o1.addListener(new ViewUtils.NoOpAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The blurred image becomes GONE only after its fade-out ends and VISIBLE when
                    // the fade-in starts, so dispatchTouchEvent treats the overlay as shown during
                    // both animations.
                    if (!show) {
                        blurredImageView.setVisibility(View.GONE);
                    }
                    // Only the blurred image's animation clears the flag; the other animators in
                    // the set are not watched.
                    animating = false;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    if (show) {
                        blurredImageView.setVisibility(View.VISIBLE);
                    }
                }
            });
            animators.add(o1);
            animators.add(ObjectAnimator.ofFloat(actionButton, "alpha", new float[] { show ? 1 : 0 }));
            // Hiding moves the panel by minus its top and minus its height, so its bottom lands on
            // the parent's top edge. With translation 0, a top of 300 and a height of 200, the
            // translation becomes -500 and the panel spans -200 to 0.
            animators.add(ObjectAnimator.ofFloat(detailsContainer, "translationY", new float[] { show ? 0 : -detailsContainer.getY() - detailsContainer.getHeight() }));
            // This loop covers only the three animators added so far; the details fade and the
            // fragment's animators keep their own timing.
            for (Animator animator : animators) {
                animator.setDuration(400);
            }
            // The details fade lasts 200 ms. When showing it starts after 200 ms, so it fills the
            // second half of the 400 ms slide; when hiding it runs in the first half.
            ObjectAnimator detailsAnim = ObjectAnimator.ofFloat(detailsContainer, "alpha", new float[] { show ? 1 : 0 });
            if (show) {
                detailsAnim.setStartDelay(200);
            }
            detailsAnim.setDuration(200);
            animators.add(detailsAnim);
            animators.addAll(contentFragment.createAnimations(show));
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animators);
            set.start();
        }
    }

}
