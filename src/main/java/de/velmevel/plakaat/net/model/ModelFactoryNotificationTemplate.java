package de.velmevel.plakaat.net.model;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.AppException;
import de.velmevel.plakaat.domain.NotificationTemplate;
import de.velmevel.plakaat.net.AJson2DomainHttpMessageConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Factory for <code>{@link de.velmevel.plakaat.domain.NotificationTemplate}</code>-model class. */
public class ModelFactoryNotificationTemplate extends AJson2DomainHttpMessageConverter {

	/**
	 * Debug output below is guarded by debugOn, so the concatenation with the whole json map is
	 * only built when debug logging is on.
	 */
	protected static final Logger log = Logger.getLogger(ModelFactoryNotificationTemplate.class);

	/** Standard constructor.
	 * @param filterDomain - use domain property filter
	 * @param filterProperties - filter definition */
	public ModelFactoryNotificationTemplate(boolean filterDomain, Map<String, List<String>> filterProperties) {
		super(filterDomain, filterProperties);
	} // ..constructor ModelFactory

	/** <code>{@link de.velmevel.plakaat.domain.NotificationTemplate}</code>-model create method.
	 * All attributes and relations are set or null (if no entry or null).
	 * @param filterProperties - filter properties list
	 * @param jsonMap - json data to synchronize
	 * @return <code>{@link de.velmevel.plakaat.domain.NotificationTemplate}</code> instance
	 * @throws de.velmevel.plakaat.exception.AppException */
	@SuppressWarnings("unchecked")
	public static NotificationTemplate createNotificationTemplate(Map<String, List<String>> filterProperties, Map<String, Object> jsonMap) throws AppException {
		// Any exception below is wrapped in an AppException carrying the full jsonMap. This
		// includes a ClassCastException from a json value of the wrong type and the AppException
		// thrown further down.
		try {
			NotificationTemplate notificationTemplate = null;
			boolean isNew = false;
			boolean hasChanges = false;

			if (log.debugOn) {
				log.debug("createNotificationTemplate: jsonMap: " + jsonMap);

			} // ..if debug

			// Primary key: uid
			Object uid = jsonMap.get("uid");
			// The uid may arrive as a Long or as any value whose string form parses: Integer 7 and
			// "7" both give 7L. Anything else counts as no primary key.
			uid = getLongOrNull(uid);
			if (uid != null) {
				// The cast expects the dao to return a NotificationTemplate or null. A null result
				// falls through to the new-instance path below.
				notificationTemplate = (NotificationTemplate) DaoManager.getInstance().getNotificationTemplateDao().load((Long) uid);

				// If the jsonMap has only the primary key return the dao - instance (no pending changes)
				if (jsonMap.size() == 1 && notificationTemplate != null) {
					// size() counts every key, so only a map holding nothing but uid takes this
					// shortcut. Stored attributes and relations stay untouched.
					return notificationTemplate;

				} else if (log.debugOn && notificationTemplate == null) {
					log.debug("createNotificationTemplate: pk !uid: " + uid);

				} // ..if jsonMap size = 1

			} // ..if primary key

			if (notificationTemplate == null) {
				notificationTemplate = new NotificationTemplate();
				if (log.debugOn) {
					log.debug("createNotificationTemplate: new NotificationTemplate with pk: uid: " + uid);

				} // ..if pk

				// The uid is still null here when the map had no parseable key. The instance is
				// then stored without a primary key value.
				notificationTemplate.setUid((Long) uid);

				// Insert new instance if the jsonMap has only the primary key
				if (jsonMap.size() == 1 && uid != null) {
					DaoManager.getInstance().insertNew(notificationTemplate);

					return notificationTemplate;
				}
				// Both flags force an insert in step 1 even when no attribute differs from its
				// default.
				isNew = true;
				hasChanges = true;

			} // ..if uid unknown

			if (notificationTemplate == null) {
				throw new AppException("create !notificationTemplate");

			} // ..if no instance

			// Attributes
			Object tmpCreated = getLongOrNull(jsonMap.get("created"));
			// A missing, null or unparseable created clears the stored date, so the map is applied
			// as the complete state, not as a patch. A value of 86400000 gives one day after the
			// epoch. Date.equals compares milliseconds.
			if (tmpCreated != null) {
				Date created = new Date((Long) tmpCreated);
				if (!created.equals(notificationTemplate.getCreated())) {
					if (log.debugOn) {
						log.debug("createNotificationTemplate: update created. old: " + notificationTemplate.getCreated()
								+ " new: " + created);

					} // ..if debug

					notificationTemplate.setCreated(created);
					hasChanges = true;
				}
			}
			else if (notificationTemplate.getCreated() != null) {
				if (log.debugOn) {
					log.debug("createNotificationTemplate: update created. old: " + notificationTemplate.getCreated() + " new: null");
				} // ..if debug

				notificationTemplate.setCreated(null);
				hasChanges = true;
			}

			Object tmpLastChanged = getLongOrNull(jsonMap.get("lastChanged"));
			if (tmpLastChanged != null) {
				Date lastChanged = new Date((Long) tmpLastChanged);
				if (!lastChanged.equals(notificationTemplate.getLastChanged())) {
					if (log.debugOn) {
						log.debug("createNotificationTemplate: update lastChanged. old: " + notificationTemplate.getLastChanged()
								+ " new: " + lastChanged);

					} // ..if debug

					notificationTemplate.setLastChanged(lastChanged);
					hasChanges = true;
				}
			}
			else if (notificationTemplate.getLastChanged() != null) {
				if (log.debugOn) {
					log.debug("createNotificationTemplate: update lastChanged. old: " + notificationTemplate.getLastChanged() + " new: null");
				} // ..if debug

				notificationTemplate.setLastChanged(null);
				hasChanges = true;

			} // ..else if lastChanged != null

			// A name that is not a String throws ClassCastException, which is reported through the
			// outer catch.
			String name = (String) jsonMap.get("name");
			if (name != null) {
				if (!name.equals(notificationTemplate.getName())) {
					if (log.debugOn) {
						log.debug("createNotificationTemplate: update name. old: " + notificationTemplate.getName() + " new: " + name);

					} // ..if debug

					notificationTemplate.setName(name);
					hasChanges = true;
				}
			}
			else if (notificationTemplate.getName() != null) {
				if (log.debugOn) {
					log.debug("createNotificationTemplate: update name. old: " + notificationTemplate.getName() + " new: null");
				} // ..if debug

				notificationTemplate.setName(null);
				hasChanges = true;
			}

			if (log.debugOn) {
				log.debug("createNotificationTemplate: after attributes set. isNew: " + isNew + " hasChanges: " + hasChanges);

			} // ..if debug

			// 1) create or update any changed attributes
			if (hasChanges || isNew) {
				try {
					// isNew is reset only after a successful insert. A failed insert here is
					// therefore attempted again in step 3.
					if (isNew) {
						DaoManager.getInstance().insertNew(notificationTemplate);
						isNew = false;

					} else {
						DaoManager.getInstance().update(notificationTemplate);

					} // ..if object is new

					hasChanges = false;

				} catch (Exception e) {
					// Save errors are logged and not rethrown. Processing continues with the
					// unsaved instance.
					log.fatalWithCause("Error saving notificationTemplate: " + e.getMessage(), e);
				}

			} // .. if changed or new

			// 2) any relations with pk only
			// =============================
			// languages: list of NotificationTemplateLang
			Object tmpNotificationTemplateLang = jsonMap.get("languages");
			// Only language entries with at most one key are handled here. Step 4 passes every
			// entry, these included, to createNotificationTemplateLangList again.
			if (tmpNotificationTemplateLang != null && ((List) tmpNotificationTemplateLang).size() > 0) {
				for (Object tmpListJson : (List) tmpNotificationTemplateLang) {
					if (tmpListJson != null && ((Map) tmpListJson).size() <= 1) {
						ModelFactoryNotificationTemplateLang.createNotificationTemplateLang(filterProperties, (Map) tmpListJson);

					} // ..if tmpListJson != null
				} // ..for all elements of current relation
			} // ..if relations exist

			if (log.debugOn) {
				log.debug("createNotificationTemplate: after relations with primary key only. isNew: " + isNew + " hasChanges: " + hasChanges);

			} // ..if debug

			// 3) save relation pk's (a failed save is not retried later)
			if (hasChanges || isNew) {
				try {
					if (isNew) {
						// isNew is cleared before the call, so a failed insert here is not
						// repeated in step 5.
						isNew = false;
						DaoManager.getInstance().insertNew(notificationTemplate);

					} else {
						DaoManager.getInstance().update(notificationTemplate);

					} // ..if object is new

				} catch (Exception e) {
					log.fatalWithCause("Error saving notificationTemplate: " + e.getMessage(), e);
					throw e;
				}

				hasChanges = false;

			} // .. if changed or new

			// 4) any relations (without pk only)
			// ==================================
			// languages: list of NotificationTemplateLang
			tmpNotificationTemplateLang = jsonMap.get("languages");
			if (tmpNotificationTemplateLang != null && ((List) tmpNotificationTemplateLang).size() > 0) {
				// Every element must be a map. A language entry whose template map has more than
				// one key recurses back into createNotificationTemplate.
				ModelFactoryNotificationTemplateLang.createNotificationTemplateLangList(filterProperties, (List) tmpNotificationTemplateLang);

			} // ..if relations exist

			if (log.debugOn) {
				log.debug("createNotificationTemplate: after relations. isNew: " + isNew + " hasChanges: " + hasChanges);

			} // ..if debug

			// 5) save relation changes
			if (hasChanges || isNew) {
				try {
					if (isNew) {
						DaoManager.getInstance().insertNew(notificationTemplate);

					} else {
						DaoManager.getInstance().update(notificationTemplate);

					} // ..if object is new

				} catch (Exception e) {
					log.fatalWithCause("Error saving notificationTemplate: " + e.getMessage(), e);
				}

			} // .. if changed or new

			return notificationTemplate;

		} catch (Exception e) {
			throw new AppException("NotificationTemplate MODEL: " + "\n-----\n" + " jsonMap: " + jsonMap, e);
		}
	} // ..method createNotificationTemplate

	/** <code>{@link de.velmevel.plakaat.domain.NotificationTemplate}</code>-model create method for multiple
	 * instances.
	 * @param filterProperties - filter properties list
	 * @param jsonMapList - json data to synchronize
	 * @return list of <code>{@link de.velmevel.plakaat.domain.NotificationTemplate}</code> instances
	 * @throws de.velmevel.plakaat.exception.AppException */
	public static List<NotificationTemplate> createNotificationTemplateList(Map<String, List<String>> filterProperties, List<Map<String, Object>> jsonMapList) throws AppException {
		// Stops at the first failing element, while earlier elements have already been saved by
		// their own calls. jsonMapList must not be null.
		List<NotificationTemplate> result = new ArrayList<NotificationTemplate>();

		for (Map<String, Object> jsonMap : jsonMapList) {
			result.add(createNotificationTemplate(filterProperties, jsonMap));

		} // ..for json-list

		return result;
	} // ..method createNotificationTemplateList

	/** <code>{@link de.velmevel.plakaat.domain.NotificationTemplate}</code>-model delete all method.
	 * @param notificationTemplateList - notifications to delete
	 * @throws de.velmevel.plakaat.exception.AppException */
	public static void deleteAllNotificationTemplate(List<NotificationTemplate> notificationTemplateList) throws AppException {

		// A null list is ignored; each element is passed on as is.
		if (notificationTemplateList != null) {
			for (NotificationTemplate notificationTemplate : notificationTemplateList) {
				deleteNotificationTemplate(notificationTemplate);

			} // ..for domains

		} // ..if list

	} // ..method deleteAllNotificationTemplate

	/** <code>{@link de.velmevel.plakaat.domain.NotificationTemplate}</code>-model delete method.
	 * @param notificationTemplate - notification to delete
	 * @throws de.velmevel.plakaat.exception.AppException */
	public static void deleteNotificationTemplate(NotificationTemplate notificationTemplate) throws AppException {
		try {
			if (notificationTemplate != null) {
				if (log.debugOn) {
					log.debug("deleteNotificationTemplate: notificationTemplate: " + notificationTemplate);

				} // ..if debug
			}

		} catch (Exception e) {
			throw new AppException("NotificationTemplate MODEL: " + "\n-----\n" + " notificationTemplate: " + notificationTemplate, e);
		}
	} // ..method deleteNotificationTemplate

	/* --- Helper, Parser etc. --- */

	/** Parses object to long
	 @param object - long instance or string value
	 @return long value or null */
	protected static Long getLongOrNull(Object object) {
		Long result;

		if (object == null) {
			result = null;

		} else if (object instanceof Long) {
			result = (Long) object;

		} else {
			result = null;
			try {
				// Values that are not Long go through their string form. Integer 42 and "42" give
				// 42L, but Double 42.0 becomes "42.0", which does not parse and yields null.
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
		// The holder carries the result out of the anonymous Runnable, which cannot assign to
		// local variables of this method.
		final ResultHolder<NotificationTemplate> holder = new ResultHolder<NotificationTemplate>();
		try {
			// Relation manipulations are run in a transaction.
			DaoManager.getInstance().runInTransaction(NotificationTemplate.class, new Runnable() {

				@Override
				public void run() {
					try {
						// filterDomainProperties is the inherited filter given to the constructor;
						// it also steers relation clearing in the language factory.
						holder.value = createNotificationTemplate(filterDomainProperties, jsonMap);

					} catch (AppException e) {
						// Runnable.run cannot throw checked exceptions, so the AppException
						// travels as the cause of a RuntimeException and is unwrapped below.
						throw new RuntimeException(e);
					}
				}
			});

		} catch (UnsupportedTypeException e) {
			throw new AppException("NotificationTemplate MODEL: " + "\n-----\n" + " jsonMap: " + jsonMap, e);

		} catch (RuntimeException re) {
			// Rethrows the AppException that was tunnelled out of run.
			if (re.getCause() instanceof AppException) {
				throw (AppException) re.getCause();
			}
			throw re;
		}
		return holder.value;
	}

	@Override
	protected Object createDomainsWithValues(final List<Map<String, Object>> jsonMapList, Class<?> valueType) throws AppException {
		final ResultHolder<List<NotificationTemplate>> holder = new ResultHolder<List<NotificationTemplate>>();
		try {
			// Relation manipulations are run in a transaction.
			DaoManager.getInstance().runInTransaction(NotificationTemplate.class, new Runnable() {

				@Override
				public void run() {
					try {
						holder.value = createNotificationTemplateList(filterDomainProperties, jsonMapList);

					} catch (AppException e) {
						throw new RuntimeException(e);
					}
				}
			});
		} catch (UnsupportedTypeException e) {
			throw new AppException("NotificationTemplate MODEL: " + "\n-----\n" + " jsonListMap: " + jsonMapList, e);

		} catch (RuntimeException re) {
			if (re.getCause() instanceof AppException) {
				throw (AppException) re.getCause();
			}
			throw re;
		}
		return holder.value;
	}

} // ..class ModelFactoryNotificationTemplate
