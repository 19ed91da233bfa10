/*
 * Turns JSON-decoded maps into persisted Event entities. It loads an event by its "uid" or creates
 * one, copies four timestamp fields, resolves the content and location relations, and saves
 * through the DaoManager singleton. createEvent holds the logic, and createEventList maps it over
 * a list. The two converter overrides run these inside a transaction for Event and unwrap checked
 * errors. Relations are resolved in two passes with a save between them: first for maps with one
 * entry, then for maps with more. Under the key "filterEvent", filterDomainProperties names the
 * relations that must not be cleared when they are absent from the JSON.
 */
package de.velmevel.plakaat.net.model;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.AppException;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.Event;
import de.velmevel.plakaat.domain.Location;
import de.velmevel.plakaat.net.AJson2DomainHttpMessageConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The static factory methods hold the mapping logic. Instances only adapt them to the converter
 * base class, which gets saveInJson and the relation filter through the constructor.
 */
public class ModelFactoryEvent extends AJson2DomainHttpMessageConverter {
    /**
     * Shared by all the static methods. Each debug call is guarded by debugOn, so the message
     * strings, which embed whole JSON maps, are built only when debug logging is enabled.
     */
    protected static final Logger log = Logger.getLogger(ModelFactoryEvent.class);

    public ModelFactoryEvent(boolean saveInJson, Map<String, List<String>> filterDomainProperties) {
        super(saveInJson, filterDomainProperties);
    }

    /**
     * Returns the event for one JSON map and saves it when it is new or changed. isNew and changed
     * decide whether the next save inserts or updates. Any exception, including an AppException,
     * is wrapped in a new AppException whose message carries the map.
     */
    public static Event createEvent(Map<String, List<String>> filterDomainProperties, Map<String, Object> jsonMap) throws AppException {
        try {
            boolean isNew = false;
            boolean changed = false;
            Long pk = null;
            Event event = null;
            if (log.debugOn)
                log.debug("createEvent: jsonMap: " + jsonMap);

            // uid may arrive as a Long, a numeric String or another number type. A value that
            // cannot be parsed yields null and is treated as no key.
            pk = getLongOrNull(jsonMap.get("uid"));
            if (pk != null) {
                event = DaoManager.getInstance().getEventDao().load(pk);
                // A map holding only the uid is a pure reference. If the event exists, it is
                // returned as stored, with no field copied or cleared.
                if (jsonMap.size() == 1 && event != null)
                    return event;
                else if (log.debugOn && event == null)
                    log.debug("createEvent: pk !uid: " + pk);
            }
            // When the uid is unknown or absent, a fresh event is built carrying the given uid,
            // which may be null.
            if (event == null) {
                isNew = true;
                changed = true;
                event = new Event();
                if (log.debugOn)
                    log.debug("createEvent: new Event with pk: uid: " + pk);
                event.setUid(pk);

                // A lone uid that matched nothing is inserted at once as an otherwise empty event
                // and returned.
                if (jsonMap.size() == 1 && pk != null) {

                    DaoManager.getInstance().insertNew(event);
                    return event;
                }
            }
            if (event == null)
                throw new AppException("create !event");

            // Each timestamp is in epoch milliseconds, and pk is reused as scratch for each one. A
            // present value replaces the field only if it differs, and a missing or unparseable
            // value clears it. Example: created 86400000 on an event already at that instant
            // leaves changed as it was, while dropping the key sets created to null and marks a
            // change.
            pk = getLongOrNull(jsonMap.get("created"));
            if (pk != null) {
                Date date = new Date(pk);
                if (!date.equals(event.getCreated())) {
                    if (log.debugOn)
                        log.debug("createEvent: update created. old: "+event.getCreated()+" new: "+date);
                    event.setCreated(date);
                    changed = true;
                }
            }
            else if (event.getCreated() != null){
                if (log.debugOn)
                    log.debug("createEvent: update created. old: "+event.getCreated()+" new: null");
                event.setCreated(null);
                changed = true;
            }

            pk = getLongOrNull(jsonMap.get("dateEnd"));
            if (pk != null) {
                Date date = new Date(pk);
                if (!date.equals(event.getDateEnd())) {
                    if (log.debugOn)
                        log.debug("createEvent: update dateEnd. old: "+event.getDateEnd()+" new: "+date);
                    event.setDateEnd(date);
                    changed = true;
                }
            }
            else if (event.getDateEnd() != null){
                if (log.debugOn)
                    log.debug("createEvent: update dateEnd. old: "+event.getDateEnd()+" new: null");
                event.setDateEnd(null);
                changed = true;
            }

            pk = getLongOrNull(jsonMap.get("dateStart"));
            if (pk != null) {
                Date date = new Date(pk);
                if (!date.equals(event.getDateStart())) {
                    if (log.debugOn)
                        log.debug("createEvent: update dateStart. old: "+event.getDateStart()+" new: "+date);
                    event.setDateStart(date);
                    changed = true;
                }
            }
            else if (event.getDateStart() != null){
                if (log.debugOn)
                    log.debug("createEvent: update dateStart. old: "+event.getDateStart()+" new: null");
                event.setDateStart(null);
                changed = true;
            }

            // lastChanged is copied from the JSON like the other timestamps; it is not set to the
            // current time here.
            pk = getLongOrNull(jsonMap.get("lastChanged"));
            if (pk != null) {
                Date date = new Date(pk);
                if (!date.equals(event.getLastChanged())) {
                    if (log.debugOn)
                        log.debug("createEvent: update lastChanged. old: "+event.getLastChanged()+" new: "+date);
                    event.setLastChanged(date);
                    changed = true;
                }
            }
            else if (event.getLastChanged() != null){
                if (log.debugOn)
                    log.debug("createEvent: update lastChanged. old: "+event.getLastChanged()+" new: null");
                event.setLastChanged(null);
                changed = true;
            }

            if (log.debugOn)
                log.debug("createEvent: after attributes set. isNew: "+isNew+" hasChanges: "+changed);
            // This first save runs before any relation is touched. A failure here is only logged,
            // and processing continues with isNew and changed as they were.
            if (changed || isNew) {
                try{
                    if (isNew) {
                        DaoManager.getInstance().insertNew(event);
                        // After a successful insert, the later saves in this call take the update
                        // path.
                        isNew = false;
                    }
                    else
                        DaoManager.getInstance().update(event);
                    changed = false;
                } catch (Exception e) {
                    log.fatalWithCause("Error saving event: "+e.getMessage(), e);
                }
            }


            // relations
            List<Map<String, Object>> jsonListMap = (List<Map<String, Object>>)jsonMap.get("bookmarkedUserContents");
            // The first pass creates only the bookmarked entries with at most one key, and the
            // results are not linked to the event here. A value that is not a list fails the cast
            // and surfaces as the wrapped AppException.
            if (jsonListMap != null && jsonListMap.size() > 0) {
                for (Map<String, Object> o: jsonListMap) {
                    if (o != null && o.size() <= 1)
                        ModelFactoryUserContent.createUserContent(filterDomainProperties, o);
                }
            }

            Map<String, Object> jsonMapRel = (Map<String, Object>)jsonMap.get("content");
            // A one-entry content map is resolved by ModelFactoryContent. The link changes only if
            // the resolved content differs by equals.
            if (jsonMapRel != null && jsonMapRel.size() == 1) {
                Content content = ModelFactoryContent.createContent(filterDomainProperties, jsonMapRel);

                if (event.getContent() == null || !event.getContent().equals(content)) {
                    event.setContent(content);
                    changed = true;
                }
            } else if (jsonMapRel == null && event.getContent() != null && (jsonMapRel == null || jsonMapRel.size() == 0)
                    && (filterDomainProperties.get("filterEvent") == null || !filterDomainProperties.get("filterEvent").contains("content"))) {
                // Content is cleared only when the key is absent and the filterEvent list does not
                // name "content". The old content's event links are reset before it is detached,
                // and the content object itself is not deleted.
                event.getContent().resetEvents();
                event.setContent(null);
                changed = true;
            }

            jsonMapRel = (Map<String, Object>)jsonMap.get("location");
            if (jsonMapRel != null && jsonMapRel.size() == 1) {
                Location location = ModelFactoryLocation.createLocation(filterDomainProperties, jsonMapRel);

                if (event.getLocation() == null || !event.getLocation().equals(location)) {
                    event.setLocation(location);
                    changed = true;
                }
            } else if (jsonMapRel == null && event.getLocation() != null && (jsonMapRel == null || jsonMapRel.size() == 0)
                    && (filterDomainProperties.get("filterEvent") == null || !filterDomainProperties.get("filterEvent").contains("location"))) {
                // A dropped location is deleted through the DAO, whereas a dropped content is only
                // unlinked.
                DaoManager.getInstance().delete(event.getLocation());
                event.setLocation(null);
                changed = true;
            }

            if (log.debugOn)
                log.debug("createEvent: after relations with primary key only. isNew: "+isNew+" hasChanges: "+changed);
            // If this save fails, the error is logged and rethrown.
            if (changed || isNew) {
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(event);
                        isNew = false;
                    }
                    else
                        DaoManager.getInstance().update(event);
                } catch (Exception e) {
                    // isNew is cleared before the rethrow, and the outer catch then wraps the
                    // exception.
                    isNew = false;
                    log.fatalWithCause("Error saving event: "+e.getMessage(), e);
                    throw e;
                }
                changed = false;
            }


            // relations
            jsonListMap = (List<Map<String, Object>>)jsonMap.get("bookmarkedUserContents");
            if (jsonListMap != null && jsonListMap.size() > 0) {
                // The second pass hands the whole bookmarked list to createUserContentList, so
                // one-key entries already handled in the first pass are processed again.
                ModelFactoryUserContent.createUserContentList(filterDomainProperties, jsonListMap);
            }

            jsonMapRel = (Map<String, Object>)jsonMap.get("content");
            // Maps with more than one entry carry field data. They build or update the content
            // after the save above.
            if (jsonMapRel != null && jsonMapRel.size() > 1) {
                Content content = ModelFactoryContent.createContent(filterDomainProperties, jsonMapRel);

                if (event.getContent() == null || !event.getContent().equals(content)) {
                    if (log.debugOn)
                        log.debug("createEvent: update content. old: "+event.getContent()+" new: "+content);
                    event.setContent(content);
                    changed = true;
                }
            } else if (event.getContent() != null && (jsonMapRel == null || jsonMapRel.size() == 0)
                    && (filterDomainProperties.get("filterEvent") == null || !filterDomainProperties.get("filterEvent").contains("content"))) {
                // In this pass an empty map also clears the content, as well as a missing key,
                // again unless filterEvent lists "content".
                if (log.debugOn)
                    log.debug("createEvent: delete content. old: "+event.getContent());
                event.getContent().resetEvents();
                event.setContent(null);
                changed = true;
            }

            jsonMapRel = (Map<String, Object>)jsonMap.get("location");
            // Follows the same rules as content, except that a cleared location is deleted through
            // the DAO.
            if (jsonMapRel != null && jsonMapRel.size() > 1) {
                Location location = ModelFactoryLocation.createLocation(filterDomainProperties, jsonMapRel);

                if (event.getLocation() == null || !event.getLocation().equals(location)) {
                    if (log.debugOn)
                        log.debug("createEvent: update location. old: "+event.getLocation()+" new: "+location);
                    event.setLocation(location);
                    changed = true;
                }
            } else if (event.getLocation() != null && (jsonMapRel == null || jsonMapRel.size() == 0)
                    && (filterDomainProperties.get("filterEvent") == null || !filterDomainProperties.get("filterEvent").contains("location"))) {
                if (log.debugOn)
                    log.debug("createEvent: delete location. old: "+event.getLocation());
                DaoManager.getInstance().delete(event.getLocation());
                event.setLocation(null);
                changed = true;
            }

            if (log.debugOn)
                log.debug("createEvent: after relations. isNew: "+isNew+" hasChanges: "+changed);
            // Save errors are logged and rethrown here.
            if (changed || isNew) {
                // Persists the content or location changes from the second pass. The outer catch
                // wraps the rethrown error together with the JSON map.
                try {
                    if (isNew)
                        DaoManager.getInstance().insertNew(event);
                    else
                        DaoManager.getInstance().update(event);
                } catch (Exception e) {
                    log.fatalWithCause("Error saving event: "+e.getMessage(), e);
                    throw e;
                }
            }


            // The instance loaded or created above, with its relations set in memory as well as
            // saved.
            return event;
        } catch (Exception e) {
            throw new AppException("Event MODEL: \n-----\n jsonMap: " + jsonMap, e);
        }
    }

    /**
     * Converts each map in order with createEvent. The first failure aborts the loop, so the
     * remaining maps are not processed.
     */
    public static List<Event> createEventList(Map<String, List<String>> filterDomainProperties, List<Map<String, Object>> jsonMapArray) throws AppException {
        List<Event> ret = new ArrayList<>();
        for (Map<String, Object> jsonMap : jsonMapArray) {
            ret.add(ModelFactoryEvent.createEvent(filterDomainProperties, jsonMap));
        }
        return ret;
    }

    /**
     * A null list is ignored; otherwise each event goes through deleteEvent in list order.
     */
    public static void deleteAllEvent(List<Event> eventList) throws AppException {
        if (eventList != null) {
            for (Event event : eventList) {
                ModelFactoryEvent.deleteEvent(event);
            }
        }
    }

    /**
     * Deletes only the event's location through the DAO, leaving the event and its content
     * untouched. A null event is a no-op.
     */
    public static void deleteEvent(Event event) throws AppException {
        try {
            if (event != null) {
                if (log.debugOn)
                    log.debug("deleteEvent: event: "+event);

                if (event.getLocation() != null)
                    DaoManager.getInstance().delete(event.getLocation());
            }
        } catch (Exception e) {
            throw new AppException("Event MODEL: \n-----\n event: " + event, e);
        }
    }

    /**
     * A Long is returned as it is; any other value's string form is parsed. Integer 42 and "42"
     * both give 42L, while "4.2", a Double 3.0 or "abc" give null because parseLong rejects them.
     */
    protected static Long getLongOrNull(Object value) {
        Long ret = null;
        if (value == null)
            ret = null;
        else if (value instanceof Long) {
            ret = (Long)value;
        } else {
            try{
                // Any parse failure is swallowed, which leaves ret null.
                ret = Long.parseLong("" + value);
            } catch (Exception e) {}
        }
        return ret;
    }


    /**
     * Runs createEvent inside a transaction for Event. Runnable cannot throw checked exceptions,
     * so AppException travels out inside a RuntimeException and is unwrapped afterwards. Other
     * runtime exceptions pass through unchanged.
     */
    @Override
    protected Object createDomainWithValues(final Map<String, Object> jsonMap, Class<?> domain) throws AppException {
        // ResultHolder carries the result out of the anonymous Runnable, because the locals it
        // captures must be effectively final.
        final ResultHolder holder = new ResultHolder();
        try {
            DaoManager.getInstance().runInTransaction(Event.class, new Runnable() {
                @Override
                public void run() {
                    try {
                        holder.value = ModelFactoryEvent.createEvent(filterDomainProperties, jsonMap);
                    } catch (AppException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (UnsupportedTypeException e) {
            // Wrapped with the JSON map in the message for context.
            throw new AppException("Event MODEL: \n-----\n jsonMap: " + jsonMap, e);
        } catch (RuntimeException e) {
            if (e.getCause() instanceof AppException)
                throw (AppException)e.getCause();
            throw e;
        }
        return holder.value;
    }

    /**
     * Follows the same pattern as createDomainWithValues, but for a list, so all events of one
     * call are created within a single runInTransaction run.
     */
    @Override
    protected Object createDomainsWithValues(final List<Map<String, Object>> jsonMaps, Class<?> domain) throws AppException {
        final ResultHolder holder = new ResultHolder();
        try {
            DaoManager.getInstance().runInTransaction(Event.class, new Runnable() {
                @Override
                public void run() {
                    try {
                        holder.value = ModelFactoryEvent.createEventList(filterDomainProperties, jsonMaps);
                    } catch (AppException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (UnsupportedTypeException e) {
            // Wrapped with the JSON list in the message for context.
            throw new AppException("Event MODEL: \n-----\n jsonListMap: " + jsonMaps, e);
        } catch (RuntimeException e) {
            if (e.getCause() instanceof AppException)
                throw (AppException)e.getCause();
            throw e;
        }
        return holder.value;
    }

}
