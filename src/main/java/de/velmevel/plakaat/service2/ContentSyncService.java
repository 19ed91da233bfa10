/*
 * Keeps the local user-content store in step with the server through a refresh that runs one
 * request at a time. fetchRefresh queues each listener. The first caller while no refresh is
 * running raises refreshingFromServer and sends the last refresh time and the local clock. On
 * success, local UserContent rows changed since that time that the result no longer contains are
 * deleted with their Content and Images, and a new refresh time is stored. Both outcomes snapshot
 * and clear the queue, drop the flag and then notify the snapshot.
 */
package de.velmevel.plakaat.service2;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.property.BaseProperty;
import de.velmevel.property.ObservableProperty;
import de.velmevel.property.WritableProperty;
import de.velmevel.base.collection.SafeList;
import de.velmevel.util.events.WeakPropertyChangeSupport;
import de.velmevel.plakaat.Mnode20Application;
import de.velmevel.plakaat.adapter.AbstractUserContentService;
import de.velmevel.plakaat.adapter.UserContentManager;
import de.velmevel.plakaat.dao.UserContentDao;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.UserContent;
import de.velmevel.plakaat.net.IRequestListener;
import de.velmevel.plakaat.net.ServerException;
import de.velmevel.plakaat.net.UserContentRequestParams;
import de.velmevel.plakaat.net.dto.Dtos;

import java.util.Date;
import java.util.List;

public class ContentSyncService extends AbstractUserContentService implements UserContentManager{
    /**
     * Listeners waiting for the in-flight refresh, always touched under synchronized(listeners); a
     * caller arriving mid-refresh is served by that refresh's result instead of starting another.
     */
    final List<IRequestListener<Dtos.RefreshResult>> listeners = new SafeList<IRequestListener<Dtos.RefreshResult>>();

    /**
     * Declared before the properties below because their initializers call getDispatcher, and
     * fields are initialized in declaration order.
     */
    protected final WeakPropertyChangeSupport dispatcher = new WeakPropertyChangeSupport(this);

    /**
     * True while a refresh request is out; setting it back to false also clears sendRefreshEvent,
     * so both return to idle together.
     */
    protected final WritableProperty<Boolean> refreshingFromServer = new BaseProperty<Boolean>("refreshingContentFromServer", false, getDispatcher()){
        @Override
        public void setValue(Boolean value) {
            super.setValue(value);
            if(Boolean.FALSE.equals(value)
                    && sendRefreshEvent.getValue().booleanValue()){
                sendRefreshEvent.setValue(false);
            }
        }
    };

    /**
     * Raised by forceRefresh, exposed read-only through getSendRefreshEvent, and cleared only when
     * refreshingFromServer is set to false.
     */
    protected final WritableProperty<Boolean> sendRefreshEvent = new BaseProperty<Boolean>("refreshingContentFromServerSendRefreshEvent", false, getDispatcher());


    @Override
    public void resetSince() {
        if(log.debugOn)log.debug("resetSince: enter");
        // With 0 stored, the next refresh sends since 0, and the stale-row query covers every row
        // changed after the epoch.
        Mnode20Application.getPrefs().lastRefresh().put(Long.valueOf(0));
    }

    @Override
    public void refresh(IRequestListener<Dtos.RefreshResult> listener) {
        // A plain refresh also goes through forceRefresh, so it raises sendRefreshEvent as well.
        forceRefresh(UserContentRequestParams.GetRefreshParams.create(), listener);
    }

    @Override
    public ObservableProperty<Boolean> getSendRefreshEvent(){
        return sendRefreshEvent;
    }

    @Override
    public void fetchRefresh(final UserContentRequestParams.GetRefreshParams params, final IRequestListener<Dtos.RefreshResult> listener) {
        synchronized(listeners){
            // A null listener still lets a refresh start; it just queues nobody.
            if(listener != null) {
                listeners.add(listener);
            }
        }

        // Only a call that finds the flag false sends a request; later calls while it is true only
        // leave their listener in the queue.
        if(!refreshingFromServer.getValue().booleanValue()){
            refreshingFromServer.setValue(true);

            // Captured once so the request and the later deletion query use the same bound; with
            // since 1000, only rows whose lastChanged is after 1000 ms are checked.
            final long since = getSince();

            params.addSince(since);
            params.addLocalTs(new Date().getTime());

            super.fetchRefresh(params, new IRequestListener.RequestListener<Dtos.RefreshResult>(){
	        	@Override
	        	public void onSuccess(final Dtos.RefreshResult refreshResult) {
                    if(log.debugOn)log.debug("refreshResult: " + refreshResult);

                    Class<UserContent> entityClass = UserContent.class;
                    final DaoManager daoManager = DaoManager.getInstance();
                    daoManager.runInTransaction(entityClass, new Runnable() {
                        @Override
                        public void run() {

                            // Rows unchanged since the last refresh are never candidates, even if
                            // the server result omits them.
                            List<UserContent> userContentList = daoManager.getUserContentDao()
                                    .queryBuilder().where(UserContentDao.Properties.lastChanged.gt(new Date(since)))
                                    .list();

                            // Local entries the server no longer returns are deleted with their content and images.
                            for (UserContent userContent : userContentList) {

                                // A null list from the server counts as empty, so every candidate
                                // row is deleted; membership is decided by UserContent.equals.
                                if (refreshResult.getUserContents() == null || !refreshResult.getUserContents().contains(userContent)) {
                                    // Images go first, then the content, then the userContent, all
                                    // inside one transaction.
                                    Content content = userContent.getContent();
                                    if (content != null) {
                                        List<Image> images = content.getImages();
                                        if (images != null && images.size() > 0) {
                                            for (Image image : images) {
                                                if (log.debugOn) log.debug("delete image: " + image);
                                                daoManager.delete(image);
                                            }
                                        }
                                        daoManager.delete(content);
                                    }
                                    if (log.debugOn) log.debug("delete userContent: " + userContent);
                                    daoManager.delete(userContent);
                                }
                            }
                        }
                    });

                    // The new refresh time is the client clock at completion and is stored only on
                    // success, so after a failure the next refresh reuses the old since.
                    finishRefresh();
                    SafeList<IRequestListener<Dtos.RefreshResult>> toNotify;
                    synchronized(listeners){
                        // Snapshot under the lock, then clear, so listeners run outside the lock
                        // and anyone queued from now on waits for the next refresh.
                        toNotify = new SafeList<IRequestListener<Dtos.RefreshResult>>(listeners);
                        listeners.clear();
                    }
                    // Dropped before notifying, so a listener that calls fetchRefresh from its
                    // callback starts a new request instead of sitting in a queue no running
                    // refresh will serve.
                    refreshingFromServer.setValue(false);
                    for(IRequestListener<Dtos.RefreshResult> requestListener: toNotify){
                        requestListener.onSuccess(refreshResult);
                    }
        		}

        		@Override
        		public void onError(ServerException serverException, Throwable exception) {
                    // Same hand-off on failure, but no refresh time is stored.
                    SafeList<IRequestListener<Dtos.RefreshResult>> toNotify;
                    synchronized(listeners){
                        toNotify = new SafeList<IRequestListener<Dtos.RefreshResult>>(listeners);
                        listeners.clear();
                    }
                    refreshingFromServer.setValue(false);
                    for(IRequestListener<Dtos.RefreshResult> requestListener: toNotify){
                        requestListener.onError(serverException, exception);
                    }
    	            }
        		});
        }
    }

    void finishRefresh() {
        Mnode20Application.getPrefs().lastRefresh().put(Long.valueOf(new Date().getTime()));
    }


    @Override
    public void forceRefresh(final UserContentRequestParams.GetRefreshParams params, final IRequestListener<Dtos.RefreshResult> listener) {
        fetchRefresh(params, listener);

        // Set after fetchRefresh is called; if the refresh already ended inside that call, the
        // event stays raised until the next refresh ends.
        sendRefreshEvent.setValue(true);
    }

    public long getSince(){
        // A missing preference reads as 0, the same as after resetSince.
        long since = Mnode20Application.getPrefs().lastRefresh().getOr(Long.valueOf(0));
        return since != 0 ? since: 0;
    }

    public WeakPropertyChangeSupport getDispatcher() {
        return dispatcher;
    }
}
