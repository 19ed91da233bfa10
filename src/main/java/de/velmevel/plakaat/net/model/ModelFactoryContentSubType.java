/*
 * Turns a JSON map into a stored ContentSubType, loading it by "uid" or creating it, and copies
 * its created, lastChanged and name values. createContentSubType saves between stages whenever
 * something changed: attributes first, then content references in the "contents" list, then the
 * full list, which goes to the content factory. If the contents are omitted or empty and not
 * filtered, the subtype's Content objects are deleted. The list and transactional entry points
 * call the single-map method for each map, and the transactional ones run inside a DaoManager
 * transaction and unwrap AppException.
 */
package de.velmevel.plakaat.net.model;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.AppException;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.ContentSubType;
import de.velmevel.plakaat.net.AJson2DomainHttpMessageConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Factory for easy creating and persisting of domain object ContentSubType.
 * <p>
 */
public class ModelFactoryContentSubType extends AJson2DomainHttpMessageConverter {
    
    // Logger
    protected static final Logger log = Logger.getLogger(ModelFactoryContentSubType.class);
    
    
    /**
     * Constructor for activation of eager loading of all domain properties.
     *
     * @param eagerLoading eagerLoading
     */
    public ModelFactoryContentSubType(boolean eagerLoading, Map<String, List<String>> filterDomainProperties) {
        // The converter base keeps the eager-loading flag and the filter map; the transactional
        // overrides below hand that filter map to the static factories.
        super(eagerLoading, filterDomainProperties);
    }
    
    /**
     * Creates a domain object ContentSubType from the given jsonMap and persists the
     * changes for it.
     * <p>
     * Referenced contents are created or updated using their own factory.
     *
     * @param jsonMap               the ContentSubType json to transform into domain ContentSubType
     *
     * @return Returns the created and persisted ContentSubType object.
     *
     * @throws de.velmevel.plakaat.exception.AppException In any error case
     */
    public static ContentSubType createContentSubType(
            Map<String, List<String>> filterDomainProperties,
            Map<String, Object> jsonMap) throws AppException {
        // Any exception in the body, including AppException from the content factory and
        // ClassCastException from the casts, is wrapped in a new AppException that carries the
        // jsonMap text.
        try {
            ContentSubType contentSubType = null;
            boolean isNew = false;
            boolean hasChanges = false;
            
            if (ModelFactoryContentSubType.log.debugOn)
                ModelFactoryContentSubType.log.debug("createContentSubType: jsonMap: " + jsonMap);
            
            // The uid is taken from a Long or from any value whose string form parses as a long.
            // If it is missing or cannot be parsed, the result is null, the lookup is skipped and
            // a new instance is created with a null uid.
            Long all_map_num = getLongOrNull(jsonMap.get("uid"));
            if (all_map_num != null) {
                contentSubType = (ContentSubType) DaoManager.getInstance().getContentSubTypeDao().load(all_map_num);
                // A map of size 1 with a known uid is exactly {"uid": ...}; the stored subtype is
                // returned as it is, so nothing is cleared or deleted.
                if (jsonMap.size() == 1 && contentSubType != null) {
                    // current instance contains all requested property values - no need for further effort
                    return contentSubType;
                }
                
                if (ModelFactoryContentSubType.log.debugOn && contentSubType == null) {
                    ModelFactoryContentSubType.log.debug("createContentSubType: pk !uid: " + all_map_num);
                }
            }
            
            if (contentSubType == null) {
                contentSubType = new ContentSubType();
                
                if (ModelFactoryContentSubType.log.debugOn)
                    ModelFactoryContentSubType.log.debug("createContentSubType: new ContentSubType with pk: " +
                                                         "uid: " + all_map_num);
                contentSubType.setUid(all_map_num);
                
                
                
                // For example, {"uid": 4} with no stored row 4 inserts an empty ContentSubType
                // with uid 4 and returns it before any attribute or contents handling.
                if (jsonMap.size() == 1 && all_map_num != null) {
                    // there are no more specific create details -> insert+return directly
                    DaoManager.getInstance().insertNew(contentSubType);
                    return contentSubType;
                }
                
                isNew = true;
                hasChanges = true; // updated due to new instance creation
            }
            if (contentSubType == null) {
                throw new AppException("create !contentSubType");
            }
            // From here on all_map_num holds the created value, not the uid. Code added below
            // cannot read the uid from this variable.
            all_map_num = getLongOrNull(jsonMap.get("created"));
            if (all_map_num != null) {
                // The value is epoch milliseconds, so 1000 becomes one second after the epoch. A
                // missing or null key clears a stored created date.
                Date and_map_date = new Date(all_map_num.longValue());
                if (!and_map_date.equals(contentSubType.getCreated())) {
                    if (ModelFactoryContentSubType.log.debugOn)
                        ModelFactoryContentSubType.log.debug("createContentSubType: update created. old: " +
                                                             contentSubType.getCreated() + " new: " +
                                                             and_map_date);
                    contentSubType.setCreated(and_map_date);
                    hasChanges = true;
                }
            } else if (contentSubType.getCreated() != null) {
                if (ModelFactoryContentSubType.log.debugOn)
                    ModelFactoryContentSubType.log.debug("createContentSubType: update created. old: " +
                                                         contentSubType.getCreated() + " new: null");
                contentSubType.setCreated(null);
                hasChanges = true;
            }
            
            all_map_num = getLongOrNull(jsonMap.get("lastChanged"));
            if (all_map_num != null) {
                Date and_map_date = new Date(all_map_num.longValue());
                if (!and_map_date.equals(contentSubType.getLastChanged())) {
                    if (ModelFactoryContentSubType.log.debugOn)
                        ModelFactoryContentSubType.log.debug("createContentSubType: update lastChanged. old: "
                                                             +
                                                             contentSubType.getLastChanged() + " new: " +
                                                             and_map_date);
                    contentSubType.setLastChanged(and_map_date);
                    hasChanges = true;
                }
            } else if (contentSubType.getLastChanged() != null) {
                if (ModelFactoryContentSubType.log.debugOn)
                    ModelFactoryContentSubType.log.debug("createContentSubType: update lastChanged. old: " +
                                                         contentSubType.getLastChanged() + " new: null");
                contentSubType.setLastChanged(null);
                hasChanges = true;
            }
            // A missing or null "name" clears the stored name, so a partial map erases it. A
            // non-string value makes the cast throw ClassCastException, which the outer catch
            // wraps.
            String and_map_str = (String)jsonMap.get("name");
            if (and_map_str != null) {
                if (!and_map_str.equals(contentSubType.getName())) {
                    if (ModelFactoryContentSubType.log.debugOn)
                        ModelFactoryContentSubType.log.debug("createContentSubType: update name. old: " +
                                                             contentSubType.getName() + " new: " +
                                                             and_map_str);
                    contentSubType.setName(and_map_str);
                    hasChanges = true;
                }
            } else if (contentSubType.getName() != null) {
                if (ModelFactoryContentSubType.log.debugOn)
                    ModelFactoryContentSubType.log.debug("createContentSubType: update name. old: " +
                                                         contentSubType.getName() + " new: null");
                contentSubType.setName(null);
                hasChanges = true;
            }
            
            if (ModelFactoryContentSubType.log.debugOn)
                ModelFactoryContentSubType.log.debug("createContentSubType: after attributes set. isNew: " +
                                                     isNew + " hasChanges: " + hasChanges);
            
            // persist: insert a new instance, otherwise update it
            if (hasChanges || isNew) {
                // This save inserts a new subtype or updates the attributes before any contents
                // are processed. A failure here is logged and processing goes on, and isNew stays
                // true so the next save retries the insert.
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(contentSubType);
                        isNew = false;
                    } else {
                        DaoManager.getInstance().update(contentSubType);
                    }
                    
                    hasChanges = false;
                } catch (Exception e) {
                    ModelFactoryContentSubType.log.fatalWithCause("Error saving contentSubType: " + e.getMessage(),
                                                                  e);
                }
            }
            
            // "contents" is a list of maps. In this pass, entries with at most one key, including
            // empty maps, go to the content factory and their results are discarded; null entries
            // are skipped. No link is set on the subtype here. A non-List value makes the raw cast
            // throw ClassCastException.
            List<Map<String, Object>> ma = (List)jsonMap.get("contents");
            if (ma != null && ma.size() > 0) {
                for (Map<String, Object> map : ma) {
                    if (map != null && map.size() <= 1) {
                        ModelFactoryContent.createContent(filterDomainProperties, map);
                    }
                }
            } else if (ma == null && contentSubType.getContents() != null && contentSubType.getContents().size() >
                                                                             0 && (filterDomainProperties.get("filterContentSubType") == null ||
                                                                                   !filterDomainProperties.get("filterContentSubType").contains("contents"))) {
                // A missing "contents" key, when "contents" is not listed under
                // "filterContentSubType", deletes the stored Content objects themselves through
                // DaoManager.deleteAll, not only the link. The filter map is read only when
                // contents exist, so it must be non-null then.
                DaoManager.getInstance().deleteAll(Content.class, contentSubType.getContents());
                hasChanges = true;
            }
            
            if (ModelFactoryContentSubType.log.debugOn)
                ModelFactoryContentSubType.log.debug("createContentSubType: after relations with primary key only" +
                                                     ". isN" + "ew: " + isNew + " hasChanges: " + hasChanges);
            
            // persist: insert a new instance, otherwise update it
            if (hasChanges || isNew) {
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(contentSubType);
                        isNew = false;
                    } else {
                        DaoManager.getInstance().update(contentSubType);
                    }
                    
                    hasChanges = false;
                } catch (Exception e) {
                    ModelFactoryContentSubType.log.fatalWithCause("Error saving contentSubType: " + e.getMessage(),
                                                                  e);
                    // the caller gets the failure and the transaction does not commit
                    throw e;
                }
            }
            
            // The full list, with reference-only entries included, is handed to createContentList.
            // Entries already seen in the first pass are therefore processed again, this time
            // together with the fuller ones.
            ma = (List)jsonMap.get("contents");
            if (ma != null && ma.size() > 0) {
                ModelFactoryContent.createContentList(filterDomainProperties, ma);
            } else if (contentSubType.getContents() != null && contentSubType.getContents().size() > 0 &&
                       (filterDomainProperties.get("filterContentSubType") == null ||
                        !filterDomainProperties.get("filterContentSubType").contains("contents"))) {
                // This branch also runs for an empty list. With "contents": [] the first pass does
                // nothing, but here the stored contents are deleted unless filtered. This deletion
                // does not set hasChanges, so it does not trigger the last save by itself.
                DaoManager.getInstance().deleteAll(Content.class, contentSubType.getContents());
            }
            
            if (ModelFactoryContentSubType.log.debugOn)
                ModelFactoryContentSubType.log.debug("createContentSubType: after relations. isNew: " + isNew +
                                                     " hasChanges: " + hasChanges);
            
            // persist: insert a new instance, otherwise update it
            if (hasChanges || isNew) {
                // The last save runs only if an earlier save failed or the first relation pass set
                // hasChanges after the second save; the flags are not reset afterwards.
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(contentSubType);
                    } else {
                        DaoManager.getInstance().update(contentSubType);
                    }
                } catch (Exception e) {
                    ModelFactoryContentSubType.log.fatalWithCause("Error saving contentSubType: " + e.getMessage(),
                                                                  e);
                    throw e;
                }
            }
            
            return contentSubType;
        } catch (Exception e) {
            throw new AppException("ContentSubType MODEL: \n-----\n jsonMap: " + jsonMap, e);
        }
    }
    
    /**
     * Creates or updates a list of specified json entries. See method
     * {@link #createContentSubType(Map, java.util.Map)} for details.
     *
     * @param jsonListMap           the list of ContentSubType json maps to transform
     *
     * @return Returns a list of ContentSubType domain ContentSubTypes extracted from the
     *         specified jsonListMap.
     */
    public static List<ContentSubType> createContentSubTypeList(
            Map<String, List<String>> filterDomainProperties,
            List<Map<String, Object>> jsonListMap) throws AppException {
        // Results keep input order, one per map. A null list throws NullPointerException, and an
        // exception from any entry stops the loop after earlier entries were already processed.
        List<ContentSubType> cst = new ArrayList<ContentSubType>();
        
        for (Map<String, Object> jsonMap : jsonListMap) {
            cst.add(createContentSubType(filterDomainProperties, jsonMap));
        }
        
        return cst;
    }
    
    /**
     * Deletes all given contentSubType.
     *
     * @param contentSubType list of assigned contentSubType for deletion
     *
     */
    public static void deleteAllContentSubType(List<ContentSubType> contentSubType) throws
            AppException {
        // A null list is a no-op; each element is passed to the single-object delete method.
        if (contentSubType != null) {
            for (ContentSubType m : contentSubType) {
                deleteContentSubType(m);
            }
        }
    }
    
    /**
     * Deletes all contents of the specified domain object.
     *
     * @param contentSubType                  ContentSubType to delete
     *
     */
    public static void deleteContentSubType(ContentSubType contentSubType) throws
            AppException {
        if (contentSubType != null) {
            try {
                if (ModelFactoryContentSubType.log.debugOn)
                    ModelFactoryContentSubType.log.debug("deleteContentSubType: " + "contentSubType: " +
                                                         contentSubType);
                // Each Content in the subtype's contents collection is deleted one by one through
                // DaoManager.delete. Any exception is wrapped in an AppException naming the
                // subtype, and a null subtype does nothing.
                if (contentSubType.getContents() != null) {
                    for (Content m : contentSubType.getContents()) {
                        DaoManager.getInstance().delete(m);
                    }
                }
            } catch (Exception e) {
                throw new AppException("ContentSubType MODEL: \n" + "-----\n" +
                                       " contentSubType: " +
                                       contentSubType, e);
            }
        }
    }
    
    
    /**
     * A Long is returned as it is; any other value is parsed from its string form. So "12" and
     * Integer 12 both give 12, while "1.5", Double 2.0 (string "2.0") and "x" give null.
     */
    protected static Long getLongOrNull(Object json_map_num_or_json_string_num) {
        Long num = null;
        if (json_map_num_or_json_string_num == null) {
            num = null;
        } else if (json_map_num_or_json_string_num instanceof Long) {
            num = (Long)json_map_num_or_json_string_num;
        } else {
            try {
                num = Long.parseLong("" + json_map_num_or_json_string_num);
            } catch (Exception e) {
            }
        }
        return num;
    }
    
    /**
     * The factory runs inside a DaoManager transaction keyed by ContentSubType.class. AppException
     * is wrapped in RuntimeException to leave Runnable.run and is unwrapped below, and the
     * ResultHolder carries the result out of the anonymous class.
     */
    @Override
    protected Object createDomainWithValues(Map<String, Object> jsonMap, Class<?> domainClazz) throws
            AppException {
        final Map<String, Object> jsonMapFinal = jsonMap;
        final ResultHolder<ContentSubType> holder = new ResultHolder<ContentSubType>();
        
        try {
            DaoManager.getInstance().runInTransaction(ContentSubType.class, new Runnable() {
                @Override
                public void run() {
                    try {
                        holder.value = createContentSubType(filterDomainProperties, jsonMapFinal);
                    } catch (AppException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (UnsupportedTypeException e) {
            throw new AppException("ContentSubType MODEL: \n-----\n jsonMap: " + jsonMapFinal, e);
        } catch (RuntimeException e) {
            // A RuntimeException whose cause is AppException gives back that AppException; other
            // RuntimeExceptions are rethrown unchanged.
            if (e.getCause() instanceof AppException)
                throw (AppException)e.getCause();
            throw e;
        }
        
        return holder.value;
    }
    /**
     * This is the list version of the transactional wrapper: the whole list is processed inside a
     * single runInTransaction call, with the same unwrapping of AppException.
     */
    @Override
    protected Object createDomainsWithValues(final List<Map<String, Object>> jsonListMap, Class<?> domainClazz) throws
            AppException {
        final ResultHolder<List> holder = new ResultHolder<List>();
        
        try {
            DaoManager.getInstance().runInTransaction(ContentSubType.class, new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    try {
                        holder.value = createContentSubTypeList(filterDomainProperties, jsonListMap);
                    } catch (AppException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (UnsupportedTypeException e) {
            throw new AppException("ContentSubType MODEL: \n-----\n jsonListMap: " + jsonListMap, e);
        } catch (RuntimeException e) {
            if (e.getCause() instanceof AppException)
                throw (AppException)e.getCause();
            throw e;
        }
        
        return holder.value;
    }
}
