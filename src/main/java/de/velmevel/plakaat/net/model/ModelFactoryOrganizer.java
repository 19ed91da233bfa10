/*
 * Turns decoded JSON maps into persisted Organizer entities: it loads an existing row by the "uid"
 * key or creates a new one, copies the scalar fields, and processes the "contents" relation. The
 * converter hooks createDomainWithValues and createDomainsWithValues run createOrganizer or
 * createOrganizerList inside a DAO transaction and return the result. createOrganizer works in
 * fixed phases: scalar attributes, a save, reference-only content entries, a second save, then
 * full content entries. Each phase sets hasChanges when it alters the entity, and the isNew flag
 * decides between insertNew and update. The filter entry under "filterOrganizer" can keep the
 * contents from being deleted when the key is absent.
 */
package de.velmevel.plakaat.net.model;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.AppException;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.Organizer;
import de.velmevel.plakaat.net.AJson2DomainHttpMessageConverter;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.app.base.ResultHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ModelFactoryOrganizer extends AJson2DomainHttpMessageConverter {

    protected static final Logger log = Logger.getLogger(ModelFactoryOrganizer.class);

    /**
     * The superclass keeps the filter map given here as filterDomainProperties, and both
     * transactional entry points below pass it on as filterProperties.
     */
    public ModelFactoryOrganizer(final boolean isFiltered, final Map<String, List<String>> filterDomainProperties) {
        super(isFiltered, filterDomainProperties);
    }

    /**
     * Erzeugt bzw. aktualisiert einen Organizer aus der jsonMap
     *
     * @param filterProperties
     * @param jsonMap
     * @return Organizer
     * @throws AppException
     */
    public static Organizer createOrganizer(Map<String, List<String>> filterProperties, Map<String, Object> jsonMap)
            throws AppException {
        try {
            Organizer organizer = null;
            boolean isNew = false;
            boolean hasChanges = false;

            if (log.debugOn) log.debug("createOrganizer: jsonMap: " + jsonMap);

            // The key is parsed leniently: {"uid": 7} and {"uid": "7"} both give 7. A missing key
            // or {"uid": "x"} gives null, which skips the lookup and leads to a new Organizer.
            Long uid = getLongOrNull(jsonMap.get("uid"));
            if (uid != null) {
                organizer = (Organizer) DaoManager.getInstance().getOrganizerDao().load(uid);
                // A map holding only the key is a reference, so the stored entity is returned as
                // loaded, with no attribute changes and no save.
                if (jsonMap.size() == 1 && organizer != null) {
                    // nur das pk Attribut
                    return organizer;
                }
                if (log.debugOn && organizer == null) log.debug("createOrganizer: pk !uid: " + uid);
            }

            if (organizer == null) {
                // create, save
                organizer = new Organizer();
                isNew = true;
                hasChanges = true;
                if (log.debugOn)
                    log.debug("createOrganizer: new Organizer with pk: uid: " + uid);

                // The new entity keeps the requested key, which is null when none was sent or it
                // could not be parsed.
                organizer.setUid(uid);
                // With {"uid": 9} and no row 9, an otherwise empty Organizer is inserted under
                // that key and returned. A one-key map without a usable uid, such as {"name":
                // "x"}, falls through and is treated as a full record.
                if (jsonMap.size() == 1 && uid != null) {
                    // nur wegen pk anlegen
                    DaoManager.getInstance().insertNew(organizer);
                    return organizer;
                }
            }
            // update attributes

            if (organizer == null) throw new AppException("create !organizer");

            Date modelDate = null;
            // Timestamps arrive as epoch milliseconds. A missing, null or unparseable value clears
            // a stored date, so a partial map wipes the fields it leaves out; each attribute below
            // follows the same rule.
            Long timeInMillis = getLongOrNull(jsonMap.get("created"));

            if (timeInMillis != null) {
                modelDate = new Date(timeInMillis);
                // Date.equals compares the millisecond values, so resending the stored time leaves
                // hasChanges untouched and causes no update.
                if (!modelDate.equals(organizer.getCreated())) {
                    if (log.debugOn)
                        log.debug("createOrganizer: update created. old: " + organizer.getCreated() + " new: "
                                + modelDate);
                    organizer.setCreated(modelDate);
                    hasChanges = true;
                }
            } else if (organizer.getCreated() != null) {
                if (log.debugOn)
                    log.debug("createOrganizer: update created. old: " + organizer.getCreated() + " new: null");
                organizer.setCreated(null);
                hasChanges = true;
            }

            modelDate = null;
            timeInMillis = getLongOrNull(jsonMap.get("lastChanged"));
            if (timeInMillis != null) {
                modelDate = new Date(timeInMillis);
                if (!modelDate.equals(organizer.getLastChanged())) {
                    if (log.debugOn)
                        log.debug("createOrganizer: update lastChanged. old: " + organizer.getLastChanged() + " new: "
                                + modelDate);
                    organizer.setLastChanged(modelDate);
                    hasChanges = true;
                }
            } else if (organizer.getLastChanged() != null) {
                if (log.debugOn)
                    log.debug("createOrganizer: update lastChanged. old: " + organizer.getLastChanged() + " new: null");
                organizer.setLastChanged(null);
                hasChanges = true;
            }
            // A value that is not a String makes this cast throw ClassCastException, and the outer
            // catch turns it into an AppException; the same applies to stage and website.
            String modelString = (String) jsonMap.get("name");
            if (modelString != null) {
                if (!modelString.equals(organizer.getName())) {
                    if (log.debugOn)
                        log.debug("createOrganizer: update name. old: " + organizer.getName() + " new: " + modelString);
                    organizer.setName(modelString);
                    hasChanges = true;
                }
            } else if (organizer.getName() != null) {
                if (log.debugOn)
                    log.debug("createOrganizer: update name. old: " + organizer.getName() + " new: null");
                organizer.setName(null);
                hasChanges = true;
            }
            modelString = null;
            modelString = (String) jsonMap.get("stage");
            if (modelString != null) {
                if (!modelString.equals(organizer.getStage())) {
                    if (log.debugOn)
                        log.debug("createOrganizer: update stage. old: " + organizer.getStage() + " new: " + modelString);
                    organizer.setStage(modelString);
                    hasChanges = true;
                }
            } else if (organizer.getStage() != null) {
                if (log.debugOn)
                    log.debug("createOrganizer: update stage. old: " + organizer.getStage() + " new: null");
                organizer.setStage(null);
                hasChanges = true;
            }
            modelString = null;
            modelString = (String) jsonMap.get("website");
            if (modelString != null) {
                if (!modelString.equals(organizer.getWebsite())) {
                    if (log.debugOn)
                        log.debug("createOrganizer: update website. old: " + organizer.getWebsite() + " new: "
                                + modelString);
                    organizer.setWebsite(modelString);
                    hasChanges = true;
                }
            } else if (organizer.getWebsite() != null) {
                if (log.debugOn)
                    log.debug("createOrganizer: update website. old: " + organizer.getWebsite() + " new: null");
                organizer.setWebsite(null);
                hasChanges = true;
            }
            if (log.debugOn)
                log.debug("createOrganizer: after attributes set. isNew: " + isNew + " hasChanges: " + hasChanges);

            // First save. An exception is logged and swallowed. The flags are reset only after a
            // successful call, so a failed insert leaves isNew true and the next save block tries
            // the insert again.
            if (hasChanges || isNew) {
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(organizer);
                        isNew = false;
                    } else {
                        DaoManager.getInstance().update(organizer);
                    }
                    hasChanges = false;
                } catch (Exception e) {
                    log.fatalWithCause("Error saving organizer: " + e.getMessage(), e);
                }
            }

			/* relations mit pk only */
            List<Map<String, Object>> contentList = null;
            // The cast only checks that the value is a List. An element that is not a Map fails
            // later in the loop, and both failures reach the outer catch.
            Object tmpContentList = jsonMap.get("contents");
            if (tmpContentList != null) {
                contentList = (List<Map<String, Object>>) tmpContentList;
            }

            if (contentList != null && contentList.size() > 0) {
                for (Map<String, Object> subMap : contentList) {
                    // In this pass only entries with at most one key, such as {"uid": 3}, go to
                    // ModelFactoryContent.createContent. Its result is discarded and not added to
                    // the organizer; entries with more keys wait for the later pass.
                    if (subMap != null && subMap.size() <= 1) {
                        ModelFactoryContent.createContent(filterProperties, subMap);
                    }
                }
            } else if (contentList == null && organizer.getContents() != null && organizer.getContents().size() > 0) {
                // wenn null, werden die Contents geloescht
                if (filterProperties.get("filterOrganizer") == null
                        || !filterProperties.get("filterOrganizer").contains("contents")) {
                    DaoManager.getInstance().deleteAll(Content.class, organizer.getContents());
                    hasChanges = true;
                }
            }
            if (log.debugOn)
                log.debug("createOrganizer: after relations with primary key only. isNew: " + isNew + " hasChanges: "
                        + hasChanges);

            // Second save. Unlike the first save, a failure here is rethrown and then wrapped by
            // the outer catch, so the caller sees it.
            if (hasChanges || isNew) {
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(organizer);
                    } else {
                        DaoManager.getInstance().update(organizer);
                    }
                } catch (Exception e) {
                    log.fatalWithCause("Error saving organizer: " + e.getMessage(), e);
                    throw e;
                }
                // auch nach einem Fehler wird nicht erneut gespeichert
                isNew = false;
                hasChanges = false;
            }

			/* relations menge */
            contentList = null;
            tmpContentList = jsonMap.get("contents");
            if (tmpContentList != null) {
                contentList = (List<Map<String, Object>>) tmpContentList;
            }

            if (contentList != null && contentList.size() > 0) {
                // The whole list goes to createContentList, so reference entries handled above
                // pass through ModelFactoryContent a second time.
                ModelFactoryContent.createContentList(filterProperties, contentList);
            } else if (organizer.getContents() != null && organizer.getContents().size() > 0) {
                if (filterProperties.get("filterOrganizer") == null
                        || !filterProperties.get("filterOrganizer").contains("contents")) {
                    DaoManager.getInstance().deleteAll(Content.class, organizer.getContents());
                }
            }
            if (log.debugOn)
                log.debug("createOrganizer: after relations. isNew: " + isNew + " hasChanges: " + hasChanges);

            if (hasChanges || isNew) {
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(organizer);
                    } else {
                        DaoManager.getInstance().update(organizer);
                    }
                } catch (Exception e) {
                    log.fatalWithCause("Error saving organizer: " + e.getMessage(), e);
                }
            }

            return organizer;
        } catch (Exception e) {
            // Every exception is wrapped once more with the incoming map in the message, including
            // an AppException from a nested factory.
            throw new AppException(
                    "Organizer MODEL: \n-----\n jsonMap: " + jsonMap, e);
        }
    }

    /**
     * Erzeugt bzw. aktualisiert eine Liste von Organizern
     *
     * @param filterProperties
     * @param jsonListMap
     * @return List<Organizer>
     * @throws AppException
     */
    public static List<Organizer> createOrganizerList(Map<String, List<String>> filterProperties, List<Map<String, Object>> jsonListMap)
            throws AppException {
        // Results keep the input order. The first failing map aborts the loop with its
        // AppException, and an empty input yields an empty list.
        List<Organizer> organizerList = new ArrayList<Organizer>();
        for (Map<String, Object> jsonMap : jsonListMap) {
            Organizer organizer = createOrganizer(filterProperties, jsonMap);
            organizerList.add(organizer);
        }
        return organizerList;
    }

    /**
     * A null list is ignored; each element goes through deleteOrganizer.
     */
    public static void deleteAllOrganizer(List<Organizer> organizerList) throws AppException {
        if (organizerList != null) {
            for (Organizer organizer : organizerList) {
                ModelFactoryOrganizer.deleteOrganizer(organizer);
            }
        }
    }

    /**
     * Removes the organizer's contents one by one through the DAO; the organizer itself is not
     * passed to it. A null organizer is ignored, and any failure is wrapped in an AppException.
     */
    public static void deleteOrganizer(Organizer organizer) throws AppException {
        if (organizer != null) {
            try {
                if (log.debugOn)
                    log.debug("deleteOrganizer: organizer: " + organizer);

                if (organizer.getContents() != null) {
                    for (Content o : organizer.getContents()) {
                        DaoManager.getInstance().delete(o);
                    }
                }
            } catch (Exception e) {
                throw new AppException("Organizer MODEL: \n-----\n organizer: " + organizer, e);
            }
        }
    }

    /** ---------------------- utils ---------------------- **/

    protected static Long getLongOrNull(Object value) {
        // Returns a Long unchanged and parses anything else from its string form, giving null on
        // failure. Integer 42 becomes 42 and "17" becomes 17, but Double 5.0 turns into "5.0",
        // fails to parse and yields null.
        Long result = null;

        if (value == null) {
            result = null;
        } else if (value instanceof Long) {
            result = (Long) value;
        } else {
            try {
                result = Long.parseLong("" + value);
            } catch (Exception e) {
                // skip
            }
        }

        return result;
    }

    @Override
    protected Object createDomainWithValues(final Map<String, Object> jsonMap, final Class<?> domainClass) throws AppException{
        // The anonymous Runnable cannot assign a local variable, so the result travels out through
        // this holder's field.
        final ResultHolder holder = new ResultHolder();
        try {
            DaoManager.getInstance().runInTransaction(Organizer.class, new Runnable() {
                @Override
                public void run() {
                    try {
                        holder.value = createOrganizer(filterDomainProperties, jsonMap);
                    } catch (AppException ex) {
                        // Runnable.run cannot throw checked exceptions, so the AppException rides
                        // inside a RuntimeException and is unwrapped below.
                        throw new RuntimeException(ex);
                    }
                }
            });
        } catch (UnsupportedTypeException e) {
            throw new AppException(
                    "Organizer MODEL: \n-----\n jsonMap: " + jsonMap, e);
        } catch (RuntimeException e) {
            // Unwrapping gives callers the original AppException. Any other runtime exception
            // propagates unchanged.
            if (e.getCause() instanceof AppException) {
                throw (AppException) e.getCause();
            }
            throw e;
        }
        return holder.value;
    }

    @Override
    protected Object createDomainsWithValues(final List<Map<String, Object>> jsonMaps, Class<?> domainClass)
            throws AppException {
        final ResultHolder holder = new ResultHolder();
        try {
            // One runInTransaction call covers every map in the list.
            DaoManager.getInstance().runInTransaction(Organizer.class, new Runnable() {
                @Override
                public void run() {
                    try {
                        holder.value = createOrganizerList(filterDomainProperties, jsonMaps);
                    } catch (AppException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            });
        } catch (UnsupportedTypeException e) {
            throw new AppException("Organizer MODEL: \n-----\n jsonListMap: "
                    + jsonMaps, e);
        } catch (RuntimeException e) {
            if (e.getCause() instanceof AppException) {
                throw (AppException) e.getCause();
            }
            throw e;
        }
        return holder.value;
    }
}
