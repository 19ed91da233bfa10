/*
 * Turns JSON-derived maps into saved Statistic entities. For each map it loads the row named by
 * "uid" or makes a new entity, then copies every known key onto the entity, where a missing key
 * clears that field. It then inserts or updates the entity through DaoManager. The two overridden
 * converter hooks run the single-map or list conversion inside DaoManager.runInTransaction and
 * pass the result out through a ResultHolder. getLongOrNull normalizes numeric JSON values both
 * for the uid lookup and for the numeric fields.
 */
package de.velmevel.plakaat.net.model;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.AppException;
import de.velmevel.plakaat.domain.Statistic;
import de.velmevel.plakaat.net.AJson2DomainHttpMessageConverter;
import de.velmevel.app.base.ResultHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ModelFactoryStatistic extends AJson2DomainHttpMessageConverter {

	/**
	 * Static logger shared by every static method here. Each debug call is guarded by debugOn, so
	 * messages that concatenate whole maps and entities are only built when debug logging is on.
	 */
	protected static final Logger log = Logger.getLogger(ModelFactoryStatistic.class);

	/**
	 * Both arguments go to the superclass unchanged. The static methods below ignore instance
	 * state, and only the two overridden hooks read the inherited filterDomainProperties.
	 */
	public ModelFactoryStatistic(boolean filter, Map<String, List<String>> filterDomainProperties) {
		super(filter, filterDomainProperties);
	}

	/**
	 * Treats the map as the full state of the entity. Example: a stored row has cmd "a" and appv
	 * "1", and the map is {"uid":7,"cmd":"b"}. After the merge cmd is "b", appv is cleared to
	 * null, hasChanges is true, and the row is updated.
	 */
	public static Statistic createStatistic(Map<String, List<String>> filter, Map<String, Object> jsonMap) throws AppException {
		
		try {
			
			boolean isNew = false;
	
			Statistic statistic = null;
	
			boolean hasChanges = false;
	
			if(log.debugOn) log.debug("createStatistic: jsonMap: " + jsonMap);
			
			// uid may arrive as a Long, an Integer or a string. 7 and "7" both give 7L, while an
			// unparseable value gives null, which skips the load and leads to a new entity.
			Long pk = getLongOrNull(jsonMap.get("uid"));
			if(pk != null) {
				statistic = DaoManager.getInstance().getStatisticDao().load(pk);
				
				// A map holding only the uid is a plain reference, so the loaded entity is
				// returned as is and no field is cleared. size() counts keys, so
				// {"uid":7,"cmd":null} goes on to the merge and clears cmd.
				if(jsonMap.size() == 1 && statistic != null) {
					return statistic;
				}
				
				if(log.debugOn) {
					if(statistic == null) {
						log.debug("createStatistic: pk !uid: " + pk);
					}
				}
			}
	
			// Reached when no uid was given or no row exists for it. The new entity keeps the
			// given uid, which may be null.
			if(statistic == null) {
				isNew = true;
				hasChanges = true;
	
				statistic = new Statistic();
			
				if(log.debugOn) log.debug("createStatistic: new Statistic with pk: uid: " + pk);
				statistic.setUid(pk);
				
				// A uid-only map for an unknown row inserts an entity carrying just that uid and
				// returns at once.
				if(jsonMap.size() == 1 && pk != null) {
					DaoManager.getInstance().insertNew(statistic);
					return statistic;
				}
			}
	
			if(statistic == null) {
				throw new AppException("create !statistic");
			}
	
			// String fields are cast directly, so a number under "appv" throws ClassCastException,
			// which the outer catch wraps in AppException. Every field below follows the same
			// rule: a differing value overwrites, a missing or null key clears a non-null value,
			// and either case sets hasChanges.
			String appv = (String) jsonMap.get("appv");
			if(appv != null) {
				if(!(appv.equals(statistic.getAppv()))) {
					if(log.debugOn) log.debug("createStatistic: update appv. old: " + statistic.getAppv() + " new: " + appv);
					statistic.setAppv(appv);
					hasChanges = true;
				}
			} else {
				if(statistic.getAppv() != null) {
					if(log.debugOn) log.debug("createStatistic: update appv. old: " + statistic.getAppv() + " new: " + null);
					statistic.setAppv(null);
					hasChanges = true;
				}
			}
	
			String cmd = (String) jsonMap.get("cmd");
			if(cmd != null) {
				if(!(cmd.equals(statistic.getCmd()))) {
					if(log.debugOn) log.debug("createStatistic: update cmd. old: " + statistic.getCmd() + " new: " + cmd);
					statistic.setCmd(cmd);
					hasChanges = true;
				}
			} else {
				if(statistic.getCmd() != null) {
					if(log.debugOn) log.debug("createStatistic: update cmd. old: " + statistic.getCmd() + " new: " + null);
					statistic.setCmd(null);
					hasChanges = true;
				}
			}
	
			// Read as epoch milliseconds, so 1000 becomes a Date one second after the epoch.
			// Date.equals compares the millisecond values, so resending the same instant is not
			// counted as a change.
			Long created = getLongOrNull(jsonMap.get("created"));
			
			if(created != null) {
				Date dCreated = new Date(created);
				if(!(dCreated.equals(statistic.getCreated()))) {
					if(log.debugOn) log.debug("createStatistic: update created. old: " + statistic.getCreated() + " new: " + dCreated);
					statistic.setCreated(dCreated);
					hasChanges = true;
				}
			} else {
				if(statistic.getCreated() != null) {
					if(log.debugOn) log.debug("createStatistic: update created. old: " + statistic.getCreated() + " new: " + null);
					statistic.setCreated(null);
					hasChanges = true;
				}
			}
	
			String data = (String) jsonMap.get("data");
			if(data != null) {
				if(!(data.equals(statistic.getData()))) {
					if(log.debugOn) log.debug("createStatistic: update data. old: " + statistic.getData() + " new: " + data);
					statistic.setData(data);
					hasChanges = true;
				}
			} else {
				if(statistic.getData() != null) {
					if(log.debugOn) log.debug("createStatistic: update data. old: " + statistic.getData() + " new: " + null);
					statistic.setData(null);
					hasChanges = true;
				}
			}
	
			// Goes through getLongOrNull, so 12 or "12" stores 12L. An unparseable value such as
			// "12.5" yields null and clears the stored duration instead of failing.
			Long duration = getLongOrNull(jsonMap.get("duration"));
			if(duration != null) {
				if(!(duration.equals(statistic.getDuration()))) {
					if(log.debugOn) log.debug("createStatistic: update duration. old: " + statistic.getDuration() + " new: " + duration);
					statistic.setDuration(duration);
					hasChanges = true;
				}
			} else {
				if(statistic.getDuration() != null) {
					if(log.debugOn) log.debug("createStatistic: update duration. old: " + statistic.getDuration() + " new: " + null);
					statistic.setDuration(null);
					hasChanges = true;
				}
			}
	
			Long httpStatus = getLongOrNull(jsonMap.get("httpStatus"));
			if(httpStatus != null) {
				if(!(httpStatus.equals(statistic.getHttpStatus()))) {
					if(log.debugOn) log.debug("createStatistic: update httpStatus. old: " + statistic.getHttpStatus() + " new: " + httpStatus);
					statistic.setHttpStatus(httpStatus);
					hasChanges = true;
				}
			} else {
				if(statistic.getHttpStatus() != null) {
					if(log.debugOn) log.debug("createStatistic: update httpStatus. old: " + statistic.getHttpStatus() + " new: " + null);
					statistic.setHttpStatus(null);
					hasChanges = true;
				}
			}
	
			String ipAddress = (String) jsonMap.get("ipAddress");
			if(ipAddress != null) {
				if(!(ipAddress.equals(statistic.getIpAddress()))) {
					if(log.debugOn) log.debug("createStatistic: update ipAddress. old: " + statistic.getIpAddress() + " new: " + ipAddress);
					statistic.setIpAddress(ipAddress);
					hasChanges = true;
				}
			} else {
				if(statistic.getIpAddress() != null) {
					if(log.debugOn) log.debug("createStatistic: update ipAddress. old: " + statistic.getIpAddress() + " new: " + null);
					statistic.setIpAddress(null);
					hasChanges = true;
				}
			}
	
			// Same millisecond-to-Date conversion and equality test as created.
			Long lastChanged = getLongOrNull(jsonMap.get("lastChanged"));
			
			if(lastChanged != null) {
				Date dLastChanged = new Date(lastChanged);
				if(!(dLastChanged.equals(statistic.getLastChanged()))) {
					if(log.debugOn) log.debug("createStatistic: update lastChanged. old: " + statistic.getLastChanged() + " new: " + dLastChanged);
					statistic.setLastChanged(dLastChanged);
					hasChanges = true;
				}
			} else {
				if(statistic.getLastChanged() != null) {
					if(log.debugOn) log.debug("createStatistic: update lastChanged. old: " + statistic.getLastChanged() + " new: " + null);
					statistic.setLastChanged(null);
					hasChanges = true;
				}
			}
	
			String query = (String) jsonMap.get("query");
			if(query != null) {
				if(!(query.equals(statistic.getQuery()))) {
					if(log.debugOn) log.debug("createStatistic: update query. old: " + statistic.getQuery() + " new: " + query);
					statistic.setQuery(query);
					hasChanges = true;
				}
			} else {
				if(statistic.getQuery() != null) {
					if(log.debugOn) log.debug("createStatistic: update query. old: " + statistic.getQuery() + " new: " + null);
					statistic.setQuery(null);
					hasChanges = true;
				}
			}
	
			String reqId = (String) jsonMap.get("reqId");
			if(reqId != null) {
				if(!(reqId.equals(statistic.getReqId()))) {
					if(log.debugOn) log.debug("createStatistic: update reqId. old: " + statistic.getReqId() + " new: " + reqId);
					statistic.setReqId(reqId);
					hasChanges = true;
				}
			} else {
				if(statistic.getReqId() != null) {
					if(log.debugOn) log.debug("createStatistic: update reqId. old: " + statistic.getReqId() + " new: " + null);
					statistic.setReqId(null);
					hasChanges = true;
				}
			}
	
			String requestURI = (String) jsonMap.get("requestURI");
			if(requestURI != null) {
				if(!(requestURI.equals(statistic.getRequestURI()))) {
					if(log.debugOn) log.debug("createStatistic: update requestURI. old: " + statistic.getRequestURI() + " new: " + requestURI);
					statistic.setRequestURI(requestURI);
					hasChanges = true;
				}
			} else {
				if(statistic.getRequestURI() != null) {
					if(log.debugOn) log.debug("createStatistic: update requestURI. old: " + statistic.getRequestURI() + " new: " + null);
					statistic.setRequestURI(null);
					hasChanges = true;
				}
			}
	
			String responseString = (String) jsonMap.get("responseString");
			if(responseString != null) {
				if(!(responseString.equals(statistic.getResponseString()))) {
					if(log.debugOn) log.debug("createStatistic: update responseString. old: " + statistic.getResponseString() + " new: " + responseString);
					statistic.setResponseString(responseString);
					hasChanges = true;
				}
			} else {
				if(statistic.getResponseString() != null) {
					if(log.debugOn) log.debug("createStatistic: update responseString. old: " + statistic.getResponseString() + " new: " + null);
					statistic.setResponseString(null);
					hasChanges = true;
				}
			}
	
			String schema = (String) jsonMap.get("schema");
			if(schema != null) {
				if(!(schema.equals(statistic.getSchema()))) {
					if(log.debugOn) log.debug("createStatistic: update schema. old: " + statistic.getSchema() + " new: " + schema);
					statistic.setSchema(schema);
					hasChanges = true;
				}
			} else {
				if(statistic.getSchema() != null) {
					if(log.debugOn) log.debug("createStatistic: update schema. old: " + statistic.getSchema() + " new: " + null);
					statistic.setSchema(null);
					hasChanges = true;
				}
			}
	
			String systemName = (String) jsonMap.get("systemName");
			if(systemName != null) {
				if(!(systemName.equals(statistic.getSystemName()))) {
					if(log.debugOn) log.debug("createStatistic: update systemName. old: " + statistic.getSystemName() + " new: " + systemName);
					statistic.setSystemName(systemName);
					hasChanges = true;
				}
			} else {
				if(statistic.getSystemName() != null) {
					if(log.debugOn) log.debug("createStatistic: update systemName. old: " + statistic.getSystemName() + " new: " + null);
					statistic.setSystemName(null);
					hasChanges = true;
				}
			}
	
			Long ts = getLongOrNull(jsonMap.get("ts"));
			if(ts != null) {
				if(!(ts.equals(statistic.getTs()))) {
					if(log.debugOn) log.debug("createStatistic: update ts. old: " + statistic.getTs() + " new: " + ts);
					statistic.setTs(ts);
					hasChanges = true;
				}
			} else {
				if(statistic.getTs() != null) {
					if(log.debugOn) log.debug("createStatistic: update ts. old: " + statistic.getTs() + " new: " + null);
					statistic.setTs(null);
					hasChanges = true;
				}
			}
	
			// Stored as a plain number; no related user entity is loaded or checked here.
			Long userUid = getLongOrNull(jsonMap.get("userUid"));
			if(userUid != null) {
				if(!(userUid.equals(statistic.getUserUid()))) {
					if(log.debugOn) log.debug("createStatistic: update userUid. old: " + statistic.getUserUid() + " new: " + userUid);
					statistic.setUserUid(userUid);
					hasChanges = true;
				}
			} else {
				if(statistic.getUserUid() != null) {
					if(log.debugOn) log.debug("createStatistic: update userUid. old: " + statistic.getUserUid() + " new: " + null);
					statistic.setUserUid(null);
					hasChanges = true;
				}
			}
	
			if(log.debugOn) log.debug("createStatistic: after attributes set. isNew: " + isNew + " hasChanges: " + hasChanges);
			// New entities are inserted and changed loaded ones updated, while a loaded entity
			// with no differing field causes no DAO call. isNew and hasChanges are reset only
			// after the DAO call returns, so if it throws the failure is only logged and both
			// flags stay set for the next block.
			if(hasChanges || isNew) {
				try {
					if(isNew) {
						DaoManager.getInstance().insertNew(statistic);
						isNew = false;
					} else {
						DaoManager.getInstance().update(statistic);
					}
					hasChanges = false;
				} catch(Exception e) {
					log.fatalWithCause("Error saving statistic: " + e.getMessage(), e);
				}
			}
	
			if(log.debugOn) log.debug("createStatistic: after relations with primary key only. isNew: " + isNew + " hasChanges: " + hasChanges);
			// Runs only when the first save threw. Trace: insertNew fails, isNew stays true, so
			// insertNew is called again here, and a second failure is logged and rethrown to the
			// outer catch.
			if(hasChanges || isNew) {
				try {
					if(isNew) {
						DaoManager.getInstance().insertNew(statistic);
					} else {
						DaoManager.getInstance().update(statistic);
					}
				} catch(Exception e) {
					log.fatalWithCause("Error saving statistic: " + e.getMessage(), e);
					throw e;
				}
				// a failed second attempt is thrown, not retried
				isNew = false;
				hasChanges = false;
			}
	
			if(log.debugOn) log.debug("createStatistic: after relations. isNew: " + isNew + " hasChanges: " + hasChanges);
			if(hasChanges || isNew) {
				try {
					if(isNew) {
						DaoManager.getInstance().insertNew(statistic);
						isNew = false;
					} else {
						DaoManager.getInstance().update(statistic);
					}
				} catch(Exception e) {
					log.fatalWithCause("Error saving statistic: " + e.getMessage(), e);
				}
			}
	
			// Returned whether or not a save happened, so an entity whose fields all matched comes
			// back unchanged without a DAO call.
			return statistic;
		} catch(Exception e) {
			// Every exception, including DAO errors rethrown above and cast failures, becomes an
			// AppException whose message carries the whole input map.
			throw new AppException("Statistic MODEL: \n-----\n jsonMap: " + jsonMap, e);
		}
	}

	/**
	 * Maps are handled in list order, each loaded or created and saved on its own. The first
	 * AppException stops the loop, so later maps are not processed. An empty list gives an empty
	 * result, and a null list throws NullPointerException from the loop.
	 */
	public static List<Statistic> createStatisticList(Map<String, List<String>> filter, List<Map<String, Object>> listJsonMap) throws AppException {
		List<Statistic> listStatistic = new ArrayList<Statistic>();
		
		for(Map<String, Object> jsonMap : listJsonMap) {
			Statistic statistic = createStatistic(filter, jsonMap);
			listStatistic.add(statistic);
		}
		
		return listStatistic;
	}

	/**
	 * A null list is accepted and does nothing; otherwise each element is passed to
	 * deleteStatistic in order.
	 */
	public static void deleteAllStatistic(List<Statistic> statisticList) throws AppException {
		if(statisticList != null) {
			for(Statistic statistic : statisticList) {
				deleteStatistic(statistic);
			}
		}
	}
	
	/**
	 * A null argument returns without logging; a non-null one is logged at debug level before the
	 * method returns.
	 */
	public static void deleteStatistic(Statistic statistic) throws AppException {
		
		try {
		
			if(statistic != null) {
				if(log.debugOn) log.debug("deleteStatistic: statistic: " + statistic);
				return;
			}
		} catch(Exception e) {
			throw new AppException("Statistic MODEL: \n-----\n statistic: " + statistic, e);
		}
	}

	/**
	 * null gives null, and a Long is returned as the same object. Anything else is parsed from its
	 * string form: Integer 42 becomes "42" and then 42L, while Double 3.0 becomes "3.0", fails to
	 * parse and gives null. Because parse errors are swallowed, a bad value reads like a missing
	 * key.
	 */
	protected static Long getLongOrNull(Object o) {
		
		Long l = null;
		
		if(o == null) {
			l = null;
		} else if(o instanceof Long) {
			l = (Long) o;
		} else {
			try {
				l = Long.parseLong("" + o);
			} catch(Exception e) {}
		}

		return l;
	}

	/**
	 * Runs createStatistic inside a transaction opened for Statistic.class, whatever clazz is. The
	 * result leaves the anonymous Runnable through ResultHolder, since a local variable cannot be
	 * assigned from inside it. An UnsupportedTypeException from runInTransaction becomes an
	 * AppException naming the map.
	 */
	@Override
	protected Object createDomainWithValues(final Map<String, Object> jsonMap, final Class<?> clazz) throws AppException {
		
		final ResultHolder holder = new ResultHolder();
		
		try {
			DaoManager.getInstance().runInTransaction(Statistic.class, new Runnable() {

				@Override
				public void run() {
					try {
						// run() cannot throw the checked AppException, so it is wrapped here and
						// unwrapped in the catch below.
						holder.value = createStatistic(filterDomainProperties, jsonMap);
					} catch(AppException e) {
						throw new RuntimeException(e);
					}
				}
			});
		} catch(UnsupportedTypeException e) {
			throw new AppException("Statistic MODEL: \n-----\n jsonMap: " + jsonMap, e);
		} catch(RuntimeException e) {
			// The cast applies when the cause is the AppException wrapped inside run(). That is
			// how the checked exception crosses the Runnable boundary.
			if(e.getCause() instanceof AppException) throw (AppException)e.getCause();
			// Runtime exceptions whose cause is not an AppException propagate unchanged.
			throw e;
		}
		
		return holder.value;
	}

	/**
	 * List counterpart of the hook above: the whole list is converted within one runInTransaction
	 * call, and the List<Statistic> is returned as Object.
	 */
	@Override
	protected Object createDomainsWithValues(final List<Map<String, Object>> jsonListMap, final Class<?> clazz) throws AppException {
		
		final ResultHolder holder = new ResultHolder();
		
		try {
			DaoManager.getInstance().runInTransaction(Statistic.class, new Runnable() {

				@Override
				public void run() {
					try {
						holder.value = createStatisticList(filterDomainProperties, jsonListMap);
					} catch(AppException e) {
						throw new RuntimeException(e);
					}
				}
			});
		} catch(UnsupportedTypeException e) {
			throw new AppException("Statistic MODEL: \n-----\n jsonListMap: " + jsonListMap, e);
		} catch(RuntimeException e) {
			// Same unwrapping as the single-map hook, so callers receive the AppException thrown
			// by createStatistic with its map in the message.
			if(e.getCause() instanceof AppException) throw (AppException)e.getCause();
			throw e;
		}
		
		return holder.value;
	}

}
