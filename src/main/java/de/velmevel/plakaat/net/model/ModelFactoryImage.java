/*
 * Turns a JSON payload, already parsed into maps and lists, into a stored Image row and returns
 * it. createImage finds the row by the uid key, then by the imageUuid key, or else makes a new
 * Image. It then copies every scalar field and links the content and user relations, saving up to
 * three times. First it saves the bare attributes, then relations sent as a single-entry reference
 * map, then relations sent as full nested objects. The two converter overrides run the static
 * factory inside a DaoManager transaction for Image.class. The "filterImage" entry of
 * filterDomainProperties lists the relation names that must not be cleared when they are missing
 * from the JSON.
 */
package de.velmevel.plakaat.net.model;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.ModelException;
import de.velmevel.plakaat.dao.ImageDao;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.net.AJson2DomainHttpMessageConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The filterDomainProperties read inside the transaction callbacks is not declared here, so it is
 * the superclass field set through the constructor.
 */
public class ModelFactoryImage extends AJson2DomainHttpMessageConverter {

	/**
	 * Shared by the static factory methods and the instance overrides. Every debug message is
	 * built only when debugOn is true, so the string concatenation is skipped otherwise.
	 */
	protected final static Logger log = Logger.getLogger(ModelFactoryImage.class);

	public ModelFactoryImage(boolean jsonErrorsStrict, Map<String, List<String>> filterDomainProperties) {
		super(jsonErrorsStrict, filterDomainProperties);
	}

	/**
	 * Returns a non-null Image or throws. Any exception inside the try, including a
	 * NullPointerException from a null jsonMap or a failed cast, leaves as a ModelException that
	 * carries the whole map. The hasChanges and isNewImage flags decide whether each save round
	 * inserts, updates or does nothing.
	 */
	public static Image createImage(Map<String, List<String>> filterDomainProperties, Map<String, Object> jsonMap) throws ModelException {
		Image image = null;
		Image loadedImage = null;
		boolean isNewImage = false;
		try {
			boolean hasChanges = false;

			if (log.debugOn) {
				log.debug("createImage: jsonMap: " + jsonMap);
			}

			// imageUuid identifies an image next to the PK
			Long pk = null;
			String imageUuid = null;
			/** pk */
			pk = ModelFactoryImage.getLongOrNull(jsonMap.get("uid"));
			if (pk != null) {
				Image loadedImageViaPK = (Image)DaoManager.getInstance().getImageDao().load(pk);

				// only the uid was sent: return the loaded image
				if (jsonMap.size() == 1 && loadedImageViaPK != null) {
					return loadedImageViaPK;
				}
				loadedImage = loadedImageViaPK;
				if (loadedImage == null && log.debugOn) {
					log.debug("createImage: pk !uid: " + pk);
				}
			}

			/** imageUuid */
			if (loadedImage == null) {
				imageUuid = (String)jsonMap.get("imageUuid");
				if (imageUuid != null) {
					// unique() expects at most one row with this uuid. A null result leads to a
					// new Image further down.
					Image loadedImageViaImageUuid = (Image)DaoManager.getInstance().getImageDao().queryBuilder().where(ImageDao.Properties.imageUuid.eq(imageUuid)).unique();
					// update pk
					loadedImage = loadedImageViaImageUuid;
					if (loadedImage != null) {
						// Re-keys a row that was found by uuid but holds another uid. For example,
						// with stored uid 3, JSON uid 9 and uuid "u", the row is rewritten under 9
						// through updateWithNewPk, which locates it by the imageUuid column and
						// the old key.
						if (pk != null && !pk.equals(loadedImage.getUid())) {
							if (log.debugOn) {
								log.debug("createImage: loaded via imageUuid: " + imageUuid + ". new uid: " + pk + " old uid: " + loadedImage.getUid());
							}
							Long oldPK = loadedImage.getUid();
							loadedImage.setUid(pk);
							DaoManager.getInstance().updateWithNewPk(oldPK, ImageDao.Properties.imageUuid.columnName, imageUuid, loadedImage);
						}
					}
				}
			}

			image = loadedImage;
			// load or create new Image and save immediately if necessary
			if (image == null) {
				image = new Image();
				if (log.debugOn) {
					log.debug("createImage: new Image with pk: uid: " + pk);
				}
				// A new image takes the JSON uid, which may be null. It counts as new and changed,
				// so the first save round will insert it.
				image.setUid(pk);
				hasChanges = true;
				isNewImage = true;

				// only the uid was sent: just save the new image
				if (jsonMap.size() == 1 && pk != null) {
					DaoManager.getInstance().insertNew(image);
					return image;
				}
			}

			// if still no image than error occurred
			if (image == null) {
				throw new ModelException("create !image");
			}

			/** altitude */
			Double jsonDouble = (Double)jsonMap.get("altitude");
			if (jsonDouble != null) {
				if (!jsonDouble.equals(image.getAltitude())) {
					if (log.debugOn) {
						log.debug("createImage: update altitude. old: " + image.getAltitude() + " new: " + jsonDouble);
					}
					image.setAltitude(jsonDouble);
					hasChanges = true;
				}
			} else if (image.getAltitude() != null) {
				if (log.debugOn) {
					log.debug("createImage: update altitude. old: " + image.getAltitude() + " new: null");
				}
				image.setAltitude(null);
				hasChanges = true;
			}
			/** created */
			Long jsonLongOrNull = ModelFactoryImage.getLongOrNull(jsonMap.get("created"));
			if (jsonLongOrNull != null) {
				Date date = new Date(jsonLongOrNull);
				if (!date.equals(image.getCreated())) {
					if (log.debugOn) {
						log.debug("createImage: update created. old: " + image.getCreated() + " new: " + date);
					}
					image.setCreated(date);
					hasChanges = true;
				}
			} else if (image.getCreated() != null) {
				if (log.debugOn) {
					log.debug("createImage: update created. old: " + image.getCreated() + " new: null");
				}
				image.setCreated(null);
				hasChanges = true;
			}
			/** horizontalAccuracy */
			jsonDouble = (Double)jsonMap.get("horizontalAccuracy");
			if (jsonDouble != null) {
				if (!jsonDouble.equals(image.getHorizontalAccuracy())) {
					if (log.debugOn) {
						log.debug("createImage: update horizontalAccuracy. old: " + image.getHorizontalAccuracy() + " new: " + jsonDouble);
					}
					image.setHorizontalAccuracy(jsonDouble);
					hasChanges = true;
				}
			} else if (image.getHorizontalAccuracy() != null) {
				if (log.debugOn) {
					log.debug("createImage: update horizontalAccuracy. old: " + image.getHorizontalAccuracy() + " new: null");
				}
				image.setHorizontalAccuracy(null);
				hasChanges = true;
			}
			/** imageUuid */
			String jsonString = (String)jsonMap.get("imageUuid");
			if (jsonString != null) {
				if (!jsonString.equals(image.getImageUuid())) {
					if (log.debugOn) {
						log.debug("createImage: update imageUuid. old: " + image.getImageUuid() + " new: " + jsonString);
					}
					image.setImageUuid(jsonString);
					hasChanges = true;
				}
			} else if (image.getImageUuid() != null) {
				if (log.debugOn) {
					log.debug("createImage: update imageUuid. old: " + image.getImageUuid() + " new: null");
				}
				image.setImageUuid(null);
				hasChanges = true;
			}
			/** lastChanged */
			jsonLongOrNull = ModelFactoryImage.getLongOrNull(jsonMap.get("lastChanged"));
			if (jsonLongOrNull != null) {
				Date date = new Date(jsonLongOrNull);
				if (!date.equals(image.getLastChanged())) {
					if (log.debugOn) {
						log.debug("createImage: update lastChanged. old: " + image.getLastChanged() + " new: " + date);
					}
					image.setLastChanged(date);
					hasChanges = true;
				}
			} else if (image.getLastChanged() != null) {
				if (log.debugOn) {
					log.debug("createImage: update lastChanged. old: " + image.getLastChanged() + " new: null");
				}
				image.setLastChanged(null);
				hasChanges = true;
			}
			/** latitude */
			jsonDouble = (Double)jsonMap.get("latitude");
			if (jsonDouble != null) {
				if (!jsonDouble.equals(image.getLatitude())) {
					if (log.debugOn) {
						log.debug("createImage: update latitude. old: " + image.getLatitude() + " new: " + jsonDouble);
					}
					image.setLatitude(jsonDouble);
					hasChanges = true;
				}
			} else if (image.getLatitude() != null) {
				if (log.debugOn) {
					log.debug("createImage: update latitude. old: " + image.getLatitude() + " new: null");
				}
				image.setLatitude(null);
				hasChanges = true;
			}
			/** longitude */
			jsonDouble = (Double)jsonMap.get("longitude");
			if (jsonDouble != null) {
				if (!jsonDouble.equals(image.getLongitude())) {
					if (log.debugOn) {
						log.debug("createImage: update longitude. old: " + image.getLongitude() + " new: " + jsonDouble);
					}
					image.setLongitude(jsonDouble);
					hasChanges = true;
				}
			} else if (image.getLongitude() != null) {
				if (log.debugOn) {
					log.debug("createImage: update longitude. old: " + image.getLongitude() + " new: null");
				}
				image.setLongitude(null);
				hasChanges = true;
			}
			/** name */
			jsonString = (String)jsonMap.get("name");
			if (jsonString != null) {
				if (!jsonString.equals(image.getName())) {
					if (log.debugOn) {
						log.debug("createImage: update name. old: " + image.getName() + " new: " + jsonString);
					}
					image.setName(jsonString);
					hasChanges = true;
				}
			} else if (image.getName() != null) {
				if (log.debugOn) {
					log.debug("createImage: update name. old: " + image.getName() + " new: null");
				}
				image.setName(null);
				hasChanges = true;
			}
			/** recognizeId */
			jsonString = (String)jsonMap.get("recognizeId");
			if (jsonString != null) {
				if (!jsonString.equals(image.getRecognizeId())) {
					if (log.debugOn) {
						log.debug("createImage: update recognizeId. old: " + image.getRecognizeId() + " new: " + jsonString);
					}
					image.setRecognizeId(jsonString);
					hasChanges = true;
				}
			} else if (image.getRecognizeId() != null) {
				if (log.debugOn) {
					log.debug("createImage: update recognizeId. old: " + image.getRecognizeId() + " new: null");
				}
				image.setRecognizeId(null);
				hasChanges = true;
			}
			/** stage */
			jsonString = (String)jsonMap.get("stage");
			if (jsonString != null) {
				if (!jsonString.equals(image.getStage())) {
					if (log.debugOn) {
						log.debug("createImage: update stage. old: " + image.getStage() + " new: " + jsonString);
					}
					image.setStage(jsonString);
					hasChanges = true;
				}
			} else if (image.getStage() != null) {
				if (log.debugOn) {
					log.debug("createImage: update stage. old: " + image.getStage() + " new: null");
				}
				image.setStage(null);
				hasChanges = true;
			}
			/** timestamp */
			jsonLongOrNull = ModelFactoryImage.getLongOrNull(jsonMap.get("timestamp"));
			if (jsonLongOrNull != null) {
				Date date = new Date(jsonLongOrNull);
				if (!date.equals(image.getTimestamp())) {
					if (log.debugOn) {
						log.debug("createImage: update timestamp. old: " + image.getTimestamp() + " new: " + date);
					}
					image.setTimestamp(date);
					hasChanges = true;
				}
			} else if (image.getTimestamp() != null) {
				if (log.debugOn) {
					log.debug("createImage: update timestamp. old: " + image.getTimestamp() + " new: null");
				}
				image.setTimestamp(null);
				hasChanges = true;
			}
			/** verticalAccuracy */
			jsonDouble = (Double)jsonMap.get("verticalAccuracy");
			if (jsonDouble != null) {
				if (!jsonDouble.equals(image.getVerticalAccuracy())) {
					if (log.debugOn) {
						log.debug("createImage: update verticalAccuracy. old: " + image.getVerticalAccuracy() + " new: " + jsonDouble);
					}
					image.setVerticalAccuracy(jsonDouble);
					hasChanges = true;
				}
			} else if (image.getVerticalAccuracy() != null) {
				if (log.debugOn) {
					log.debug("createImage: update verticalAccuracy. old: " + image.getVerticalAccuracy() + " new: null");
				}
				image.setVerticalAccuracy(null);
				hasChanges = true;
			}
			if (log.debugOn) {
				log.debug("createImage: after attributes set. isNew: " + isNewImage + " hasChanges: " + hasChanges);
			}

			// could insert or update image itself here due attributes was set
			if (hasChanges || isNewImage) {
				try {
					if (isNewImage) {
						DaoManager.getInstance().insertNew(image);
						isNewImage = false;
					} else {
						DaoManager.getInstance().update(image);
					}
					hasChanges = false;
				} catch (Exception e) {
					log.fatalWithCause("Error saving image: " + e.getMessage(), e);
					throw e;
				}
			}

			// set relations given by primary key only, after the image itself is saved
			// (1 to 1) content (child relation)
			Map<String, Object> jsonContent = (Map<String, Object>)jsonMap.get("content");
			// The key-only pass handles a content map with exactly one entry, such as {"uid": 5}.
			// The resolved Content replaces the current one only when they are not equal.
			if (jsonContent != null && jsonContent.size() == 1) {
				Content newContent = ModelFactoryContent.createContent(filterDomainProperties, jsonContent);
				if (image.getContent() == null || !image.getContent().equals(newContent)) {
					image.setContent(newContent);
					hasChanges = true;
				}
			} else {
				// Here content is unlinked only when the key is missing entirely and "filterImage"
				// does not name "content". resetImages is called on the old content before the
				// link is cleared.
				if (jsonContent == null && image.getContent() != null) {
					// only removed if content was not filtered out of the response
					if ((jsonContent == null || jsonContent.size() == 0) &&
							(filterDomainProperties.get("filterImage") == null || !filterDomainProperties.get("filterImage").contains("content"))) {
						image.getContent().resetImages();
						image.setContent(null);
						hasChanges = true;
					}
				}
			}
			// 1 to N (child relations)
			List<Map<String, Object>> jsonScannedUsers = (List<Map<String, Object>>)jsonMap.get("scannedUsers");
			// Reference entries with at most one key are passed to createUser, but the result is
			// discarded. This pass only resolves those users; it never links them to the image.
			if (jsonScannedUsers != null && jsonScannedUsers.size() > 0) {
				for (Map<String, Object> jsonScannedUser : jsonScannedUsers) {
					if (jsonScannedUser != null && jsonScannedUser.size() <= 1) {
						ModelFactoryUser.createUser(filterDomainProperties, jsonScannedUser);
					}
				}
			}
			// (1 to N) uploadedUser (child relation)
			Map<String, Object> jsonUploadedUser = (Map<String, Object>)jsonMap.get("uploadedUser");
			// Same key-only handling as content, applied to uploadedUser. The old user's
			// resetUploadedImages is called before it is unlinked.
			if (jsonUploadedUser != null && jsonUploadedUser.size() == 1) {
				User newUploadedUser = ModelFactoryUser.createUser(filterDomainProperties, jsonUploadedUser);
				if (image.getUploadedUser() == null || !image.getUploadedUser().equals(newUploadedUser)) {
					image.setUploadedUser(newUploadedUser);
					hasChanges = true;
				}
			} else {
				if (jsonUploadedUser == null && image.getUploadedUser() != null) {
					// only removed if uploadedUser was not filtered out of the response
					if ((jsonUploadedUser == null || jsonUploadedUser.size() == 0) &&
							(filterDomainProperties.get("filterImage") == null || !filterDomainProperties.get("filterImage").contains("uploadedUser"))) {
						image.getUploadedUser().resetUploadedImages();
						image.setUploadedUser(null);
						hasChanges = true;
					}
				}
			}

			if (log.debugOn) {
				log.debug("createImage: after relations with primary key only. isNew: " + isNewImage + " hasChanges: " + hasChanges);
			}

			// saving after relations given by primary key only
			if (hasChanges || isNewImage) {
				try {
					if (isNewImage) {
						DaoManager.getInstance().insertNew(image);
						hasChanges = false;
						isNewImage = false;
					} else {
						DaoManager.getInstance().update(image);
						hasChanges = false;
					}
				} catch (Exception e) {
					log.fatalWithCause("Error saving image: " + e.getMessage(), e);
					throw e;
				}
			}

			// (1 to 1) content (child relation)
			jsonContent = (Map<String, Object>)jsonMap.get("content");
			// The full-object pass takes content maps with more than one entry, which
			// createContent builds or updates. A single-entry map was handled above and falls into
			// the else branch, where it is never removed.
			if (jsonContent != null && jsonContent.size() > 1) {
				Content content = ModelFactoryContent.createContent(filterDomainProperties, jsonContent);
				if (image.getContent() == null || !image.getContent().equals(content)) {
					if (log.debugOn) {
						log.debug("createImage: update content. old: " + image.getContent() + " new: " + content);
					}
					image.setContent(content);
					hasChanges = true;
				}
			} else {
				if (image.getContent() != null) {
					// only removed if content was not filtered out of the response
					if ((jsonContent == null || jsonContent.size() == 0) &&
							(filterDomainProperties.get("filterImage") == null || !filterDomainProperties.get("filterImage").contains("content"))) {
						if (log.debugOn) {
							log.debug("createImage: delete content. old: " + image.getContent());
						}

						image.getContent().resetImages();
						image.setContent(null);
						hasChanges = true;
					}
				}
			}
			// 1 to N (child relations)
			jsonScannedUsers = (List<Map<String, Object>>)jsonMap.get("scannedUsers");
			// The whole scannedUsers list goes to createUserList. Any non-empty list sets
			// hasChanges, so the image is updated even if nothing about it differs.
			if (jsonScannedUsers != null && jsonScannedUsers.size() > 0) {
				ModelFactoryUser.createUserList(filterDomainProperties, jsonScannedUsers);
				hasChanges = true;
			}
			// (1 to N) uploadedUser (child relation)
			jsonUploadedUser = (Map<String, Object>)jsonMap.get("uploadedUser");
			// Full uploadedUser objects with more than one key are built here. An empty map, or a
			// missing key that "filterImage" does not exempt, unlinks the current user.
			if (jsonUploadedUser != null && jsonUploadedUser.size() > 1) {
				User uploadedUser = ModelFactoryUser.createUser(filterDomainProperties, jsonUploadedUser);
				if (image.getUploadedUser() == null || !image.getUploadedUser().equals(uploadedUser)) {
					if (log.debugOn) {
						log.debug("createImage: update uploadedUser. old: " + image.getUploadedUser() + " new: " + uploadedUser);
					}
					image.setUploadedUser(uploadedUser);
					hasChanges = true;
				}
			} else {
				if (image.getUploadedUser() != null) {
					// only removed if uploadedUser was not filtered out of the response
					if ((jsonUploadedUser == null || jsonUploadedUser.size() == 0) &&
							(filterDomainProperties.get("filterImage") == null || !filterDomainProperties.get("filterImage").contains("uploadedUser"))) {
						if (log.debugOn) {
							log.debug("createImage: delete uploadedUser. old: " + image.getUploadedUser());
						}
						image.getUploadedUser().resetUploadedImages();
						image.setUploadedUser(null);
						hasChanges = true;
					}
				}
			}
			if (log.debugOn) {
				log.debug("createImage: after relations. isNew: " + isNewImage + " hasChanges: " + hasChanges);
			}

			// saving after updated and being complete
			if (hasChanges || isNewImage) {
				try {
					if (isNewImage) {
						DaoManager.getInstance().insertNew(image);
					} else {
						DaoManager.getInstance().update(image);
					}
				} catch (Exception e) {
					log.fatalWithCause("Error saving image: " + e.getMessage(), e);
					throw e;
				}
			}
		} catch (Exception e) {
			// The message embeds the full jsonMap, so the failing payload appears in the exception
			// text.
			throw new ModelException("Image MODEL: \n" + "-----\n" + " jsonMap: " + jsonMap, e);
		}
		return image;
	}

	/**
	 * Builds one image per map, keeping the input order. The first failing map stops the loop with
	 * its ModelException, and a null list throws a NullPointerException that is not wrapped.
	 */
	public static List<Image> createImageList(Map<String, List<String>> filterDomainProperties, List<Map<String, Object>> jsonListMaps) throws ModelException {
		List<Image> images = new ArrayList<Image>();
		for (Map<String, Object> jsonMap : jsonListMaps) {
			images.add(ModelFactoryImage.createImage(filterDomainProperties, jsonMap));
		}
		return images;
	}

	/**
	 * A null list is accepted and does nothing. Each element goes to deleteImage in list order.
	 */
	public static void deleteAllImage(List<Image> images) throws ModelException {
		if (images != null) {
			for (Image image : images) {
				ModelFactoryImage.deleteImage(image);
			}
		}
	}

	public static void deleteImage(Image image) throws ModelException {
		try {
			if (image != null) {
				if (ModelFactoryImage.log.debugOn) {
					ModelFactoryImage.log.debug("deleteImage: image: " + image);
				}
			}
		} catch (Exception e) {
			throw new ModelException("Image MODEL: \n" + "-----\n" + " image: " + image, e);
		}
	}

	/**
	 * A Long is returned as a Long, and anything else is parsed from its text form. Integer 12
	 * gives 12L, while Double 5.0 reads as "5.0", fails to parse and gives null, as does "x".
	 */
	protected static Long getLongOrNull(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof Long) {
			return ((Long)obj).longValue();
		}
		try {
			long longValue = Long.parseLong("" + obj);
			return longValue;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Runs createImage inside a transaction for Image.class. The Runnable cannot throw the checked
	 * ModelException, so it wraps it in a RuntimeException. ResultHolder carries the result out of
	 * the anonymous class.
	 */
	@Override
	protected Object createDomainWithValues(final Map<String, Object> jsonMap, Class<?> clazz) throws ModelException {
		final ResultHolder holder = new ResultHolder();
		try {
			DaoManager.getInstance().runInTransaction(Image.class, new Runnable() {

				@Override
				public void run() {
					try {
						holder.value = ModelFactoryImage.createImage(filterDomainProperties, jsonMap);
					} catch (ModelException e) {
						throw new RuntimeException(e);
					}
				}
			});
		} catch (UnsupportedTypeException e) {
			throw new ModelException("Image MODEL: \n" + "-----\n" + " jsonMap: " + jsonMap, e);
		} catch (RuntimeException e) {
			// When the RuntimeException's cause is a ModelException, that original exception is
			// rethrown. Any other RuntimeException propagates unchanged.
			if (e.getCause() instanceof ModelException) {
				throw (ModelException)e.getCause();
			}
			throw e;
		}
		return holder.value;
	}

	/**
	 * The list variant uses the same wrapping scheme and builds every image of the list within one
	 * runInTransaction call.
	 */
	@Override
	protected Object createDomainsWithValues(final List<Map<String, Object>> jsonListMap, Class<?> clazz) throws ModelException {
		final ResultHolder holder = new ResultHolder();
		try {
			DaoManager.getInstance().runInTransaction(Image.class, new Runnable() {

				@Override
				public void run() {
					try {
						holder.value = ModelFactoryImage.createImageList(filterDomainProperties, jsonListMap);
					} catch (ModelException e) {
						throw new RuntimeException(e);
					}
				}
			});
		} catch (UnsupportedTypeException e) {
			throw new ModelException("Image MODEL: \n" + "-----\n" + " jsonListMap: " + jsonListMap, e);
		} catch (RuntimeException e) {
			// Unwraps ModelException just as the single-object override does.
			if (e.getCause() instanceof ModelException) {
				throw (ModelException)e.getCause();
			}
			throw e;
		}
		return holder.value;
	}
}
