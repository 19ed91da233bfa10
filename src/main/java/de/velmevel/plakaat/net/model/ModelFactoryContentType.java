package de.velmevel.plakaat.net.model;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.AppException;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.ContentType;
import de.velmevel.plakaat.net.AJson2DomainHttpMessageConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Model Factory für voll transaktionale Transformation von Nachrichten mit JsonObj <=> contentType
 */
public class ModelFactoryContentType extends AJson2DomainHttpMessageConverter {

	/** Logger */
	protected static final Logger log = Logger.getLogger(ModelFactoryContentType.class);

	/**
	 * strict and the filter map go to the base converter. The filter map is what
	 * createDomainWithValues later passes on as filterProperties.
	 */
	public ModelFactoryContentType(boolean strict, Map<String, List<String>> filterDomainProperties) {
		super(strict, filterDomainProperties);
	}

	/**
	 * Create the new contentType or update the contentType with new Data
	 * @param filterProperties Properties to ignore
	 * @param jsonMap JSON Map Data to refresh
	 * @return fresh updated data
	 */
	public static ContentType createContentType(Map<String, List<String>> filterProperties, Map<String, Object> jsonMap) throws AppException {
		try {
			ContentType contentType = null;
			boolean isNew = false;
			boolean hasChanges = false;
			if (log.debugOn) log.debug("createContentType: jsonMap: " + jsonMap);

			// find contentType with pk
			Long uidLong = getLongOrNull(jsonMap.get("uid"));
			if (uidLong != null ) {
				contentType = (ContentType) DaoManager.getInstance().getContentTypeDao().load(uidLong);
				// A map holding only the uid is a reference to an existing row. It is returned as
				// loaded, and no field is touched or cleared.
				if (jsonMap.size() == 1 && contentType != null) return contentType;
				if (log.debugOn && contentType == null) log.debug("createContentType: pk !uid: " + uidLong);
			}
			if (contentType == null) {
				isNew = true;
				contentType = new ContentType();
                hasChanges = true;
				if (log.debugOn) log.debug("createContentType: new ContentType with pk: uid: " + uidLong);
				contentType.setUid(uidLong);
				// A uid-only map whose row is not found is stored as a stub that carries just that
				// uid.
				if (jsonMap.size() == 1 && uidLong != null) {
					DaoManager.getInstance().insertNew(contentType);
					return contentType;
				}
			}

			if (contentType == null) throw new AppException("create !contentType");

			// Set values of contentType

            Long createdL = getLongOrNull(jsonMap.get("created"));
            if(createdL != null ) {
                Date created = new Date(createdL);
                // Dates arrive as epoch milliseconds, e.g. 1500 becomes a Date 1.5 s after the
                // epoch. Date.equals compares those milliseconds, and a stored null always counts
                // as a change.
                if (!created.equals(contentType.getCreated() )) {
                	if (log.debugOn) log.debug("createContentType: update created. old: " + contentType.getCreated() + " new: " + created);
                    contentType.setCreated(created);
                    hasChanges = true;
                }
            } else if(contentType.getCreated() != null) {
             	if (log.debugOn) log.debug("createContentType: update created. old: " + contentType.getCreated() + " new: null");
            	contentType.setCreated(null);
                hasChanges = true;
            }

            Long lastChangedL = getLongOrNull(jsonMap.get("lastChanged"));
            if(lastChangedL != null ) {
                Date lastChanged = new Date(lastChangedL);
                if (!lastChanged.equals(contentType.getLastChanged() )) {
                	if (log.debugOn) log.debug("createContentType: update lastChanged. old: " + contentType.getLastChanged() + " new: " + lastChanged);
                    contentType.setLastChanged(lastChanged);
                    hasChanges = true;
                }
            } else if(contentType.getLastChanged() != null) {
             	if (log.debugOn) log.debug("createContentType: update lastChanged. old: " + contentType.getLastChanged() + " new: null");
            	contentType.setLastChanged(null);
                hasChanges = true;
            }

            // A non-string name makes this cast throw, and the whole call then ends as an
            // AppException carrying the jsonMap.
            String name = (String)jsonMap.get("name");
            if(name != null) {
                if (!name.equals(contentType.getName())) {
                	if (log.debugOn) log.debug("createContentType: update name. old: " + contentType.getName() + " new: " + name);
                    contentType.setName(name);
                    hasChanges = true;
                }
            } else if(contentType.getName() != null) {
            	if (log.debugOn) log.debug("createContentType: update name. old: " + contentType.getName() + " new: null");
            	contentType.setName(null);
                hasChanges = true;
            }


		    if (log.debugOn) log.debug("createContentType: after attributes set. isNew: " + isNew + " hasChanges: " + hasChanges);
			// Speichern und Ids für weitere Relationen erzeugen
		    if (hasChanges || isNew) {
                try {
                    // If insertNew throws, the error is only logged and isNew stays true, so the
                    // next save block tries the insert again. After a success, later blocks use
                    // update.
                    if (isNew) {
                        DaoManager.getInstance().insertNew(contentType);
                    	isNew = false;
                    } else {
                        DaoManager.getInstance().update(contentType);
                    }
                    hasChanges = false;
                } catch (Exception updateException) {
                    log.fatalWithCause("Error saving contentType: " + updateException.getMessage(), updateException);
                }
            }

			// contentType.getContents
			List<?> collectionA = (List<?>)jsonMap.get("contents");
			// This first pass hands only maps with zero or one entry to createContent, so
			// referenced contents exist before the second pass processes full maps.
			if (collectionA != null && collectionA.size() > 0) {
				for(Iterator<?> iter = collectionA.iterator(); iter.hasNext();){
					Map<String, Object> jsonMapB = (Map)iter.next();
					if (jsonMapB == null) continue;

					if (jsonMapB != null && jsonMapB.size() <= 1) { // only pk simulates markers for missing childs!
						ModelFactoryContent.createContent(filterProperties, jsonMapB);
					}
				}
			} else if (collectionA == null) {
				// An absent contents key deletes every current content, unless filterContentType
				// lists "contents". An empty list skips this and is handled in the second pass.
				if (contentType.getContents() != null && contentType.getContents().size() > 0
					&& (filterProperties.get("filterContentType") == null || !filterProperties.get("filterContentType").contains("contents")))
				{
					DaoManager.getInstance().deleteAll(Content.class, contentType.getContents());
		            hasChanges = true;
				}
			} // collectionA

		    if (log.debugOn) log.debug("createContentType: after relations with primary key only. isNew: " + isNew + " hasChanges: " + hasChanges);
			// Speichern und Ids für weitere Relationen erzeugen
		    if (hasChanges || isNew) {
                try {
                    // isNew is cleared before the insert here, so a failed insert is not tried as
                    // an insert again.
                    if (isNew) {
                    	isNew = false;
                        DaoManager.getInstance().insertNew(contentType);
                    } else {
                        DaoManager.getInstance().update(contentType);
                    }
                } catch (Exception updateException) {
                    log.fatalWithCause("Error saving contentType: " + updateException.getMessage(), updateException);
                    throw updateException;
                }
            }
		    hasChanges = false;


			// contentType.getContents
         	List<Map<String, Object>> collectionB = (List<Map<String, Object>>)jsonMap.get("contents");
            // A non-empty list goes to createContentList as a whole, including pk-only entries the
            // first pass already saw. For an empty list the same filter rule decides whether current
            // contents are deleted.
            if (collectionB != null && collectionB.size() > 0) {
                ModelFactoryContent.createContentList(filterProperties, collectionB);
		    } else if (collectionB != null && contentType.getContents() != null && contentType.getContents().size() > 0
					&& (filterProperties.get("filterContentType") == null || !filterProperties.get("filterContentType").contains("contents")))
			{
				DaoManager.getInstance().deleteAll(Content.class, contentType.getContents());
		    } // collectionB

			// Speichern und Ids für weitere Relationen erzeugen
		    if (log.debugOn) log.debug("createContentType: after relations. isNew: " + isNew + " hasChanges: " + hasChanges);
		    if (hasChanges || isNew) {
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(contentType);
                    } else {
                        DaoManager.getInstance().update(contentType);
                    }
                } catch (Exception updateException) {
                    log.fatalWithCause("Error saving contentType: " + updateException.getMessage(), updateException);
                }
            }

			return contentType;
		} catch (Exception e) {
			throw new AppException("ContentType MODEL: \n-----\n jsonMap: " + jsonMap, e);
		}
	}

	/**
	 * Create new list of contentTypes
	 * @param filterProperties List of properties which get ignored
	 * @param jsonListMap list of all properties in a map
	 * @return list of changed contentTypes
	 */
	public static List<ContentType> createContentTypeList(Map<String, List<String>> filterProperties, List<Map<String, Object>> jsonListMap) throws AppException {
		// Results keep input order. A null list throws NullPointerException, and the first
		// AppException stops the loop.
		List<ContentType> listContentTypes = new ArrayList<ContentType>();
		for(Map<String, Object> jsonMap: jsonListMap) {
			ContentType temp =  createContentType(filterProperties, jsonMap);
			listContentTypes.add(temp);
		}
		return listContentTypes;
	}

	/**
	 * Delete all ContentType instances required parent data
	 * @param listContentTypes List of all ContentTypes where the other side ContentType Many should be deleted
	 */
	public static void deleteAllContentType(List<ContentType> listContentTypes) throws AppException {
		// A null list is a no-op.
		if ( listContentTypes == null) return;
		for (ContentType contentType:listContentTypes) {
			deleteContentType(contentType);
		}
	}

	/**
	 * Delete other side data of ContentType
	 * @param contentType contentType whose contents get deleted
	 */
	public static void deleteContentType(ContentType contentType) throws AppException {
		// Only the contents are deleted, one at a time. The ContentType row itself is not deleted
		// here.
		if (contentType == null) return;
		try {
			if (log.debugOn) log.debug("deleteContentType: contentType: " + contentType);
			if (contentType.getContents() != null) {
				for (Content content: contentType.getContents()) {
					DaoManager.getInstance().delete(content);
				}
			}
		} catch (Exception e) {
			throw new AppException("ContentType MODEL: \n-----\n contentType: " + contentType, e);
		}
	}

	/**
	 * A Long passes through. Anything else is parsed from its string form: Integer 42 gives 42,
	 * "42" gives 42, while 1.5, "abc" or a number beyond Long range gives null, which callers
	 * treat like an absent key.
	 */
	protected static Long getLongOrNull(Object value) {
		Long result;
		if (value == null) {
			result = null;
		} else if (value instanceof Long) {
			result = (Long)value;
		} else {
			try {
				result = Long.parseLong("" + value);
			} catch (Exception ignore) {
				result = null;
			}
		}
		return result;
	}

	/**
	 * Create the new contentType or update the contentType with new Data
	 * @param jsonMap JSON Map Data to refresh
	 * @param cls class of the return contentType
	 * @return fresh updated data of contentType
	 */
	@Override
	protected Object createDomainWithValues(final Map<String, Object> jsonMap, Class<?> cls) throws AppException {
		try {
			final ResultHolder<ContentType> holder = new ResultHolder<ContentType>();
			// The whole create runs in one transaction for ContentType. Runnable.run cannot throw
			// checked exceptions, so AppException is wrapped, and the holder carries the result
			// out of the anonymous class.
			DaoManager.getInstance().runInTransaction(ContentType.class, new Runnable() {
				@Override
				public void run() {
					try {
						holder.value = createContentType(filterDomainProperties, jsonMap);
					} catch (AppException e) {
						throw new RuntimeException(e);
					} 				}});
			return holder.value;
		} catch (UnsupportedTypeException e) {
			throw new AppException("ContentType MODEL: \n-----\n jsonMap: " + jsonMap, e);
		} catch (RuntimeException e) {
			// Unwraps the AppException wrapped in run(), so callers see the original checked
			// exception.
			if (e.getCause() instanceof AppException) throw (AppException) e.getCause();
			throw e;
		}
	} 

	/**
	 * Create the new contentType or update the contentType with new Data
	 * @param jsonMaps JSON Map Data to refresh
	 * @param cls class of the return contentType
	 * @return fresh updated data of contentType
	 */
	@Override
	protected Object createDomainsWithValues(final List<Map<String, Object>> jsonMaps, Class<?> cls) throws AppException {
		try {
			final ResultHolder<List<ContentType>> holder = new ResultHolder<List<ContentType>>();
			DaoManager.getInstance().runInTransaction(ContentType.class, new Runnable() {
				@Override
				public void run() {
					try {
						holder.value = createContentTypeList(filterDomainProperties, jsonMaps);
					} catch (AppException e) {
						throw new RuntimeException(e);
					} 				}});
			return holder.value;
		} catch (UnsupportedTypeException e) {
			throw new AppException("ContentType MODEL: \n-----\n jsonListMap: " + jsonMaps, e);
		} catch (RuntimeException e) {
			if (e.getCause() instanceof AppException) throw (AppException) e.getCause();
			throw e;
		}
	} 
} // class ModelFactoryContentType
