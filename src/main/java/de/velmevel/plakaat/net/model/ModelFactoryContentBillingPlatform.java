/*
 * Turns a JSON map into a stored ContentBillingPlatform. The entity is loaded by "uid" or created,
 * then gets its affiliateLink, created and lastChanged values, and is linked to a billing platform
 * and a content. createContentBillingPlatform works in stages and saves between them whenever
 * something changed: scalar attributes first, then relations given as key-only references, then
 * relations given as full maps, which go to the billing platform and content factories. A missing
 * key clears a scalar attribute, and it clears a relation unless the filter map lists that
 * relation. The list method calls the single-map method once per entry, and the transactional
 * overrides run either of them inside a DaoManager transaction.
 */
package de.velmevel.plakaat.net.model;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.AppException;
import de.velmevel.plakaat.domain.BillingPlatform;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.ContentBillingPlatform;
import de.velmevel.plakaat.net.AJson2DomainHttpMessageConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Factory for easy creating and persisting of domain object ContentBillingPlatform.
 * <p>
 */
public class ModelFactoryContentBillingPlatform extends AJson2DomainHttpMessageConverter {
    
    // Logger
    protected static final Logger log = Logger.getLogger(ModelFactoryContentBillingPlatform.class);
    
    
    /**
     * Constructor for activation of eager loading of all domain properties.
     *
     * @param eagerLoading eagerLoading
     */
    public ModelFactoryContentBillingPlatform(boolean eagerLoading, Map<String, List<String>> filterDomainProperties) {
        // The converter base keeps the eager-loading flag and the filter map; the transactional
        // overrides below later pass that filter map to the static factory methods.
        super(eagerLoading, filterDomainProperties);
    }
    
    /**
     * Creates a domain object ContentBillingPlatform from the given jsonMap and persists the
     * changes for it.
     * <p>
     * Referenced billing platforms and contents are created or updated using their own factories.
     *
     * @param jsonMap               the ContentBillingPlatform json to transform into domain ContentBillingPlatform
     *
     * @return Returns the created and persisted ContentBillingPlatform object.
     *
     * @throws de.velmevel.plakaat.exception.AppException In any error case
     */
    public static ContentBillingPlatform createContentBillingPlatform(
            Map<String, List<String>> filterDomainProperties,
            Map<String, Object> jsonMap) throws AppException {
        // Any exception in the body is wrapped in a new AppException whose message holds the whole
        // jsonMap text. This includes AppException from nested factories and ClassCastException
        // from the casts below.
        try {
            ContentBillingPlatform contentBillingPlatform = null;
            boolean isNew = false;
            boolean hasChanges = false;
            
            // Checking debugOn before each debug call means the long message strings are only
            // built when debug logging is enabled.
            if (ModelFactoryContentBillingPlatform.log.debugOn)
                ModelFactoryContentBillingPlatform.log.debug("createContentBillingPlatform: jsonMap: " + jsonMap);
            
            // The uid may be a Long or any value whose string form parses as a long, so "17" gives
            // 17. If the uid is missing or cannot be parsed, the result is null, the lookup is
            // skipped and a fresh instance is built.
            Long all_map_num = getLongOrNull(jsonMap.get("uid"));
            if (all_map_num != null) {
                contentBillingPlatform = (ContentBillingPlatform) DaoManager.getInstance().getContentBillingPlatformDao().load(all_map_num);
                // A map of size 1 that contains a uid can only be {"uid": ...}. The stored entity
                // is then returned as it is, and none of its attributes or links are cleared.
                if (jsonMap.size() == 1 && contentBillingPlatform != null) {
                    // current instance contains all requested property values - no need for further effort
                    return contentBillingPlatform;
                }
                
                if (ModelFactoryContentBillingPlatform.log.debugOn && contentBillingPlatform == null) {
                    ModelFactoryContentBillingPlatform.log.debug("createContentBillingPlatform: pk !uid: " + all_map_num);
                }
            }
            
            // This branch is reached when there is no uid or no stored row for it. The new object
            // keeps the requested uid, which may be null, so a reference to an unknown key creates
            // a row with that key.
            if (contentBillingPlatform == null) {
                contentBillingPlatform = new ContentBillingPlatform();
                
                if (ModelFactoryContentBillingPlatform.log.debugOn)
                    ModelFactoryContentBillingPlatform.log.debug("createContentBillingPlatform: new " +
                                                                 "ContentBillingPlatform with pk: uid: " + all_map_num);
                contentBillingPlatform.setUid(all_map_num);
                
                
                
                // For example, {"uid": 9} with no stored row 9 inserts an empty
                // ContentBillingPlatform with uid 9 and returns it, skipping all attribute and
                // relation handling.
                if (jsonMap.size() == 1 && all_map_num != null) {
                    // there are no more specific create details -> insert+return directly
                    DaoManager.getInstance().insertNew(contentBillingPlatform);
                    return contentBillingPlatform;
                }
                
                // isNew turns the first save into an insert and is cleared only after a successful
                // insert, so later saves become updates. If that insert throws, the next save
                // tries the insert again.
                isNew = true;
                hasChanges = true; // updated due to new instance creation
            }
            if (contentBillingPlatform == null) {
                throw new AppException("create !contentBillingPlatform");
            }
            // Every scalar property follows one rule: a non-null JSON value replaces the stored
            // value only when it differs, and a missing or null key clears it. So a partial map
            // such as {"uid": 5, "created": 1000} erases a stored affiliateLink. A non-string
            // value makes the cast throw ClassCastException, which the outer catch wraps.
            String and_map_str = (String)jsonMap.get("affiliateLink");
            if (and_map_str != null) {
                if (!and_map_str.equals(contentBillingPlatform.getAffiliateLink())) {
                    if (ModelFactoryContentBillingPlatform.log.debugOn)
                        ModelFactoryContentBillingPlatform.log.debug("createContentBillingPlatform: update affiliateLink. " +
                                                                     "old: " +
                                                                     contentBillingPlatform.getAffiliateLink() +
                                                                     " new: " +
                                                                     and_map_str);
                    contentBillingPlatform.setAffiliateLink(and_map_str);
                    hasChanges = true;
                }
            } else if (contentBillingPlatform.getAffiliateLink() != null) {
                if (ModelFactoryContentBillingPlatform.log.debugOn)
                    ModelFactoryContentBillingPlatform.log.debug("createContentBillingPlatform: update affiliateLink. " +
                                                                 "old: " + contentBillingPlatform.getAffiliateLink() +
                                                                 " new: null");
                contentBillingPlatform.setAffiliateLink(null);
                hasChanges = true;
            }
            
            // created is read as epoch milliseconds, so 1000 becomes a Date one second after the
            // epoch. Date.equals compares milliseconds, so resending the stored value marks no
            // change.
            Long and_map_num = getLongOrNull(jsonMap.get("created"));
            if (and_map_num != null) {
                Date and_map_date = new Date(and_map_num.longValue());
                if (!and_map_date.equals(contentBillingPlatform.getCreated())) {
                    if (ModelFactoryContentBillingPlatform.log.debugOn)
                        ModelFactoryContentBillingPlatform.log.debug("createContentBillingPlatform: update created. " +
                                                                     "old: " + contentBillingPlatform.getCreated() +
                                                                     " new: " + and_map_date);
                    contentBillingPlatform.setCreated(and_map_date);
                    hasChanges = true;
                }
            } else if (contentBillingPlatform.getCreated() != null) {
                if (ModelFactoryContentBillingPlatform.log.debugOn)
                    ModelFactoryContentBillingPlatform.log.debug("createContentBillingPlatform: update created. old: " +
                                                                 contentBillingPlatform.getCreated() + " new: null");
                contentBillingPlatform.setCreated(null);
                hasChanges = true;
            }
            
            // and_map_num is reused here and no longer holds the created value; lastChanged
            // follows the same rule as created.
            and_map_num = getLongOrNull(jsonMap.get("lastChanged"));
            if (and_map_num != null) {
                Date and_map_date = new Date(and_map_num.longValue());
                if (!and_map_date.equals(contentBillingPlatform.getLastChanged())) {
                    if (ModelFactoryContentBillingPlatform.log.debugOn)
                        ModelFactoryContentBillingPlatform.log.debug("createContentBillingPlatform: update lastChanged. " +
                                                                     "old: "
                                                                     + contentBillingPlatform.getLastChanged() +
                                                                     " new: " + and_map_date);
                    contentBillingPlatform.setLastChanged(and_map_date);
                    hasChanges = true;
                }
            } else if (contentBillingPlatform.getLastChanged() != null) {
                if (ModelFactoryContentBillingPlatform.log.debugOn)
                    ModelFactoryContentBillingPlatform.log.debug("createContentBillingPlatform: update lastChanged. " +
                                                                 "old: " +
                                                                 contentBillingPlatform.getLastChanged() + " new: " +
                                                                 "null");
                contentBillingPlatform.setLastChanged(null);
                hasChanges = true;
            }
            
            if (ModelFactoryContentBillingPlatform.log.debugOn)
                ModelFactoryContentBillingPlatform.log.debug("createContentBillingPlatform: after attributes set. " +
                                                             "isNew: " + isNew + " hasChanges: " + hasChanges);
            
            // persist: insert a new instance, otherwise update it
            if (hasChanges || isNew) {
                // This save stores the attributes, and inserts a new instance, before the nested
                // factories run. A failure here is logged and processing continues with the
                // relations.
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(contentBillingPlatform);
                        isNew = false;
                    } else {
                        DaoManager.getInstance().update(contentBillingPlatform);
                    }
                    
                    hasChanges = false;
                } catch (Exception e) {
                    ModelFactoryContentBillingPlatform.log.fatalWithCause("Error saving contentBillingPlatform: " +
                                                                          e.getMessage(), e);
                }
            }
            
            // First relation pass: only a map with exactly one key, taken as a primary-key
            // reference such as {"uid": 3}, is resolved here. The billing platform factory returns
            // the stored object unchanged for a known uid. A non-Map value makes the raw cast
            // throw ClassCastException.
            Map m = (Map)jsonMap.get("billingPlatform");
            if (m != null && m.size() == 1) {
                BillingPlatform bp =
                        ModelFactoryBillingPlatform.createBillingPlatform(filterDomainProperties, m);
                if (contentBillingPlatform.getBillingPlatform() == null ||
                    !contentBillingPlatform.getBillingPlatform().equals(bp)) {
                    contentBillingPlatform.setBillingPlatform(bp);
                    hasChanges = true;
                }
            } else if (m == null &&
                       contentBillingPlatform.getBillingPlatform() != null &&
                       (m == null || m.size() == 0) &&
                       (filterDomainProperties.get("filterContentBillingPlatform") == null ||
                        !filterDomainProperties.get("filterContentBillingPlatform").contains("billingPlatform"))) {
                // A missing "billingPlatform" key unlinks, unless the list under
                // "filterContentBillingPlatform" contains "billingPlatform". With
                // {"filterContentBillingPlatform": ["billingPlatform"]} an absent key keeps the
                // link. The back collection on the billing platform is reset before the link is
                // dropped. The filter map is only read when a link exists, so it must be non-null
                // then.
                contentBillingPlatform.getBillingPlatform().resetContentBillingPlatforms();
                contentBillingPlatform.setBillingPlatform(null);
                hasChanges = true;
            }
            // The content relation goes through the same reference-only pass; unlinking here
            // resets the content's billing platform collection instead.
            m = (Map)jsonMap.get("content");
            if (m != null && m.size() == 1) {
                Content c =
                        ModelFactoryContent.createContent(filterDomainProperties, m);
                if (contentBillingPlatform.getContent() == null || !contentBillingPlatform.getContent().equals(c)) {
                    contentBillingPlatform.setContent(c);
                    hasChanges = true;
                }
            } else if (m == null &&
                       contentBillingPlatform.getContent() != null &&
                       (m == null || m.size() == 0) &&
                       (filterDomainProperties.get("filterContentBillingPlatform") == null ||
                        !filterDomainProperties.get("filterContentBillingPlatform").contains("content"))) {
                contentBillingPlatform.getContent().resetBillingPlatforms();
                contentBillingPlatform.setContent(null);
                hasChanges = true;
            }
            
            if (ModelFactoryContentBillingPlatform.log.debugOn)
                ModelFactoryContentBillingPlatform.log.debug("createContentBillingPlatform: after relations with " +
                                                             "primary key only. isNew: " + isNew + " hasChanges: " +
                                                             hasChanges);
            
            // persist: insert a new instance, otherwise update it
            if (hasChanges || isNew) {
                // This save stores the primary-key links before fuller maps are processed; unlike
                // the first save, a failure here is passed on to the caller.
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(contentBillingPlatform);
                        isNew = false;
                    } else {
                        DaoManager.getInstance().update(contentBillingPlatform);
                    }
                    
                    hasChanges = false;
                } catch (Exception e) {
                    ModelFactoryContentBillingPlatform.log.fatalWithCause("Error saving contentBillingPlatform: " +
                                                                          e.getMessage(), e);
                    throw e;
                }
            }
            
            // Second relation pass: a map with more than one key carries full data. It goes
            // through the nested factory, which creates or updates the billing platform, only
            // after the reference-only links have been saved.
            m = (Map)jsonMap.get("billingPlatform");
            if (m != null && m.size() > 1) {
                BillingPlatform bpm =
                        ModelFactoryBillingPlatform.createBillingPlatform(filterDomainProperties, m);
                if (contentBillingPlatform.getBillingPlatform() == null ||
                    !contentBillingPlatform.getBillingPlatform().equals(bpm)) {
                    if (ModelFactoryContentBillingPlatform.log.debugOn)
                        ModelFactoryContentBillingPlatform.log.debug("createContentBillingPlatform: update " +
                                                                     "billingPlatform. old: " +
                                                                     contentBillingPlatform.getBillingPlatform() +
                                                                     " new: " +
                                                                     bpm);
                    contentBillingPlatform.setBillingPlatform(bpm);
                    hasChanges = true;
                }
            } else if (contentBillingPlatform.getBillingPlatform() != null &&
                       (m == null || m.size() == 0) &&
                       (filterDomainProperties.get("filterContentBillingPlatform") == null ||
                        !filterDomainProperties.get("filterContentBillingPlatform").contains("billingPlatform"))) {
                // An empty map {} unlinks here just like a missing key, although the first pass
                // ignores it: its size is neither 1 nor is the value null.
                if (ModelFactoryContentBillingPlatform.log.debugOn)
                    ModelFactoryContentBillingPlatform.log.debug("createContentBillingPlatform: delete billingPlatform. " +
                                                                 "old: " + contentBillingPlatform.getBillingPlatform());
                contentBillingPlatform.getBillingPlatform().resetContentBillingPlatforms();
                contentBillingPlatform.setBillingPlatform(null);
                hasChanges = true;
            }
            // For content, the negated condition is the same "unset or different" test used for
            // the billing platform above.
            m = (Map)jsonMap.get("content");
            if (m != null && m.size() > 1) {
                Content cm = ModelFactoryContent.createContent(filterDomainProperties, m);
                if (!(contentBillingPlatform.getContent() != null &&
                      contentBillingPlatform.getContent().equals(cm))) {
                    if (ModelFactoryContentBillingPlatform.log.debugOn)
                        ModelFactoryContentBillingPlatform.log.debug("createContentBillingPlatform: update content. " +
                                                                     "old: " +
                                                                     contentBillingPlatform.getContent() + " new: " +
                                                                     cm);
                    contentBillingPlatform.setContent(cm);
                    hasChanges = true;
                }
            } else if (contentBillingPlatform.getContent() != null &&
                       (m == null || m.size() == 0) &&
                       (filterDomainProperties.get("filterContentBillingPlatform") == null ||
                        !filterDomainProperties.get("filterContentBillingPlatform").contains("content"))) {
                if (ModelFactoryContentBillingPlatform.log.debugOn)
                    ModelFactoryContentBillingPlatform.log.debug("createContentBillingPlatform: delete content. " +
                                                                 "old: " + contentBillingPlatform.getContent());
                contentBillingPlatform.getContent().resetBillingPlatforms();
                contentBillingPlatform.setContent(null);
                hasChanges = true;
            }
            
            if (ModelFactoryContentBillingPlatform.log.debugOn)
                ModelFactoryContentBillingPlatform.log.debug("createContentBillingPlatform: after relations. " +
                                                             "isNew: " + isNew + " hasChanges: " + hasChanges);
            
            // persist: insert a new instance, otherwise update it
            if (hasChanges || isNew) {
                // This last save writes the links changed by the full-map pass; it runs only if
                // that pass or an earlier failed save left something pending.
                try {
                    if (isNew) {
                        // Flags are not reset after this last save. A failure is logged and passed
                        // on to the caller.
                        DaoManager.getInstance().insertNew(contentBillingPlatform);
                    } else {
                        DaoManager.getInstance().update(contentBillingPlatform);
                    }
                } catch (Exception e) {
                    ModelFactoryContentBillingPlatform.log.fatalWithCause("Error saving contentBillingPlatform: " +
                                                                          e.getMessage(), e);
                    throw e;
                }
            }
            
            return contentBillingPlatform;
        } catch (Exception e) {
            throw new AppException("ContentBillingPlatform MODEL: \n-----\n jsonMap: " + jsonMap, e);
        }
    }
    
    /**
     * Creates or updates a list of specified json entries. See method
     * {@link #createContentBillingPlatform(Map, java.util.Map)} for details.
     *
     * @param jsonListMap           the list of ContentBillingPlatform json maps to transform
     *
     * @return Returns a list of ContentBillingPlatform domain ContentBillingPlatforms extracted from the
     *         specified jsonListMap.
     */
    public static List<ContentBillingPlatform> createContentBillingPlatformList(
            Map<String, List<String>> filterDomainProperties,
            List<Map<String, Object>> jsonListMap) throws AppException {
        // Results keep the input order, one per map. A null list throws NullPointerException. An
        // exception from any entry stops the loop and propagates, and entries before it have
        // already been processed and saved.
        List<ContentBillingPlatform> cbp = new ArrayList<ContentBillingPlatform>();
        
        for (Map<String, Object> jsonMap : jsonListMap) {
            cbp.add(createContentBillingPlatform(filterDomainProperties, jsonMap));
        }
        
        return cbp;
    }
    
    /**
     * Deletes all given contentBillingPlatform.
     *
     * @param contentBillingPlatform list of assigned contentBillingPlatform for deletion
     *
     */
    public static void deleteAllContentBillingPlatform(List<ContentBillingPlatform> contentBillingPlatform)
            throws
            AppException {
        // A null list is a no-op; each element goes to the single-object delete method.
        if (contentBillingPlatform != null) {
            for (ContentBillingPlatform m : contentBillingPlatform) {
                deleteContentBillingPlatform(m);
            }
        }
    }
    
    /**
     * Handles the deletion of the specified domain object; currently it is only logged.
     *
     * @param contentBillingPlatform                  ContentBillingPlatform to delete
     *
     */
    public static void deleteContentBillingPlatform(ContentBillingPlatform contentBillingPlatform) throws
            AppException {
        try {
            if (contentBillingPlatform != null) {
                if (ModelFactoryContentBillingPlatform.log.debugOn)
                    ModelFactoryContentBillingPlatform.log.debug("deleteContentBillingPlatform: " + "contentBillingPlatform: " +
                                                                 contentBillingPlatform);
            }
        } catch (Exception e) {
            throw new AppException("ContentBillingPlatform MODEL: \n" +
                                   "-----\n" + " contentBillingPlatform: " + contentBillingPlatform, e);
        }
    }
    
    
    /**
     * Returns a Long as it is and parses any other value from its string form. For example,
     * Integer 7 becomes "7" and then 7L, while "4.5", Double 4.0 (string "4.0") or "abc" fail to
     * parse and yield null. A null input also yields null.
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
     * The static factory runs inside a DaoManager transaction keyed by
     * ContentBillingPlatform.class. Runnable.run cannot throw checked exceptions, so AppException
     * travels out wrapped in RuntimeException and is unwrapped below. The ResultHolder carries the
     * result out of the anonymous class, and the filter map used is the one inherited from the
     * converter.
     */
    @Override
    protected Object createDomainWithValues(Map<String, Object> jsonMap, Class<?> domainClazz) throws
            AppException {
        final Map<String, Object> jsonMapFinal = jsonMap;
        final ResultHolder<ContentBillingPlatform> holder = new ResultHolder<ContentBillingPlatform>();
        
        try {
            DaoManager.getInstance().runInTransaction(ContentBillingPlatform.class, new Runnable() {
                @Override
                public void run() {
                    try {
                        holder.value = createContentBillingPlatform(filterDomainProperties, jsonMapFinal);
                    } catch (AppException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (UnsupportedTypeException e) {
            throw new AppException("ContentBillingPlatform MODEL: \n-----\n jsonMap: " + jsonMapFinal, e);
        } catch (RuntimeException e) {
            // When the RuntimeException carries an AppException cause, that original exception is
            // rethrown. Any other RuntimeException passes through unchanged, while
            // UnsupportedTypeException from runInTransaction becomes an AppException holding the
            // map text.
            if (e.getCause() instanceof AppException)
                throw (AppException)e.getCause();
            throw e;
        }
        
        return holder.value;
    }
    /**
     * This is the list version of the transactional wrapper, with the same exception unwrapping.
     * The raw List holder accepts the typed list, and the whole list is processed within one
     * runInTransaction call.
     */
    @Override
    protected Object createDomainsWithValues(final List<Map<String, Object>> jsonListMap, Class<?> domainClazz) throws
            AppException {
        final ResultHolder<List> holder = new ResultHolder<List>();
        
        try {
            DaoManager.getInstance().runInTransaction(ContentBillingPlatform.class, new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    try {
                        holder.value = createContentBillingPlatformList(filterDomainProperties, jsonListMap);
                    } catch (AppException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (UnsupportedTypeException e) {
            throw new AppException("ContentBillingPlatform MODEL: \n-----\n jsonListMap: " + jsonListMap, e);
        } catch (RuntimeException e) {
            if (e.getCause() instanceof AppException)
                throw (AppException)e.getCause();
            throw e;
        }
        
        return holder.value;
    }
}
