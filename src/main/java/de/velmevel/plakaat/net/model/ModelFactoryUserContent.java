/*
 * Turns parsed JSON maps into persisted UserContent entities, either loading an existing one by
 * its "uid" or creating a new one, then copying the created, lastChanged and stage attributes and
 * the bookmarkEvent, content and user relations onto it. createUserContent works in three phases,
 * each followed by a save that inserts a new entity and otherwise updates it: scalar attributes,
 * then relations given by id only (one-entry maps), then relations given with full data (larger
 * maps). Related maps are handed to ModelFactoryEvent, ModelFactoryContent and ModelFactoryUser.
 * The two overridden converter hooks run the single and list builds inside a DaoManager
 * transaction for UserContent and carry the result out through a ResultHolder. The filter map
 * entry "filterUserContent" names relations that must be kept when their key is absent from the
 * JSON.
 */
package de.velmevel.plakaat.net.model;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.AppException;
import de.velmevel.plakaat.domain.Content;
import de.velmevel.plakaat.domain.Event;
import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.domain.UserContent;
import de.velmevel.plakaat.net.AJson2DomainHttpMessageConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The static factory methods take the filter map as an argument, so they can be called without an
 * instance; the instance hooks below pass the filterDomainProperties they read from the
 * superclass.
 */
public class ModelFactoryUserContent extends AJson2DomainHttpMessageConverter {

	protected static final Logger log = Logger.getLogger( ModelFactoryUserContent.class );


	public ModelFactoryUserContent ( boolean filterDomain, Map<String, List<String>> filters ) {
    super( filterDomain, filters );
  }


	/**
	 * Returns the loaded or new entity after saving it; any failure, including a nested factory's
	 * AppException, comes out as one AppException whose message carries the whole jsonMap.
	 */
	public static UserContent createUserContent( Map<String, List<String>> filterDomainProperties, Map<String, Object> jsonMap ) throws AppException {
		UserContent result = null;
		try {
			boolean isNewUserContent = false;
			boolean hasChanges       = false;

			if ( log.debugOn ) {
				log.debug( "createUserContent: jsonMap: " + jsonMap );
			}

			// getLongOrNull accepts both a Long and a numeric string such as "42"; a missing or
			// unparsable uid gives null, and the code then builds a new entity.
			final Long pk = getLongOrNull( jsonMap.get( "uid" ) );
			if ( pk != null ) {
				result = (UserContent) DaoManager.getInstance().getUserContentDao().load( pk );
				// attention: only uid in jsonMap! situation: we should know this userContent!
				if ( jsonMap.size() == 1 &&  result != null ) {
					return result;
				}
				if ( log.debugOn && result == null ) {
					log.debug( "createUserContent: pk !uid: " + pk );
				}
			}
			if ( result == null ) {
				// Reached when no uid was given or load found nothing; in the first case the new
				// entity gets a null uid.
				result = new UserContent();
				if ( log.debugOn ) {
					log.debug( "createUserContent: new UserContent with pk: uid: " + pk );
				}
				result.setUid( pk ); // is this a good idea?
				// Both flags are set so that the first save below inserts rather than updates.
				hasChanges       = true;
				isNewUserContent = true;

				// only uid set in jsonMap! this UserContent is not known. Just save it and return
				if ( jsonMap.size() == 1 && pk != null ) {
					// A map holding only an unknown uid is stored as an entity with no attributes
					// or relations.
					DaoManager.getInstance().insertNew( result );
					return result;
				}
			}

			if ( result != null ) {
				// Scalar rule: a present value replaces the stored one only if it differs, while
				// an absent or unparsable value clears the field; for example
				// {"uid":5,"stage":"x"} applied to a record with a created date sets created to
				// null. Times are epoch milliseconds turned into Date.
				Long longValue = getLongOrNull( jsonMap.get( "created" ) );
				if ( longValue != null ) {
					Date value = new Date( longValue );
					if ( !value.equals( result.getCreated() ) ) {
						if ( log.debugOn ) {
							log.debug( "createUserContent: update created. old: " + result.getCreated() + " new: " + value );
						}
						result.setCreated( value );
						hasChanges = true;
					}
				} else {
					if ( result.getCreated() != null ) {
						if ( log.debugOn ) {
							log.debug( "createUserContent: update created. old: " + result.getCreated() + " new: " + null );
						}
						result.setCreated( null );
						hasChanges = true;
					}
				}
				longValue = getLongOrNull( jsonMap.get( "lastChanged" ) );
				if ( longValue != null ) {
					Date value = new Date( longValue );
					if ( !value.equals( result.getLastChanged() ) ) {
						if ( log.debugOn ) {
							log.debug( "createUserContent: update lastChanged. old: " + result.getLastChanged() + " new: " + value );
						}
						result.setLastChanged( value );
						hasChanges = true;
					}
				} else {
					if ( result.getLastChanged() != null ) {
						if ( log.debugOn ) {
							log.debug( "createUserContent: update lastChanged. old: " + result.getLastChanged() + " new: " + null );
						}
						result.setLastChanged( null );
						hasChanges = true;
					}
				}
				// stage must be a String; any other JSON type raises ClassCastException here,
				// which the outer catch wraps into AppException.
				String value = (String)jsonMap.get( "stage" );
				if ( value != null ) {
					if ( !value.equals( result.getStage() ) ) {
						if ( log.debugOn ) {
							log.debug( "createUserContent: update stage. old: " + result.getStage() + " new: " + value );
						}
						result.setStage( value );
						hasChanges = true;
					}
				} else {
					if ( result.getStage() != null ) {
						if ( log.debugOn ) {
							log.debug( "createUserContent: update stage. old: " + result.getStage() + " new: " + null );
						}
						result.setStage( null );
						hasChanges = true;
					}
				}
				if ( log.debugOn ) {
					log.debug( "createUserContent: after attributes set. isNew: " + isNewUserContent + " hasChanges: " + hasChanges );
				}
				// save!
				if ( hasChanges || isNewUserContent ) {
					// This save persists the scalar attributes before relations are attached; a
					// successful insert clears isNewUserContent so later saves update. A failure
					// is only logged, so processing goes on and the flags stay set, and the next
					// save tries again.
					try {
						if ( isNewUserContent ) {
							DaoManager.getInstance().insertNew( result );
							isNewUserContent = false;
						} else {
							DaoManager.getInstance().update( result );
						}
						hasChanges = false;
					} catch (Exception ex) {
						log.fatalWithCause( "Error saving userContent: " + ex.getMessage(), ex );
					}
				}
				// First relation pass handles only one-entry maps (a bare reference) and merges
				// them through the related factory. The delete branch fires only when the key is
				// missing entirely and "bookmarkEvent" is not listed under "filterUserContent"; an
				// empty map is not cleared here.
				Map<String,Object> map = (Map<String, Object>)jsonMap.get( "bookmarkEvent" );
				if ( map != null && map.size() == 1 ) {// merge (id only)
					Event bookmarkEvent = ModelFactoryEvent.createEvent( filterDomainProperties, map );
					if ( result.getBookmarkEvent() == null || !result.getBookmarkEvent().equals( bookmarkEvent ) ) {
						result.setBookmarkEvent( bookmarkEvent );
						hasChanges = true;
					}
				} else if ( map == null && result.getBookmarkEvent() != null && (map == null || map.size() == 0) && ( filterDomainProperties.get( "filterUserContent" ) == null || !filterDomainProperties.get( "filterUserContent" ).contains( "bookmarkEvent" ) ) ) {// delete
					// The old event's back-reference reset is called while the link still exists,
					// before the relation is set to null.
					result.getBookmarkEvent().resetBookmarkedUserContents();
					result.setBookmarkEvent( null );
					hasChanges = true;
				}
				// Same id-only merge and delete rules as for bookmarkEvent, keyed by "content".
				map = (Map<String, Object>)jsonMap.get( "content" );
				if ( map != null && map.size() == 1 ) {// merge (id only)
					Content content = ModelFactoryContent.createContent( filterDomainProperties, map );
					if ( result.getContent() == null || !result.getContent().equals( content ) ) {
						result.setContent( content );
						hasChanges = true;
					}
				} else if ( map == null && result.getContent() != null && (map == null || map.size() == 0) && ( filterDomainProperties.get( "filterUserContent" ) == null || !filterDomainProperties.get( "filterUserContent" ).contains( "content" ) ) ) {// delete
					result.getContent().resetUserContents();
					result.setContent( null );
					hasChanges = true;
				}
				// Same id-only merge and delete rules, keyed by "user".
				map = (Map<String, Object>)jsonMap.get( "user" );
				if ( map != null && map.size() == 1 ) {// merge (id only)
					User user = ModelFactoryUser.createUser( filterDomainProperties, map );
					if ( result.getUser() == null || !result.getUser().equals( user ) ) {
						result.setUser( user );
						hasChanges = true;
					}
				} else if ( map == null && result.getUser() != null && (map == null || map.size() == 0) && ( filterDomainProperties.get( "filterUserContent" ) == null || !filterDomainProperties.get( "filterUserContent" ).contains( "user" ) ) ) {// delete
					result.getUser().resetUserContents();
					result.setUser( null );
					hasChanges = true;
				}

				if ( log.debugOn ) {
					log.debug( "createUserContent: after relations with primary key only. isNew: " + isNewUserContent + " hasChanges: " + hasChanges );
				}
				// save! flags are reset only when saving succeeds
				if ( hasChanges || isNewUserContent ) {
					// Second save makes the id-only relations persistent before the full-data
					// merge; as the existing comment notes, the flags are cleared only on success.
					try {
						if ( isNewUserContent ) {
							DaoManager.getInstance().insertNew( result );
						} else {
							DaoManager.getInstance().update( result );
						}
						isNewUserContent = false;
						hasChanges = false;
					} catch (Exception ex) {
						log.fatalWithCause( "Error saving userContent: " + ex.getMessage(), ex );
					}
				}

				// refresh map due to changed relations!

				map = (Map<String, Object>)jsonMap.get( "bookmarkEvent" );
				// Second relation pass merges maps with more than one entry. A one-entry map
				// matches neither branch here, as it was handled above; an empty map {} now clears
				// the relation, unless the filter lists it, and so does a missing key.
				if ( map != null && map.size() > 1 ) {// merge all
					Event bookmarkEvent = ModelFactoryEvent.createEvent( filterDomainProperties, map );
					if ( result.getBookmarkEvent() == null || !result.getBookmarkEvent().equals( bookmarkEvent ) ) {
						if ( log.debugOn ) {
							log.debug( "createUserContent: update bookmarkEvent. old: " + result.getBookmarkEvent() + " new: " + bookmarkEvent );
						}
						result.setBookmarkEvent( bookmarkEvent );
						hasChanges = true;
					}
				} else if ( result.getBookmarkEvent() != null && (map == null || map.size() == 0) && ( filterDomainProperties.get( "filterUserContent" ) == null || !filterDomainProperties.get( "filterUserContent" ).contains( "bookmarkEvent" ) ) ) {// delete
					if ( log.debugOn ) {
						log.debug( "createUserContent: delete bookmarkEvent. old: " + result.getBookmarkEvent() );
					}
					result.getBookmarkEvent().resetBookmarkedUserContents();
					result.setBookmarkEvent( null );
					hasChanges = true;
				}
				// Full-data merge and delete for "content", following the bookmarkEvent rules
				// above.
				map = (Map<String, Object>)jsonMap.get( "content" );
				if ( map != null && map.size() > 1 ) {// merge all
					Content content = ModelFactoryContent.createContent( filterDomainProperties, map );
					if ( result.getContent() == null || !result.getContent().equals( content ) ) {
						if ( log.debugOn ) {
							log.debug( "createUserContent: update content. old: " + result.getContent() + " new: " + content );
						}
						result.setContent( content );
						hasChanges = true;
					}
				} else if ( result.getContent() != null && (map == null || map.size() == 0) && ( filterDomainProperties.get( "filterUserContent" ) == null || !filterDomainProperties.get( "filterUserContent" ).contains( "content" ) ) ) {// delete
					if ( log.debugOn ) {
						log.debug( "createUserContent: delete content. old: " + result.getContent() );
					}
					result.getContent().resetUserContents();
					result.setContent( null );
					hasChanges = true;
				}
				// Full-data merge and delete for "user", following the same rules.
				map = (Map<String, Object>)jsonMap.get( "user" );
				if ( map != null && map.size() > 1 ) {// merge all
					User user = ModelFactoryUser.createUser( filterDomainProperties, map );
					if ( result.getUser() == null || !result.getUser().equals( user ) ) {
						if ( log.debugOn ) {
							log.debug( "createUserContent: update user. old: " + result.getUser() + " new: " + user );
						}
						result.setUser( user );
						hasChanges = true;
					}
				} else if ( result.getUser() != null && (map == null || map.size() == 0) && ( filterDomainProperties.get( "filterUserContent" ) == null || !filterDomainProperties.get( "filterUserContent" ).contains( "user" ) ) ) {// delete
					if ( log.debugOn ) {
						log.debug( "createUserContent: delete user. old: " + result.getUser() );
					}
					result.getUser().resetUserContents();
					result.setUser( null );
					hasChanges = true;
				}

				if ( log.debugOn ) {
					log.debug( "createUserContent: after relations. isNew: " + isNewUserContent + " hasChanges: " + hasChanges );
				}
				// save!
				if ( hasChanges || isNewUserContent ) {
					// Final save; unlike the two earlier ones, a failure here is rethrown and so
					// becomes the AppException at the outer catch.
					try {
						if ( isNewUserContent ) {
							DaoManager.getInstance().insertNew( result );
						} else {
							DaoManager.getInstance().update( result );
						}
					} catch (Exception ex) {
						log.fatalWithCause( "Error saving userContent: " + ex.getMessage(), ex );
						throw ex;
					}
				}
			} else {
				throw new AppException( "create !userContent" );
			}
		} catch ( Exception ex ) {
			// Wraps every failure from this method, so callers always receive AppException with
			// the input map in its message.
			throw new AppException( "UserContent MODEL: \n-----\n jsonMap: " + jsonMap, ex );
		}
		return result;
	}

	/**
	 * Builds entities in input order; the first failing map aborts the whole list with its
	 * AppException, and a null listMap fails when the loop starts.
	 */
	public static List<UserContent> createUserContentList( Map<String, List<String>> filterDomainProperties, List<Map<String, Object>> listMap ) throws AppException {
		List<UserContent> result = new ArrayList<UserContent>();
		for ( Map<String, Object> map:listMap ) {
			result.add( createUserContent( filterDomainProperties, map ) );
		}
		return result;
	}

	/**
	 * A null list is accepted and does nothing; each element is passed on to deleteUserContent in
	 * order.
	 */
	public static void deleteAllUserContent( List<UserContent> userContentList ) throws AppException {
		if ( userContentList != null ) {
			for (UserContent userContent:userContentList) {
				deleteUserContent( userContent );
			}
		}
	}

	/**
	 * Null input does nothing; for a non-null entity the body writes a debug log entry when debug
	 * output is on.
	 */
	public static void deleteUserContent( UserContent userContent ) throws AppException {
		try {
			if ( userContent != null ) {

				if ( log.debugOn ) {
					log.debug( "deleteUserContent: userContent: " + userContent );
				}
			}
		} catch ( Exception ex ) {
			throw new AppException( "UserContent MODEL: \n-----\n userContent: " + userContent, ex );
		}
	}

	/**
	 * A Long is returned as is; any other value is turned into a string and parsed, so Integer 42
	 * gives "42" and then 42L, while Double 1.5 gives "1.5", which fails to parse and yields null.
	 */
	protected static Long getLongOrNull( Object object ) {
		Long result = null;
		if ( object == null ) {
			return null;
		} else if ( object instanceof Long ) {
			result = (Long)object;
		} else {
			try {
				result = Long.parseLong( "" + object );
			} catch (Exception ignored) {}
		}
		return result;
	}


	/**
	 * Builds one UserContent inside a DaoManager transaction for UserContent.class; domainClass is
	 * not used.
	 */
	@Override
	protected Object createDomainWithValues(Map<String, Object> jsonMap, Class<?> domainClass) throws AppException {
		// Runnable.run cannot return a value, and the anonymous class cannot assign a local
		// variable, so the result travels out through this holder.
		final ResultHolder holder = new ResultHolder();
		try {
			DaoManager.getInstance().runInTransaction(UserContent.class, new Runnable() {
				@Override
				public void run() {
					try {
						holder.value = createUserContent( filterDomainProperties, jsonMap );
					} catch (AppException ax) {
						throw new RuntimeException( ax );
					}
				}
	    });
		} catch (UnsupportedTypeException ux) {
			throw new AppException( "UserContent MODEL: \n-----\n jsonMap: " + jsonMap, ux );
		} catch (RuntimeException rx) {
			// Usually an AppException is the cause here. createUserContent wraps every
			// failure in one, and run rethrows it inside a RuntimeException because Runnable.run
			// cannot declare checked exceptions. Any other runtime failure is passed on as it is.
			if ( rx.getCause() instanceof AppException ) {
				throw (AppException)rx.getCause();
			}
			throw rx;
		}
		return holder.value;
	}

	/**
	 * List counterpart of createDomainWithValues, with the same transaction, holder and exception
	 * unwrapping.
	 */
	@Override
	protected Object createDomainsWithValues(List<Map<String, Object>> jsonListMap, Class<?> domainClass) throws AppException {
		final ResultHolder holder = new ResultHolder();
		try {
			DaoManager.getInstance().runInTransaction(UserContent.class, new Runnable() {
				@Override
				public void run() {
					try {
						holder.value = createUserContentList( filterDomainProperties, jsonListMap );
					} catch (AppException ax) {
						throw new RuntimeException( ax );
					}
				}
			});
		} catch (UnsupportedTypeException ux) {
			throw new AppException( "UserContent MODEL: \n-----\n jsonListMap: " + jsonListMap, ux );
		} catch (RuntimeException rx) {
			if ( rx.getCause() instanceof AppException ) {
				throw (AppException)rx.getCause();
			}
			throw rx;
		}
		// The value is the List of UserContent built by createUserContentList, returned as Object.
		return holder.value;
	}

}
