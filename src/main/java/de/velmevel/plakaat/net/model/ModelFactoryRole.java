/*
 * Turns JSON-derived maps into stored Role entities. createRole loads a role by "uid" or builds a
 * new one, copies "created", "lastChanged" and "name" onto it and saves it. It then handles the
 * "users" relation in two passes, with a save between them. createRoleList runs createRole over a
 * list. The two converter hooks run these calls through DaoManager.runInTransaction and unwrap a
 * ModelException that had to leave the Runnable inside a RuntimeException. The "filterRole" entry
 * of filterDomainProperties decides whether a missing "users" value deletes the role's current
 * users.
 */
package de.velmevel.plakaat.net.model;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.ModelException;
import de.velmevel.plakaat.domain.Role;
import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.net.AJson2DomainHttpMessageConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ModelFactoryRole extends AJson2DomainHttpMessageConverter {

    protected static final Logger log = Logger.getLogger(ModelFactoryRole.class);

    /**
     * Both arguments go to the superclass; the filterDomainProperties field that the hooks below
     * pass to createRole is the inherited one.
     */
    public ModelFactoryRole(boolean supportWebpageContentType, Map<String, List<String>> filterDomainProperties) {
        super(supportWebpageContentType, filterDomainProperties);
    }

    /**
     * Returns the loaded or newly built role after its saves. Every exception raised inside,
     * including rethrown save errors and failed casts, leaves as a ModelException whose message
     * carries the jsonMap text.
     */
    public static Role createRole(Map<String, List<String>> filterDomainProperties, Map<String, Object> jsonMap) throws ModelException {
        try {
        
            //----------------Read/Get Part----------------//
            
            Role role = null;
            boolean isNew = false;
            boolean hasChanges = false;
  
            if (ModelFactoryRole.log.debugOn) ModelFactoryRole.log.debug("createRole: jsonMap: "+jsonMap);
            // The uid may be a Long or any value whose string form parses, so Integer 7 and "7"
            // both give 7L. An unparseable value gives null, and the map is then handled as a new
            // role.
            Long uid = getLongOrNull(jsonMap.get("uid"));
            if (uid != null) {
                role = DaoManager.getInstance().getRoleDao().load(uid);
                // A one-entry map must hold only "uid" here, so a loaded role is returned
                // untouched and none of its fields are reset.
                if(jsonMap.size()==1 && role != null){
                    return role;
                }
                if(ModelFactoryRole.log.debugOn && role == null) ModelFactoryRole.log.debug("createRole: pk !uid: "+uid);
            }
            // The role is still null when no uid was given or no row exists for it.
            if (role == null) {
                role = new Role();
                if(ModelFactoryRole.log.debugOn) ModelFactoryRole.log.debug("createRole: new Role with pk: "+"uid: "+uid);
                role.setUid(uid);
                // For {uid: 5} with no stored row, a bare role carrying only that key is inserted
                // and returned at once.
                if(jsonMap.size()==1 && uid != null){
                    DaoManager.getInstance().insertNew(role);
                    return role;
                }
                // isNew makes the first save below an insert rather than an update.
                isNew = true;
                hasChanges = true;
            }
            
            
            //set property values of main object
            if (role == null) {
                throw new ModelException("create !role");
            }
            // Every scalar follows the same rule: a present value overwrites the field when it
            // differs, and a missing or null key clears the field. A partial map therefore sets
            // omitted fields to null. "created" is epoch milliseconds, so 0 becomes
            // 1970-01-01T00:00:00Z.
            Long createdLong = getLongOrNull(jsonMap.get("created"));
            if (createdLong != null) {
                Date created = new Date(createdLong);
                if (!created.equals(role.getCreated())) {
                    if(ModelFactoryRole.log.debugOn) ModelFactoryRole.log.debug("createRole: update created. old: "+role.getCreated()+" new: "+ created);
                    role.setCreated(created);
                    hasChanges = true;
                }
            } else if (role.getCreated() != null) {
                if(ModelFactoryRole.log.debugOn) ModelFactoryRole.log.debug("createRole: update created. old: "+role.getCreated()+" new: "+ "null");
                role.setCreated(null);
                hasChanges = true;
            }
            
            Long lastChangedLong = getLongOrNull(jsonMap.get("lastChanged"));
            if (lastChangedLong != null) {
                Date lastChanged = new Date(lastChangedLong);
                if (!lastChanged.equals(role.getLastChanged())) {
                    if(ModelFactoryRole.log.debugOn) ModelFactoryRole.log.debug("createRole: update lastChanged. old: "+role.getLastChanged()+" new: "+ lastChanged);
                    role.setLastChanged(lastChanged);
                    hasChanges = true;
                }
            } else if (role.getLastChanged() != null) {
                if(ModelFactoryRole.log.debugOn) ModelFactoryRole.log.debug("createRole: update lastChanged. old: "+role.getLastChanged()+" new: "+ "null");
                role.setLastChanged(null);
                hasChanges = true;
            }
            
            // The cast means a non-String name throws ClassCastException, which the outer catch
            // turns into a ModelException.
            String name = (String) jsonMap.get("name");
            if (name != null) {
                if (!name.equals(role.getName())) {
                    if(ModelFactoryRole.log.debugOn) ModelFactoryRole.log.debug("createRole: update name. old: "+role.getName()+" new: "+ name);
                    role.setName(name);
                    hasChanges = true;
                }
            } else if (role.getName() != null) {
                if(ModelFactoryRole.log.debugOn) ModelFactoryRole.log.debug("createRole: update name. old: "+role.getName()+" new: "+ "null");
                role.setName(null);
                hasChanges = true;
            }
            
            if(ModelFactoryRole.log.debugOn) ModelFactoryRole.log.debug("createRole: after attributes set. isNew: "+isNew+" hasChanges: "+hasChanges);
            //safe after changing attributes
            if (hasChanges || isNew) {
                try {
                    if(isNew){
                        DaoManager.getInstance().insertNew(role);
                        isNew = false;
                    }else
                        DaoManager.getInstance().update(role);
                    hasChanges = false;
                } catch (Exception ex) {
                    // The error is logged and rethrown so that the outer catch wraps it with the
                    // jsonMap.
                    ModelFactoryRole.log.fatalWithCause("Error saving role: "+ex.getMessage(), ex);
                    throw ex;
                }
            }

            
            
            // First pass over "users". Only item maps with at most one entry go to
            // ModelFactoryUser.createUser, and the returned users are not kept here. Larger item
            // maps wait for the second pass.
            List<Map<String, Object>> userListVal = (List<Map<String, Object>>) jsonMap.get("users");
            if (userListVal != null && userListVal.size()>0) {
                for (Map<String, Object> userListValItem : userListVal) {
                    if(userListValItem != null && userListValItem.size()<=1){
                        ModelFactoryUser.createUser(filterDomainProperties, userListValItem);
                    }
                }
            }else if (userListVal == null && role.getUsers() != null && role.getUsers().size()>0 && (filterDomainProperties.get("filterRole") == null || !filterDomainProperties.get("filterRole").contains("users")) ){
                DaoManager.getInstance().deleteAll(User.class, role.getUsers());
                hasChanges = true;
            }

            
            
            if(ModelFactoryRole.log.debugOn) ModelFactoryRole.log.debug("createRole: after relations with primary key only. isNew: "+isNew+" hasChanges: "+hasChanges);
            //safe after adding relation entries with the primary key only
            if (hasChanges || isNew) {
                try {
                    if(isNew){
                        DaoManager.getInstance().insertNew(role);
                    }else
                        DaoManager.getInstance().update(role);
                } catch (Exception ex) {
                    ModelFactoryRole.log.fatalWithCause("Error saving role: "+ex.getMessage(), ex);
                    throw ex;
                }
                isNew = false;
                hasChanges = false;
            }
            
            // Second pass: the whole list goes to createUserList, so full user maps are processed
            // after the role is stored. Unlike the first pass, this else branch has no absent-key
            // check, so an empty "users" list (size 0) also deletes the current users unless
            // "filterRole" lists "users".
            userListVal = (List<Map<String, Object>>) jsonMap.get("users");
            if (userListVal != null && userListVal.size()>0) {
                ModelFactoryUser.createUserList(filterDomainProperties, userListVal);
            } else if (role.getUsers() != null && role.getUsers().size()>0 && (filterDomainProperties.get("filterRole") == null || !filterDomainProperties.get("filterRole").contains("users")) ){
                DaoManager.getInstance().deleteAll(User.class, role.getUsers());
            }
            
            
            if(ModelFactoryRole.log.debugOn) ModelFactoryRole.log.debug("createRole: after relations. isNew: "+isNew+" hasChanges: "+hasChanges);
            //safe after setting relations
            if (hasChanges || isNew) {
                try {
                    if(isNew){
                        DaoManager.getInstance().insertNew(role);
                    }else
                        DaoManager.getInstance().update(role);
                } catch (Exception ex) {
                    ModelFactoryRole.log.fatalWithCause("Error saving role: "+ex.getMessage(), ex);
                }
            }
            
            // The returned role is the same instance that was loaded or created at the top.
            return role;
        } catch (Exception e) {
            throw new ModelException("Role MODEL: \n-----\n"+" jsonMap: "+jsonMap, e);
        }
    }

    /**
     * Builds one role per map in input order. The first ModelException stops the loop and
     * propagates, so later maps are not processed.
     */
    public static List<Role> createRoleList(Map<String, List<String>> filterDomainProperties, List<Map<String, Object>> jsonMapList) throws ModelException {
        List<Role> role_s = new ArrayList<>();
        for (Map<String, Object> jsonMap : jsonMapList) {
            role_s.add(ModelFactoryRole.createRole(filterDomainProperties, jsonMap));
        }
        return role_s;
    }

    /**
     * A null list does nothing. Each role is handled by deleteRole in turn, and a failure stops
     * the remaining deletions.
     */
    public static void deleteAllRole(List<Role> role_s) throws ModelException {
        if(role_s != null){
            for (Role role : role_s) {
                deleteRole(role);
            }
        }
    }
    
    /**
     * Only the users attached to the role are deleted, one delete call per entry. The role itself
     * is not removed here, and any failure is wrapped with the role's text.
     */
    public static void deleteRole(Role role) throws ModelException {
        if (role != null) {
            try {
                if(ModelFactoryRole.log.debugOn) ModelFactoryRole.log.debug("deleteRole: role: "+role);
                
                //delete by sides for all inverse relations

                if (role.getUsers() != null) {
                    for (User entry : role.getUsers()) {
                        DaoManager.getInstance().delete(entry);
                    }
                }
            } catch (Exception e) {
                throw new ModelException("Role MODEL: \n-----\n"+" role: "+role, e);
            }
        }
    }

    /**
     * Converts through the value's string form when it is not already a Long. Integer 12 gives
     * "12" and then 12L, while Double 3.0 gives "3.0", whose parse fails and yields null. Parse
     * errors are swallowed, so the result is either a number or null.
     */
    protected static Long getLongOrNull(Object value){
        Long returnValue = null;
        if (value == null) {
            returnValue = null;
        }
        else if (value instanceof Long) {
            returnValue = ((Long) value);
        }else{
            try{
                returnValue = Long.parseLong(""+value);
            }catch(Exception e){                
            }
        }
        return returnValue;
    }

    @Override
    protected Object createDomainWithValues(final Map<String, Object> jsonMap, Class<?> jsonMapType) throws ModelException {
        
        // The anonymous Runnable cannot assign a local variable, so the result leaves run()
        // through this holder.
        final ResultHolder<Role> holder = new ResultHolder<>();
        try{
            
            // All of createRole's loads, inserts, updates and deletes happen inside the Runnable
            // given to runInTransaction for Role.class.
            DaoManager.getInstance().runInTransaction(Role.class, new Runnable() {

                @Override
                public void run() {
                    try {
                        holder.value = createRole(filterDomainProperties, jsonMap);
                    } catch (ModelException ex) {
                        // run() cannot throw a checked exception, so ModelException is wrapped
                        // here and unwrapped by the RuntimeException catch below.
                        throw new RuntimeException(ex);
                    }
                }
            });
            
            return holder.value;
        }catch(UnsupportedTypeException e){
            // An UnsupportedTypeException from runInTransaction is reported as a ModelException
            // carrying the map.
            throw new ModelException("Role MODEL: \n-----\n"+" jsonMap: "+jsonMap, e);
        }catch(RuntimeException re){
            // Only a wrapped ModelException is unwrapped; any other runtime exception is rethrown
            // unchanged.
            if (re.getCause() instanceof ModelException) throw (ModelException)re.getCause();
            throw re;
        }
    }

    @Override
    protected Object createDomainsWithValues(final List<Map<String, Object>> jsonMapList, Class<?> jsonMapListType) throws ModelException {
        
        // The same holder pattern is used for the list result.
        final ResultHolder<List<Role>> holder = new ResultHolder<>();
        try{
            
            // The whole list goes through a single runInTransaction call rather than one call per
            // map.
            DaoManager.getInstance().runInTransaction(Role.class, new Runnable() {

                @Override
                public void run() {
                    try {
                        holder.value = createRoleList(filterDomainProperties, jsonMapList);
                    } catch (ModelException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            });
            
            return holder.value;
        }catch(UnsupportedTypeException e){
            // The message labels the value "jsonListMap" but prints the jsonMapList argument.
            throw new ModelException("Role MODEL: \n-----\n"+" jsonListMap: "+jsonMapList, e);
        }catch(RuntimeException re){
            // As in the single-map hook, a wrapped ModelException is rethrown as itself.
            if (re.getCause() instanceof ModelException) throw (ModelException)re.getCause();
            throw re;
        }
    }
}
