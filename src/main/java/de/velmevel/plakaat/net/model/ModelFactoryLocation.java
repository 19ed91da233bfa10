/*
 * Turns JSON data already parsed into maps and lists into stored Location domain objects.
 * createLocation loads a Location by "uid" or creates one, copies its scalar fields, saves it and
 * passes any nested "events" to ModelFactoryEvent. createLocationList repeats this for each map in
 * a list. The two overridden converter hooks run these inside a DAO transaction for Location and
 * turn wrapped AppExceptions back into checked ones. The delete methods only log, and
 * getLongOrNull converts uid and timestamp values.
 */
package de.velmevel.plakaat.net.model;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.AppException;
import de.velmevel.plakaat.domain.Location;
import de.velmevel.plakaat.net.AJson2DomainHttpMessageConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ModelFactoryLocation extends AJson2DomainHttpMessageConverter {

	/**
	 * Shared by the static factory methods; each debug call is guarded by debugOn, so the message
	 * strings are only built when debugging is on.
	 */
	protected static final Logger log = Logger.getLogger(ModelFactoryLocation.class);
	
	/**
	 * constructor
	 */
	public ModelFactoryLocation(boolean strict, Map<String, List<String>> filterDomainProperties) {
		// The anonymous runnables below read filterDomainProperties, which is not a parameter
		// there, so they use the value kept by this superclass constructor.
		super(strict, filterDomainProperties);
	}

	/**
	 * create single Location with existing relations by primary key only
	 */
	public static Location createLocation(Map<String, List<String>> filterDomainProperties, Map<String, Object> jsonMap) throws AppException {
		try {
			boolean hasChanges = false;
			boolean isNew = false;
			Location location = null;

			// domain object
			if (log.debugOn) log.debug("createLocation: jsonMap: " + jsonMap);
			
			// load existing domain object
			Long oid = getLongOrNull(jsonMap.get("uid"));
			// A map holding only a uid acts as a reference: {"uid": 7} with a stored Location 7
			// returns it unchanged, without touching any fields.
			if (oid != null) {
				location = (Location) DaoManager.getInstance().getLocationDao().load(oid);
				// just return domain with pk only if it already exists in local storage
				if (jsonMap.size() == 1 && location != null) return location;
				else if (log.debugOn && location == null) log.debug("createLocation: pk !uid: " + oid);
			}
			
			// location does not exist yet
			if (location == null) {
				// The new object is marked as both new and changed, so it is inserted later even
				// if every field stays null; its uid is null when the map has none.
				isNew = true;
				hasChanges = true;
				location = new Location();
				if (log.debugOn) log.debug("createLocation: new Location with pk: uid: " + oid);
				// A uid-only map for an unknown Location, such as {"uid": 9}, stores an empty
				// Location 9 at once. A one-key map without uid, such as {"name": "x"}, goes on to
				// the field copy instead.
				location.setUid(oid);
				// just return domain with pk only if it is new
				if (jsonMap.size() == 1 && oid != null) {
					// must save object for new one, event with pk only
					DaoManager.getInstance().insertNew(location);
					return location;
				}
			}

			if (location == null) throw new AppException("create !location");
			
			// simple non relation properties
			Long tmpCreated = getLongOrNull(jsonMap.get("created"));
			// Timestamps are epoch milliseconds converted by getLongOrNull. A missing key, or a
			// value that cannot be parsed, clears the stored date, so leaving a field out means
			// setting it to null. The same rule holds for every field below.
			if (tmpCreated != null) {
				Date tmpDate = new Date(tmpCreated);
				if (!tmpDate.equals(location.getCreated())) {
					if (log.debugOn) log.debug("createLocation: update created. old: " + location.getCreated() + " new: " + tmpDate);
					location.setCreated(tmpDate);
					hasChanges = true;
				}
			} else if (location.getCreated() != null) {
				if (log.debugOn) log.debug("createLocation: update created. old: " + location.getCreated() + " new: null");
				location.setCreated(null);
				hasChanges = true;
			}

			Long tmpLastChanged = getLongOrNull(jsonMap.get("lastChanged"));
			if (tmpLastChanged != null) {
				Date tmpDate = new Date(tmpLastChanged);
				if (!tmpDate.equals(location.getLastChanged())) {
					if (log.debugOn) log.debug("createLocation: update lastChanged. old: " + location.getLastChanged() + " new: " + tmpDate);
					location.setLastChanged(tmpDate);
					hasChanges = true;
				}
			} else if (location.getLastChanged() != null) {
				if (log.debugOn) log.debug("createLocation: update lastChanged. old: " + location.getLastChanged() + " new: null");
				location.setLastChanged(null);
				hasChanges = true;
			}

			// The string fields are cast directly, so a non-string value such as a number throws
			// ClassCastException, which is wrapped into AppException in the outer catch.
			String tmpName = (String) jsonMap.get("name");
			if (tmpName != null) {
				if (!tmpName.equals(location.getName())) {
					if (log.debugOn) log.debug("createLocation: update name. old: " + location.getName() + " new: " + tmpName);
					location.setName(tmpName);
					hasChanges = true;
				}
			} else if (location.getName() != null) {
				if (log.debugOn) log.debug("createLocation: update name. old: " + location.getName() + " new: null");
				location.setName(null);
				hasChanges = true;
			}

			String tmpPlace = (String) jsonMap.get("place");
			if (tmpPlace != null) {
				if (!tmpPlace.equals(location.getPlace())) {
					if (log.debugOn) log.debug("createLocation: update place. old: " + location.getPlace() + " new: " + tmpPlace);
					location.setPlace(tmpPlace);
					hasChanges = true;
				}
			} else if (location.getPlace() != null) {
				if (log.debugOn) log.debug("createLocation: update place. old: " + location.getPlace() + " new: null");
				location.setPlace(null);
				hasChanges = true;
			}

			String tmpStreet = (String) jsonMap.get("street");
			if (tmpStreet != null) {
				if (!tmpStreet.equals(location.getStreet())) {
					if (log.debugOn) log.debug("createLocation: update street. old: " + location.getStreet() + " new: " + tmpStreet);
					location.setStreet(tmpStreet);
					hasChanges = true;
				}
			} else if (location.getStreet() != null) {
				if (log.debugOn) log.debug("createLocation: update street. old: " + location.getStreet() + " new: null");
				location.setStreet(null);
				hasChanges = true;
			}

			String tmpStreetNumber = (String) jsonMap.get("streetNumber");
			if (tmpStreetNumber != null) {
				if (!tmpStreetNumber.equals(location.getStreetNumber())) {
					if (log.debugOn) log.debug("createLocation: update streetNumber. old: " + location.getStreetNumber() + " new: " + tmpStreetNumber);
					location.setStreetNumber(tmpStreetNumber);
					hasChanges = true;
				}
			} else if (location.getStreetNumber() != null) {
				if (log.debugOn) log.debug("createLocation: update streetNumber. old: " + location.getStreetNumber() + " new: null");
				location.setStreetNumber(null);
				hasChanges = true;
			}

			String tmpWebsite = (String) jsonMap.get("website");
			if (tmpWebsite != null) {
				if (!tmpWebsite.equals(location.getWebsite())) {
					if (log.debugOn) log.debug("createLocation: update website. old: " + location.getWebsite() + " new: " + tmpWebsite);
					location.setWebsite(tmpWebsite);
					hasChanges = true;
				}
			} else if (location.getWebsite() != null) {
				if (log.debugOn) log.debug("createLocation: update website. old: " + location.getWebsite() + " new: null");
				location.setWebsite(null);
				hasChanges = true;
			}

			String tmpZipCode = (String) jsonMap.get("zipCode");
			if (tmpZipCode != null) {
				if (!tmpZipCode.equals(location.getZipCode())) {
					if (log.debugOn) log.debug("createLocation: update zipCode. old: " + location.getZipCode() + " new: " + tmpZipCode);
					location.setZipCode(tmpZipCode);
					hasChanges = true;
				}
			} else if (location.getZipCode() != null) {
				if (log.debugOn) log.debug("createLocation: update zipCode. old: " + location.getZipCode() + " new: null");
				location.setZipCode(null);
				hasChanges = true;
			}

			// hasChanges stays false only when an existing Location already matched every copied
			// field, and in that case no save is done.
			if (log.debugOn) log.debug("createLocation: after attributes set. isNew: " + isNew + " hasChanges: " + hasChanges);

			// update/ insert the object
			if (hasChanges || isNew) {
				try {
					// The first save inserts a new object or updates a changed one and then clears
					// both flags, so the Location is stored before any events refer to it.
					if (isNew) {
						// must save object for relations
						DaoManager.getInstance().insertNew(location);
						isNew = false;
						hasChanges = false;
					} else {
						DaoManager.getInstance().update(location);
						hasChanges = false;
					}
				} catch (Exception e) {
					log.fatalWithCause("Error saving location: " + e.getMessage(), e);
					throw e;
				}
			}

			// relations with existing primary key only
			// one to many relation / list
			List<Map<String, Object>> jsonListMap = (List<Map<String, Object>>)jsonMap.get("events");
			if (jsonListMap != null && jsonListMap.size() > 0) {
				for (Map<String, Object> jsonData : jsonListMap) {
					// Event maps with at most one key, meaning uid-only references or empty maps,
					// are created first through createEvent. Larger event maps wait for the full
					// pass below.
					if (jsonData != null && jsonData.size() <= 1) ModelFactoryEvent.createEvent(filterDomainProperties, jsonData);  
				}
			}
			if (log.debugOn) log.debug("createLocation: after relations with primary key only. isNew: " + isNew + " hasChanges: " + hasChanges);

			// update/ insert the object; flags are cleared even if saving fails
			if (hasChanges || isNew) {
				try {
					if (isNew) {
						DaoManager.getInstance().insertNew(location);
					} else {
						DaoManager.getInstance().update(location);
					}
				} catch (Exception e) {
					log.fatalWithCause("Error saving location: " + e.getMessage(), e);
					throw e;
				}
				// These lines run only after a successful save, because a failure rethrows from
				// the catch above.
				isNew = false;
				hasChanges = false;
			}
			
			// normal relations
			// one to many relation / list
			jsonListMap = (List<Map<String, Object>>)jsonMap.get("events");
			if (jsonListMap != null && jsonListMap.size() > 0) {
				// The whole events list, including the uid-only entries already handled, is passed
				// to createEventList. The resulting events are not assigned to the location here.
				ModelFactoryEvent.createEventList(filterDomainProperties, jsonListMap);	 
			}
			if (log.debugOn) log.debug("createLocation: after relations. isNew: " + isNew + " hasChanges: " + hasChanges);

			// update/ insert the object with changed attributes and relations
			if (hasChanges || isNew) {
				try {
					if (isNew) {
						DaoManager.getInstance().insertNew(location);
					} else {
						DaoManager.getInstance().update(location);
					}
				} catch (Exception e) {
					// Unlike the earlier saves, a failure here is only logged and the location is
					// still returned.
					log.fatalWithCause("Error saving location: " + e.getMessage(), e);
				}
			}
			
			// return new created or existing domain object
			return location;
		} catch (Exception e) {
			// Any failure, including rethrown save errors and cast errors, becomes an AppException
			// that carries the offending map.
			throw new AppException("Location MODEL: \n-----\n jsonMap: " + jsonMap, e);
		}
	}

	/**
	 * create list with Location with existing relations
	 */ 
	public static List<Location> createLocationList(Map<String, List<String>> filterDomainProperties, List<Map<String, Object>> jsonMaps) throws AppException {
		// return object
		List<Location> returnValue = new ArrayList<Location> ();
		// create domainManaged objects
		for (Map<String, Object> jsonMap : jsonMaps) {
			// Maps are handled in order, and the first failure stops the loop; Locations already
			// created stay saved unless the surrounding transaction undoes them. A null list
			// throws NullPointerException.
			returnValue.add(createLocation(filterDomainProperties, jsonMap));
		}
		return returnValue;
	}

	/**
	 * calls deleteLocation for each referenced Location
	 */
	public static void deleteAllLocation(List<Location> locations) throws AppException {
		// A null list is ignored, and each element is passed on, including null ones, which
		// deleteLocation skips.
		if (locations != null) {
			for (Location location : locations) {
				deleteLocation(location);
			}
		}
	}

	/**
	 * logs the Location; no deletion is performed
	 */
	public static void deleteLocation(Location location) throws AppException {

		try {
			// Nothing is removed from storage; a non-null location is only written to the debug
			// log.
			if (location != null) {
				if (log.debugOn) log.debug("deleteLocation: location: " + location);
			}
		} catch (Exception e) { 
			throw new AppException("Location MODEL: \n-----\n location: " + location, e);
		}
	}

	/**
	 * Accepts a Long as it is and parses the string form of any other value. For example, Integer
	 * 5 gives 5 and "12" gives 12, while Double 3.0 becomes "3.0", fails to parse and gives null.
	 * Parse errors are swallowed, so callers cannot tell bad input from a missing value.
	 */
	protected static Long getLongOrNull(Object longValue) { 
		if (longValue == null) return null;
		
		Long result = null;
		if (longValue instanceof Long) result = (Long) longValue;
		else {
			try {
				result = Long.parseLong("" + longValue);
			} catch (Exception e) { /* ignore */ }
		}
		return result;
	}

	@Override
	protected Object createDomainWithValues(final Map<String, Object> jsonMap, Class<?> type) throws AppException {
		final ResultHolder<Location> holder = new ResultHolder<Location> ();

		try {
			// Runnable.run cannot throw checked exceptions, so an AppException from createLocation
			// is wrapped in a RuntimeException here and unwrapped in the catch below.
			DaoManager.getInstance().runInTransaction(Location.class, new Runnable() {

				@Override
				public void run() {
					try {
						holder.value = createLocation(filterDomainProperties, jsonMap); 
					} catch (AppException e) {
						throw new RuntimeException(e);
					}
				}});
		} catch (UnsupportedTypeException e) {
			throw new AppException("Location MODEL: \n-----\n jsonMap: " + jsonMap, e);
		} catch (RuntimeException e) {
			// Only AppException causes are unwrapped; any other RuntimeException, including one
			// from the DAO, propagates unchanged.
			if (e.getCause() instanceof AppException) throw (AppException) e.getCause();
			throw e;
		}
		
		return holder.value;
	}

	@Override
	protected Object createDomainsWithValues(final List<Map<String, Object>> jsonMaps, Class<?> type) throws AppException {
		final ResultHolder<List<Location>> holder = new ResultHolder<List<Location>> ();

		try {
			// The whole list is converted in one transaction call, using the same wrapping and
			// unwrapping of AppException as the single-object hook.
			DaoManager.getInstance().runInTransaction(Location.class, new Runnable() {

				@Override
				public void run() {
					try {
						holder.value = createLocationList(filterDomainProperties, jsonMaps); 
					} catch (AppException e) {
						throw new RuntimeException(e);
					}
				}});
		} catch (UnsupportedTypeException e) {
			throw new AppException("Location MODEL: \n-----\n jsonListMap: " + jsonMaps, e);
		} catch (RuntimeException e) {
			if (e.getCause() instanceof AppException) throw (AppException) e.getCause();
			throw e;
		}
		
		return holder.value;
	}
}
