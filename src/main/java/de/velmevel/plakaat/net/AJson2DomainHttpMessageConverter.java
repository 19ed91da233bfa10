/*
 * Reads HTTP response bodies into domain objects in two steps: Jackson parses the JSON into plain
 * maps, then a per-class model factory found by reflection builds the objects from them.
 * isListResult, fixed per converter instance, decides whether the body is read as one JSON object
 * or as an array, and which factory method is called. filterDomainProperties is handed unchanged
 * to every factory call. Parse and factory failures are logged and surface as Spring's
 * HttpMessageNotReadableException; writing is left to the standard Jackson converter.
 */
package de.velmevel.plakaat.net;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.velmevel.logging.Logger;
import de.velmevel.plakaat.exception.AppException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

public class AJson2DomainHttpMessageConverter extends MappingJackson2HttpMessageConverter {

    protected final Logger log = Logger.getLogger(getClass());
    /**
     * Set only by the constructor: a converter for list responses expects a JSON array on every
     * read, one for single responses a JSON object.
     */
    protected boolean isListResult = false;
    protected Map<String, List<String>> filterDomainProperties;

    public AJson2DomainHttpMessageConverter(boolean isListResult_,
                                            Map<String, List<String>> filterDomainProperties_) {
        isListResult = isListResult_;
        filterDomainProperties = filterDomainProperties_;
    }

    /**
     * For a class Foo, loads de.velmevel.plakaat.net.model.ModelFactoryFoo and calls
     * createFoo(filterDomainProperties, jsonMap_). Only the simple name counts, so classes with
     * the same simple name in different packages share one factory.
     */
    protected Object createDomainWithValues(Map<String, Object> jsonMap_,
                                            Class<?> clazz) throws AppException {
        // Both may stay null if lookup fails, but the catch below always throws, so the invoke
        // block only runs with both set.
        Method method = null;
        Object modelFactory = null;
        try {
            String className =
                    clazz.getSimpleName();
            // The name is the fixed package plus "ModelFactory" plus the simple name; a missing
            // factory class lands in the catch as ClassNotFoundException.
            Class<?> modelFactoryClass =
                    Class.forName("de.velmevel.plakaat.net.model.ModelFactory" + className);
            if (log.debugOn) {
                log.debug("createDomainWithValues: modelFactoryClass: " + modelFactoryClass);
            }
            // getMethod finds public methods only, and the declared parameter types must be
            // exactly (Map, Map); a method declared with narrower types is not found.
            method = modelFactoryClass.getMethod("create" + className, Map.class, Map.class);
            if (log.debugOn) {
                log.debug("createDomainWithValues: method: " + method);
            }
            // A fresh factory is made on every call through its public no-arg constructor, so no
            // factory state carries over between reads.
            modelFactory = modelFactoryClass.newInstance();
            if (log.debugOn) {
                log.debug("createDomainWithValues: modelFactory: " + modelFactory);
            }
        } catch (Exception ex_) {
            log.fatalWithCause("createDomainWithValues: !newInstance clazz: " + clazz, ex_);
            throw new HttpMessageNotReadableException(
                    "modelFactory !newInstance: " + clazz, ex_);
        }

        Object result = null;
        try {
            // Exceptions thrown inside the factory arrive wrapped in InvocationTargetException and
            // are rewrapped below; a null return is passed through as the read result.
            result = method.invoke(modelFactory, filterDomainProperties, jsonMap_);
            if (log.infoOn) {
                log.info("createDomainWithValues: result: " + result);
            }
        } catch (Exception ex_) {
            log.fatalWithCause("createDomainWithValues: invoke clazz: " + clazz, ex_);
            throw new HttpMessageNotReadableException(
                    "modelFactory !" + method.getName() + "$invoke: " + clazz, ex_);
        }
        return result;
    }

    /**
     * List counterpart of createDomainWithValues: same factory class, but the method is create
     * plus the simple name plus "List", taking (Map, List). For a class Item it calls
     * ModelFactoryItem.createItemList(filterDomainProperties, jsonMaps_). Its log lines reuse the
     * single-object method's name.
     */
    protected Object createDomainsWithValues(List<Map<String, Object>> jsonMaps_,
                                             Class<?> clazz) throws AppException {
        Method method = null;
        Object modelFactory = null;
        try {
            String className =
                    clazz.getSimpleName();
            Class<?> modelFactoryClass =
                    Class.forName("de.velmevel.plakaat.net.model.ModelFactory" + className);
            if (log.debugOn) {
                log.debug("createDomainWithValues: modelFactoryClass: " + modelFactoryClass);
            }
            method =
                    modelFactoryClass.getMethod("create" + className + "List", Map.class, List.class);
            if (log.debugOn) {
                log.debug("createDomainWithValues: method: " + method);
            }
            modelFactory = modelFactoryClass.newInstance();
            if (log.debugOn) {
                log.debug("createDomainWithValues: modelFactory: " + modelFactory);
            }
        } catch (Exception ex_) {
            log.fatalWithCause("createDomainWithValues: !newInstance clazz: " + clazz, ex_);
            throw new HttpMessageNotReadableException(
                    "modelFactory !newInstance: " + clazz, ex_);
        }

        Object result = null;
        try {
            result = method.invoke(modelFactory, filterDomainProperties, jsonMaps_);
            if (log.infoOn) {
                log.info("createDomainWithValues: result: " + result);
            }
        } catch (Exception ex_) {
            log.fatalWithCause("createDomainWithValues: invoke clazz: " + clazz, ex_);
            throw new HttpMessageNotReadableException(
                    "modelFactory !" + method.getName() + "$invoke: " + clazz, ex_);
        }
        return result;
    }

    @Override
    protected Object readInternal(Class<?> _contextClass,
                       HttpInputMessage inputMessage) throws IOException {

        // The raw class of this type picks the factory in both modes; in list mode that factory
        // must offer the List method.
        JavaType javaType = getJavaType(_contextClass);
        if (log.debugOn) {
            log.debug("read: isListResult: " + isListResult + " enter javaType: " + javaType + " _contextClass: " + _contextClass);
        }

        Object result = null;
        if (isListResult) {
            List<Map<String, Object>> jsonMaps = null;

            try {
                // A new ObjectMapper with default settings is used, not the one configured on the
                // superclass; the anonymous TypeReference keeps the element type so each array
                // entry binds to a Map. A body that is not a JSON array fails here.
                jsonMaps = new ObjectMapper().readValue(
                        inputMessage.getBody(),
                        new TypeReference<List<Map<String, Object>>>() {
                        });
                if (log.debugOn) {
                    log.debug("read: jsonMap: " + jsonMaps);
                }
            } catch (Exception ex_) {
                log.fatalWithCause("read: !readValue javaType: " + javaType, ex_);
                throw new HttpMessageNotReadableException("modelFactory !readValue: " + javaType, ex_);
            }

            try {
                result = createDomainsWithValues(jsonMaps, javaType.getRawClass());
            } catch (AppException ex_) {
                log.fatalWithCause("read: !createDomainWithValues javaType: " + javaType, ex_);
                throw new HttpMessageNotReadableException(
                        "modelFactory !createDomainWithValues: " + javaType, ex_);
            }
        } else {
            Map<String, Object> jsonMap = null;

            try {
                // Binds the top-level JSON value as a raw Map; a JSON array or scalar fails to
                // bind and is reported below.
                jsonMap = new ObjectMapper().readValue(inputMessage.getBody(),
                        Map.class);
                if (log.debugOn) {
                    log.debug("read: jsonMap: " + jsonMap);
                }
            } catch (Exception ex_) {
                log.fatalWithCause("read: !readValue javaType: " + javaType, ex_);
                throw new HttpMessageNotReadableException("modelFactory !readValue: " + javaType, ex_);
            }

            try {
                result = createDomainWithValues(jsonMap, javaType.getRawClass());
            } catch (AppException ex_) {
                log.fatalWithCause("read: !createDomainWithValues javaType: " + javaType, ex_);
                throw new HttpMessageNotReadableException(
                        "modelFactory !createDomainWithValues: " + javaType, ex_);
            }
        }
        return result;
    }

    @Override
    protected void writeInternal(Object object_, HttpOutputMessage outputMessage)
            throws IOException {
        // Output uses the standard Jackson serialization; the model factories play no part in
        // writing.
        super.writeInternal(object_, outputMessage);
    }
}
