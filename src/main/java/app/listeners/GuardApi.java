/*
 * Declares the Retrofit request that posts a guard's profile edit to guards/edit as one multipart
 * form, with each text value as its own named part and the picture as a ready-made part that
 * carries its own field name.
 */
package app.listeners;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The annotation names are the form fields the server reads, several equal to AppHelper keys such
 * as street_address1 and mobile_code, so renaming one on either side breaks the match.
 */
public interface GuardApi {

    /**
     * Updates the guard's profile; a null picture part is left out of the request.
     */
    @Multipart
    @POST("guards/edit")
    Call<ResponseBody> editGuard(@Part("guard_id") RequestBody guardId,
                                 @Part("fname") RequestBody firstName,
                                 @Part("lname") RequestBody lastName,
                                 @Part("id_number") RequestBody idNumber,
                                 @Part("mobile_code") RequestBody mobileCode,
                                 @Part("mobile") RequestBody mobile,
                                 @Part("street_address1") RequestBody streetAddressOne,
                                 @Part("street_address2") RequestBody streetAddressTwo,
                                 @Part("city") RequestBody city,
                                 @Part("state") RequestBody state,
                                 @Part("zip_code") RequestBody zipCode,
                                 @Part("country") RequestBody country,
                                 @Part("address") RequestBody address,
                                 @Part("gender") RequestBody gender,
                                 @Part MultipartBody.Part picture,
                                 @Part("submit") RequestBody submit);
}
