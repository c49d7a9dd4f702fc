/*
 * Checks that GuardDetails gives the same stored value under several getter names. These are the
 * picture through getPicture and getProfilePhoto, the status through getStatus and getPanicStatus,
 * the creation time through getTimings, the coordinates through getCurrentLat and getCurrentLong,
 * and the address through getAddress. It also checks that the twelve-argument constructor puts
 * each asserted argument where its getter reads it. Plain JUnit is enough here, since no Android
 * class is used.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GuardDetailsTest {

    @Test
    public void eachValueReadsTheSameUnderEveryName() {
        GuardDetails alert = new GuardDetails();
        alert.setCoverPicture("http://pictures/1.png");
        alert.setPanicStatus("accepted");
        alert.setCreatedAt("2026-12-01 10:00:00");
        alert.setLatitude("-26.2");
        alert.setLongitude("28.04");
        alert.setPanicAddress("12 Main Road");

        assertEquals("http://pictures/1.png", alert.getPicture());
        assertEquals("http://pictures/1.png", alert.getProfilePhoto());
        // setProfilePicture feeds the same getPicture, and the later setter wins: it now reads
        // 2.png.
        alert.setProfilePicture("http://pictures/2.png");
        assertEquals("http://pictures/2.png", alert.getPicture());
        assertEquals("accepted", alert.getStatus());
        assertEquals("accepted", alert.getPanicStatus());
        assertEquals("2026-12-01 10:00:00", alert.getTimings());
        assertEquals("-26.2", alert.getCurrentLat());
        assertEquals("28.04", alert.getCurrentLong());
        assertEquals("12 Main Road", alert.getAddress());
        assertEquals("12 Main Road", alert.getPanicAddress());

        // The asserted positions are 1 client id, 2 id number, 3 panic id, 4 photo, 6 last name, 8
        // mobile, 10 latitude, 11 longitude and 12 address.
        GuardDetails fromMap = new GuardDetails("3", "920303", "41", "http://pictures/3.png", "Aisha", "Naidoo",
                "female", "0715550123", "aisha@example.com", "-26.3", "28.1", "5 Hill Street");
        assertEquals("3", fromMap.getClientId());
        assertEquals("920303", fromMap.getIdNumber());
        assertEquals("41", fromMap.getPanicId());
        assertEquals("http://pictures/3.png", fromMap.getProfilePhoto());
        assertEquals("Naidoo", fromMap.getLastName());
        assertEquals("0715550123", fromMap.getMobile());
        assertEquals("-26.3", fromMap.getCurrentLat());
        assertEquals("28.1", fromMap.getLongitude());
        assertEquals("5 Hill Street", fromMap.getAddress());
    }
}
