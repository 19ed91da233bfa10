/*
 * Bookmarks events, deletes bookmarks and user content, and fetches refresh results through
 * listener callbacks. It also exposes an observable Boolean property and calls that reset or force
 * the refresh, so callers can react when a refresh event should be sent.
 */
package de.velmevel.plakaat.adapter;

import de.velmevel.property.ObservableProperty;
import de.velmevel.plakaat.domain.UserContent;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.UserContentRequestParams;
import de.velmevel.plakaat.net.dto.Dtos;

public interface UserContentManager {

    void bookmarkEvent(UserContentRequestParams.BookmarkEventParams _REQUEST_PARAM_, IRequestListener<UserContent> listener);

    void deleteBookmark(UserContentRequestParams.DeleteBookmarkEventParams _REQUEST_PARAM_, IRequestListener<UserContent> listener);

    void deleteUserContent(UserContentRequestParams.DeleteUserContentParams _REQUEST_PARAM_, IRequestListener<UserContent> listener);

    void fetchRefresh(UserContentRequestParams.GetRefreshParams _REQUEST_PARAM_, IRequestListener<Dtos.RefreshResult> listener);

    ObservableProperty<Boolean> getSendRefreshEvent();

    void refresh(IRequestListener<Dtos.RefreshResult> listener);

    void resetSince();

    void forceRefresh(UserContentRequestParams.GetRefreshParams _REQUEST_PARAM_, IRequestListener<Dtos.RefreshResult> listener);
}
