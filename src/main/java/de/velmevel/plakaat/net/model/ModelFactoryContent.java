/*
 * Turns a parsed JSON map into a persisted Content entity, either updating the one whose uid is
 * given or creating it, and does the same for lists of maps. createContent copies the scalar
 * fields and saves. It then applies relations in two passes: first reference-only entries (at most
 * one key per list element, exactly one key for a single target), then a save, then the fuller
 * entries, then a final save. Relations missing from the JSON are removed unless their name is
 * listed under "filterContent" in the filter map. The two converter hooks run this inside a
 * DaoManager transaction, and deleteContent removes a content's child lists.
 */
package de.velmevel.plakaat.net.model;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.AppException;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.ContentBillingPlatform;
import de.velmevel.plakaat.domain.ContentSubType;
import de.velmevel.plakaat.domain.ContentType;
import de.velmevel.plakaat.domain.Event;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.Organizer;
import de.velmevel.plakaat.domain.UserContent;
import de.velmevel.plakaat.net.AJson2DomainHttpMessageConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Creates Content and other related domain objects.
 */
public class ModelFactoryContent extends AJson2DomainHttpMessageConverter {

    /**
     * Shared by all static methods; every debug call is guarded by debugOn so the string
     * concatenation of whole maps and entities is skipped when debug logging is off.
     */
    protected static final Logger log = Logger.getLogger(ModelFactoryContent.class);

    /**
     * Both arguments are handed unchanged to the superclass; the static factory methods do not use
     * any instance state.
     */
    public ModelFactoryContent(boolean isSupported, Map<String, List<String>> filterDomainProperties) {
        super(isSupported, filterDomainProperties);
    }

    /***
     * @param jsonMap map containing the model
     * @return generated model
     * @throws AppException
     */
    public static Content createContent(Map<String, List<String>> filterMap, Map<String, Object> jsonMap) throws AppException {
        // Any exception raised inside, including the rethrown save failures below, ends up wrapped
        // in a single AppException by the outer catch.
        try {
            Content content = null;
            if (log.debugOn) {
                log.debug("createContent: jsonMap: " + jsonMap);
            }
            // The uid may arrive as a Long, another number or a numeric string; anything
            // unparsable becomes null and is treated like a missing uid, so a new Content is
            // created.
            Long pk = getLongOrNull(jsonMap.get("uid"));
            boolean isNew = false;
            boolean hasChanges = false;
            if (pk != null) {
                content = (Content) DaoManager.getInstance().getContentDao().load(pk);
                // Checks the key count, not the values: {"uid": 5} returns the loaded entity
                // untouched, while {"uid": 5, "name": null} goes on and clears every scalar field
                // absent from the map.
                if (jsonMap.size() == 1 && content != null) {
                    /* only pk in map >> only return */
                    return content;
                } else {
                    if (log.debugOn && content == null) {
                        log.debug("createContent: pk !uid: " + pk);
                    }
                }
            }

            // Reached when no uid was given or none is stored under it; the new entity keeps the
            // given uid, which may be null.
            if (content == null) {
                isNew = true;
                hasChanges = true;
                content = new Content();
                if (log.debugOn) {
                    log.debug("createContent: new Content with pk: uid: " + pk);
                }
                content.setUid(pk);
                // A map holding only an unknown uid still yields a stored row, so callers passing
                // a bare reference always get back something that exists in the database.
                if (jsonMap.size() == 1 && pk != null) {
                    DaoManager.getInstance().insertNew(content);
                    /* only (newly created) pk in map >> only return */
                    return content;
                }
            }

            // After the block above, content is non-null on every path, so this check never fires
            // as the code stands.
            if (content == null) {
                throw new AppException("create !content");
            }

            // created is read as epoch milliseconds, e.g. 0 becomes the epoch start; a missing or
            // unparsable value clears the stored date rather than keeping it.
            Long valueLong = getLongOrNull(jsonMap.get("created"));
            if (valueLong != null) {
                Date date = new Date(valueLong);
                // Date.equals compares the millisecond value and is false against null, so a first
                // value on an entity without a date always counts as a change.
                if (!date.equals(content.getCreated())) {
                    if (log.debugOn) {
                        log.debug("createContent: update created. old: " + content.getCreated() + " new: " + date);
                    }
                    hasChanges = true;
                    content.setCreated(date);
                }
            } else {
                if (content.getCreated() != null) {
                    if (log.debugOn) {
                        log.debug("createContent: update created. old: " + content.getCreated() + " new: " + null);
                    }
                    hasChanges = true;
                    content.setCreated(null);
                }
            }

            // Same rule as created: present values overwrite when different, and absence clears
            // the stored value.
            valueLong = getLongOrNull(jsonMap.get("lastChanged"));
            if (valueLong != null) {
                Date date = new Date(valueLong);
                if (!date.equals(content.getLastChanged())) {
                    if (log.debugOn) {
                        log.debug("createContent: update lastChanged. old: " + content.getLastChanged() + " new: " + date);
                    }
                    hasChanges = true;
                    content.setLastChanged(date);
                }
            } else {
                if (content.getLastChanged() != null) {
                    if (log.debugOn) {
                        log.debug("createContent: update lastChanged. old: " + content.getLastChanged() + " new: " + null);
                    }
                    hasChanges = true;
                    content.setLastChanged(null);
                }
            }

            /* set primitive values */
            String value = (String) jsonMap.get("name");
            // The cast above throws ClassCastException for a non-string JSON value such as a
            // number; the outer catch turns that into an AppException. A missing key and an
            // explicit JSON null both clear the name.
            if (value != null) {
                if (!value.equals(content.getName())) {
                    {
                        if (log.debugOn) {
                            log.debug("createContent: update name. old: " + content.getName() + " new: " + value);
                        }
                        hasChanges = true;
                        content.setName(value);
                    }
                }
            } else {
                if (content.getName() != null) {
                    if (log.debugOn) {
                        log.debug("createContent: update name. old: " + content.getName() + " new: " + null);
                    }
                    hasChanges = true;
                    content.setName(null);
                }
            }
            // Same overwrite-or-clear rule as name; only a real difference or a clear sets
            // hasChanges.
            value = (String) jsonMap.get("stage");
            if (value != null) {
                if (!value.equals(content.getStage())) {
                    {
                        if (log.debugOn) {
                            log.debug("createContent: update stage. old: " + content.getStage() + " new: " + value);
                        }
                        hasChanges = true;
                        content.setStage(value);
                    }
                }
            } else {
                if (content.getStage() != null) {
                    if (log.debugOn) {
                        log.debug("createContent: update stage. old: " + content.getStage() + " new: " + null);
                    }
                    hasChanges = true;
                    content.setStage(null);
                }
            }
            // Same overwrite-or-clear rule; an empty string is a value and is stored as is.
            value = (String) jsonMap.get("subTitle");
            if (value != null) {
                if (!value.equals(content.getSubTitle())) {
                    {
                        if (log.debugOn) {
                            log.debug("createContent: update subTitle. old: " + content.getSubTitle() + " new: " + value);
                        }
                        hasChanges = true;
                        content.setSubTitle(value);
                    }
                }
            } else {
                if (content.getSubTitle() != null) {
                    if (log.debugOn) {
                        log.debug("createContent: update subTitle. old: " + content.getSubTitle() + " new: " + null);
                    }
                    hasChanges = true;
                    content.setSubTitle(null);
                }
            }
            // Same overwrite-or-clear rule as the other string fields.
            value = (String) jsonMap.get("website");
            if (value != null) {
                if (!value.equals(content.getWebsite())) {
                    {
                        if (log.debugOn) {
                            log.debug("createContent: update website. old: " + content.getWebsite() + " new: " + value);
                        }
                        hasChanges = true;
                        content.setWebsite(value);
                    }
                }
            } else {
                if (content.getWebsite() != null) {
                    if (log.debugOn) {
                        log.debug("createContent: update website. old: " + content.getWebsite() + " new: " + null);
                    }
                    hasChanges = true;
                    content.setWebsite(null);
                }
            }

            if (log.debugOn) {
                log.debug("createContent: after attributes set. isNew: " + isNew + " hasChanges: " + hasChanges);
            }

            /* persist the attributes before applying relations */
            if (hasChanges || isNew) {
                // This save gives a new content its row before relations point at it. A failed
                // save is logged and rethrown, so the relation passes do not run.
                try {
                    // isNew is cleared so the later saves update this row instead of inserting it
                    // again.
                    if (isNew) {
                        DaoManager.getInstance().insertNew(content);
                        isNew = false;
                    } else {
                        DaoManager.getInstance().update(content);
                    }
                    // Reset so the next save only runs if the relation passes change something.
                    hasChanges = false;
                } catch (Exception e) {
                    log.fatalWithCause("Error saving content: " + e.getMessage(), e);
                    throw e;
                }
            }
            /* now all entities exist and we can apply relations */
            /** one to many ***/
            @SuppressWarnings("unchecked") List<Map<String, Object>> jsonList = (List<Map<String, Object>>) jsonMap.get("billingPlatforms");
            // First pass: only list elements with at most one key, i.e. bare references, are
            // resolved through the child factory, which loads or creates them by key. Fuller
            // elements wait for the second pass. An empty list takes neither branch here.
            if (jsonList != null && jsonList.size() > 0) {
                /* create or update list of relations */
                for (Map<String, Object> m : jsonList) {
                    /* create element on the target */
                    if (m != null && m.size() <= 1) {
                        // The returned child is not attached to content here; the call is made for
                        // its effect of loading, creating or storing the referenced row.
                        ModelFactoryContentBillingPlatform.createContentBillingPlatform(filterMap, m);
                    }
                }
            } else if (jsonList == null && content.getBillingPlatforms() != null && content.getBillingPlatforms().size() > 0 &&
                            (filterMap.get("filterContent") == null || !filterMap.get("filterContent").contains("billingPlatforms"))) {
                /* delete the related entities missing from the json (unless filtered) */
                hasChanges = true;
                // Runs only when the key is absent from the JSON altogether, the content has
                // children and the relation is not filtered; e.g. a filter list
                // ["billingPlatforms"] under "filterContent" keeps them.
                DaoManager.getInstance().deleteAll(ContentBillingPlatform.class, content.getBillingPlatforms());
            }
            Map<String, Object> jsonMappedEntity;

            /** many to one ***/
            jsonMappedEntity = (Map<String, Object>) jsonMap.get("contentSubType");
            // A single-key map is a reference, so it is resolved now and linked before the middle
            // save; maps with more keys are handled in the second pass.
            if (jsonMappedEntity != null && jsonMappedEntity.size() == 1) {
                ContentSubType targetMapped = ModelFactoryContentSubType.createContentSubType(filterMap, jsonMappedEntity);
                // Relies on the target's equals; an unchanged reference leaves hasChanges
                // untouched and so can avoid a save.
                if (content.getContentSubType() == null || !content.getContentSubType().equals(targetMapped)) {
                    hasChanges = true;
                    content.setContentSubType(targetMapped);
                }
            } else if (jsonMappedEntity == null && content.getContentSubType() != null &&
                            (filterMap.get("filterContent") == null || !filterMap.get("filterContent").contains("contentSubType"))) {
                if (jsonMappedEntity == null || jsonMappedEntity.size() == 0) {
                    hasChanges = true;
                    content.getContentSubType().resetContents();
                    content.setContentSubType(null);
                }
            }
            // Same reference-first handling as contentSubType, using the content type factory.
            jsonMappedEntity = (Map<String, Object>) jsonMap.get("contentType");
            if (jsonMappedEntity != null && jsonMappedEntity.size() == 1) {
                ContentType targetMapped = ModelFactoryContentType.createContentType(filterMap, jsonMappedEntity);
                if (content.getContentType() == null || !content.getContentType().equals(targetMapped)) {

                    content.setContentType(targetMapped);
                    hasChanges = true;
                }
            } else if (jsonMappedEntity == null && content.getContentType() != null &&
                            (filterMap.get("filterContent") == null || !filterMap.get("filterContent").contains("contentType"))) {
                if (jsonMappedEntity == null || jsonMappedEntity.size() == 0) {
                    hasChanges = true;
                    content.getContentType().resetContents();
                    content.setContentType(null);
                }
            }

            /** one to many ***/
            jsonList = (List<Map<String, Object>>) jsonMap.get("events");
            // Same first-pass rule as billingPlatforms: only elements with at most one key are
            // resolved now.
            if (jsonList != null && jsonList.size() > 0) {
                /* create or update list of relations */
                for (Map<String, Object> m : jsonList) {
                    /* create element on the target */
                    if (m != null && m.size() <= 1) {
                        ModelFactoryEvent.createEvent(filterMap, m);
                    }
                }
            } else if (jsonList == null && content.getEvents() != null && content.getEvents().size() > 0 &&
                            (filterMap.get("filterContent") == null || !filterMap.get("filterContent").contains("events"))) {
                /* delete the related entities missing from the json (unless filtered) */
                hasChanges = true;
                // Removes every event of this content from storage when "events" is absent and not
                // filtered.
                DaoManager.getInstance().deleteAll(Event.class, content.getEvents());
            }

            /** one to many ***/
            jsonList = (List<Map<String, Object>>) jsonMap.get("images");
            // Same first-pass rule for images; elements with more keys are left to the second
            // pass.
            if (jsonList != null && jsonList.size() > 0) {
                /* create or update list of relations */
                for (Map<String, Object> m : jsonList) {
                    /* create element on the target */
                    if (m != null && m.size() <= 1) {
                        ModelFactoryImage.createImage(filterMap, m);
                    }
                }
            } else if (jsonList == null && content.getImages() != null && content.getImages().size() > 0 &&
                            (filterMap.get("filterContent") == null || !filterMap.get("filterContent").contains("images"))) {
                /* delete the related entities missing from the json (unless filtered) */
                hasChanges = true;
                DaoManager.getInstance().deleteAll(Image.class, content.getImages());
            }
            /** many to one ***/
            jsonMappedEntity = (Map<String, Object>) jsonMap.get("organizer");
            // Same reference-first handling for the organizer; a map with more keys is left for
            // the second pass.
            if (jsonMappedEntity != null && jsonMappedEntity.size() == 1) {
                Organizer targetMapped = ModelFactoryOrganizer.createOrganizer(filterMap, jsonMappedEntity);
                if (content.getOrganizer() == null || !content.getOrganizer().equals(targetMapped)) {

                    content.setOrganizer(targetMapped);
                    hasChanges = true;
                }
            } else if (jsonMappedEntity == null && content.getOrganizer() != null &&
                            (filterMap.get("filterContent") == null || !filterMap.get("filterContent").contains("organizer"))) {
                if (jsonMappedEntity == null || jsonMappedEntity.size() == 0) {
                    hasChanges = true;
                    content.getOrganizer().resetContents();
                    content.setOrganizer(null);
                }
            }

            /** one to many ***/
            jsonList = (List<Map<String, Object>>) jsonMap.get("userContents");
            // Same first-pass rule for userContents.
            if (jsonList != null && jsonList.size() > 0) {
                /* create or update list of relations */
                for (Map<String, Object> m : jsonList) {
                    /* create element on the target */
                    if (m != null && m.size() <= 1) {
                        ModelFactoryUserContent.createUserContent(filterMap, m);
                    }
                }
            } else if (jsonList == null && content.getUserContents() != null && content.getUserContents().size() > 0 &&
                            (filterMap.get("filterContent") == null || !filterMap.get("filterContent").contains("userContents"))) {
                /* delete the related entities missing from the json (unless filtered) */
                hasChanges = true;
                DaoManager.getInstance().deleteAll(UserContent.class, content.getUserContents());
            }

            // hasChanges here reflects only reference links and first-pass deletions, since the
            // attribute save reset it.
            if (log.debugOn) {
                log.debug("createContent: after relations with primary key only. isNew: " + isNew + " hasChanges: " + hasChanges);
            }
            // This save stores the links set in the first pass, so the second pass works on an
            // entity whose references are already persisted.
            if (hasChanges || isNew) {
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(content);
                        isNew = false;
                    } else {
                        DaoManager.getInstance().update(content);
                    }
                    hasChanges = false;
                } catch (Exception e) {
                    log.fatalWithCause("Error saving content: " + e.getMessage(), e);
                    throw e;
                }
            }

            /** one to many ***/
            jsonList = (List<Map<String, Object>>) jsonMap.get("billingPlatforms");
            // Second pass: the whole list, reference-only elements included, is handed to the list
            // factory, so those elements are processed a second time.
            if (jsonList != null && jsonList.size() > 0) {
                ModelFactoryContentBillingPlatform.createContentBillingPlatformList(filterMap, jsonList);
            } else if (content.getBillingPlatforms() != null && content.getBillingPlatforms().size() > 0 &&
                            (filterMap.get("filterContent") == null || !filterMap.get("filterContent").contains("billingPlatforms"))) {
                // Unlike the first pass, this branch does not require a missing key, so
                // "billingPlatforms": [] also deletes all existing children, while in the first
                // pass an empty list did nothing.
                DaoManager.getInstance().deleteAll(ContentBillingPlatform.class, content.getBillingPlatforms());
            }

            /** many to one ***/
            jsonMappedEntity = (Map<String, Object>) jsonMap.get("contentSubType");
            // Only maps with two or more keys are treated as full objects here; a single-key map
            // was already linked in the first pass.
            if (jsonMappedEntity != null && jsonMappedEntity.size() > 1) {
                ContentSubType targetMapped = ModelFactoryContentSubType.createContentSubType(filterMap, jsonMappedEntity);
                if (content.getContentSubType() == null || !content.getContentSubType().equals(targetMapped)) {
                    if (log.debugOn) {
                        log.debug("createContent: update contentSubType. old: " + content.getContentSubType() + " new: " + targetMapped);
                    }
                    hasChanges = true;
                    content.setContentSubType(targetMapped);
                }
            } else if (content.getContentSubType() != null &&
                            (filterMap.get("filterContent") == null || !filterMap.get("filterContent").contains("contentSubType"))) {
                // Example: "contentSubType": {} did nothing in the first pass (not null, not one
                // key) but lands here, and because its size is 0 the link is cleared; a single-key
                // map also lands here but size 1 leaves it alone.
                if (jsonMappedEntity == null || jsonMappedEntity.size() == 0) {
                    if (log.debugOn) {
                        log.debug("createContent: delete contentSubType. old: " + content.getContentSubType());
                    }
                    hasChanges = true;
                    content.getContentSubType().resetContents();
                    content.setContentSubType(null);
                }
            }
            jsonMappedEntity = (Map<String, Object>) jsonMap.get("contentType");
            // Same full-object rule as contentSubType; the debug lines record old and new values.
            if (jsonMappedEntity != null && jsonMappedEntity.size() > 1) {
                ContentType targetMapped = ModelFactoryContentType.createContentType(filterMap, jsonMappedEntity);
                if (content.getContentType() == null || !content.getContentType().equals(targetMapped)) {
                    if (log.debugOn) {
                        log.debug("createContent: update contentType. old: " + content.getContentType() + " new: " + targetMapped);
                    }
                    hasChanges = true;
                    content.setContentType(targetMapped);
                }
            } else if (content.getContentType() != null &&
                            (filterMap.get("filterContent") == null || !filterMap.get("filterContent").contains("contentType"))) {
                // Clears the link for a missing or empty contentType map, as in the contentSubType
                // example.
                if (jsonMappedEntity == null || jsonMappedEntity.size() == 0) {
                    if (log.debugOn) {
                        log.debug("createContent: delete contentType. old: " + content.getContentType());
                    }
                    hasChanges = true;
                    content.getContentType().resetContents();
                    content.setContentType(null);
                }
            }

            /** one to many ***/
            jsonList = (List<Map<String, Object>>) jsonMap.get("events");
            // Full event list goes to the event list factory; an empty list falls through to the
            // delete branch.
            if (jsonList != null && jsonList.size() > 0) {
                ModelFactoryEvent.createEventList(filterMap, jsonList);
            } else if (content.getEvents() != null && content.getEvents().size() > 0 &&
                            (filterMap.get("filterContent") == null || !filterMap.get("filterContent").contains("events"))) {
                // Deletes all events when "events" is missing or empty and not filtered.
                DaoManager.getInstance().deleteAll(Event.class, content.getEvents());
            }

            /** one to many ***/
            jsonList = (List<Map<String, Object>>) jsonMap.get("images");
            if (jsonList != null && jsonList.size() > 0) {
                // Full image list goes to the image list factory.
                ModelFactoryImage.createImageList(filterMap, jsonList);
            } else if (content.getImages() != null && content.getImages().size() > 0 &&
                            (filterMap.get("filterContent") == null || !filterMap.get("filterContent").contains("images"))) {
                DaoManager.getInstance().deleteAll(Image.class, content.getImages());
            }

            /** many to one ***/
            jsonMappedEntity = (Map<String, Object>) jsonMap.get("organizer");
            // Full organizer object with two or more keys; equality with the current organizer
            // decides whether a save is needed.
            if (jsonMappedEntity != null && jsonMappedEntity.size() > 1) {
                Organizer targetMapped = ModelFactoryOrganizer.createOrganizer(filterMap, jsonMappedEntity);
                if (content.getOrganizer() == null || !content.getOrganizer().equals(targetMapped)) {
                    if (log.debugOn) {
                        log.debug("createContent: update organizer. old: " + content.getOrganizer() + " new: " + targetMapped);
                    }
                    hasChanges = true;
                    content.setOrganizer(targetMapped);
                }
            } else if (content.getOrganizer() != null &&
                            (filterMap.get("filterContent") == null || !filterMap.get("filterContent").contains("organizer"))) {
                // Clears the organizer for a missing or empty map, unless "organizer" is filtered.
                if (jsonMappedEntity == null || jsonMappedEntity.size() == 0) {
                    if (log.debugOn) {
                        log.debug("createContent: delete organizer. old: " + content.getOrganizer());
                    }
                    hasChanges = true;
                    content.getOrganizer().resetContents();
                    content.setOrganizer(null);
                }
            }

            /** one to many ***/
            jsonList = (List<Map<String, Object>>) jsonMap.get("userContents");
            if (jsonList != null && jsonList.size() > 0) {
                // Full user content list goes to the user content list factory; an empty list
                // instead deletes existing entries below.
                ModelFactoryUserContent.createUserContentList(filterMap, jsonList);
            } else if (content.getUserContents() != null && content.getUserContents().size() > 0 &&
                            (filterMap.get("filterContent") == null || !filterMap.get("filterContent").contains("userContents"))) {
                DaoManager.getInstance().deleteAll(UserContent.class, content.getUserContents());
            }

            // Deletions in this second pass do not set hasChanges; only many-to-one link changes
            // do.
            if (log.debugOn) {
                log.debug("createContent: after relations. isNew: " + isNew + " hasChanges: " + hasChanges);
            }
            // Final save for links changed in the second pass; isNew was already cleared by an
            // earlier save, so this updates.
            if (hasChanges || isNew) {
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(content);
                    } else {
                        DaoManager.getInstance().update(content);
                    }
                } catch (Exception e) {
                    log.fatalWithCause("Error saving content: " + e.getMessage(), e);
                    throw e;
                }
            }
            // The returned entity is the same instance that was loaded or created at the start,
            // with all changes applied.
            return content;
        } catch (Exception e) {
            // The message embeds the whole input map, which helps locate the failing payload when
            // the cause is a cast, DAO or save error.
            throw new AppException("Content MODEL: \n-----\n jsonMap: " + jsonMap, e);
        }
    }

    /**
     * Create list of content
     */
    public static List<Content> createContentList(Map<String, List<String>> filterMap, List<Map<String, Object>> jsonList) throws AppException {
        // Elements are converted in order; the first AppException stops the loop and the partial
        // result is dropped. A null list throws NullPointerException, which is not caught here.
        List<Content> result = new ArrayList<Content>();
        for (Map<String, Object> m : jsonList) {
            result.add(createContent(filterMap, m));
        }
        return result;
    }

    /**
     * Deletes the related entities of each given content.
     */
    public static void deleteAllContent(List<Content> objects) throws AppException {
        // A null list is a no-op; each content is handled independently.
        if (objects != null) {
            for (Content content : objects) {
                deleteContent(content);
            }
        }
    }

    /**
     * Deletes the entities related to the given content.
     */
    public static void deleteContent(Content content) throws AppException {
        // Only the child lists are deleted; the content row and its many-to-one targets stay in
        // place.
        try {
            // A null content is a no-op; any DAO failure is wrapped in an AppException carrying
            // the content.
            if (content != null) {
                if (log.debugOn) {
                    log.debug("deleteContent: content: " + content);
                }
                /* one to many */
                if (content.getBillingPlatforms() != null) {
                    for (ContentBillingPlatform m : content.getBillingPlatforms()) {
                        /* delete the related object */
                        DaoManager.getInstance().delete(m);
                    }
                }
                /* one to many */
                if (content.getEvents() != null) {
                    for (Event m : content.getEvents()) {
                        /* delete the related object */
                        DaoManager.getInstance().delete(m);
                    }
                }
                /* one to many */
                if (content.getImages() != null) {
                    for (Image m : content.getImages()) {
                        /* delete the related object */
                        DaoManager.getInstance().delete(m);
                    }
                }
                /* one to many */
                if (content.getUserContents() != null) {
                    for (UserContent m : content.getUserContents()) {
                        /* delete the related object */
                        DaoManager.getInstance().delete(m);
                    }
                }
            }
        } catch (Exception e) {
            throw new AppException("Content MODEL: \n-----\n content: " + content, e);
        }
    }

    /**
     *
     * @param value
     * @return null if not possible
     */
    protected static Long getLongOrNull(Object value) {
        // Conversion goes through the value's string form: Integer 42 gives "42" and then 42L,
        // while Double 3.0 gives "3.0", fails to parse and yields null, as do strings like
        // "12abc".
        Long result = null;
        if (value == null) {
            result = null;
        } else if (value instanceof Long) {
            result = (Long) value;
        } else {
            try {
                result = Long.parseLong("" + value);
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Converter hook for a single object: runs createContent inside a DaoManager transaction for
     * Content and returns the result.
     */
    @Override
    protected Object createDomainWithValues(final Map<String, Object> jsonMap, Class<?> clazz) throws AppException {
        try {
            // The holder carries the result out of the anonymous Runnable, whose run method cannot
            // return a value.
            final ResultHolder<Content> holder = new ResultHolder<Content>();
            DaoManager.getInstance().runInTransaction(Content.class, new Runnable() {
                @Override
                public void run() {
                    try {
                        // filterDomainProperties serves as the filter map, so its "filterContent"
                        // entry controls which missing relations are kept.
                        holder.value = createContent(filterDomainProperties, jsonMap);
                    } catch (AppException e) {
                        // Runnable.run cannot throw checked exceptions, so the AppException is
                        // wrapped here and unwrapped in the catch below.
                        throw new RuntimeException(e);
                    }
                }
            });
            return holder.value;
        } catch (UnsupportedTypeException e) {
            // An UnsupportedTypeException from the transaction call is converted into an
            // AppException with the input map attached.
            throw new AppException("Content MODEL: \n-----\n jsonMap: " + jsonMap, e);
        } catch (RuntimeException e) {
            // The AppException wrapped in run() is rethrown so callers see the original; any
            // other failure of the transaction is passed on as it is.
            if (e.getCause() instanceof AppException)
                throw (AppException) e.getCause();
            throw e;
        }
    }

    /**
     * Converter hook for arrays: the whole list is converted in a single transaction call, so
     * every element goes through the same run.
     */
    @Override
    protected Object createDomainsWithValues(final List<Map<String, Object>> jsonList, Class<?> clazz) throws AppException {
        try {
            final ResultHolder<List<Content>> holder = new ResultHolder<List<Content>>();
            DaoManager.getInstance().runInTransaction(Content.class, new Runnable() {
                @Override
                public void run() {
                    try {
                        // Uses the same filter map for every element of the list.
                        holder.value = createContentList(filterDomainProperties, jsonList);
                    } catch (AppException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            return holder.value;
        } catch (UnsupportedTypeException e) {
            throw new AppException("Content MODEL: \n-----\n jsonListMap: " + jsonList, e);
        } catch (RuntimeException e) {
            // Unwraps the AppException wrapped in run, exactly as the single-object hook does;
            // other runtime failures propagate unchanged.
            if (e.getCause() instanceof AppException)
                throw (AppException) e.getCause();
            throw e;
        }
    }
}
