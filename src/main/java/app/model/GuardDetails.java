/*
 * Holds one panic alert and its client's details as strings, filled by setters or by the
 * twelve-argument constructor. Some values answer to more than one accessor over a single field,
 * so writing through either name changes what both return. Serializable, so the whole record can
 * be written out and read back through Java serialization.
 */
package app.model;

import java.io.Serializable;

/**
 * One panic alert with the client who raised it, as the server lists it. Several callers read the
 * same value under different names; each value is held once.
 */
public class GuardDetails implements Serializable {

    private String panicId;
    private String clientId;
    private String panicType;
    private String panicTypeId;
    /**
     * Creation time as the server sends it, read back through getTimings.
     */
    private String createdAt;
    private String email;
    private String firstName;
    private String lastName;
    /**
     * Shared by getPanicAddress and getAddress.
     */
    private String panicAddress;
    private String mobile;
    /**
     * Backs getPicture, getProfilePhoto, setCoverPicture and setProfilePicture alike, so whichever
     * setter runs last wins.
     */
    private String coverPicture;
    /**
     * Read by both getPanicStatus and getStatus.
     */
    private String panicStatus;
    private String gender;
    private String idNumber;
    /**
     * Kept as text, not parsed; getCurrentLat returns this same field.
     */
    private String latitude;
    /**
     * Kept as text; getCurrentLong returns this same field.
     */
    private String longitude;
    /**
     * Set by neither constructor; only setDistance fills it.
     */
    private String distance;

    /**
     * Leaves every field null until its setter runs.
     */
    public GuardDetails() {
    }

    /**
     * Argument order differs from field order, with clientId and idNumber before panicId;
     * panicType, panicTypeId, createdAt, panicStatus and distance stay null.
     */
    public GuardDetails(String clientId, String idNumber, String panicId, String coverPicture,
                        String firstName, String lastName, String gender, String mobile,
                        String email, String latitude, String longitude, String panicAddress) {
        this.clientId = clientId;
        this.idNumber = idNumber;
        this.panicId = panicId;
        this.coverPicture = coverPicture;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.mobile = mobile;
        this.email = email;
        this.latitude = latitude;
        this.longitude = longitude;
        this.panicAddress = panicAddress;
    }

    public String getPanicId() {
        return panicId;
    }

    public void setPanicId(String panicId) {
        this.panicId = panicId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getPanicType() {
        return panicType;
    }

    public void setPanicType(String panicType) {
        this.panicType = panicType;
    }

    public void setPanicTypeId(String panicTypeId) {
        this.panicTypeId = panicTypeId;
    }

    /**
     * Returns createdAt; there is no getCreatedAt.
     */
    public String getTimings() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPanicAddress() {
        return panicAddress;
    }

    /**
     * Same value as getPanicAddress.
     */
    public String getAddress() {
        return panicAddress;
    }

    public void setPanicAddress(String panicAddress) {
        this.panicAddress = panicAddress;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPicture() {
        return coverPicture;
    }

    public String getProfilePhoto() {
        return coverPicture;
    }

    public void setCoverPicture(String coverPicture) {
        this.coverPicture = coverPicture;
    }

    /**
     * Writes the same field as setCoverPicture.
     */
    public void setProfilePicture(String profilePicture) {
        this.coverPicture = profilePicture;
    }

    public String getPanicStatus() {
        return panicStatus;
    }

    /**
     * Alias of getPanicStatus.
     */
    public String getStatus() {
        return panicStatus;
    }

    public void setPanicStatus(String panicStatus) {
        this.panicStatus = panicStatus;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * Alias of getLatitude.
     */
    public String getCurrentLat() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Alias of getLongitude.
     */
    public String getCurrentLong() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
