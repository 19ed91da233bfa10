/*
 * Lists the events of one content, marks the bookmarked one and acts on a tap. loadData reads the
 * bookmark from the first user content of the stored content. It passes the bookmark, the content
 * uid and the footer action class to the adapter. listViewItemClicked then either returns the
 * choice to the calling screen or changes the bookmark on the server and closes on success.
 */
package de.velmevel.plakaat.activity;

import android.content.Intent;
import android.widget.ListView;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.plakaat.ImageUtils;
import de.velmevel.plakaat.adapter.EventListAdapter;
import de.velmevel.plakaat.adapter.UserContentManager;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.Event;
import de.velmevel.plakaat.domain.UserContent;
import de.velmevel.plakaat.fragment.ContentFooterFragment;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.net.UserContentRequestParams;

/**
 * The events of one content, the bookmarked one marked. Started for a result, a tap answers with
 * the event and the footer action that asked; started without, a tap bookmarks the event, or
 * removes the bookmark from the event that has it.
 */
public class EventChooserActivity extends UpNavigationActivity {

	EventListAdapter adapter;
	UserContentManager userContentService;
	/**
	 * Sent back unchanged in the result under "eventButtonTypeClass".
	 */
	Class<? extends ContentFooterFragment.FooterAction> eventFragmentType;
	Long contentUid;
	Event bookmarkEvent;

	ListView eventList;

	@Override
	protected void loadData() {
		Content content = DaoManager.getInstance().getContentDao().load(contentUid);
		// With no stored content or no user content there is no bookmark, and no event is marked.
		UserContent userContent = content == null ? null : ImageUtils.first(content.getUserContents());
		bookmarkEvent = userContent == null ? null : userContent.getBookmarkEvent();
		adapter.setEvent(bookmarkEvent);
		adapter.setEventId(contentUid);
		adapter.setFragmentClass(eventFragmentType);
		eventList.setAdapter(adapter);
	}

	void listViewItemClicked(Event event) {
		// getCallingActivity is non-null only when the screen was started for a result.
		if (getCallingActivity() != null) {
			setResult(RESULT_OK, new Intent().putExtra("eventUid", event.getUid()).putExtra("eventButtonTypeClass", eventFragmentType));
			finish();
			return;
		}
		IRequestListener<UserContent> listener = new IRequestListener<UserContent>() {
			@Override
			public void onSuccess(UserContent result) {
				finish();
			}

			@Override
			public void onError(ServerException serverException, Throwable throwable) {
				showError(serverException, throwable);
			}
		};
		// Uids are compared with equals. A tap on the bookmarked event removes its bookmark, and
		// any other tap bookmarks the tapped event. On error the screen stays open and shows the
		// error.
		if (bookmarkEvent != null && bookmarkEvent.getUid().equals(event.getUid())) {
			userContentService.deleteBookmark(UserContentRequestParams.DeleteBookmarkEventParams.create(event.getUid()), listener);
		} else {
			userContentService.bookmarkEvent(UserContentRequestParams.BookmarkEventParams.create(event.getUid()), listener);
		}
	}
}
