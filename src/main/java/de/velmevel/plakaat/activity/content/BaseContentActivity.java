/*
 * Base for screens showing one content item: the final loadData requires a content uid, loads the
 * Content through the DAO manager, requires a result, and passes it to the subclass's
 * displayContent.
 */
package de.velmevel.plakaat.activity.content;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.view.util.ViewUtils;
import de.velmevel.plakaat.activity.UpNavigationActivity;
import de.velmevel.plakaat.domain.Content;

public abstract class BaseContentActivity extends UpNavigationActivity {

    /**
     * Must be set before loadData runs; a null uid fails the first check there.
     */
    Long contentUid;
    protected Content content;

    protected abstract void displayContent(Content content);

    @Override
    protected final void loadData() {
        ViewUtils.requireNotNull(contentUid, "!contentUid");

        content = (Content) DaoManager.getInstance().getContentDao().load(contentUid);
        ViewUtils.requireNotNull(content, "!content");

        displayContent(content);
    }

    public Long getContentUid() {
        return contentUid;
    }
}
