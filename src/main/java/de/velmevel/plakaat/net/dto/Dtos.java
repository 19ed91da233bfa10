/*
 * Turns a refresh response map into a RefreshResult: createRefreshResult reads the notifications,
 * uploadedImagesWithoutContent and userContents lists and hands each to its model factory. The
 * converter's createDomainWithValues runs that work inside DaoManager.runInTransaction for
 * User.class. A checked AppException cannot leave the Runnable, so it travels out wrapped in a
 * RuntimeException and is unwrapped again. RefreshResult is the plain holder of the three lists.
 */
package de.velmevel.plakaat.net.dto;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.AppException;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.Notification;
import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.domain.UserContent;
import de.velmevel.plakaat.net.AJson2DomainHttpMessageConverter;
import de.velmevel.plakaat.net.model.ModelFactoryImage;
import de.velmevel.plakaat.net.model.ModelFactoryNotification;
import de.velmevel.plakaat.net.model.ModelFactoryUserContent;

import java.util.List;
import java.util.Map;

public class Dtos {

	// --------------------------------------------------------------------------------------
	// DtoFactories
	// --------------------------------------------------------------------------------------


	public static class DtoFactoryRefreshResult extends AJson2DomainHttpMessageConverter {

		protected static final Logger log = Logger.getLogger(DtoFactoryRefreshResult.class);

		// ----------------------------------------------------------------------
		// Constructor.
		// ----------------------------------------------------------------------
		public DtoFactoryRefreshResult(final Map<String, List<String>> filterProperties) {
			super(false, filterProperties);
		}

		// ----------------------------------------------------------------------
		// Exported public methods.
		// ----------------------------------------------------------------------
		public static RefreshResult createRefreshResult(final Map<String, List<String>> filterDomainProperties,
														final Map<String, Object> jsonMap)
				throws AppException {
			try {
				if (log.debugOn) {
					log.debug("createRefreshResult: jsonMap: " + jsonMap);
				}
				// A key that is missing, null or holds an empty list leaves its field null rather
				// than an empty list, so readers of RefreshResult must check for null.
				final RefreshResult returnModel = new RefreshResult();
				{
					@SuppressWarnings("unchecked")
					final List<Map<String, Object>> subList = (List<Map<String, Object>>) jsonMap.get("notifications");
					if (subList != null && subList.size() > 0) {
						returnModel.setNotifications(
								ModelFactoryNotification.createNotificationList(filterDomainProperties, subList));
					}
				}
				{
					@SuppressWarnings("unchecked")
					final List<Map<String, Object>> subList = (List<Map<String, Object>>) jsonMap.get("uploadedImagesWithoutContent");
					if (subList != null && subList.size() > 0) {
						returnModel.setUploadedImagesWithoutContent(
								ModelFactoryImage.createImageList(filterDomainProperties, subList));
					}
				}
				{
					@SuppressWarnings("unchecked")
					final List<Map<String, Object>> subList = (List<Map<String, Object>>) jsonMap.get("userContents");
					if (subList != null && subList.size() > 0) {
						returnModel.setUserContents(
								ModelFactoryUserContent.createUserContentList(filterDomainProperties, subList));
					}
				}

				return returnModel;
			} catch (Exception ex) {
				throw new AppException("RefreshResult MODEL: \n-----\n jsonMap: " + jsonMap, ex);
			}
		}

		// ----------------------------------------------------------------------
		// Abstract Template methods overrides.
		// ----------------------------------------------------------------------
		@Override
		protected Object createDomainWithValues(final Map<String, Object> jsonMap, Class<?> type) throws AppException {
			// Anonymous classes can only read effectively final locals, so the result leaves the
			// Runnable through this holder's mutable value field.
			final ResultHolder<RefreshResult> hResult = new ResultHolder<>();
			try {
				DaoManager.getInstance().runInTransaction(User.class, new Runnable() {
					@Override
					public void run() {
						try {
							hResult.value = createRefreshResult(filterDomainProperties, jsonMap);
						} catch (AppException ex) {
							// run cannot throw a checked exception, so the AppException is wrapped
							// here and unwrapped in the catch below.
							throw new RuntimeException(ex);
						}
					}
				});
			} catch (UnsupportedTypeException ex) {
				throw new AppException("RefreshResult MODEL: \n-----\n jsonMap: " + jsonMap, ex);
			} catch (RuntimeException ex) {
				// Only an AppException cause is unwrapped; any other runtime exception propagates
				// unchanged.
				if (ex.getCause() instanceof AppException) {
					throw (AppException) ex.getCause();
				}
				throw ex;
			}
			// If runInTransaction returns without running the Runnable, this is null.
			return hResult.value;
		}
	}


	/**
	 * Each list is null unless the response had a non-empty list under the matching key; the
	 * getters return the stored list itself.
	 */
	public static class RefreshResult {

		protected static final Logger log = Logger.getLogger(RefreshResult.class);

		List<Notification> notifications;
		List<Image> uploadedImagesWithoutContent;
		List<UserContent> userContents;


		public List<Notification> getNotifications() {
			return notifications;
		}


		public List<Image> getUploadedImagesWithoutContent() {
			return uploadedImagesWithoutContent;
		}


		public List<UserContent> getUserContents() {
			return userContents;
		}


		public void setNotifications(final List<Notification> notifications) {
			this.notifications = notifications;
		}


		public void setUploadedImagesWithoutContent(List<Image> uploadedImagesWithoutContent) {
			this.uploadedImagesWithoutContent = uploadedImagesWithoutContent;
		}


		public void setUserContents(List<UserContent> userContents) {
			this.userContents = userContents;
		}
	}
}
