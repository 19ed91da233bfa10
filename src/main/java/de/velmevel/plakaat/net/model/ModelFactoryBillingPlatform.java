/*
 * Turns JSON objects, already parsed into Map and List values, into persisted BillingPlatform
 * records. It either loads an existing row by its "uid" key or creates a new one, then copies the
 * scalar fields and the nested "contentBillingPlatforms" list onto it. The instance methods are
 * the converter entry points: they run the static createBillingPlatform or
 * createBillingPlatformList inside one DaoManager transaction and turn failures into AppException.
 * createBillingPlatform saves the record before handing child maps to
 * ModelFactoryContentBillingPlatform, so children are processed after the parent has been inserted
 * or updated. The delete methods remove the children of given platforms, and getLongOrNull reads
 * loosely typed JSON numbers as Long.
 */
package de.velmevel.plakaat.net.model;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.AppException;
import de.velmevel.plakaat.domain.BillingPlatform;
import de.velmevel.plakaat.domain.ContentBillingPlatform;
import de.velmevel.plakaat.net.AJson2DomainHttpMessageConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Converter for BillingPlatform bodies; the filterDomainProperties map given to the constructor is
 * read later to decide whether a missing or empty child list deletes stored children.
 */
public class ModelFactoryBillingPlatform extends AJson2DomainHttpMessageConverter {

    public ModelFactoryBillingPlatform(boolean isOffline,
            Map<String, List<String>> filterDomainProperties) {
        super(isOffline, filterDomainProperties);
    }


// FIELDS ------------------------
    protected static final Logger log = Logger.getLogger(ModelFactoryBillingPlatform.class);


// CREATE ------------------------
    
    
    @Override
    protected Object createDomainWithValues(final Map<String, Object> jsonMap, Class<?> parameterClass) throws AppException {
        // The anonymous Runnable can only capture final locals, so the result is carried out
        // through this holder's value field.
        final ResultHolder<BillingPlatform> output = new ResultHolder<BillingPlatform>();
        try {
            // Runnable.run cannot throw the checked AppException, so the body wraps it in a
            // RuntimeException and the catch below unwraps it, letting callers see the original
            // AppException.
            DaoManager.getInstance().runInTransaction(BillingPlatform.class, new Runnable() {
                @Override
                public void run() {
                    try {
                        output.value = ModelFactoryBillingPlatform.createBillingPlatform(filterDomainProperties, jsonMap);
                    } catch (AppException r) {
                        throw new RuntimeException(r);
                    }
                }
            });
        } catch (UnsupportedTypeException t) {
            // A failure from runInTransaction itself for the BillingPlatform type is reported with
            // the raw input map in the message.
            throw new AppException("BillingPlatform MODEL: \n-----\n" + " jsonMap: " + jsonMap, t);
        } catch (RuntimeException e) {
            // Only RuntimeExceptions whose cause is an AppException are unwrapped; any other
            // runtime failure propagates unchanged.
            if (e.getCause() instanceof AppException)
                throw (AppException) e.getCause();
            throw e;
        }
        return output.value;
    }
    
    @Override
    protected Object createDomainsWithValues(final List<Map<String, Object>> jsonMaps, Class<?> parameterClass) throws AppException {
        // Uses the same wrapping as the single-map case, but the whole list runs in one
        // transaction call, so the first failing map ends processing for every map after it.
        final ResultHolder<List<BillingPlatform>> output = new ResultHolder<List<BillingPlatform>>();
        try {
            DaoManager.getInstance().runInTransaction(BillingPlatform.class, new Runnable() {
                @Override
                public void run() {
                    try {
                        output.value = ModelFactoryBillingPlatform.createBillingPlatformList(filterDomainProperties, jsonMaps);
                    } catch (AppException t) {
                        throw new RuntimeException(t);
                    }
                }
            });
        } catch (UnsupportedTypeException t) {
            throw new AppException("BillingPlatform MODEL: \n-----\n" + " jsonListMap: " + jsonMaps, t);
        } catch (RuntimeException e) {
            if (e.getCause() instanceof AppException)
                throw (AppException) e.getCause();
            throw e;
        }
        return output.value;
    }
    
    /**
     * Upsert for one map: a numeric "uid" selects the stored row, every scalar field present in
     * the map overwrites the stored value, and a field that is missing or null clears it. Any
     * exception inside, including a ClassCastException when a string field holds another JSON
     * type, is rethrown as AppException carrying the map.
     */
    public static BillingPlatform createBillingPlatform(Map<String, List<String>> filterDomainProperties, Map<String, Object> jsonMap) throws AppException {
        BillingPlatform billingPlatform = null;
        try {
            boolean isNew = false;
            boolean hasChanges = false;

            if (log.debugOn)
                    log.debug("createBillingPlatform: " + "jsonMap: " + jsonMap);

            // uid is accepted as a Long, another number type or a numeric string; Integer 7 and
            // "7" both give 7L, while "7a" or 7.5 give null, and the map is then treated as having
            // no key.
            Long pk = getLongOrNull(jsonMap.get("uid"));
            if (pk != null)  {
                // try to get by pk
                billingPlatform = DaoManager.getInstance().getBillingPlatformDao().load(pk);
                // A map holding only the uid is a reference: an existing row is returned
                // untouched, without clearing its other fields.
                if (jsonMap.size() == 1 && billingPlatform != null) {
                    return billingPlatform;
                }
                if (log.debugOn)
                    if (billingPlatform == null)
                        log.debug("createBillingPlatform: " + "pk !uid: " + pk);

            }

            if (billingPlatform == null) {
                billingPlatform = new BillingPlatform();
                if (log.debugOn)
                    log.debug("createBillingPlatform: " + "new BillingPlatform with pk: uid: " + pk);

                // pk may be null here, so a map without a usable uid yields a new record whose uid
                // stays null.
                billingPlatform.setUid(pk);

                // A uid-only map whose row does not exist is inserted at once as a bare record
                // carrying just that uid, and nothing else is read from it.
                if (jsonMap.size() == 1 && pk != null) {
                    DaoManager.getInstance().insertNew(billingPlatform);
                    return billingPlatform;
                }
                // Both flags start true for a new record, so the first save point below inserts it
                // instead of updating it.
                isNew = true;
                hasChanges = true;
            }
            
            if (billingPlatform == null) {
                throw new AppException("create !billingPlatform");
            }
            
            // Each field follows the same rule: a non-null value that differs from the stored one
            // is set, and a missing or null value clears a stored value. For example, with stored
            // website "a" and the map {uid:5, name:"b"}, name becomes "b" and website becomes
            // null.
            String affiliateLink = (String) jsonMap.get("affiliateLink");
            if (affiliateLink != null) {
                if (!affiliateLink.equals(billingPlatform.getAffiliateLink())) {
                    if (log.debugOn)
                        log.debug("createBillingPlatform: " + "update affiliateLink. old: " + billingPlatform.getAffiliateLink() + " new: " + affiliateLink);
                    billingPlatform.setAffiliateLink(affiliateLink);
                    hasChanges = true;
                }
            } else if (billingPlatform.getAffiliateLink() != null) {
                if (log.debugOn)
                    log.debug("createBillingPlatform: " + "update affiliateLink. old: " + billingPlatform.getAffiliateLink() + " new: null");

                billingPlatform.setAffiliateLink(null);
                hasChanges = true;
            }
            // pk is reused for the timestamps, which arrive as epoch milliseconds; a value of 1000
            // becomes a Date one second after the epoch, and an unparsable value counts as absent
            // and clears the stored date.
            pk = getLongOrNull(jsonMap.get("created"));
            if (pk != null) {
                Date date = new Date(pk);
                if (!date.equals(billingPlatform.getCreated())) {
                    if (log.debugOn)
                        log.debug("createBillingPlatform: " + "update created. old: " + billingPlatform.getCreated() + " new: " + date);
                    billingPlatform.setCreated(date);
                    hasChanges = true;
                }
            } else if (billingPlatform.getCreated() != null) {
                if (log.debugOn)
                    log.debug("createBillingPlatform: " + "update created. old: " + billingPlatform.getCreated() + " new: null");

                billingPlatform.setCreated(null);
                hasChanges = true;
            }
            pk = getLongOrNull(jsonMap.get("lastChanged"));
            if (pk != null) {
                Date date = new Date(pk);
                if (!date.equals(billingPlatform.getLastChanged())) {
                    if (log.debugOn)
                        log.debug("createBillingPlatform: " + "update lastChanged. old: " + billingPlatform.getLastChanged() + " new: " + date);
                    billingPlatform.setLastChanged(date);
                    hasChanges = true;
                }
            } else if (billingPlatform.getLastChanged() != null) {
                if (log.debugOn)
                    log.debug("createBillingPlatform: " + "update lastChanged. old: " + billingPlatform.getLastChanged() + " new: null");

                billingPlatform.setLastChanged(null);
                hasChanges = true;
            }
            String name = (String) jsonMap.get("name");
            if (name != null) {
                if (!name.equals(billingPlatform.getName())) {
                    if (log.debugOn)
                        log.debug("createBillingPlatform: " + "update name. old: " + billingPlatform.getName() + " new: " + name);
                    billingPlatform.setName(name);
                    hasChanges = true;
                }
            } else if (billingPlatform.getName() != null) {
                if (log.debugOn)
                    log.debug("createBillingPlatform: " + "update name. old: " + billingPlatform.getName() + " new: null");

                billingPlatform.setName(null);
                hasChanges = true;
            }
            String stage = (String) jsonMap.get("stage");
            if (stage != null) {
                if (!stage.equals(billingPlatform.getStage())) {
                    if (log.debugOn)
                        log.debug("createBillingPlatform: " + "update stage. old: " + billingPlatform.getStage() + " new: " + stage);
                    billingPlatform.setStage(stage);
                    hasChanges = true;
                }
            } else if (billingPlatform.getStage() != null) {
                if (log.debugOn)
                    log.debug("createBillingPlatform: " + "update stage. old: " + billingPlatform.getStage() + " new: null");

                billingPlatform.setStage(null);
                hasChanges = true;
            }
            String website = (String) jsonMap.get("website");
            if (website != null) {
                if (!website.equals(billingPlatform.getWebsite())) {
                    if (log.debugOn)
                        log.debug("createBillingPlatform: " + "update website. old: " + billingPlatform.getWebsite() + " new: " + website);
                    billingPlatform.setWebsite(website);
                    hasChanges = true;
                }
            } else if (billingPlatform.getWebsite() != null) {
                if (log.debugOn)
                    log.debug("createBillingPlatform: " + "update website. old: " + billingPlatform.getWebsite() + " new: null");

                billingPlatform.setWebsite(null);
                hasChanges = true;
            }

            if (log.debugOn)
                log.debug("createBillingPlatform: " + "after attributes set. isNew: " + isNew + " hasChanges: " + hasChanges);


            // First save point, after the scalar fields. A failure here is only logged, and
            // because isNew is reset only after a successful insert, the next save point tries the
            // insert again.
            if (hasChanges || isNew) {
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(billingPlatform);
                        isNew = false;
                    } else {
                        DaoManager.getInstance().update(billingPlatform);
                    }
                    hasChanges = false;
                } catch (Exception e) {
                    log.fatalWithCause("Error saving billingPlatform: " + e.getMessage(), e);
                }
            }


            // Child maps with at most one entry, that is, just a key or nothing, are passed on one
            // by one here; larger child maps are left to the full list call further down.
            List<Map<String, Object>> contentBillingPlatforms = (List<Map<String,Object>>) jsonMap.get("contentBillingPlatforms");
            if (contentBillingPlatforms != null && contentBillingPlatforms.size() > 0) {
                for (Map<String, Object> contentBillingPlatformMap : contentBillingPlatforms) {
                    if (contentBillingPlatformMap != null && contentBillingPlatformMap.size() <= 1) {
                        // primary-key only, save
                        ModelFactoryContentBillingPlatform.createContentBillingPlatform(filterDomainProperties, contentBillingPlatformMap);
                    }
                }
            } else if (contentBillingPlatforms == null && billingPlatform.getContentBillingPlatforms() != null && billingPlatform.getContentBillingPlatforms().size() > 0) {
                // Reached only when the key is absent. The stored children are deleted unless the
                // filterBillingPlatform entry lists "contentBillingPlatforms", which keeps them
                // when the payload omits the key.
                if (filterDomainProperties.get("filterBillingPlatform") == null || !filterDomainProperties.get("filterBillingPlatform").contains("contentBillingPlatforms")) {
                    DaoManager.getInstance().deleteAll(ContentBillingPlatform.class, billingPlatform.getContentBillingPlatforms());
                    hasChanges = true;
                }
            }

            if (log.debugOn)
                log.debug("createBillingPlatform: " + "after relations with primary key only. isNew: " + isNew + " hasChanges: " + hasChanges);

            // Second save point; unlike the first, a failure here is rethrown and ends up in the
            // AppException of the outer catch.
            if (hasChanges || isNew) {
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(billingPlatform);
                    } else {
                        DaoManager.getInstance().update(billingPlatform);
                    }
                } catch (Exception e) {
                    log.fatalWithCause("Error saving billingPlatform: " + e.getMessage(), e);
                    throw e;
                }
                // flags are cleared after the save
                isNew = false;
                hasChanges = false;
            }

            // The full child list, including any key-only maps already handled above, goes to
            // createContentBillingPlatformList after the parent has been saved.
            List<Map<String, Object>> contentBillingPlatformList = (List<Map<String,Object>>) jsonMap.get("contentBillingPlatforms");
            if (contentBillingPlatformList != null && contentBillingPlatformList.size() > 0) {
                ModelFactoryContentBillingPlatform.createContentBillingPlatformList(filterDomainProperties, contentBillingPlatformList);
            } else if (billingPlatform.getContentBillingPlatforms() != null && billingPlatform.getContentBillingPlatforms().size() > 0) {
                // Here an empty list also deletes stored children, under the same
                // filterBillingPlatform check, whereas the earlier block reacted only to a missing
                // key.
                if (filterDomainProperties.get("filterBillingPlatform") == null || !filterDomainProperties.get("filterBillingPlatform").contains("contentBillingPlatforms"))
                    DaoManager.getInstance().deleteAll(ContentBillingPlatform.class, billingPlatform.getContentBillingPlatforms());
            }

            if (log.debugOn)
                log.debug("createBillingPlatform: " + "after relations. isNew: " + isNew + " hasChanges: " + hasChanges);

            if (hasChanges || isNew) {
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(billingPlatform);
                    } else {
                        DaoManager.getInstance().update(billingPlatform);
                    }
                } catch (Exception e) {
                    log.fatalWithCause("Error saving billingPlatform: " + e.getMessage(), e);
                }
            }

        } catch (Exception e) {
            throw new AppException("BillingPlatform MODEL: \n-----\n" + " jsonMap: " + jsonMap, e);
        }

        return billingPlatform;
    }
    
    /**
     * Converts the maps in order and stops at the first AppException; a null jsonList throws
     * NullPointerException from the loop.
     */
    public static List<BillingPlatform> createBillingPlatformList(Map<String, List<String>> filterDomainProperties, List<Map<String, Object>> jsonList) throws AppException {

        List<BillingPlatform> output = new ArrayList<BillingPlatform>();

        for (Map<String, Object> map : jsonList) {
            output.add(createBillingPlatform(filterDomainProperties, map));
        }

        return output;
    }

    /**
     * A null list is ignored; each element goes through deleteBillingPlatform.
     */
    public static void deleteAllBillingPlatform(List<BillingPlatform> domainList) throws AppException {
        if (domainList != null) {
            for (BillingPlatform domain : domainList) {
                deleteBillingPlatform(domain);
            }
        }
    }

    /**
     * Deletes each ContentBillingPlatform held by the given platform through DaoManager.delete. A
     * null platform does nothing, and a failure on any child stops the loop and is rethrown as
     * AppException.
     */
    public static void deleteBillingPlatform(BillingPlatform billingPlatform) throws AppException {
        if (billingPlatform != null) {
            try {
                if (log.debugOn)
                    log.debug("deleteBillingPlatform: " + "billingPlatform: " + billingPlatform);

                if (billingPlatform.getContentBillingPlatforms() != null) {
                    for (ContentBillingPlatform contentBillingPlatforms : billingPlatform.getContentBillingPlatforms()) {
                        DaoManager.getInstance().delete(contentBillingPlatforms);
                    }
                }

            } catch (Exception e) {
                throw new AppException("BillingPlatform MODEL: \n-----\n" + " billingPlatform: " + billingPlatform, e);
            }
        }
    }
   

    // values that cannot be parsed yield null
    protected static Long getLongOrNull(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Long) {
            return (Long) value;
        }
        try {
            // Any other type is parsed from its string form: Integer 42 gives "42" and so 42L,
            // while Double 1.5 gives "1.5", which parseLong rejects, so null is returned.
            return Long.parseLong("" + value);
        } catch (Exception e) {
            return null;
        }
    }
    
}
