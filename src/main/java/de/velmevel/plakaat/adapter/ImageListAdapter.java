/*
 * Lists images from the local database and gives each row a swipe-to-delete menu. The rows are
 * published images whose content is also published, plus the user's own uploads or drafts that are
 * alone in their content, newest first. Content-less drafts and uploads get their own view type
 * and a shorter row height, so recycled rows of the two kinds are not mixed.
 */
package de.velmevel.plakaat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.EntityRepository;
import de.velmevel.view.util.ViewUtils;
import de.velmevel.plakaat.R;
import de.velmevel.plakaat.dao.ContentDao;
import de.velmevel.plakaat.dao.ImageDao;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.view.ImageItemView;
import de.velmevel.plakaat.view.ImageListItemView;

import java.util.List;

/**
 * Also serves as the SwipeMenuCreator, so the list's swipe menu comes from the same object.
 */
public class ImageListAdapter extends ItemListAdapter<Image> implements SwipeMenuCreator {

    /**
     * Not assigned in this class; bindView and create both read it.
     */
    protected Context context;

    @Override
    public View bindView(Image item, int position, View v, ViewGroup viewGroup) {
        ImageItemView imageView;
        if (v == null) {
            imageView = ImageListItemView.build(context);
        } else {
            imageView = (ImageItemView) v;
        }

        if (item.getContent() == null) {
            if ("DRAFT".equals(item.getStage()) || "USER_UPLOAD".equals(item.getStage())) {
                imageView.setRootLayoutHeight(ViewUtils.dpToPx(132));
            } else {
                imageView.setRootLayoutHeight(ViewUtils.dpToPx(198));
            }

        }


        imageView.bind(item);
        v = imageView;

        return v;
    }

    @Override
    public void create(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(context);

        // set background.
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));

        // set width.
        deleteItem.setWidth(ViewUtils.dpToPx(90));

        // set title.
        deleteItem.setTitle(R.string.action_delete);

        // set title color.
        deleteItem.setTitleColor(context.getResources().getColor(R.color.white));

        deleteItem.setTitleSize(ViewUtils.dpToPx(5));

        menu.addMenuItem(deleteItem);
    }

    @Override
    protected List<Image> loadItems() {

        EntityRepository imageDao = DaoManager.getInstance().getImageDao();

        String dateVar = "T." + ImageDao.Properties.timestamp.columnName;
        String stageVar = "T." + ImageDao.Properties.stage.columnName;
        String imageContentIdVar = "T." + ImageDao.Properties.contentId.columnName;

        String contentIdVar = "C." + ContentDao.Properties.uid.columnName;
        String contentStageVar = "C." + ContentDao.Properties.stage.columnName;

        // published images with a published content, or own uploads/drafts that are the only image of their content
        String sql = " WHERE (" +
                stageVar + " = 'NORMAL' AND " +
                imageContentIdVar + " IS NOT NULL AND EXISTS( SELECT " +
                contentIdVar +
                " FROM CONTENT C WHERE " +
                contentIdVar + " = " +
                imageContentIdVar +
                " AND " +
                contentStageVar + " = 'NORMAL' )) OR((" +
                stageVar + " LIKE 'USER_UPLOAD%' OR " +
                stageVar + " = 'DRAFT') AND(" +
                imageContentIdVar + " IS NULL OR 1 = (SELECT COUNT(" +
                "I." +
                ImageDao.Properties.uid.columnName +
                ") FROM IMAGE I WHERE " +
                "I." +
                ImageDao.Properties.contentId.columnName +
                " = " +
                imageContentIdVar +
                ")))" +
                " ORDER BY " + dateVar + " DESC";

        List<Image> images = imageDao.rawQuery(sql, new String[0]);

        if (logger.debugOn) {
            logger.debug("initItems: images.size: " + images.size());
        }
        return images;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Image i = getItem(position);
        int view;
        if (i.getContent() == null && ("DRAFT".equals(i.getStage()) || "USER_UPLOAD".equals(i.getStage())))
            view = 1;
        else
            view = 0;
        return view;
    }
}
