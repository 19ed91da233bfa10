/*
 * Turns decoded JSON maps into persisted Profile entities: it loads an existing row by the "uid"
 * key or creates a new one, copies the scalar fields, and links or removes the "user" relation.
 * The converter hooks createDomainWithValues and createDomainsWithValues run createProfile or
 * createProfileList inside a DAO transaction. createProfile runs in phases: attributes, first
 * save, reference-only user, second save, full user, final save. hasChanges records edits, and
 * isNew chooses insertNew over update. A user link is set on both sides and written through a DAO
 * update of the User. The "filterProfile" entry can stop the user from being deleted when the key
 * is missing.
 */
package de.velmevel.plakaat.net.model;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.AppException;
import de.velmevel.plakaat.domain.Profile;
import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.net.AJson2DomainHttpMessageConverter;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.app.base.ResultHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ModelFactoryProfile extends AJson2DomainHttpMessageConverter {

    protected static final Logger log = Logger.getLogger(ModelFactoryProfile.class);

    /**
     * The superclass keeps the filter map given here as filterDomainProperties, and both
     * transactional entry points below pass it on as filterProperties.
     */
    public ModelFactoryProfile(final boolean isFiltered, final Map<String, List<String>> filterDomainProperties) {
        super(isFiltered, filterDomainProperties);
    }

    /**
     * Erzeugt bzw. aktualisiert ein Profile aus der jsonMap
     *
     * @param filterProperties
     * @param jsonMap
     * @return Profile
     * @throws AppException
     */
    public static Profile createProfile(Map<String, List<String>> filterProperties, Map<String, Object> jsonMap)
            throws AppException {
        try {
            Profile profile = null;
            boolean isNew = false;
            boolean hasChanges = false;

            if (log.debugOn) log.debug("createProfile: jsonMap: " + jsonMap);

            // {"uid": 7L} is used as is and {"uid": "7"} parses to 7. A missing or unparseable
            // value yields null, which skips the lookup and leads to a new Profile.
            Long uid = getLongOrNull(jsonMap.get("uid"));
            if (uid != null) {
                profile = (Profile) DaoManager.getInstance().getProfileDao().load(uid);
                // A map holding only the key is a reference, so the stored profile is returned as
                // loaded, with no changes and no save.
                if (jsonMap.size() == 1 && profile != null) {
                    // nur das pk Attribut
                    return profile;
                }
                if (log.debugOn && profile == null) log.debug("createProfile: pk !uid: " + uid);
            }

            if (profile == null) {
                // create, save
                profile = new Profile();
                isNew = true;
                hasChanges = true;
                if (log.debugOn)
                    log.debug("createProfile: new Profile with pk: uid: " + uid);

                // The new profile keeps the requested key, which may be null when none was sent or
                // it could not be parsed.
                profile.setUid(uid);
                // With {"uid": 9} and no row 9, an otherwise empty Profile is inserted under that
                // key and returned. A one-key map without a usable uid, such as {"firstName":
                // "A"}, continues as a full record.
                if (jsonMap.size() == 1 && uid != null) {
                    // nur wegen pk anlegen
                    DaoManager.getInstance().insertNew(profile);
                    return profile;
                }
            }
            // update attributes

            if (profile == null) throw new AppException("create !profile");

            Date modelDate = null;
            // Timestamps are epoch milliseconds. A missing, null or unparseable value clears a
            // stored date, so every field absent from the map is wiped; each attribute below
            // follows the same rule.
            Long timeInMillis = getLongOrNull(jsonMap.get("created"));

            if (timeInMillis != null) {
                modelDate = new Date(timeInMillis);
                if (!modelDate.equals(profile.getCreated())) {
                    if (log.debugOn)
                        log.debug("createProfile: update created. old: " + profile.getCreated() + " new: "
                                + modelDate);
                    profile.setCreated(modelDate);
                    hasChanges = true;
                }
            } else if (profile.getCreated() != null) {
                if (log.debugOn)
                    log.debug("createProfile: update created. old: " + profile.getCreated() + " new: null");
                profile.setCreated(null);
                hasChanges = true;
            }
            // A value that is not a String makes this cast throw ClassCastException, and the outer
            // catch turns it into an AppException; firstName and lastName behave the same.
            String modelString = (String) jsonMap.get("descText");
            if (modelString != null) {
                if (!modelString.equals(profile.getDescText())) {
                    if (log.debugOn)
                        log.debug("createProfile: update descText. old: " + profile.getDescText() + " new: "
                                + modelString);
                    profile.setDescText(modelString);
                    hasChanges = true;
                }
            } else if (profile.getDescText() != null) {
                if (log.debugOn)
                    log.debug("createProfile: update descText. old: " + profile.getDescText() + " new: null");
                profile.setDescText(null);
                hasChanges = true;
            }
            modelString = null;
            modelString = (String) jsonMap.get("firstName");
            if (modelString != null) {
                if (!modelString.equals(profile.getFirstName())) {
                    if (log.debugOn)
                        log.debug("createProfile: update firstName. old: " + profile.getFirstName() + " new: "
                                + modelString);
                    profile.setFirstName(modelString);
                    hasChanges = true;
                }
            } else if (profile.getFirstName() != null) {
                if (log.debugOn)
                    log.debug("createProfile: update firstName. old: " + profile.getFirstName() + " new: null");
                profile.setFirstName(null);
                hasChanges = true;
            }
            modelDate = null;
            timeInMillis = getLongOrNull(jsonMap.get("lastChanged"));
            if (timeInMillis != null) {
                modelDate = new Date(timeInMillis);
                if (!modelDate.equals(profile.getLastChanged())) {
                    if (log.debugOn)
                        log.debug("createProfile: update lastChanged. old: " + profile.getLastChanged() + " new: "
                                + modelDate);
                    profile.setLastChanged(modelDate);
                    hasChanges = true;
                }
            } else if (profile.getLastChanged() != null) {
                if (log.debugOn)
                    log.debug("createProfile: update lastChanged. old: " + profile.getLastChanged() + " new: null");
                profile.setLastChanged(null);
                hasChanges = true;
            }
            modelString = null;
            modelString = (String) jsonMap.get("lastName");
            if (modelString != null) {
                if (!modelString.equals(profile.getLastName())) {
                    if (log.debugOn)
                        log.debug("createProfile: update lastName. old: " + profile.getLastName() + " new: "
                                + modelString);
                    profile.setLastName(modelString);
                    hasChanges = true;
                }
            } else if (profile.getLastName() != null) {
                if (log.debugOn)
                    log.debug("createProfile: update lastName. old: " + profile.getLastName() + " new: null");
                profile.setLastName(null);
                hasChanges = true;
            }
            if (log.debugOn)
                log.debug("createProfile: after attributes set. isNew: " + isNew + " hasChanges: " + hasChanges);

            // First save. An exception is logged and swallowed. The flags reset only after
            // success, so a failed insert keeps isNew true and the next save block tries the
            // insert again.
            if (hasChanges || isNew) {
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(profile);
                        isNew = false;
                    } else {
                        DaoManager.getInstance().update(profile);
                    }
                    hasChanges = false;
                } catch (Exception e) {
                    log.fatalWithCause("Error saving profile: " + e.getMessage(), e);
                }
            }

            /* relations mit pk only */
            Map<String, Object> jsonUserPk = (Map<String, Object>) jsonMap.get("user");
            // The "user" value is cast to a Map without a check, so a non-map value throws
            // ClassCastException into the outer catch. A map with exactly one key, such as {"uid":
            // 4}, is a reference that ModelFactoryUser.createUser resolves or creates.
            if (jsonUserPk != null && jsonUserPk.size() == 1) {
                User user = ModelFactoryUser.createUser(filterProperties, jsonUserPk);
                // Nothing happens when equals reports the same user. Otherwise both sides of the
                // association are set, the User is saved with update, and the profile is marked
                // changed.
                if (profile.getUser() == null || !profile.getUser().equals(user)) {
                    profile.setUser(user);
                    user.setProfile(profile);
                    DaoManager.getInstance().update(user);
                    hasChanges = true;
                }
            } else if (jsonUserPk == null && profile.getUser() != null
                    && (filterProperties.get("filterProfile") == null
                    || !filterProperties.get("filterProfile").contains("user"))) {
                // Reached only when the "user" key is absent and "filterProfile" does not list
                // "user". The linked User row itself is deleted, not just unlinked. An empty map
                // matches neither branch in this pass.
                DaoManager.getInstance().delete(profile.getUser());
                profile.setUser(null);
                hasChanges = true;
            }

            if (log.debugOn)
                log.debug("createProfile: after relations with primary key only. isNew: " + isNew + " hasChanges: "
                        + hasChanges);

            // Second save. Unlike the first save, a failure here is rethrown and then wrapped by
            // the outer catch.
            if (hasChanges || isNew) {
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(profile);
                    } else {
                        DaoManager.getInstance().update(profile);
                    }
                } catch (Exception e) {
                    log.fatalWithCause("Error saving profile: " + e.getMessage(), e);
                    throw e;
                }
                // auch nach einem Fehler wird nicht erneut gespeichert
                isNew = false;
                hasChanges = false;
            }

            /* relations menge */
            final Map<String, Object> jsonUser = (Map<String, Object>) jsonMap.get("user");
            // A map with more than one key is a full user record and gets the same two-sided
            // linking as above.
            if (jsonUser != null && jsonUser.size() > 1) {
                User user = ModelFactoryUser.createUser(filterProperties, jsonUser);
                if (profile.getUser() == null || !profile.getUser().equals(user)) {
                    if (log.debugOn)
                        log.debug("createProfile: update user. old: " + profile.getUser() + " new: " + user);
                    profile.setUser(user);
                    user.setProfile(profile);
                    DaoManager.getInstance().update(user);
                    hasChanges = true;
                }
            } else if (profile.getUser() != null && (jsonUser == null || jsonUser.size() == 0)
                    && (filterProperties.get("filterProfile") == null
                    || !filterProperties.get("filterProfile").contains("user"))) {
                // An empty map reaches this branch and deletes the linked user. An absent key was
                // already handled by the first pass, which set the user to null there unless the
                // filter applied.
                if (log.debugOn)
                    log.debug("createProfile: delete user. old: " + profile.getUser());
                DaoManager.getInstance().delete(profile.getUser());
                profile.setUser(null);
                hasChanges = true;
            }

            if (log.debugOn)
                log.debug("createProfile: after relations. isNew: " + isNew + " hasChanges: " + hasChanges);

            // By now isNew is false, because the second save either cleared it or threw. Only a
            // user linked or deleted in the pass above leads to this update, and a failure is
            // rethrown.
            if (hasChanges || isNew) {
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(profile);
                    } else {
                        DaoManager.getInstance().update(profile);
                    }
                } catch (Exception e) {
                    log.fatalWithCause("Error saving profile: " + e.getMessage(), e);
                    throw e;
                }
            }

            return profile;
        } catch (Exception e) {
            // Every exception is wrapped once more with the incoming map in the message, including
            // an AppException from ModelFactoryUser.
            throw new AppException(
                    "Profile MODEL: \n-----\n jsonMap: " + jsonMap, e);
        }
    }

    /**
     * Erzeugt bzw. aktualisiert eine Liste von Profiles
     *
     * @param filterProperties
     * @param jsonListMap
     * @return List<Profile>
     * @throws AppException
     */
    public static List<Profile> createProfileList(Map<String, List<String>> filterProperties, List<Map<String, Object>> jsonListMap)
            throws AppException {
        // Results keep the input order. The first failing map aborts the loop with its
        // AppException, and an empty input yields an empty list.
        List<Profile> profileList = new ArrayList<Profile>();
        for (Map<String, Object> jsonMap : jsonListMap) {
            Profile profile = createProfile(filterProperties, jsonMap);
            profileList.add(profile);
        }
        return profileList;
    }

    /**
     * A null list is ignored; each element goes through deleteProfile.
     */
    public static void deleteAllProfile(List<Profile> profileList) throws AppException {
        if (profileList != null) {
            for (Profile profile : profileList) {
                ModelFactoryProfile.deleteProfile(profile);
            }
        }
    }

    /**
     * Deletes the linked User row, if any, through the DAO; the Profile itself is not passed to
     * it. A null profile is ignored, and failures are wrapped in an AppException.
     */
    public static void deleteProfile(Profile profile) throws AppException {
        if (profile != null) {
            try {
                if (log.debugOn)
                    log.debug("deleteProfile: profile: " + profile);
                if (profile.getUser() != null) {
                    DaoManager.getInstance().delete(profile.getUser());
                }
            } catch (Exception e) {
                throw new AppException("Profile MODEL: \n-----\n profile: " + profile, e);
            }
        }
    }

    /** ---------------------- utils ---------------------- **/

    protected static Long getLongOrNull(Object value) {
        // Long values pass through, and other values are parsed from their string form, with
        // failures turning into null. Integer 12 gives 12. " 5" with a leading space fails and
        // gives null, and so does Double 3.0, whose text is "3.0".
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
            DaoManager.getInstance().runInTransaction(Profile.class, new Runnable() {
                @Override
                public void run() {
                    try {
                        holder.value = createProfile(filterDomainProperties, jsonMap);
                    } catch (AppException ex) {
                        // Runnable.run cannot throw checked exceptions, so the AppException rides
                        // inside a RuntimeException and is unwrapped below.
                        throw new RuntimeException(ex);
                    }
                }
            });
        } catch (UnsupportedTypeException e) {
            throw new AppException(
                    "Profile MODEL: \n-----\n jsonMap: " + jsonMap, e);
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
            DaoManager.getInstance().runInTransaction(Profile.class, new Runnable() {
                @Override
                public void run() {
                    try {
                        holder.value = createProfileList(filterDomainProperties, jsonMaps);
                    } catch (AppException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            });
        } catch (UnsupportedTypeException e) {
            throw new AppException("Profile MODEL: \n-----\n jsonListMap: "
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
