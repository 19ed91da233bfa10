/*
 * Maps JSON objects to persisted Client records: a "uid" key picks an existing row to update,
 * otherwise a new Client is built, and its scalar fields and nested "users" list are copied from
 * the map. createDomainWithValues and createDomainsWithValues wrap the static createClient and
 * createClientList in a DaoManager transaction for the Client type and turn failures into
 * AppException. Within createClient the client is saved before user maps are handed to
 * ModelFactoryUser, so users are processed after their client has been stored. deleteClient
 * removes a client's users, and getLongOrNull reads loosely typed numbers.
 */
package de.velmevel.plakaat.net.model;

import de.velmevel.app.context.persistence.DaoManager;
import de.velmevel.app.context.persistence.UnsupportedTypeException;
import de.velmevel.app.base.ResultHolder;
import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.AppException;
import de.velmevel.plakaat.domain.Client;
import de.velmevel.plakaat.domain.User;
import de.velmevel.plakaat.net.AJson2DomainHttpMessageConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ModelFactoryClient extends AJson2DomainHttpMessageConverter {

    public ModelFactoryClient(boolean isOffline,
            Map<String, List<String>> filterDomainProperties) {
        super(isOffline, filterDomainProperties);
    }


// FIELDS ------------------------
    protected static final Logger log = Logger.getLogger(ModelFactoryClient.class);


// CREATE ------------------------
    
    
    @Override
    protected Object createDomainWithValues(final Map<String, Object> jsonMap, Class<?> parameterClass) throws AppException {
        // The holder lets the result leave the anonymous Runnable, which can only capture final
        // locals.
        final ResultHolder<Client> output = new ResultHolder<Client>();
        try {
            // The checked AppException cannot leave run(), so it travels as the cause of a
            // RuntimeException and is rethrown as itself in the catch below.
            DaoManager.getInstance().runInTransaction(Client.class, new Runnable() {
                @Override
                public void run() {
                    try {
                        output.value = ModelFactoryClient.createClient(filterDomainProperties, jsonMap);
                    } catch (AppException r) {
                        throw new RuntimeException(r);
                    }
                }
            });
        } catch (UnsupportedTypeException t) {
            throw new AppException("Client MODEL: \n-----\n" + " jsonMap: " + jsonMap, t);
        } catch (RuntimeException e) {
            if (e.getCause() instanceof AppException)
                throw (AppException) e.getCause();
            throw e;
        }
        return output.value;
    }
    
    @Override
    protected Object createDomainsWithValues(final List<Map<String, Object>> jsonMaps, Class<?> parameterClass) throws AppException {
        final ResultHolder<List<Client>> output = new ResultHolder<List<Client>>();
        try {
            // The whole list is handled in one transaction call; the first failing map ends
            // processing of the maps after it.
            DaoManager.getInstance().runInTransaction(Client.class, new Runnable() {
                @Override
                public void run() {
                    try {
                        output.value = ModelFactoryClient.createClientList(filterDomainProperties, jsonMaps);
                    } catch (AppException t) {
                        throw new RuntimeException(t);
                    }
                }
            });
        } catch (UnsupportedTypeException t) {
            throw new AppException("Client MODEL: \n-----\n" + " jsonListMap: " + jsonMaps, t);
        } catch (RuntimeException e) {
            if (e.getCause() instanceof AppException)
                throw (AppException) e.getCause();
            throw e;
        }
        return output.value;
    }
    
    /**
     * Upsert: a present, numeric uid loads the stored client, and every scalar field that is
     * absent or null in the map is cleared on it. Any exception thrown inside, such as a
     * ClassCastException when "name" is not a string, comes back as AppException with the map in
     * its message.
     */
    public static Client createClient(Map<String, List<String>> filterDomainProperties, Map<String, Object> jsonMap) throws AppException {
        Client client = null;
        try {
            boolean isNew = false;
            boolean hasChanges = false;

            if (log.debugOn)
                    log.debug("createClient: " + "jsonMap: " + jsonMap);

            Long pk = getLongOrNull(jsonMap.get("uid"));
            if (pk != null)  {
                // try to get by pk
                client = DaoManager.getInstance().getClientDao().load(pk);
                // A map containing only the uid returns the stored client unchanged.
                if (jsonMap.size() == 1 && client != null) {
                    return client;
                }
                if (log.debugOn)
                    if (client == null)
                        log.debug("createClient: " + "pk !uid: " + pk);

            }

            if (client == null) {
                client = new Client();
                if (log.debugOn)
                    log.debug("createClient: " + "new Client with pk: uid: " + pk);

                // When uid is missing or unparsable, pk is null and the new client gets no uid.
                client.setUid(pk);

                // A uid-only map with no stored row is inserted with only its uid set, and
                // nothing else is read from it.
                if (jsonMap.size() == 1 && pk != null) {
                    DaoManager.getInstance().insertNew(client);
                    return client;
                }
                isNew = true;
                hasChanges = true;
            }
            
            if (client == null) {
                throw new AppException("create !client");
            }
            
            // created and lastChanged are epoch milliseconds read through getLongOrNull; the
            // string "60000" becomes a Date one minute after the epoch, while a non-numeric value
            // counts as absent and clears the stored date.
            pk = getLongOrNull(jsonMap.get("created"));
            if (pk != null) {
                Date date = new Date(pk);
                if (!date.equals(client.getCreated())) {
                    if (log.debugOn)
                        log.debug("createClient: " + "update created. old: " + client.getCreated() + " new: " + date);
                    client.setCreated(date);
                    hasChanges = true;
                }
            } else if (client.getCreated() != null) {
                if (log.debugOn)
                    log.debug("createClient: " + "update created. old: " + client.getCreated() + " new: null");

                client.setCreated(null);
                hasChanges = true;
            }
            pk = getLongOrNull(jsonMap.get("lastChanged"));
            if (pk != null) {
                Date date = new Date(pk);
                if (!date.equals(client.getLastChanged())) {
                    if (log.debugOn)
                        log.debug("createClient: " + "update lastChanged. old: " + client.getLastChanged() + " new: " + date);
                    client.setLastChanged(date);
                    hasChanges = true;
                }
            } else if (client.getLastChanged() != null) {
                if (log.debugOn)
                    log.debug("createClient: " + "update lastChanged. old: " + client.getLastChanged() + " new: null");

                client.setLastChanged(null);
                hasChanges = true;
            }
            // Strings are compared with equals, so a field sets hasChanges only when its value
            // actually differs from the stored one.
            String name = (String) jsonMap.get("name");
            if (name != null) {
                if (!name.equals(client.getName())) {
                    if (log.debugOn)
                        log.debug("createClient: " + "update name. old: " + client.getName() + " new: " + name);
                    client.setName(name);
                    hasChanges = true;
                }
            } else if (client.getName() != null) {
                if (log.debugOn)
                    log.debug("createClient: " + "update name. old: " + client.getName() + " new: null");

                client.setName(null);
                hasChanges = true;
            }
            String stage = (String) jsonMap.get("stage");
            if (stage != null) {
                if (!stage.equals(client.getStage())) {
                    if (log.debugOn)
                        log.debug("createClient: " + "update stage. old: " + client.getStage() + " new: " + stage);
                    client.setStage(stage);
                    hasChanges = true;
                }
            } else if (client.getStage() != null) {
                if (log.debugOn)
                    log.debug("createClient: " + "update stage. old: " + client.getStage() + " new: null");

                client.setStage(null);
                hasChanges = true;
            }

            if (log.debugOn)
                log.debug("createClient: " + "after attributes set. isNew: " + isNew + " hasChanges: " + hasChanges);


            // First save point: errors are logged and not rethrown, so isNew stays true after a
            // failed insert and the next save point attempts the insert again.
            if (hasChanges || isNew) {
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(client);
                        isNew = false;
                    } else {
                        DaoManager.getInstance().update(client);
                    }
                    hasChanges = false;
                } catch (Exception e) {
                    log.fatalWithCause("Error saving client: " + e.getMessage(), e);
                }
            }


            // User maps with at most one entry are passed individually to
            // ModelFactoryUser.createUser now; all user maps are passed again as a list below.
            List<Map<String, Object>> users = (List<Map<String,Object>>) jsonMap.get("users");
            if (users != null && users.size() > 0) {
                for (Map<String, Object> userMap : users) {
                    if (userMap != null && userMap.size() <= 1) {
                        // primary-key only, save
                        ModelFactoryUser.createUser(filterDomainProperties, userMap);
                    }
                }
            } else if (users == null && client.getUsers() != null && client.getUsers().size() > 0) {
                // When the key is missing, stored users are deleted unless filterClient lists
                // "users", which leaves that relation alone.
                if (filterDomainProperties.get("filterClient") == null || !filterDomainProperties.get("filterClient").contains("users")) {
                    DaoManager.getInstance().deleteAll(User.class, client.getUsers());
                    hasChanges = true;
                }
            }

            if (log.debugOn)
                log.debug("createClient: " + "after relations with primary key only. isNew: " + isNew + " hasChanges: " + hasChanges);

            // Second save point; an exception here is logged and rethrown, and the outer catch
            // wraps it into AppException.
            if (hasChanges || isNew) {
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(client);
                    } else {
                        DaoManager.getInstance().update(client);
                    }
                } catch (Exception e) {
                    log.fatalWithCause("Error saving client: " + e.getMessage(), e);
                    throw e;
                }
                // flags are cleared after the save
                isNew = false;
                hasChanges = false;
            }

            List<Map<String, Object>> userList = (List<Map<String,Object>>) jsonMap.get("users");
            if (userList != null && userList.size() > 0) {
                // Runs only after the client has been saved above.
                ModelFactoryUser.createUserList(filterDomainProperties, userList);
            } else if (client.getUsers() != null && client.getUsers().size() > 0) {
                // Unlike the earlier check, an empty "users" list also deletes stored users here,
                // under the same filterClient condition.
                if (filterDomainProperties.get("filterClient") == null || !filterDomainProperties.get("filterClient").contains("users"))
                    DaoManager.getInstance().deleteAll(User.class, client.getUsers());
            }

            if (log.debugOn)
                log.debug("createClient: " + "after relations. isNew: " + isNew + " hasChanges: " + hasChanges);

            if (hasChanges || isNew) {
                try {
                    if (isNew) {
                        DaoManager.getInstance().insertNew(client);
                    } else {
                        DaoManager.getInstance().update(client);
                    }
                } catch (Exception e) {
                    log.fatalWithCause("Error saving client: " + e.getMessage(), e);
                }
            }

        } catch (Exception e) {
            throw new AppException("Client MODEL: \n-----\n" + " jsonMap: " + jsonMap, e);
        }

        return client;
    }
    
    /**
     * Each map goes through createClient in order, so the output keeps the input order and
     * includes results returned for uid-only references.
     */
    public static List<Client> createClientList(Map<String, List<String>> filterDomainProperties, List<Map<String, Object>> jsonList) throws AppException {

        List<Client> output = new ArrayList<Client>();

        for (Map<String, Object> map : jsonList) {
            output.add(createClient(filterDomainProperties, map));
        }

        return output;
    }

    /**
     * A null list is skipped.
     */
    public static void deleteAllClient(List<Client> domainList) throws AppException {
        if (domainList != null) {
            for (Client domain : domainList) {
                deleteClient(domain);
            }
        }
    }

    /**
     * Deletes every User held in client.getUsers() through DaoManager.delete; errors are rethrown
     * as AppException naming the client.
     */
    public static void deleteClient(Client client) throws AppException {
        if (client != null) {
            try {
                if (log.debugOn)
                    log.debug("deleteClient: " + "client: " + client);

                if (client.getUsers() != null) {
                    for (User userList : client.getUsers()) {
                        DaoManager.getInstance().delete(userList);
                    }
                }

            } catch (Exception e) {
                throw new AppException("Client MODEL: \n-----\n" + " client: " + client, e);
            }
        }
    }
   

    // values that cannot be parsed yield null
    protected static Long getLongOrNull(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Long) {
            return (Long) value;
        }
        try {
            // Values that are not Long are parsed from their string form: Integer 3 gives 3L,
            // while "abc" or 2.0 give null.
            return Long.parseLong("" + value);
        } catch (Exception e) {
            return null;
        }
    }

    
}
