/*
 * Maps a JSON-derived map onto a Device entity and stores it through DaoManager. The two
 * overridden converter methods run createDevice or createDeviceList inside
 * DaoManager.runInTransaction for Device and turn a wrapped AppException back into a checked one.
 * createDevice loads the device by uid or makes a new one, copies its scalar fields, and saves. It
 * then handles the user relation in two passes: first a user map holding only its key, then a
 * fuller user map, saving after each pass. deleteAllDevice and deleteDevice only log and change no
 * data.
 */
package de.velmevel.plakaat.net.model;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.AppException;
import de.velmevel.plakaat.domain.Device;
import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.net.AJson2DomainHttpMessageConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Model Factory für voll transaktionale Transformation von Nachrichten mit JsonObj <=> device
 */
public class ModelFactoryDevice extends AJson2DomainHttpMessageConverter {

	/** Logger */
	protected static final Logger log = Logger.getLogger(ModelFactoryDevice.class);

	/**
	 * The filter map passed here is the filterDomainProperties that the transactional methods
	 * below hand to createDevice.
	 */
	public ModelFactoryDevice(boolean strict, Map<String, List<String>> filterDomainProperties) {
		super(strict, filterDomainProperties);
	}

	/**
	 * Create the new device or update the device with new Data
	 * @param filterProperties Properties to ignore
	 * @param jsonMap JSON Map Data to refresh
	 * @return fresh updated data
	 */
	public static Device createDevice(Map<String, List<String>> filterProperties, Map<String, Object> jsonMap) throws AppException {
		// Any exception thrown in the body, including an AppException, is wrapped in a new
		// AppException whose message carries the whole jsonMap.
		try {
			Device device = null;
			boolean isNew = false;
			boolean hasChanges = false;
			if (log.debugOn) log.debug("createDevice: jsonMap: " + jsonMap);

			// find device with pk
			Long uidLong = getLongOrNull(jsonMap.get("uid"));
			// getLongOrNull accepts a Long, or any value whose string form parses. An Integer 42
			// becomes 42L, while "abc" or 4.2 becomes null, which takes the new-device path.
			if (uidLong != null ) {
				device = (Device) DaoManager.getInstance().getDeviceDao().load(uidLong);
				// A map whose only entry is the uid acts as a reference. It returns the stored
				// device untouched, with no field copying and no save.
				if (jsonMap.size() == 1 && device != null) return device;
				if (log.debugOn && device == null) log.debug("createDevice: pk !uid: " + uidLong);
			}
			// Reached when the uid is absent, unparsable, or not found. The new device keeps that
			// uid, which may be null.
			if (device == null) {
				isNew = true;
				device = new Device();
                hasChanges = true;
				if (log.debugOn) log.debug("createDevice: new Device with pk: uid: " + uidLong);
				device.setUid(uidLong);
				// A uid-only map for an unknown uid inserts a bare device with just that key and
				// returns at once.
				if (jsonMap.size() == 1 && uidLong != null) {
					DaoManager.getInstance().insertNew(device);
					return device;
				}
			}

			if (device == null) throw new AppException("create !device");

			// Set values of device

            Long createdL = getLongOrNull(jsonMap.get("created"));
            // Every scalar field follows the same rule. If the key has a value that differs from
            // the entity, it is copied. If the key is missing or null while the entity holds a
            // value, the field is cleared to null. So a partial map wipes fields it leaves out;
            // for example, {uid: 5, name: "x"} clears created and token on device 5.
            if(createdL != null ) {
                Date created = new Date(createdL);
                if (!created.equals(device.getCreated() )) {
                	if (log.debugOn) log.debug("createDevice: update created. old: " + device.getCreated() + " new: " + created);
                    device.setCreated(created);
                    hasChanges = true;
                }
            } else if(device.getCreated() != null) {
             	if (log.debugOn) log.debug("createDevice: update created. old: " + device.getCreated() + " new: null");
            	device.setCreated(null);
                hasChanges = true;
            }

            // The cast assumes a JSON string. A number under this key throws ClassCastException,
            // which the outer catch turns into an AppException.
            String deviceId = (String)jsonMap.get("deviceId");
            if(deviceId != null) {
                if (!deviceId.equals(device.getDeviceId())) {
                	if (log.debugOn) log.debug("createDevice: update deviceId. old: " + device.getDeviceId() + " new: " + deviceId);
                    device.setDeviceId(deviceId);
                    hasChanges = true;
                }
            } else if(device.getDeviceId() != null) {
            	if (log.debugOn) log.debug("createDevice: update deviceId. old: " + device.getDeviceId() + " new: null");
            	device.setDeviceId(null);
                hasChanges = true;
            }

            String deviceToken = (String)jsonMap.get("deviceToken");
            if(deviceToken != null) {
                if (!deviceToken.equals(device.getDeviceToken())) {
                	if (log.debugOn) log.debug("createDevice: update deviceToken. old: " + device.getDeviceToken() + " new: " + deviceToken);
                    device.setDeviceToken(deviceToken);
                    hasChanges = true;
                }
            } else if(device.getDeviceToken() != null) {
            	if (log.debugOn) log.debug("createDevice: update deviceToken. old: " + device.getDeviceToken() + " new: null");
            	device.setDeviceToken(null);
                hasChanges = true;
            }

            String deviceTypeStr = (String)jsonMap.get("deviceTypeStr");
            if(deviceTypeStr != null) {
                if (!deviceTypeStr.equals(device.getDeviceTypeStr())) {
                	if (log.debugOn) log.debug("createDevice: update deviceTypeStr. old: " + device.getDeviceTypeStr() + " new: " + deviceTypeStr);
                    device.setDeviceTypeStr(deviceTypeStr);
                    hasChanges = true;
                }
            } else if(device.getDeviceTypeStr() != null) {
            	if (log.debugOn) log.debug("createDevice: update deviceTypeStr. old: " + device.getDeviceTypeStr() + " new: null");
            	device.setDeviceTypeStr(null);
                hasChanges = true;
            }

            String deviceVersion = (String)jsonMap.get("deviceVersion");
            if(deviceVersion != null) {
                if (!deviceVersion.equals(device.getDeviceVersion())) {
                	if (log.debugOn) log.debug("createDevice: update deviceVersion. old: " + device.getDeviceVersion() + " new: " + deviceVersion);
                    device.setDeviceVersion(deviceVersion);
                    hasChanges = true;
                }
            } else if(device.getDeviceVersion() != null) {
            	if (log.debugOn) log.debug("createDevice: update deviceVersion. old: " + device.getDeviceVersion() + " new: null");
            	device.setDeviceVersion(null);
                hasChanges = true;
            }

            // lastChanged is handled like created. A value of 0 becomes new Date(0), and a string
            // such as "12a" parses to null and clears the field.
            Long lastChangedL = getLongOrNull(jsonMap.get("lastChanged"));
            if(lastChangedL != null ) {
                Date lastChanged = new Date(lastChangedL);
                if (!lastChanged.equals(device.getLastChanged() )) {
                	if (log.debugOn) log.debug("createDevice: update lastChanged. old: " + device.getLastChanged() + " new: " + lastChanged);
                    device.setLastChanged(lastChanged);
                    hasChanges = true;
                }
            } else if(device.getLastChanged() != null) {
             	if (log.debugOn) log.debug("createDevice: update lastChanged. old: " + device.getLastChanged() + " new: null");
            	device.setLastChanged(null);
                hasChanges = true;
            }

            String name = (String)jsonMap.get("name");
            if(name != null) {
                if (!name.equals(device.getName())) {
                	if (log.debugOn) log.debug("createDevice: update name. old: " + device.getName() + " new: " + name);
                    device.setName(name);
                    hasChanges = true;
                }
            } else if(device.getName() != null) {
            	if (log.debugOn) log.debug("createDevice: update name. old: " + device.getName() + " new: null");
            	device.setName(null);
                hasChanges = true;
            }

            String token = (String)jsonMap.get("token");
            if(token != null) {
                if (!token.equals(device.getToken())) {
                	if (log.debugOn) log.debug("createDevice: update token. old: " + device.getToken() + " new: " + token);
                    device.setToken(token);
                    hasChanges = true;
                }
            } else if(device.getToken() != null) {
            	if (log.debugOn) log.debug("createDevice: update token. old: " + device.getToken() + " new: null");
            	device.setToken(null);
                hasChanges = true;
            }


		    if (log.debugOn) log.debug("createDevice: after attributes set. isNew: " + isNew + " hasChanges: " + hasChanges);
			// Speichern und Ids für weitere Relationen erzeugen
		    if (hasChanges || isNew) {
                // The first save writes the scalar fields before any relation is touched. A new
                // device always reaches this block because isNew is true. Resetting hasChanges
                // means the next save runs only if the first relation pass changes something.
                try {
                    // If insertNew throws, the error is logged and passed on to the caller. On
                    // success, later blocks use update.
                    if (isNew) {
                        DaoManager.getInstance().insertNew(device);
                    	isNew = false;
                    } else {
                        DaoManager.getInstance().update(device);
                    }
                    hasChanges = false;
                } catch (Exception updateException) {
                    log.fatalWithCause("Error saving device: " + updateException.getMessage(), updateException);
                    throw updateException;
                }
            }

			// device.getUser
			Map<String, Object> jsonMapA = (Map<String, Object>)jsonMap.get("user");
			// First pass: a user map with exactly one entry is resolved through
			// ModelFactoryUser.createUser. The result replaces the current user only when the two
			// differ by equals. A user map with more entries is left for the second pass.
			if (jsonMapA != null && jsonMapA.size() == 1) { // only pk simulates markers for missing childs!
				User temp = ModelFactoryUser.createUser(filterProperties, jsonMapA);
				if (device.getUser() == null || !device.getUser().equals(temp)) {
					device.setUser(temp);
					hasChanges = true;
				}
			} else if (jsonMapA == null) {
				// An absent or null "user" key detaches the current user, calling resetDevices on
				// it first. A "user" entry in the filterDevice list of the filter map blocks this.
				if (device.getUser() != null && (jsonMapA == null || jsonMapA.size() == 0)
						&& (filterProperties.get("filterDevice") == null || !filterProperties.get("filterDevice").contains("user"))) {
					device.getUser().resetDevices();
					device.setUser(null);
					hasChanges = true;
				}
			} // jsonMapA != null

		    if (log.debugOn) log.debug("createDevice: after relations with primary key only. isNew: " + isNew + " hasChanges: " + hasChanges);
			// Speichern und Ids für weitere Relationen erzeugen
		    if (hasChanges || isNew) {
                // The second save persists a user reference changed in the first pass.
                try {
                    // isNew is cleared before the insert here; a failure is passed on to the
                    // caller.
                    if (isNew) {
                    	isNew = false;
                        DaoManager.getInstance().insertNew(device);
                    } else {
                        DaoManager.getInstance().update(device);
                    }
                } catch (Exception updateException) {
                    log.fatalWithCause("Error saving device: " + updateException.getMessage(), updateException);
                    throw updateException;
                }
            }
		    // Cleared unconditionally, so the final save runs only for changes made in the second
		    // relation pass.
		    hasChanges = false;


			// device.getUser
         	jsonMapA = (Map<String, Object>)jsonMap.get("user");
         	// Second pass: a user map with more than one entry is created or updated through
         	// ModelFactoryUser.createUser, after the device already has a stored identity. When
         	// the key is missing, the first pass has normally cleared the user already, so this
         	// branch finds getUser() null and does nothing.
         	if (jsonMapA != null && jsonMapA.size() > 1) {
				User temp = ModelFactoryUser.createUser(filterProperties, jsonMapA);
				if ((device.getUser() == null || !device.getUser().equals(temp))) {
					if (log.debugOn) log.debug("createDevice: update user. old: " + (device.getUser()) + " new: " + temp);
					device.setUser(temp);
					hasChanges = true;
				}
			} else if (device.getUser() != null && (jsonMapA == null || jsonMapA.size() == 0)) { // can set the user to null with {} as passed value
				if (filterProperties.get("filterDevice") == null || !filterProperties.get("filterDevice").contains("user")) {
					if (log.debugOn) log.debug("createDevice: delete user. old: " + device.getUser());
					device.getUser().resetDevices();
					device.setUser(null);
					hasChanges = true;
				} // filter kann delete verhindern
			} // jsonMapA != null

		    if (log.debugOn) log.debug("createDevice: after relations. isNew: " + isNew + " hasChanges: " + hasChanges);
		    // By now isNew is false: the first save either cleared it or threw. So only update
		    // runs here, and only when the second pass changed the user.
		    if (hasChanges || isNew) {
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(device);
                    } else {
                        DaoManager.getInstance().update(device);
                    }
                } catch (Exception updateException) {
                    log.fatalWithCause("Error saving device: " + updateException.getMessage(), updateException);
                    throw updateException;
                }
            }

			return device;
		} catch (Exception e) {
			throw new AppException("Device MODEL: \n-----\n jsonMap: " + jsonMap, e);
		}
	}

	/**
	 * Create new list of devices
	 * @param filterProperties List of properties which get ignored
	 * @param jsonListMap list of all properties in a map
	 * @return list of changed devices
	 */
	public static List<Device> createDeviceList(Map<String, List<String>> filterProperties, List<Map<String, Object>> jsonListMap) throws AppException {
		// Maps are processed in input order, and the result list keeps that order. The first map
		// that fails throws, and the maps after it are not processed.
		List<Device> listDevices = new ArrayList<Device>();
		for(Map<String, Object> jsonMap: jsonListMap) {
			Device temp =  createDevice(filterProperties, jsonMap);
			listDevices.add(temp);
		}
		return listDevices;
	}

	/**
	 * Calls deleteDevice for every device of the list
	 * @param listDevices List of all Devices to handle
	 */
	public static void deleteAllDevice(List<Device> listDevices) throws AppException {
		// A null list is ignored; each element goes to deleteDevice, which accepts null.
		if ( listDevices == null) return;
		for (Device device:listDevices) {
			deleteDevice(device);
		}
	}

	/**
	 * Device has no other side data to delete, the device only gets logged
	 * @param device device to handle
	 */
	public static void deleteDevice(Device device) throws AppException {
		// Only a debug log entry is written; no DAO call is made, so the device stays stored.
		try {
			if (device == null) return;
			if (log.debugOn) log.debug("deleteDevice: device: " + device);
		} catch (Exception e) {
			throw new AppException("Device MODEL: \n-----\n device: " + device, e);
		}
	}

	/**
	 * Any non-Long is converted through its string form, so "7" and Integer 7 both give 7L. A
	 * value that does not parse as a whole number, such as 7.0 or "", gives null instead of
	 * throwing.
	 */
	protected static Long getLongOrNull(Object value) {
		Long result;
		if (value == null) {
			result = null;
		} else if (value instanceof Long) {
			result = (Long)value;
		} else {
			try {
				result = Long.parseLong("" + value);
			} catch (Exception ignore) {
				result = null;
			}
		}
		return result;
	}

	/**
	 * Create the new device or update the device with new Data
	 * @param jsonMap JSON Map Data to refresh
	 * @param cls class of the return device
	 * @return fresh updated data of device
	 */
	@Override
	protected Object createDomainWithValues(final Map<String, Object> jsonMap, Class<?> cls) throws AppException {
		try {
			// The holder carries the result out of the anonymous Runnable, which cannot assign a
			// local variable of the enclosing method.
			final ResultHolder<Device> holder = new ResultHolder<Device>();
			DaoManager.getInstance().runInTransaction(Device.class, new Runnable() {
				@Override
				public void run() {
					try {
						holder.value = createDevice(filterDomainProperties, jsonMap);
					} catch (AppException e) {
						// Runnable.run cannot throw a checked exception, so AppException travels
						// out as the cause of a RuntimeException and is unwrapped below.
						throw new RuntimeException(e);
					} 				}});
			return holder.value;
		} catch (UnsupportedTypeException e) {
			// An UnsupportedTypeException from runInTransaction is reported as an AppException
			// carrying the input map.
			throw new AppException("Device MODEL: \n-----\n jsonMap: " + jsonMap, e);
		} catch (RuntimeException e) {
			// Only a wrapped AppException is unwrapped; any other runtime exception is rethrown as
			// it is.
			if (e.getCause() instanceof AppException) throw (AppException) e.getCause();
			throw e;
		}
	} 

	/**
	 * Create the new device or update the device with new Data
	 * @param jsonMaps JSON Map Data to refresh
	 * @param cls class of the return device
	 * @return fresh updated data of device
	 */
	@Override
	protected Object createDomainsWithValues(final List<Map<String, Object>> jsonMaps, Class<?> cls) throws AppException {
		try {
			final ResultHolder<List<Device>> holder = new ResultHolder<List<Device>>();
			// The whole list goes to createDeviceList in a single runInTransaction call rather
			// than one call per map.
			DaoManager.getInstance().runInTransaction(Device.class, new Runnable() {
				@Override
				public void run() {
					try {
						holder.value = createDeviceList(filterDomainProperties, jsonMaps);
					} catch (AppException e) {
						throw new RuntimeException(e);
					} 				}});
			return holder.value;
		} catch (UnsupportedTypeException e) {
			throw new AppException("Device MODEL: \n-----\n jsonListMap: " + jsonMaps, e);
		} catch (RuntimeException e) {
			// Same unwrapping as the single-map variant, so callers see the AppException that
			// createDeviceList threw.
			if (e.getCause() instanceof AppException) throw (AppException) e.getCause();
			throw e;
		}
	} 
} // class ModelFactoryDevice
