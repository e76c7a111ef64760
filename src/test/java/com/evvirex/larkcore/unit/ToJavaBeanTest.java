/*
 * Checks that ToJavaBean fills an object from JSON text by calling its setters, including nested
 * objects and lists. The fields owner and guests are named differently from the keys mainOwner and
 * guestList, so the match goes by setter name. List elements come back as the nested GuestList
 * class even though the setter only declares List<Object>.
 */
package com.evvirex.larkcore.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToJavaBeanTest {

    public static class Room {
        /**
         * The fields are package-private so the assertions can read them directly; ToJavaBean
         * fills them through the setters.
         */
        String name;
        int seats;
        MainOwner owner;
        List<Object> guests;

        public void setName(String name) { this.name = name; }
        public void setSeats(int seats) { this.seats = seats; }
        public void setMainOwner(MainOwner owner) { this.owner = owner; }
        public void setGuestList(List<Object> guests) { this.guests = guests; }

        public static class MainOwner {
            String login;
            public void setLogin(String login) { this.login = login; }
        }

        public static class GuestList {
            String login;
            public void setLogin(String login) { this.login = login; }
        }
    }

    @Test
    public void fillsValuesNestedObjectsAndLists() throws Exception {
        // The unknown key has no setter and is skipped without an error.
        Room room = ToJavaBean.toJavaBean("{\"name\":\"lab\",\"seats\":4,\"mainOwner\":{\"login\":\"ann\"},"
                + "\"guestList\":[{\"login\":\"bo\"},{\"login\":\"cy\"}],\"unknown\":1}", Room.class);
        assertEquals("lab", room.name);
        assertEquals(4, room.seats);
        assertEquals("ann", room.owner.login);
        assertEquals(2, room.guests.size());
        assertEquals("cy", ((Room.GuestList) room.guests.get(1)).login);
    }

    @Test
    public void valueTheSetterCannotTakeThrows() {
        // A number given for the String setter name is rejected with JSONException, and so is a
        // top-level array where an object is expected.
        assertThrows(JSONException.class, () -> ToJavaBean.toJavaBean("{\"name\":7}", Room.class));
        assertThrows(JSONException.class, () -> ToJavaBean.toJavaBean("[]", Room.class));
    }
}
