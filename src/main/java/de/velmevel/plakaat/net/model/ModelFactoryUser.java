/*
 * Turns a JSON-derived map into a persisted User by loading it by its "uid" key or creating it,
 * then syncing its scalar fields and its relations to the map and saving it. The related entities
 * are built through the Client, Device, Profile, Role, Image and UserContent model factories, all
 * reached through the DaoManager singleton. Each scalar key present in the map overwrites the
 * stored value, and each absent one clears it. Relations are handled in two passes: bare
 * references (maps with at most one key) first, then full entity maps, with a save after each
 * stage. The two overrides run that work inside a User transaction, and deleteUser removes a
 * user's dependent rows.
 */
package de.velmevel.plakaat.net.model;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.EntityRepository;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.AppException;
import de.velmevel.plakaat.dao.User_scannedImagesDao;
import de.velmevel.plakaat.domain.Client;
import de.velmevel.plakaat.domain.Device;
import de.velmevel.plakaat.domain.Image;
import de.velmevel.plakaat.domain.Profile;
import de.velmevel.plakaat.domain.Role;
import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.domain.UserContent;
import de.velmevel.plakaat.domain.User_scannedImages;
import de.velmevel.plakaat.net.AJson2DomainHttpMessageConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message converter for User payloads: the superclass handles the conversion, and these overrides
 * and static helpers build and save the domain objects.
 */
public class ModelFactoryUser extends AJson2DomainHttpMessageConverter {

	protected static final Logger log = Logger.getLogger(ModelFactoryUser.class);

	/**
	 * Both arguments are handed to the superclass unchanged.
	 */
	public ModelFactoryUser(boolean detailed,
			Map<String, List<String>> filterDomainProperties) {
		super(detailed, filterDomainProperties);
	}

	/**
	 * Builds or updates one User from jsonMap and returns it after saving. filterProperties is
	 * passed down to the other factories and is also checked under "filterUser". A name in that
	 * list keeps the relation of that name from being cleared or deleted when the map leaves it
	 * out. A map holding only "uid" returns the stored user untouched, or inserts an empty one
	 * with that uid if none is stored. Any failure leaves as an AppException.
	 */
	public static User createUser(Map<String, List<String>> filterProperties,
			Map<String, Object> jsonMap) throws AppException {
		try {
			if (log.debugOn) {
				log.debug("createUser: jsonMap: " + jsonMap);
			}
			User user = null;
			boolean hasChanges = false;
			boolean isNew = false;
			// get pk
			Long pk = getLongOrNull(jsonMap.get("uid"));
			// try to load entity by pk
			if (pk != null) {
				// A null pk skips the lookup, so a map without a usable "uid" always leads to a
				// new User whose uid is null.
				user = DaoManager.getInstance().getUserDao().load(pk);
				// Size 1 here means "uid" is the only key, so the map is a bare reference. For
				// example, {"uid":7} returns user 7 as stored, without comparing or saving
				// anything.
				if (jsonMap.size() == 1 && user != null) {
					return user;
				}
				if (log.debugOn && user == null) {
					log.debug("createUser: pk !uid: " + pk);
				}
			}
			// create new entity if pk not loaded
			if (user == null) {
				user = new User();
				if (log.debugOn) {
					log.debug("createUser: new User with pk: uid: " + pk);
				}
				user.setUid(pk);
				hasChanges = true;
				isNew = true;
				// Same reference case, but no row exists: the user is inserted with only its uid
				// set, and none of the attribute or relation steps below run.
				if (jsonMap.size() == 1 && pk != null) {
					DaoManager.getInstance().insertNew(user);
					return user;
				}
			}

			// check for error
			if (user == null) {
				throw new AppException("create !user");
			}

			// set attributes
			if (jsonMap.get("active") != null) {
				// Every scalar block follows one rule: a non-null value in the map replaces a
				// different stored value, and a missing or null key sets a non-null stored value
				// to null. Given {"uid":3,"mail":"x"}, a user with a stored phone loses it. The
				// casts are unchecked, so a string "true" here throws ClassCastException, which
				// the outer catch turns into an AppException.
				Boolean active = (Boolean) jsonMap.get("active");
				if (!active.equals(user.getActive())) {
					hasChanges = true;
					if (log.debugOn) {
						log.debug("createUser: update active. old: "
								+ user.getActive() + " new: " + active);
					}
					user.setActive(active);
				}
			} else if (user.getActive() != null) {
				hasChanges = true;
				if (log.debugOn) {
					log.debug("createUser: update active. old: "
							+ user.getActive() + " new: null");
				}
				user.setActive(null);
			}
			if (jsonMap.get("admin") != null) {
				Boolean admin = (Boolean) jsonMap.get("admin");
				if (!admin.equals(user.getAdmin())) {
					hasChanges = true;
					if (log.debugOn) {
						log.debug("createUser: update admin. old: "
								+ user.getAdmin() + " new: " + admin);
					}
					user.setAdmin(admin);
				}
			} else if (user.getAdmin() != null) {
				hasChanges = true;
				if (log.debugOn) {
					log.debug("createUser: update admin. old: "
							+ user.getAdmin() + " new: null");
				}
				user.setAdmin(null);
			}
			// The epoch millis may arrive as a Long, another number or a digit string, through
			// getLongOrNull. For example, 0 becomes the Date for 1970-01-01T00:00:00Z. Any value
			// getLongOrNull cannot parse counts as absent and clears the stored date.
			Long createdMillis = getLongOrNull(jsonMap.get("created"));
			if (createdMillis != null) {
				Date created = new Date(createdMillis);
				if (!created.equals(user.getCreated())) {
					hasChanges = true;
					if (log.debugOn) {
						log.debug("createUser: update created. old: "
								+ user.getCreated() + " new: " + created);
					}
					user.setCreated(created);
				}
			} else if (user.getCreated() != null) {
				hasChanges = true;
				if (log.debugOn) {
					log.debug("createUser: update created. old: "
							+ user.getCreated() + " new: null");
				}
				user.setCreated(null);
			}
			if (jsonMap.get("language") != null) {
				String language = (String) jsonMap.get("language");
				if (!language.equals(user.getLanguage())) {
					hasChanges = true;
					if (log.debugOn) {
						log.debug("createUser: update language. old: "
								+ user.getLanguage() + " new: " + language);
					}
					user.setLanguage(language);
				}
			} else if (user.getLanguage() != null) {
				hasChanges = true;
				if (log.debugOn) {
					log.debug("createUser: update language. old: "
							+ user.getLanguage() + " new: null");
				}
				user.setLanguage(null);
			}
			Long lastChangedMillis = getLongOrNull(jsonMap.get("lastChanged"));
			if (lastChangedMillis != null) {
				Date lastChanged = new Date(lastChangedMillis);
				if (!lastChanged.equals(user.getLastChanged())) {
					hasChanges = true;
					if (log.debugOn) {
						log.debug("createUser: update lastChanged. old: "
								+ user.getLastChanged() + " new: "
								+ lastChanged);
					}
					user.setLastChanged(lastChanged);
				}
			} else if (user.getLastChanged() != null) {
				hasChanges = true;
				if (log.debugOn) {
					log.debug("createUser: update lastChanged. old: "
							+ user.getLastChanged() + " new: null");
				}
				user.setLastChanged(null);
			}
			if (jsonMap.get("mail") != null) {
				String mail = (String) jsonMap.get("mail");
				if (!mail.equals(user.getMail())) {
					hasChanges = true;
					if (log.debugOn) {
						log.debug("createUser: update mail. old: "
								+ user.getMail() + " new: " + mail);
					}
					user.setMail(mail);
				}
			} else if (user.getMail() != null) {
				hasChanges = true;
				if (log.debugOn) {
					log.debug("createUser: update mail. old: "
							+ user.getMail() + " new: null");
				}
				user.setMail(null);
			}
			if (jsonMap.get("password") != null) {
				// Unlike the other fields, neither password debug line includes the old or new
				// value.
				String password = (String) jsonMap.get("password");
				if (!password.equals(user.getPassword())) {
					hasChanges = true;
					if (log.debugOn) {
						log.debug("createUser: update password.");
					}
					user.setPassword(password);
				}
			} else if (user.getPassword() != null) {
				hasChanges = true;
				if (log.debugOn) {
					log.debug("createUser: update password. new: null");
				}
				user.setPassword(null);
			}
			if (jsonMap.get("phone") != null) {
				String phone = (String) jsonMap.get("phone");
				if (!phone.equals(user.getPhone())) {
					hasChanges = true;
					if (log.debugOn) {
						log.debug("createUser: update phone. old: "
								+ user.getPhone() + " new: " + phone);
					}
					user.setPhone(phone);
				}
			} else if (user.getPhone() != null) {
				hasChanges = true;
				if (log.debugOn) {
					log.debug("createUser: update phone. old: "
							+ user.getPhone() + " new: null");
				}
				user.setPhone(null);
			}

			// persist entity
			if (log.debugOn) {
				log.debug("createUser: after attributes set. isNew: " + isNew
						+ " hasChanges: " + hasChanges);
			}
			// The first save makes sure the row exists before the relation code below reads
			// user.getUid(). A failure here is only logged, and processing goes on with isNew
			// still true.
			if (hasChanges || isNew) {
				try {
					if (isNew) {
						DaoManager.getInstance().insertNew(user);
						isNew = false;
						hasChanges = false;
					} else {
						DaoManager.getInstance().update(user);
						hasChanges = false;
					}
				} catch (Exception e) {
					log.fatalWithCause("Error saving user: " + e.getMessage(), e);
				}
			}

			// relations with primary key only

			if (jsonMap.get("client") != null
					&& ((Map<String, Object>) jsonMap.get("client")).size() == 1) {
				// The reference pass handles only single-key maps, which are typically just a uid.
				// The full-data maps (size > 1) wait until after the second save further down.
				Client client = ModelFactoryClient.createClient(
						filterProperties,
						(Map<String, Object>) jsonMap.get("client"));
				if (user.getClient() == null || !user.getClient().equals(client)) {
					hasChanges = true;
					user.setClient(client);
				}
			} else if (jsonMap.get("client") == null
					&& user.getClient() != null
					&& (((Map<String, Object>) jsonMap.get("client")) == null || ((Map<String, Object>) jsonMap
							.get("client")).size() == 0)) {
				// Clearing happens only when "filterUser" is missing or does not name the
				// relation. With {"filterUser":["client"]}, a map without "client" leaves the
				// user's client in place.
				if (filterProperties.get("filterUser") == null
						|| !filterProperties.get("filterUser").contains(
								"client")) {
					// resetUsers is called on the old client before the link to it is dropped.
					user.getClient().resetUsers();
					user.setClient(null);
					hasChanges = true;
				}
			}
			if (jsonMap.get("devices") != null
					&& ((List<Map<String, Object>>) jsonMap.get("devices"))
							.size() > 0) {
				for (Map<String, Object> domainMap : (List<Map<String, Object>>) jsonMap
						.get("devices")) {
					// In this pass only list entries with at most one key go to the device
					// factory. The user is not linked here; the result of each call is discarded.
					if (domainMap != null && domainMap.size() <= 1) {
						ModelFactoryDevice.createDevice(
								filterProperties, domainMap);
					}

				}
			} else if (jsonMap.get("devices") == null
					&& user.getDevices() != null
					&& user.getDevices().size() > 0) {
				if (filterProperties.get("filterUser") == null
						|| !filterProperties.get("filterUser").contains(
								"devices")) {
					// If "devices" is absent, every device currently on the user is deleted from
					// the store, not just unlinked. "filterUser" can prevent this.
					DaoManager.getInstance().deleteAll(Device.class,
							user.getDevices());
					hasChanges = true;
				}
			}
			if (jsonMap.get("profile") != null
					&& ((Map<String, Object>) jsonMap.get("profile")).size() == 1) {
				Profile profile = ModelFactoryProfile.createProfile(
						filterProperties,
						(Map<String, Object>) jsonMap.get("profile"));
				if (user.getProfile() == null
						|| !user.getProfile().equals(profile)) {
					hasChanges = true;
					user.setProfile(profile);
					// update profile
					profile.setUser(user);
					// The owning side is set on the profile too, and the profile is saved on its
					// own, since a user update alone is not shown to write it.
					DaoManager.getInstance().update(profile);
				}
			} else if (jsonMap.get("profile") == null
					&& user.getProfile() != null
					&& (((Map<String, Object>) jsonMap.get("profile")) == null || ((Map<String, Object>) jsonMap
							.get("profile")).size() == 0)) {
				if (filterProperties.get("filterUser") == null
						|| !filterProperties.get("filterUser").contains(
								"profile")) {
					// A missing profile key deletes the stored profile itself, not only the link
					// from the user.
					DaoManager.getInstance().delete(user.getProfile());
					user.setProfile(null);
					hasChanges = true;
				}
			}
			if (jsonMap.get("role") != null
					&& ((Map<String, Object>) jsonMap.get("role")).size() == 1) {
				Role role = ModelFactoryRole.createRole(filterProperties,
						(Map<String, Object>) jsonMap.get("role"));
				if (user.getRole() == null || !user.getRole().equals(role)) {
					hasChanges = true;
					user.setRole(role);
				}
			} else if (jsonMap.get("role") == null
					&& user.getRole() != null
					&& (((Map<String, Object>) jsonMap.get("role")) == null || ((Map<String, Object>) jsonMap
							.get("role")).size() == 0)) {
				if (filterProperties.get("filterUser") == null
						|| !filterProperties.get("filterUser").contains("role")) {
					user.getRole().resetUsers();
					user.setRole(null);
					hasChanges = true;
				}
			}
			if (jsonMap.get("scannedImages") != null
					&& ((List<Map<String, Object>>) jsonMap
							.get("scannedImages")).size() > 0) {
				user.getScannedImages();
				// Scanned images are many-to-many through User_scannedImages join rows, and
				// repository1 is used to look those rows up by both uids.
				EntityRepository<User_scannedImages, Void> repository1 = DaoManager
						.getInstance().getUserScannedImagesDao();

				for (Map<String, Object> domainMap : (List<Map<String, Object>>) jsonMap
						.get("scannedImages")) {
					if (domainMap != null && domainMap.size() <= 1) {
						Image domain = ModelFactoryImage
								.createImage(filterProperties, domainMap);
						// fill relations many2many
						User_scannedImages relation1s = repository1
								.queryBuilder()
								.where(User_scannedImagesDao.Properties.scannedImages_uid.eq(domain.getUid()),
										User_scannedImagesDao.Properties.scannedUsers_uid.eq(user.getUid())).unique();
						// unique() finds an existing row for this user and image pair, so a
						// repeated image entry or a repeated request inserts no duplicate join
						// row. This pass does not set hasChanges for new rows.
						if (relation1s == null) {
							relation1s = new User_scannedImages();
							relation1s.setScannedUsers_uid(user.getUid());
							relation1s.setScannedImages_uid(domain.getUid());
							DaoManager.getInstance().insertNew(relation1s);
						}
					}
				}
			}
			if (jsonMap.get("uploadedImages") != null
					&& ((List<Map<String, Object>>) jsonMap
							.get("uploadedImages")).size() > 0) {
				for (Map<String, Object> domainMap : (List<Map<String, Object>>) jsonMap
						.get("uploadedImages")) {
					if (domainMap != null && domainMap.size() <= 1) {
						ModelFactoryImage
								.createImage(filterProperties, domainMap);
					}

				}
			} else if (jsonMap.get("uploadedImages") == null
					&& user.getUploadedImages() != null
					&& user.getUploadedImages().size() > 0) {
				if (filterProperties.get("filterUser") == null
						|| !filterProperties.get("filterUser").contains(
								"uploadedImages")) {
					DaoManager.getInstance().deleteAll(Image.class,
							user.getUploadedImages());
					hasChanges = true;
				}
			}
			if (jsonMap.get("userContents") != null
					&& ((List<Map<String, Object>>) jsonMap
							.get("userContents")).size() > 0) {
				for (Map<String, Object> domainMap : (List<Map<String, Object>>) jsonMap
						.get("userContents")) {
					if (domainMap != null && domainMap.size() <= 1) {
						ModelFactoryUserContent
								.createUserContent(filterProperties, domainMap);
					}

				}
			} else if (jsonMap.get("userContents") == null
					&& user.getUserContents() != null
					&& user.getUserContents().size() > 0) {
				if (filterProperties.get("filterUser") == null
						|| !filterProperties.get("filterUser").contains(
								"userContents")) {
					DaoManager.getInstance().deleteAll(UserContent.class,
							user.getUserContents());
					hasChanges = true;
				}
			}
			if (log.debugOn) {
				log.debug("createUser: after relations with primary key only. isNew: "
						+ isNew + " hasChanges: " + hasChanges);
			}
			// flags are reset before saving; a failure is passed on
			if (hasChanges || isNew) {
				try {
					if (isNew) {
						isNew = false;
						hasChanges = false;
						DaoManager.getInstance().insertNew(user);
					} else {
						hasChanges = false;
						DaoManager.getInstance().update(user);
					}
				} catch (Exception e) {
					log.fatalWithCause("Error saving user: " + e.getMessage(), e);
					throw e;
				}
			}
			if (jsonMap.get("client") != null
					&& ((Map<String, Object>) jsonMap.get("client")).size() > 1) {
				// Full-data pass: maps with more than one key go through the client factory, which
				// also saves their fields, and the result replaces a client that differs from it.
				Client client = ModelFactoryClient.createClient(
						filterProperties,
						(Map<String, Object>) jsonMap.get("client"));
				if (user.getClient() == null || !user.getClient().equals(client)) {
					hasChanges = true;
					if (log.debugOn) {
						log.debug("createUser: update client. old: "
								+ user.getClient() + " new: " + client);
					}
					user.setClient(client);
				}
			} else if (user.getClient() != null
					&& (((Map<String, Object>) jsonMap.get("client")) == null || ((Map<String, Object>) jsonMap
							.get("client")).size() == 0)) {
				// This branch also clears on an empty map: "client":{} matched neither branch of
				// the reference pass, but it removes the client here.
				if (filterProperties.get("filterUser") == null
						|| !filterProperties.get("filterUser").contains(
								"client")) {
					if (log.debugOn) {
						log.debug("createUser: delete client. old: "
								+ user.getClient());
					}
					user.getClient().resetUsers();
					user.setClient(null);
					hasChanges = true;
				}
			}
			if (jsonMap.get("devices") != null
					&& ((List<Map<String, Object>>) jsonMap.get("devices"))
							.size() > 0) {
				// The whole list goes to createDeviceList, including the single-key entries
				// already handled in the reference pass.
				ModelFactoryDevice.createDeviceList(
						filterProperties,
						(List<Map<String, Object>>) jsonMap.get("devices"));
			} else if (user.getDevices() != null
					&& user.getDevices().size() > 0) {
				// The user's devices are deleted again here under the same rule as before, so an
				// absent "devices" key can reach deleteAll twice in one call.
				if (filterProperties.get("filterUser") == null
						|| !filterProperties.get("filterUser").contains(
								"devices")) {
					DaoManager.getInstance().deleteAll(Device.class,
							user.getDevices());
				}
			}
			if (jsonMap.get("profile") != null
					&& ((Map<String, Object>) jsonMap.get("profile")).size() > 1) {
				Profile profile = ModelFactoryProfile.createProfile(
						filterProperties,
						(Map<String, Object>) jsonMap.get("profile"));
				if (user.getProfile() == null
						|| !user.getProfile().equals(profile)) {
					hasChanges = true;
					if (log.debugOn) {
						log.debug("createUser: update profile. old: "
								+ user.getProfile() + " new: " + profile);
					}
					user.setProfile(profile);
					profile.setUser(user);
					// As in the reference pass, the profile gets its owner and is saved
					// separately.
					DaoManager.getInstance().update(profile);
				}
			} else if (user.getProfile() != null
					&& (((Map<String, Object>) jsonMap.get("profile")) == null || ((Map<String, Object>) jsonMap
							.get("profile")).size() == 0)) {
				if (filterProperties.get("filterUser") == null
						|| !filterProperties.get("filterUser").contains(
								"profile")) {
					if (log.debugOn) {
						log.debug("createUser: delete profile. old: "
								+ user.getProfile());
					}
					DaoManager.getInstance().delete(user.getProfile());
					user.setProfile(null);
					hasChanges = true;
				}
			}
			if (jsonMap.get("role") != null
					&& ((Map<String, Object>) jsonMap.get("role")).size() > 1) {
				Role role = ModelFactoryRole.createRole(filterProperties,
						(Map<String, Object>) jsonMap.get("role"));
				if (user.getRole() == null || !user.getRole().equals(role)) {
					hasChanges = true;
					if (log.debugOn) {
						log.debug("createUser: update role. old: "
								+ user.getRole() + " new: " + role);
					}
					user.setRole(role);
				}
			} else if (user.getRole() != null
					&& (((Map<String, Object>) jsonMap.get("role")) == null || ((Map<String, Object>) jsonMap
							.get("role")).size() == 0)) {
				if (filterProperties.get("filterUser") == null
						|| !filterProperties.get("filterUser").contains("role")) {
					if (log.debugOn) {
						log.debug("createUser: delete role. old: "
								+ user.getRole());
					}
					user.getRole().resetUsers();
					user.setRole(null);
					hasChanges = true;
				}
			}
			if (jsonMap.get("scannedImages") != null
					&& ((List<Map<String, Object>>) jsonMap
							.get("scannedImages")).size() > 0) {
				user.getScannedImages();
				EntityRepository<User_scannedImages, Void> repository1 = DaoManager
						.getInstance().getUserScannedImagesDao();

				for (Map<String, Object> domainMap : (List<Map<String, Object>>) jsonMap
						.get("scannedImages")) {
					// Only entries with more than one key are handled here, so each entry is
					// treated by exactly one of the two scannedImages passes.
					if (domainMap != null && domainMap.size() > 1) {
						Image domain = ModelFactoryImage
								.createImage(filterProperties, domainMap);
						// fill relations many2many
						User_scannedImages relation1s = repository1
								.queryBuilder()
								.where(User_scannedImagesDao.Properties.scannedImages_uid.eq(domain.getUid()),
										User_scannedImagesDao.Properties.scannedUsers_uid.eq(user.getUid())).unique();
						if (relation1s == null) {
							relation1s = new User_scannedImages();
							relation1s.setScannedUsers_uid(user.getUid());
							relation1s.setScannedImages_uid(domain.getUid());
							DaoManager.getInstance().insertNew(relation1s);
							// Unlike the reference pass, a new join row here marks the user as
							// changed, which forces the last save.
							hasChanges = true;
						}
					}
				}
			}
			if (jsonMap.get("uploadedImages") != null
					&& ((List<Map<String, Object>>) jsonMap
							.get("uploadedImages")).size() > 0) {
				ModelFactoryImage.createImageList(
						filterProperties,
						(List<Map<String, Object>>) jsonMap
								.get("uploadedImages"));
			} else if (user.getUploadedImages() != null
					&& user.getUploadedImages().size() > 0) {
				if (filterProperties.get("filterUser") == null
						|| !filterProperties.get("filterUser").contains(
								"uploadedImages")) {
					DaoManager.getInstance().deleteAll(Image.class,
							user.getUploadedImages());
				}
			}
			if (jsonMap.get("userContents") != null
					&& ((List<Map<String, Object>>) jsonMap
							.get("userContents")).size() > 0) {
				ModelFactoryUserContent.createUserContentList(
						filterProperties,
						(List<Map<String, Object>>) jsonMap.get("userContents"));
			} else if (user.getUserContents() != null
					&& user.getUserContents().size() > 0) {
				if (filterProperties.get("filterUser") == null
						|| !filterProperties.get("filterUser").contains(
								"userContents")) {
					DaoManager.getInstance().deleteAll(UserContent.class,
							user.getUserContents());
				}
			}

			if (log.debugOn) {
				log.debug("createUser: after relations. isNew: " + isNew
						+ " hasChanges: " + hasChanges);
			}
			// Last save after the full-data relations. A failure is logged and passed on.
			if (hasChanges || isNew) {
				try {
					if (isNew) {
						// Every path that reaches this line has already set isNew to false, so
						// this last save is always an update.
						DaoManager.getInstance().insertNew(user);
					} else {
						DaoManager.getInstance().update(user);
					}
				} catch (Exception e) {
					log.fatalWithCause("Error saving user: " + e.getMessage(), e);
					throw e;
				}
			}

			return user;
		} catch (Exception e) {
			// Any failure is rethrown as an AppException with the input map, without its password,
			// in the message, including failed casts and DAO errors.
			Map<String, Object> shownMap = jsonMap == null ? null : new HashMap<String, Object>(jsonMap);
			// The password is removed from a copy, so the caller's map keeps its entries.
			if (shownMap != null) {
				shownMap.remove("password");
			}
			throw new AppException("User MODEL: \n-----\n jsonMap: " + shownMap,
					e);
		}
	}

	/**
	 * Runs createUser on each map in list order and collects the results in the same order. The
	 * first AppException stops the loop and propagates.
	 */
	public static List<User> createUserList(
			Map<String, List<String>> filterProperties,
			List<Map<String, Object>> jsonListMap) throws AppException {
		List<User> domains = new ArrayList<User>();
		for (Map<String, Object> jsonMap : jsonListMap) {
			User domain = createUser(filterProperties, jsonMap);
			domains.add(domain);
		}
		return domains;
	}

	/**
	 * A null list does nothing; otherwise each user goes through deleteUser in turn.
	 */
	public static void deleteAllUser(List<User> domains) throws AppException {
		if (domains != null) {
			for (User domain : domains) {
				deleteUser(domain);
			}
		}
	}

	/**
	 * Deletes a user's devices, profile, uploaded images and user contents one by one. It does not
	 * delete the User row or its scanned-image join rows. A null user is ignored, and any failure
	 * is wrapped in an AppException that includes the user.
	 */
	public static void deleteUser(User domain) throws AppException {
		if (domain != null) {
			try {
				if (log.debugOn) {
					log.debug("deleteUser: user: " + domain);
				}
				if (domain.getDevices() != null) {
					for (Device d : domain.getDevices()) {
						DaoManager.getInstance().delete(d);
					}
				}
				if (domain.getProfile() != null) {
					DaoManager.getInstance().delete(domain.getProfile());
				}
				if (domain.getUploadedImages() != null) {
					for (Image i : domain.getUploadedImages()) {
						DaoManager.getInstance().delete(i);
					}
				}
				if (domain.getUserContents() != null) {
					for (UserContent uc : domain.getUserContents()) {
						DaoManager.getInstance().delete(uc);
					}
				}
			} catch (Exception e) {
				throw new AppException("User MODEL: \n-----\n user: " + domain,
						e);
			}
		}
	}

	/**
	 * Returns a Long as is, and otherwise parses the value's string form, returning null for null
	 * input or any parse failure. For example, Integer 42 becomes "42" and then 42L, while Double
	 * 5.0 becomes "5.0", which fails to parse and yields null.
	 */
	protected static Long getLongOrNull(Object pkTemp) {
		Long pk = null;
		if (pkTemp == null) {
			pk = null;
		} else if (pkTemp instanceof Long) {
			pk = (Long) pkTemp;
		} else {
			try {
				pk = Long.parseLong("" + pkTemp);
			} catch (Exception e) {
				pk = null;
			}
		}
		return pk;
	}

	/**
	 * Runs createUser for a single map inside a User transaction opened by runInTransaction, using
	 * the filter map kept by the superclass.
	 */
	@Override
	protected Object createDomainWithValues(
			final Map<String, Object> jsonMap, Class<?> clazz)
			throws AppException {
		// A Runnable cannot assign to a local variable of the enclosing method, so the result is
		// passed out through the final holder's value field.
		final ResultHolder holder = new ResultHolder();

		try {
			DaoManager.getInstance().runInTransaction(User.class, new Runnable() {
				@Override
				public void run() {
					try {
						holder.value = createUser(filterDomainProperties, jsonMap);
					} catch (AppException e) {
						// Runnable.run cannot throw the checked AppException, so it is wrapped in
						// a RuntimeException here and unwrapped below.
						throw new RuntimeException(e);
					}
				}
			});
			return holder.value;
		} catch (UnsupportedTypeException e) {
			throw new AppException("User MODEL: \n-----\n jsonMap: " + jsonMap, e);
		} catch (RuntimeException e) {
			// The original AppException is rethrown so callers see the same exception that
			// createUser raised. Any other runtime failure passes through unchanged.
			if (e.getCause() instanceof AppException) {
				throw (AppException) e.getCause();
			}
			throw e;
		}
	}

	/**
	 * List version of createDomainWithValues: all maps are built in one transaction through
	 * createUserList, with the same wrapping and unwrapping of AppException.
	 */
	@Override
	protected Object createDomainsWithValues(final List<Map<String, Object>> jsonList,
			Class<?> type) throws AppException {
		final ResultHolder holder = new ResultHolder();

		try {
			DaoManager.getInstance().runInTransaction(User.class, new Runnable() {
				@Override
				public void run() {
					try {
						holder.value = createUserList(filterDomainProperties, jsonList);
					} catch (AppException e) {
						throw new RuntimeException(e);
					}
				}
			});
			return holder.value;
		} catch (UnsupportedTypeException e) {
			throw new AppException("User MODEL: \n-----\n jsonListMap: "	+ jsonList, e);
		} catch (RuntimeException e) {
			if (e.getCause() instanceof AppException) {
				throw (AppException) e.getCause();
			}
			throw e;
		}
	}
}
