/*
 * Declares a Retrofit service in which each method sends a form-encoded POST to a path relative to
 * the Retrofit base URL and returns an unexecuted Call. The caller runs that Call with execute or
 * enqueue to get the body parsed into the named model.
 */
package ixrotix.sos.rest;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import ixrotix.sos.Model.GroupListResponse;
import ixrotix.sos.Model.MemberListResponse;
import ixrotix.sos.Model.TrusteeResponse;

public interface ApiInterface
{
   @FormUrlEncoded
    @POST("myapi/v2/get/user/loyel")
    Call<TrusteeResponse> getLoyal(@Field("sos_userID") String user_id);
   @FormUrlEncoded
    @POST("myapi/v2/get/group_list")
    Call<GroupListResponse> getGroupList(@Field("sos_userID") String user_id);

   /**
    * Unlike the two user calls above, this one sends the user under the field name userID rather
    * than sos_userID.
    */
   @FormUrlEncoded
    @POST("myapi/v2/get/group_details_list")
    Call<MemberListResponse> getMemberList(@Field("userID") String user_id, @Field("groupID") String GroupID,@Field("type") String type);

   @FormUrlEncoded
   @POST("myapi/v2/get/active_group_member_list")
   Call<MemberListResponse> getActiveGroupMemberList(@Field("groupID") String groupID);


   @FormUrlEncoded
   @POST("myapi/v2/invitedMemmberList")
   Call<MemberListResponse> getInvitedMemberList(@Field("groupID") String groupID);



}
