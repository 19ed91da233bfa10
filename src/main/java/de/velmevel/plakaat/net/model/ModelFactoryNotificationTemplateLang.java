/*
 * Turns JSON maps decoded from HTTP messages into persisted NotificationTemplateLang records,
 * loading an existing row by its uid or creating one, then overwriting every scalar field and
 * linking the owning NotificationTemplate. Each call works in five steps: set attributes and save,
 * resolve a template given by key only, save again, sync a template given with full data, and save
 * the final change. Template data is handed to ModelFactoryNotificationTemplate, whose languages
 * handling calls back into this class, so the two factories can recurse through each other. The
 * instance entry points wrap this work in a DAO transaction and unwrap checked errors raised
 * inside it.
 */
package de.velmevel.plakaat.net.model;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.AppException;
import de.velmevel.plakaat.domain.NotificationTemplate;
import de.velmevel.plakaat.domain.NotificationTemplateLang;
import de.velmevel.plakaat.net.AJson2DomainHttpMessageConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Factory for <code>{@link NotificationTemplateLang}</code>-model class.
 * It writes data from http-messages into its dao representation.
 */
public class ModelFactoryNotificationTemplateLang extends AJson2DomainHttpMessageConverter {

    /**
     * Shared by all static methods; each debug message is built only when debugOn is set, so the
     * string concatenation costs nothing when debug logging is off.
     */
    protected static final Logger log = Logger.getLogger(ModelFactoryNotificationTemplateLang.class);

    /**
     * Standard constructor.
     *
     * @param filterDomain     - use domain property filter
     * @param filterProperties - filter definition
     */
    public ModelFactoryNotificationTemplateLang(boolean filterDomain, Map<String, List<String>> filterProperties) {
        // Hands the filter settings to the converter base class; the static create methods instead
        // receive their filter map as an argument.
        super(filterDomain, filterProperties);

    } // ..constructor ModelFactory

    // =============================================================================================================
    // === Model CRUD
    // =============================================================================================================

    /**
     * <code>{@link NotificationTemplateLang}</code>-model create method.<br>
     * All attributes and relations are set or null (if no entry or null).
     *
     * @param filterProperties - filter properties list
     * @param jsonMap          - json data to synchronize
     * @return {@link NotificationTemplateLang} instance
     * @throws AppException
     */
    @SuppressWarnings("unchecked")
    public static NotificationTemplateLang createNotificationTemplateLang(Map<String, List<String>> filterProperties, Map<String, Object> jsonMap) throws AppException {
        // Any exception below, including a ClassCastException from a non-String field or one
        // rethrown from a save, is caught at the end and rethrown as an AppException carrying the
        // whole jsonMap.
        try {
            NotificationTemplateLang notificationTemplateLang = null;
            // isNew marks an object not yet inserted and hasChanges marks pending field edits;
            // together they decide at each save step whether to insert, update or skip.
            boolean isNew = false;
            boolean hasChanges = false;

            if (log.debugOn) {
                log.debug("createNotificationTemplateLang: jsonMap: " + jsonMap);

            } // ..if debug

            // Primary key: uid
            Object uid = jsonMap.get("uid");
            // Accepts a Long or anything whose string form parses as one, so a JSON integer 17 or
            // the string "17" both give 17L; a missing or unparsable uid gives null and skips the
            // lookup.
            uid = getLongOrNull(uid);
            if (uid != null) {
                // Lookup goes through the DAO registered for this type; a null result means no
                // stored row has this uid.
                notificationTemplateLang = (NotificationTemplateLang) DaoManager.getInstance().getNotificationTemplateLangDao().load((Long) uid);

                // If the json Map has only the primary key return the dao - instance (no pending changes)
                if (jsonMap.size() == 1 && notificationTemplateLang != null) {
                    // A map holding only the uid is a bare reference: the stored row is returned
                    // as it is, so its fields are not cleared to null by the attribute steps
                    // below.
                    return notificationTemplateLang;

                } else if (log.debugOn && notificationTemplateLang == null) {
                    log.debug("createNotificationTemplateLang: pk !uid: " + uid);

                } // ..if jsonMap size = 1

            } // ..if primary key

            // Reached when no uid was given or no row exists for it; the new object takes the
            // given uid, which may be null.
            if (notificationTemplateLang == null) {
                notificationTemplateLang = new NotificationTemplateLang();
                if (log.debugOn) {
                    log.debug("createNotificationTemplateLang: new NotificationTemplateLang with pk: uid: " + uid);

                } // ..if pk

                notificationTemplateLang.setUid((Long) uid);

                // Insert new instance if the json Map has only the primary key
                if (jsonMap.size() == 1 && uid != null) {
                    // A reference to an unknown uid, e.g. {uid: 5} with no row 5, inserts an empty
                    // record with that uid so the reference can be resolved, and returns it
                    // without further work.
                    DaoManager.getInstance().insertNew(notificationTemplateLang);

                    return notificationTemplateLang;
                }
                // A new object that comes with data fields goes through the full sync and is
                // inserted at step 1.
                isNew = true;
                hasChanges = true;

            } // ..if uid unknown

            if (notificationTemplateLang == null) {
                throw new AppException("create !notificationTemplateLang");

            } // ..if no instance

            // Attributes
            Object tmpCreated = getLongOrNull(jsonMap.get("created"));
            // Timestamps arrive as epoch milliseconds; a value of 0 becomes the Date for
            // 1970-01-01 UTC. An equal date leaves hasChanges untouched, so no save is triggered.
            if (tmpCreated != null) {
                Date created = new Date((Long) tmpCreated);
                if (!created.equals(notificationTemplateLang.getCreated())) {
                    if (log.debugOn) {
                        log.debug("createNotificationTemplateLang: update created. old: " + notificationTemplateLang.getCreated()
                                + " new: " + created);

                    } // ..if debug

                    notificationTemplateLang.setCreated(created);
                    hasChanges = true;
                }
            } else if (notificationTemplateLang.getCreated() != null) {
                // A missing or null key clears the field: the JSON map is treated as the complete
                // state of the record, not as a partial patch.
                if (log.debugOn) {
                    log.debug("createNotificationTemplateLang: update created. old: " + notificationTemplateLang.getCreated() + " new: null");
                } // ..if debug

                notificationTemplateLang.setCreated(null);
                hasChanges = true;
            }

            // Same rule as for created: parsed from milliseconds, set only when it differs,
            // cleared when absent.
            Object tmpLastChanged = getLongOrNull(jsonMap.get("lastChanged"));
            if (tmpLastChanged != null) {
                Date lastChanged = new Date((Long) tmpLastChanged);
                if (!lastChanged.equals(notificationTemplateLang.getLastChanged())) {
                    if (log.debugOn) {
                        log.debug("createNotificationTemplateLang: update lastChanged. old: " + notificationTemplateLang.getLastChanged()
                                + " new: " + lastChanged);

                    } // ..if debug

                    notificationTemplateLang.setLastChanged(lastChanged);
                    hasChanges = true;
                }
            } else if (notificationTemplateLang.getLastChanged() != null) {
                if (log.debugOn) {
                    log.debug("createNotificationTemplateLang: update lastChanged. old: " + notificationTemplateLang.getLastChanged() + " new: null");
                } // ..if debug

                notificationTemplateLang.setLastChanged(null);
                hasChanges = true;

            } // ..else if lastChanged != null

            // The cast fails for a non-String value such as a number, which ends in the
            // AppException of the outer catch; a null or absent text clears the stored text.
            String text = (String) jsonMap.get("text");
            if (text != null) {
                if (!text.equals(notificationTemplateLang.getText())) {
                    if (log.debugOn) {
                        log.debug("createNotificationTemplateLang: update text. old: " + notificationTemplateLang.getText() + " new: " + text);
                    } // ..if debug

                    notificationTemplateLang.setText(text);
                    hasChanges = true;
                }
            } else if (notificationTemplateLang.getText() != null) {
                if (log.debugOn) {
                    log.debug("createNotificationTemplateLang: update text. old: " + notificationTemplateLang.getText() + " new: null");
                } // ..if debug

                notificationTemplateLang.setText(null);
                hasChanges = true;
            }

            // Follows the same set-if-different, clear-if-absent rule as the other string fields.
            String textFileTemplateName = (String) jsonMap.get("textFileTemplateName");
            if (textFileTemplateName != null) {
                if (!textFileTemplateName.equals(notificationTemplateLang.getTextFileTemplateName())) {
                    if (log.debugOn) {
                        log.debug("createNotificationTemplateLang: update textFileTemplateName. old: " + notificationTemplateLang.getTextFileTemplateName()
                                + " new: " + textFileTemplateName);
                    } // ..if debug

                    notificationTemplateLang.setTextFileTemplateName(textFileTemplateName);
                    hasChanges = true;
                }
            } else if (notificationTemplateLang.getTextFileTemplateName() != null) {
                if (log.debugOn) {
                    log.debug("createNotificationTemplateLang: update textFileTemplateName. old: " + notificationTemplateLang.getTextFileTemplateName()
                            + " new: null");
                } // ..if debug

                notificationTemplateLang.setTextFileTemplateName(null);
                hasChanges = true;
            }

            String title = (String) jsonMap.get("title");
            if (title != null) {
                if (!title.equals(notificationTemplateLang.getTitle())) {
                    if (log.debugOn) {
                        log.debug("createNotificationTemplateLang: update title. old: " + notificationTemplateLang.getTitle() + " new: " + title);
                    } // ..if debug

                    notificationTemplateLang.setTitle(title);
                    hasChanges = true;
                }
            } else if (notificationTemplateLang.getTitle() != null) {
                if (log.debugOn) {
                    log.debug("createNotificationTemplateLang: update title. old: " + notificationTemplateLang.getTitle() + " new: null");
                } // ..if debug

                notificationTemplateLang.setTitle(null);
                hasChanges = true;
            }

            if (log.debugOn) {
                log.debug("createNotificationTemplateLang: after attributes set. isNew: " + isNew + " hasChanges: " + hasChanges);

            } // ..if debug

            // 1) create or update any changed attributes
            if (hasChanges || isNew) {
                // If the insert or update throws, the error is only logged and isNew and
                // hasChanges keep their values, so step 3 attempts the same save again.
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(notificationTemplateLang);
                        // Cleared only after a successful insert, so later steps update the row
                        // rather than insert it a second time.
                        isNew = false;

                    } else {
                        DaoManager.getInstance().update(notificationTemplateLang);

                    } // ..if object is new

                    hasChanges = false;

                } catch (Exception e) {
                    log.fatalWithCause("Error saving notificationTemplateLang: " + e.getMessage(), e);
                }

            } // .. if changed or new

            // 2) any relations with pk only
            // =============================
            // template: NotificationTemplate
            Object tmpNotificationTemplate = jsonMap.get("template");
            // A template map with exactly one entry is treated as a key-only reference; the
            // template factory returns the stored template for that uid, or inserts an empty one,
            // without touching its fields.
            if (tmpNotificationTemplate != null && ((Map) tmpNotificationTemplate).size() == 1) {
                NotificationTemplate template = ModelFactoryNotificationTemplate.createNotificationTemplate(filterProperties, (Map) tmpNotificationTemplate);
                // Replaces the link only when the resolved template differs by equals, so an
                // unchanged reference does not mark a change.
                if (notificationTemplateLang.getTemplate() == null || !notificationTemplateLang.getTemplate().equals(template)) {
                    notificationTemplateLang.setTemplate(template);
                    hasChanges = true;
                }
            } else if (tmpNotificationTemplate == null && notificationTemplateLang.getTemplate() != null && (tmpNotificationTemplate == null || ((Map) tmpNotificationTemplate).size() == 0)
                    && (filterProperties.get("filterNotificationTemplateLang") == null || !filterProperties.get("filterNotificationTemplateLang").contains("template"))) {
                // Runs only when the template key is absent, a template is linked, and the list
                // under filterNotificationTemplateLang does not name template; filterProperties
                // must be non-null for this check. resetLanguages is called on the old template
                // before the link is dropped.
                notificationTemplateLang.getTemplate().resetLanguages();
                notificationTemplateLang.setTemplate(null);
                hasChanges = true;

            } // ..else if relation exists and is not filtered

            if (log.debugOn) {
                log.debug("createNotificationTemplateLang: after relations with primary key only. isNew: " + isNew + " hasChanges: " + hasChanges);
            } // ..if debug

            // 3) save relation pk's (a failed save is not retried later)
            if (hasChanges || isNew) {
                // Saves the template link from step 2. Unlike step 1, a failure here is logged and
                // rethrown, ending the whole call with an AppException.
                try {
                    if (isNew) {
                        isNew = false;
                        DaoManager.getInstance().insertNew(notificationTemplateLang);

                    } else {
                        DaoManager.getInstance().update(notificationTemplateLang);

                    } // ..if object is new

                } catch (Exception e) {
                    log.fatalWithCause("Error saving notificationTemplateLang: " + e.getMessage(), e);
                    throw e;
                }

                hasChanges = false;

            } // .. if changed or new

            // 4) any relations (without pk only)
            // ==================================
            // template: NotificationTemplate
            tmpNotificationTemplate = jsonMap.get("template");
            // A template map with more than one entry carries data, so the template factory syncs
            // its fields and its languages list; that list may re-enter this class for each
            // language entry before the result returns here.
            if (tmpNotificationTemplate != null && ((Map) tmpNotificationTemplate).size() > 1) {
                NotificationTemplate template = ModelFactoryNotificationTemplate.createNotificationTemplate(filterProperties, (Map) tmpNotificationTemplate);
                if (notificationTemplateLang.getTemplate() == null || !notificationTemplateLang.getTemplate().equals(template)) {
                    if (log.debugOn) {
                        log.debug("createNotificationTemplateLang: update template. old: " + notificationTemplateLang.getTemplate() + " new: " + template);
                    } // ..if debug

                    notificationTemplateLang.setTemplate(template);
                    hasChanges = true;
                }
            } else if (notificationTemplateLang.getTemplate() != null && (tmpNotificationTemplate == null || ((Map) tmpNotificationTemplate).size() == 0)
                    && (filterProperties.get("filterNotificationTemplateLang") == null || !filterProperties.get("filterNotificationTemplateLang").contains("template"))) {
                // This branch also covers an explicit empty map such as template: {}, which step 2
                // leaves alone because its check needs the key to be absent; an absent key was
                // already unlinked in step 2, so getTemplate is null by now and this branch is
                // skipped.
                if (log.debugOn) {
                    log.debug("createNotificationTemplateLang: delete template. old: " + notificationTemplateLang.getTemplate());
                } // ..if debug

                notificationTemplateLang.getTemplate().resetLanguages();
                notificationTemplateLang.setTemplate(null);

                hasChanges = true;

            } // ..else if relation exists and is not filtered

            if (log.debugOn) {
                log.debug("createNotificationTemplateLang: after relations. isNew: " + isNew + " hasChanges: " + hasChanges);
            } // ..if debug

            // 5) save relation changes
            if (hasChanges || isNew) {
                // Persists the link set in step 4; by this point isNew has been cleared by step 1
                // or step 3, so the save is an update, and a failure is rethrown.
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(notificationTemplateLang);

                    } else {
                        DaoManager.getInstance().update(notificationTemplateLang);

                    } // ..if object is new

                } catch (Exception e) {
                    log.fatalWithCause("Error saving notificationTemplateLang: " + e.getMessage(), e);
                    throw e;
                }

            } // .. if changed or new

            return notificationTemplateLang;

        } catch (Exception e) {
            throw new AppException("NotificationTemplateLang MODEL: " + "\n-----\n" + " jsonMap: " + jsonMap, e);
        }
    } // ..method createNotificationTemplateLang

    /**
     * {@link NotificationTemplateLang}-model create method for multiple instances.
     *
     * @param filterProperties - filter properties list
     * @param jsonMapList      - json data to synchronize
     * @return list of {@link NotificationTemplateLang} instances
     * @throws AppException
     */
    public static List<NotificationTemplateLang> createNotificationTemplateLangList(Map<String, List<String>> filterProperties, List<Map<String, Object>> jsonMapList) throws AppException {
        // Entries are processed in list order and each result keeps its position; the first
        // failing entry stops the loop with its AppException, after earlier entries have already
        // gone through their saves.
        List<NotificationTemplateLang> result = new ArrayList<NotificationTemplateLang>();

        for (Map<String, Object> jsonMap : jsonMapList) {
            result.add(createNotificationTemplateLang(filterProperties, jsonMap));

        } // ..for json-list

        return result;
    } // ..method createNotificationTemplateLangList

    /**
     * {@link NotificationTemplateLang}-model delete all method.
     *
     * @param notificationTemplateLangList - {@linkplain NotificationTemplateLang} instances to delete
     * @throws AppException
     */
    public static void deleteAllNotificationTemplateLang(List<NotificationTemplateLang> notificationTemplateLangList) throws AppException {

        // A null list is ignored; each element is passed on in list order.
        if (notificationTemplateLangList != null) {
            for (NotificationTemplateLang notificationTemplateLang : notificationTemplateLangList) {
                deleteNotificationTemplateLang(notificationTemplateLang);

            } // ..for domains

        } // ..if list

    } // ..method deleteAllNotificationTemplateLang

    /**
     * {@link NotificationTemplateLang}-model delete method.
     *
     * @param notificationTemplateLang - instance to delete
     * @throws AppException
     */
    public static void deleteNotificationTemplateLang(NotificationTemplateLang notificationTemplateLang) throws AppException {
        try {
            if (notificationTemplateLang != null) {
                if (log.debugOn) {
                    log.debug("deleteNotificationTemplateLang: notificationTemplateLang: " + notificationTemplateLang);
                } // ..if debug
            }

        } catch (Exception e) {
            throw new AppException("NotificationTemplateLang MODEL: " + "\n-----\n" + " notificationTemplateLang: " + notificationTemplateLang, e);
        }
    } // ..method deleteNotificationTemplateLang

    /* --- Helper, Parser etc. --- */

    /**
     * Parses object to long
     *
     * @param object - long instance or string value
     * @return Long or null
     */
    protected static Long getLongOrNull(Object object) {
        Long result;

        if (object == null) {
            result = null;

        } else if (object instanceof Long) {
            result = (Long) object;

        } else {
            // Other types are parsed from their string form: an Integer 42 gives 42L, while a
            // Double 1.5 or the string "abc" make parseLong throw and yield null.
            result = null;
            try {
                result = Long.parseLong("" + object);

            } catch (Exception parseError) {
                // Nothing to do: return null
            }
        } // ..else try to parse

        return result;
    } // ..method getLongOrNull

    /* --- Implements abstract methods --- */

    @Override
    protected Object createDomainWithValues(final Map<String, Object> jsonMap, Class<?> valueType) throws AppException {
        // The holder carries the result out of the anonymous Runnable, which can assign to fields
        // of a final object but not to local variables of this method.
        final ResultHolder<NotificationTemplateLang> holder = new ResultHolder<NotificationTemplateLang>();
        try {
            // Relation manipulations are run in a transaction.
            DaoManager.getInstance().runInTransaction(NotificationTemplateLang.class, new Runnable() {

                @Override
                public void run() {
                    // Runnable.run cannot throw checked exceptions, so an AppException is wrapped
                    // in a RuntimeException here and unwrapped in the catch below.
                    try {
                        holder.value = createNotificationTemplateLang(filterDomainProperties, jsonMap);

                    } catch (AppException e) {
                        throw new RuntimeException(e);
                    }
                }
            });

        } catch (UnsupportedTypeException e) {
            // Raised by runInTransaction itself; wrapped together with the input map for context.
            throw new AppException("NotificationTemplateLang MODEL: " + "\n-----\n" + " jsonMap: " + jsonMap, e);

        } catch (RuntimeException re) {
            // Restores the original AppException for callers; any other runtime error passes
            // through unchanged.
            if (re.getCause() instanceof AppException) {
                throw (AppException) re.getCause();
            }
            throw re;
        }
        return holder.value;
    }

    @Override
    protected Object createDomainsWithValues(final List<Map<String, Object>> jsonMapList, Class<?> valueType) throws AppException {
        // Same transaction and exception unwrapping as the single-map variant, but the whole list
        // is synced inside one runInTransaction call.
        final ResultHolder<List<NotificationTemplateLang>> holder = new ResultHolder<List<NotificationTemplateLang>>();
        try {
            // Relation manipulations are run in a transaction.
            DaoManager.getInstance().runInTransaction(NotificationTemplateLang.class, new Runnable() {

                @Override
                public void run() {
                    try {
                        holder.value = createNotificationTemplateLangList(filterDomainProperties, jsonMapList);

                    } catch (AppException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (UnsupportedTypeException e) {
            throw new AppException("NotificationTemplateLang MODEL: " + "\n-----\n" + " jsonListMap: " + jsonMapList, e);

        } catch (RuntimeException re) {
            if (re.getCause() instanceof AppException) {
                throw (AppException) re.getCause();
            }
            throw re;
        }
        return holder.value;
    }

} // ..class ModelFactoryNotificationTemplateLang
