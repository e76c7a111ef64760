/*
 * Builds an object of a given class from JSON text by reflection. It creates the instance through
 * the no-argument constructor, then for each declared setter derives a JSON key from the setter's
 * name and, when the key is present, passes the value in. A JSON array becomes a list and a JSON
 * object a single instance, both converted recursively into public member classes of the target
 * whose names contain the key; any other value goes in as parsed.
 */
package com.evvirex.larkcore.unit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToJavaBean {

    public static <T> T toJavaBean(String json, Class<T> cls) throws JSONException {

        JSONObject jsonObject = new JSONObject(json);

        // getDeclaredMethods returns only methods declared in cls itself, in no fixed order, so
        // inherited setters are never filled.
        Method[] methods = cls.getDeclaredMethods();
        Class<?>[] arrayClasses = cls.getClasses();

        T object;

        try {
            // Needs an accessible no-argument constructor; ClientListItem, which has only the
            // fifteen-argument one, ends in the JSONException below.
            object = cls.newInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new JSONException("Can not create a instance of Class "+cls.getName()+".");
        }

        for (Method method : methods) {
            if (method.getName().startsWith("set")) {
                // setter name without "set", first letter lower-cased, is the JSON key
                String key = method.getName();
                key = key.substring(key.indexOf("set") + 3);
                // Only the first character is lower-cased: "setRemainMinutes" gives
                // "remainMinutes" and "setMId" gives "mId".
                key = key.toLowerCase().charAt(0) + key.substring(1);

                try {
                    Object value = jsonObject.opt(key);
                    // A missing key leaves the field at its default; a key set to JSON null is not
                    // skipped, because opt returns the NULL sentinel rather than null.
                    if (value == null) {
                        continue;
                    }
                } catch (Exception ex){
                    throw new JSONException("Can not find property setter for field \""+key+"\" in Class \""+cls.getName()+"\".");
                }

                if (jsonObject.get(key).getClass() == JSONArray.class) {

                    List<Object> list = new ArrayList<>();
                    JSONArray arr = jsonObject.getJSONArray(key);

                    // element type is the nested class whose name contains the key
                    for (Class<?> clazz : arrayClasses) {
                        // The key, lower-cased, must appear in the lower-cased full class name
                        // after its first character. Every matching nested class appends its own
                        // conversions. Each array element must be a JSON object.
                        if (clazz.getName().toLowerCase().indexOf(key.toLowerCase()) > 0) {
                            for (int j = 0; j < arr.length(); j++) {
                                list.add(toJavaBean(arr.optJSONObject(j).toString(), clazz));
                            }
                        }
                    }

                    try {
                        // When no member class matches, the setter still receives an empty list.
                        method.invoke(object, list);
                    } catch ( IllegalAccessException|InvocationTargetException ex){
                        throw new JSONException("Can not find property setter for field \""+key+"\" in Class \""+cls.getName()+"\".");
                    }

                } else if (jsonObject.get(key).getClass() == JSONObject.class) {
                    // If no member class matches, the setter is never called; if several match, it
                    // is called once for each match.
                    for (Class<?> clazz : arrayClasses) {
                        if (clazz.getName().toLowerCase().indexOf(key.toLowerCase()) > 0) {
                            try {
                                method.invoke(object, toJavaBean(jsonObject.get(key).toString(), clazz));
                            } catch (Exception ex) {
                                throw new JSONException("Can not find property setter for field \""+key+"\" in Class \""+cls.getName()+"\".");
                            }

                        }
                    }
                } else {
                    try {
                        // Strings, numbers and booleans arrive as org.json parsed them, so the
                        // setter's parameter type must accept that object; an Integer passed to a
                        // String setter makes invoke fail, which is reported as a JSONException.
                        method.invoke(object, jsonObject.get(key));
                    } catch (Exception ex) {
                        throw new JSONException("Can not find property setter for field \""+key+"\" in Class \""+cls.getName()+"\".");
                    }
                }
            }
        }

        return object;
    }

}
