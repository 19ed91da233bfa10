/*
 * Turns JSON-decoded maps into persisted Notification entities. createNotification looks up an
 * existing row by its uid key or starts a new one, then copies each known property from the map
 * onto it, tracking whether anything changed, and saves through DaoManager's insertNew or update.
 * createNotificationList applies this to each map in order. The two overridden converter hooks run
 * those factories inside a DaoManager transaction for the Notification type and unwrap
 * AppException from the RuntimeException the Runnable needs. getLongOrNull normalizes the numeric
 * properties, and the delete methods only log what they receive.
 */
package de.velmevel.plakaat.net.model;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.AppException;
import de.velmevel.plakaat.domain.Notification;
import de.velmevel.plakaat.net.AJson2DomainHttpMessageConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Converter hooks plus static factories; the static methods keep no state beyond the shared
 * logger, so they can be called without an instance.
 */
public class ModelFactoryNotification extends AJson2DomainHttpMessageConverter {

  /**
   * Every debug call below is guarded by debugOn, so the string concatenation of maps and entities
   * only happens when debug logging is enabled.
   */
  static protected final Logger log = Logger.getLogger(ModelFactoryNotification.class);

  /**
   * Both arguments go straight to the superclass; the anonymous Runnables below read the inherited
   * filterDomainProperties rather than a field of this class.
   */
  public ModelFactoryNotification(boolean filterEnabled, Map<String, List<String>> filterDomainProperties) {
    super(filterEnabled, filterDomainProperties);
  }

  /**
   * Any exception inside, including a ClassCastException from a non-String value under a text key
   * or the NullPointerException a null jsonMap causes, is wrapped by the outer catch into an
   * AppException carrying the whole map. A key that is absent and a key mapped to null are treated
   * alike: the property is cleared. So a partial map erases the properties it leaves out, except
   * in the uid-only shortcuts.
   */
  public static Notification createNotification(Map<String, List<String>> filterDomainProperties, Map<String, Object> jsonMap) throws AppException {
    try {
      boolean hasChanges = false;
      boolean isNew = false;
      Notification notification = null;

      if (log.debugOn) {
        log.debug("createNotification: jsonMap: " + jsonMap);
      }

      // determine primary key
      Long uid = getLongOrNull(jsonMap.get("uid"));

      // A uid that is missing or not parseable as a long (for example "abc") gives null, so no
      // lookup happens and a fresh entity with a null uid is built.
      if (uid != null) {
        notification = DaoManager.getInstance().getNotificationDao().load(uid);
        // IF json only has uid: get by id or return
        if (jsonMap.size() == 1 && notification != null) {
          return notification;
        }
        if (log.debugOn && notification == null) {
          log.debug("createNotification: pk !uid: " + uid);
        }
      }

      // Reached when there was no uid or the load found nothing; the new entity keeps the
      // requested uid so a client-chosen key is stored as given.
      if (notification == null) {
        notification = new Notification();
        if (log.debugOn) {
          log.debug("createNotification: new Notification with pk: uid: " + uid);
        }
        notification.setUid(uid);
        isNew = true;
        // A new entity is always marked as changed so it reaches the insert below even if every
        // property in the map is null.
        hasChanges = true;
        // IF json only has uid: return new notification
        if (jsonMap.size() == 1 && uid != null) {
          DaoManager.getInstance().insertNew(notification);
          return notification;
        }
      }

      // should never occur
      if (notification == null) {
        // Thrown inside the try, so it too ends up wrapped in another AppException by the outer
        // catch.
        throw new AppException("create !notification");
      }

      // --- individual properties

      // property
      String alertMsg = (String) jsonMap.get("alertMsg");
      // Each property block follows the same rule: a non-null value that differs from the stored
      // one is set and marks a change; a null value clears a stored non-null value and marks a
      // change; equal values leave hasChanges as it was.
      if (alertMsg != null) {
        if (!alertMsg.equals(notification.getAlertMsg())) {
          if (log.debugOn) {
            log.debug("createNotification: update alertMsg. old: " + notification.getAlertMsg() + " new: " + alertMsg);
          }
          notification.setAlertMsg(alertMsg);
          hasChanges = true;
        }
      } else if (notification.getAlertMsg() != null) {
        if (log.debugOn) {
          log.debug("createNotification: update alertMsg. old: " + notification.getAlertMsg() + " new: null");
        }
        notification.setAlertMsg(null);
        hasChanges = true;
      }

      // property
      Long badgeNumber = getLongOrNull(jsonMap.get("badgeNumber"));
      if (badgeNumber != null) {
        if (!badgeNumber.equals(notification.getBadgeNumber())) {
          if (log.debugOn) {
            log.debug("createNotification: update badgeNumber. old: " + notification.getBadgeNumber() + " new: " + badgeNumber);
          }
          notification.setBadgeNumber(badgeNumber);
          hasChanges = true;
        }
      } else if (notification.getBadgeNumber() != null) {
        if (log.debugOn) {
          log.debug("createNotification: update badgeNumber. old: " + notification.getBadgeNumber() + " new: null");
        }
        notification.setBadgeNumber(null);
        hasChanges = true;
      }

      // property
      String cmd = (String) jsonMap.get("cmd");
      if (cmd != null) {
        if (!cmd.equals(notification.getCmd())) {
          if (log.debugOn) {
            log.debug("createNotification: update cmd. old: " + notification.getCmd() + " new: " + cmd);
          }
          notification.setCmd(cmd);
          hasChanges = true;
        }
      } else if (notification.getCmd() != null) {
        if (log.debugOn) {
          log.debug("createNotification: update cmd. old: " + notification.getCmd() + " new: null");
        }
        notification.setCmd(null);
        hasChanges = true;
      }

      // property
      String contentClass = (String) jsonMap.get("contentClass");
      if (contentClass != null) {
        if (!contentClass.equals(notification.getContentClass())) {
          if (log.debugOn) {
            log.debug("createNotification: update contentClass. old: " + notification.getContentClass() + " new: " + contentClass);
          }
          notification.setContentClass(contentClass);
          hasChanges = true;
        }
      } else if (notification.getContentClass() != null) {
        if (log.debugOn) {
          log.debug("createNotification: update contentClass. old: " + notification.getContentClass() + " new: null");
        }
        notification.setContentClass(null);
        hasChanges = true;
      }

      // property
      Long contentUid = getLongOrNull(jsonMap.get("contentUid"));
      if (contentUid != null) {
        if (!contentUid.equals(notification.getContentUid())) {
          if (log.debugOn) {
            log.debug("createNotification: update contentUid. old: " + notification.getContentUid() + " new: " + contentUid);
          }
          notification.setContentUid(contentUid);
          hasChanges = true;
        }
      } else if (notification.getContentUid() != null) {
        if (log.debugOn) {
          log.debug("createNotification: update contentUid. old: " + notification.getContentUid() + " new: null");
        }
        notification.setContentUid(null);
        hasChanges = true;
      }

      // property
      Long created = getLongOrNull(jsonMap.get("created"));
      // The JSON value is taken as milliseconds since the epoch; Date.equals compares those
      // millisecond values, so a resend of the same number is not counted as a change.
      if (created != null) {
        java.util.Date date = new java.util.Date(created);
        if (!date.equals(notification.getCreated())) {
          if (log.debugOn) {
            log.debug("createNotification: update created. old: " + notification.getCreated() + " new: " + date);
          }
          notification.setCreated(date);
          hasChanges = true;
        }
      } else if (notification.getCreated() != null) {
        if (log.debugOn) {
          log.debug("createNotification: update created. old: " + notification.getCreated() + " new: null");
        }
        notification.setCreated(null);
        hasChanges = true;
      }

      // property
      String customMsg = (String) jsonMap.get("customMsg");
      if (customMsg != null) {
        if (!customMsg.equals(notification.getCustomMsg())) {
          if (log.debugOn) {
            log.debug("createNotification: update customMsg. old: " + notification.getCustomMsg() + " new: " + customMsg);
          }
          notification.setCustomMsg(customMsg);
          hasChanges = true;
        }
      } else if (notification.getCustomMsg() != null) {
        if (log.debugOn) {
          log.debug("createNotification: update customMsg. old: " + notification.getCustomMsg() + " new: null");
        }
        notification.setCustomMsg(null);
        hasChanges = true;
      }

      // property
      String forcePushType = (String) jsonMap.get("forcePushType");
      if (forcePushType != null) {
        if (!forcePushType.equals(notification.getForcePushType())) {
          if (log.debugOn) {
            log.debug("createNotification: update forcePushType. old: " + notification.getForcePushType() + " new: " + forcePushType);
          }
          notification.setForcePushType(forcePushType);
          hasChanges = true;
        }
      } else if (notification.getForcePushType() != null) {
        if (log.debugOn) {
          log.debug("createNotification: update forcePushType. old: " + notification.getForcePushType() + " new: null");
        }
        notification.setForcePushType(null);
        hasChanges = true;
      }

      // property
      Long lastChanged = getLongOrNull(jsonMap.get("lastChanged"));
      // Same millisecond conversion and comparison as for created.
      if (lastChanged != null) {
        java.util.Date date = new java.util.Date(lastChanged);
        if (!date.equals(notification.getLastChanged())) {
          if (log.debugOn) {
            log.debug("createNotification: update lastChanged. old: " + notification.getLastChanged() + " new: " + date);
          }
          notification.setLastChanged(date);
          hasChanges = true;
        }
      } else if (notification.getLastChanged() != null) {
        if (log.debugOn) {
          log.debug("createNotification: update lastChanged. old: " + notification.getLastChanged() + " new: null");
        }
        notification.setLastChanged(null);
        hasChanges = true;
      }

      // property
      String name = (String) jsonMap.get("name");
      if (name != null) {
        if (!name.equals(notification.getName())) {
          if (log.debugOn) {
            log.debug("createNotification: update name. old: " + notification.getName() + " new: " + name);
          }
          notification.setName(name);
          hasChanges = true;
        }
      } else if (notification.getName() != null) {
        if (log.debugOn) {
          log.debug("createNotification: update name. old: " + notification.getName() + " new: null");
        }
        notification.setName(null);
        hasChanges = true;
      }

      // property
      Long recipientUid = getLongOrNull(jsonMap.get("recipientUid"));
      if (recipientUid != null) {
        if (!recipientUid.equals(notification.getRecipientUid())) {
          if (log.debugOn) {
            log.debug("createNotification: update recipientUid. old: " + notification.getRecipientUid() + " new: " + recipientUid);
          }
          notification.setRecipientUid(recipientUid);
          hasChanges = true;
        }
      } else if (notification.getRecipientUid() != null) {
        if (log.debugOn) {
          log.debug("createNotification: update recipientUid. old: " + notification.getRecipientUid() + " new: null");
        }
        notification.setRecipientUid(null);
        hasChanges = true;
      }

      // property
      String reqId = (String) jsonMap.get("reqId");
      if (reqId != null) {
        if (!reqId.equals(notification.getReqId())) {
          if (log.debugOn) {
            log.debug("createNotification: update reqId. old: " + notification.getReqId() + " new: " + reqId);
          }
          notification.setReqId(reqId);
          hasChanges = true;
        }
      } else if (notification.getReqId() != null) {
        if (log.debugOn) {
          log.debug("createNotification: update reqId. old: " + notification.getReqId() + " new: null");
        }
        notification.setReqId(null);
        hasChanges = true;
      }

      // property
      Long senderUid = getLongOrNull(jsonMap.get("senderUid"));
      if (senderUid != null) {
        if (!senderUid.equals(notification.getSenderUid())) {
          if (log.debugOn) {
            log.debug("createNotification: update senderUid. old: " + notification.getSenderUid() + " new: " + senderUid);
          }
          notification.setSenderUid(senderUid);
          hasChanges = true;
        }
      } else if (notification.getSenderUid() != null) {
        if (log.debugOn) {
          log.debug("createNotification: update senderUid. old: " + notification.getSenderUid() + " new: null");
        }
        notification.setSenderUid(null);
        hasChanges = true;
      }

      // property
      String sound = (String) jsonMap.get("sound");
      if (sound != null) {
        if (!sound.equals(notification.getSound())) {
          if (log.debugOn) {
            log.debug("createNotification: update sound. old: " + notification.getSound() + " new: " + sound);
          }
          notification.setSound(sound);
          hasChanges = true;
        }
      } else if (notification.getSound() != null) {
        if (log.debugOn) {
          log.debug("createNotification: update sound. old: " + notification.getSound() + " new: null");
        }
        notification.setSound(null);
        hasChanges = true;
      }

      // property
      String state = (String) jsonMap.get("state");
      if (state != null) {
        if (!state.equals(notification.getState())) {
          if (log.debugOn) {
            log.debug("createNotification: update state. old: " + notification.getState() + " new: " + state);
          }
          notification.setState(state);
          hasChanges = true;
        }
      } else if (notification.getState() != null) {
        if (log.debugOn) {
          log.debug("createNotification: update state. old: " + notification.getState() + " new: null");
        }
        notification.setState(null);
        hasChanges = true;
      }

      // property
      String systemMessageId = (String) jsonMap.get("systemMessageId");
      if (systemMessageId != null) {
        if (!systemMessageId.equals(notification.getSystemMessageId())) {
          if (log.debugOn) {
            log.debug("createNotification: update systemMessageId. old: " + notification.getSystemMessageId() + " new: " + systemMessageId);
          }
          notification.setSystemMessageId(systemMessageId);
          hasChanges = true;
        }
      } else if (notification.getSystemMessageId() != null) {
        if (log.debugOn) {
          log.debug("createNotification: update systemMessageId. old: " + notification.getSystemMessageId() + " new: null");
        }
        notification.setSystemMessageId(null);
        hasChanges = true;
      }

      // property
      String trackableToken = (String) jsonMap.get("trackableToken");
      if (trackableToken != null) {
        if (!trackableToken.equals(notification.getTrackableToken())) {
          if (log.debugOn) {
            log.debug("createNotification: update trackableToken. old: " + notification.getTrackableToken() + " new: " + trackableToken);
          }
          notification.setTrackableToken(trackableToken);
          hasChanges = true;
        }
      } else if (notification.getTrackableToken() != null) {
        if (log.debugOn) {
          log.debug("createNotification: update trackableToken. old: " + notification.getTrackableToken() + " new: null");
        }
        notification.setTrackableToken(null);
        hasChanges = true;
      }

      // property
      String type = (String) jsonMap.get("type");
      if (type != null) {
        if (!type.equals(notification.getType())) {
          if (log.debugOn) {
            log.debug("createNotification: update type. old: " + notification.getType() + " new: " + type);
          }
          notification.setType(type);
          hasChanges = true;
        }
      } else if (notification.getType() != null) {
        if (log.debugOn) {
          log.debug("createNotification: update type. old: " + notification.getType() + " new: null");
        }
        notification.setType(null);
        hasChanges = true;
      }

      if (log.debugOn) {
        log.debug("createNotification: after attributes set. isNew: " + isNew + " hasChanges: " + hasChanges);
      }

      // save or update Notification entity
      if (hasChanges || isNew) {
        try {
          if (isNew) {
            DaoManager.getInstance().insertNew(notification);
            // Cleared right after a successful insert so a later block calls update instead of
            // inserting the same entity twice.
            isNew = false;
          } else {
            DaoManager.getInstance().update(notification);
          }
          hasChanges = false;
        } catch (Exception e) {
          log.fatalWithCause("Error saving notification: " + e.getMessage(), e);
        }
      }

      if (log.debugOn) {
        log.debug("createNotification: after relations with primary key only. isNew: " + isNew + " hasChanges: " + hasChanges);
      }

      // save or update Notification entity; a failure of this retry is passed on to the caller
      if (hasChanges || isNew) {
        try {
          if (isNew) {
            DaoManager.getInstance().insertNew(notification);
          } else {
            DaoManager.getInstance().update(notification);
          }
        } catch (Exception e) {
          log.fatalWithCause("Error saving notification: " + e.getMessage(), e);
          throw e;
        }
        // Reached only after a successful save, because a failure leaves through the throw above.
        isNew = false;
        hasChanges = false;
      }

      if (log.debugOn) {
        log.debug("createNotification: after relations. isNew: " + isNew + " hasChanges: " + hasChanges);
      }

      // save or update Notification entity
      if (hasChanges || isNew) {
        try {
          if (isNew) {
            DaoManager.getInstance().insertNew(notification);
          } else {
            DaoManager.getInstance().update(notification);
          }
        } catch (Exception e) {
          log.fatalWithCause("Error saving notification: " + e.getMessage(), e);
        }
      }

      // Returns the loaded or new instance after the property updates, whether or not any save was
      // needed.
      return notification;
    } catch (Exception e) {
      // Wraps with the full map in the message, which helps trace which payload failed but can
      // make the message large.
      throw new AppException("Notification MODEL: \n-----\n jsonMap: " + jsonMap, e);
    }
  }

  // factory method for list of Notification
  public static List<Notification> createNotificationList(Map<String, List<String>> filterDomainProperties, List<Map<String, Object>> jsonList) throws AppException {
    // An empty input list yields an empty result; a null list throws a NullPointerException from
    // the loop, which is not wrapped here.
    List<Notification> list = new ArrayList<Notification>();
    for (Map<String, Object> jsonMap : jsonList) {
      // Maps are processed in input order and the first failing map aborts the loop with its
      // AppException; entities already handled for earlier maps may have been saved by then.
      list.add(createNotification(filterDomainProperties, jsonMap));
    }
    return list;
  }

  // deletes each Notification of the list
  public static void deleteAllNotification(List<Notification> list) throws AppException {
    // A null list is accepted as nothing to do; null elements are passed on and ignored by
    // deleteNotification.
    if (list != null) {
      for (Notification notification : list) {
        deleteNotification(notification);
      }
    }
  }

  // only logs the Notification to delete
  public static void deleteNotification(Notification notification) throws AppException {
    try {
      // Null is silently skipped; nothing is removed from storage here.
      if (notification != null) {
        if (log.debugOn) {
          log.debug("deleteNotification: notification: " + notification);
        }
      }
    } catch (Exception e) {
      throw new AppException("Notification MODEL: \n-----\n notification: " + notification, e);
    }
  }

  // returns the value as Long, or null if it is missing or not a number
  protected static Long getLongOrNull(Object inputValue) {
    Long outputValue;
    outputValue = null;

    // Long values are returned as they are; every other type is turned into its string form and
    // parsed, for example Integer 42 gives "42" and then 42L.
    if (inputValue == null) {
      outputValue = null;
    } else if (inputValue instanceof Long) {
      outputValue = (Long) inputValue;
    } else {
      try {
        // Parsing needs a plain integer text, so "42.0", "", " 42" or a value beyond the long
        // range all fail here.
        outputValue = Long.parseLong("" + inputValue);
      } catch (Exception e) {
      }
    }

    return outputValue;
  }

  @Override
  protected Object createDomainWithValues(final Map<String, Object> jsonMap, Class<?> domainClass) throws AppException {
    // The result is passed out through a holder because the anonymous Runnable can only assign to
    // a field, not to a local variable of this method.
    final ResultHolder holder = new ResultHolder<>();
    try {
      // Runs the whole create or update of one notification inside a transaction scoped to the
      // Notification type.
      DaoManager.getInstance().runInTransaction(Notification.class, new Runnable() {
        @Override
        public void run() {
          try {
            holder.value = createNotification(filterDomainProperties, jsonMap);
          } catch (AppException ex) {
            // Runnable.run cannot throw checked exceptions, so the AppException is carried out in
            // a RuntimeException and unwrapped below.
            throw new RuntimeException(ex);
          }
        }
      });
    } catch (UnsupportedTypeException ex) {
      // UnsupportedTypeException from runInTransaction is turned into an AppException with the map
      // in its message.
      throw new AppException("Notification MODEL: \n-----\n jsonMap: " + jsonMap, ex);
    } catch (RuntimeException e) {
      // Restores the original AppException thrown inside the Runnable; any other RuntimeException,
      // or one with a different cause, is rethrown unchanged.
      if (e.getCause() instanceof AppException) {
        throw (AppException) e.getCause();
      }
      throw e;
    }
    // Either the Notification built by createNotification or, if run never set it, null.
    return holder.value;
  }

  @Override
  protected Object createDomainsWithValues(final List<Map<String, Object>> jsonListMap, Class<?> domainClass) throws AppException {
    // Same holder pattern as createDomainWithValues, here carrying the list built for all maps.
    final ResultHolder holder = new ResultHolder<>();
    try {
      // All maps of the list are handled in one transaction rather than one transaction per map.
      DaoManager.getInstance().runInTransaction(Notification.class, new Runnable() {
        @Override
        public void run() {
          try {
            holder.value = createNotificationList(filterDomainProperties, jsonListMap);
          } catch (AppException ex) {
            // Same wrapping of the checked AppException as in createDomainWithValues, undone in
            // the catch below.
            throw new RuntimeException(ex);
          }
        }
      });
    } catch (UnsupportedTypeException ex) {
      throw new AppException("Notification MODEL: \n-----\n jsonListMap: " + jsonListMap, ex);
    } catch (RuntimeException e) {
      // Only an AppException cause is unwrapped; every other runtime failure propagates as thrown.
      if (e.getCause() instanceof AppException) {
        throw (AppException) e.getCause();
      }
      throw e;
    }
    // The list returned by createNotificationList, in the same order as jsonListMap, or null if
    // run never set it.
    return holder.value;
  }

}
