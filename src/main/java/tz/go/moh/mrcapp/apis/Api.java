/*
 * Declares the Retrofit HTTP endpoints the app calls on its server: login and logout, the current
 * user, programs, village settings, stations, users, entries, issues, distribution data and
 * password change. Each method returns an unexecuted Retrofit Call, which the caller must execute
 * or enqueue. Paths are relative, so Retrofit resolves them against the base URL it was built
 * with. Most methods take a caller-supplied header map sent with the request. Entry and issue
 * endpoints are scoped by integer program and season query parameters.
 */
package tz.go.moh.mrcapp.apis;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import tz.go.moh.mrcapp.models.ChangePassword;
import tz.go.moh.mrcapp.models.ChangePasswordResponse;
import tz.go.moh.mrcapp.models.Entry;
import tz.go.moh.mrcapp.models.IssueEntry;
import tz.go.moh.mrcapp.models.Login;
import tz.go.moh.mrcapp.models.LoginResponse;
import tz.go.moh.mrcapp.models.Program;
import tz.go.moh.mrcapp.models.Station;
import tz.go.moh.mrcapp.models.UserDto;
import tz.go.moh.mrcapp.models.VeoUsers;
import tz.go.moh.mrcapp.models.VillageIssueSetting;
import tz.go.moh.mrcapp.models.VillageRegistrationSetting;
import tz.go.moh.mrcapp.models.servermodels.Issue;
import tz.go.moh.mrcapp.models.servermodels.ServerDistributionData;
import tz.go.moh.mrcapp.models.servermodels.ServerEntry;
import tz.go.moh.mrcapp.models.servermodels.ServerEntryUpdate;
import tz.go.moh.mrcapp.models.servermodels.ServerIssueEntry;
import tz.go.moh.mrcapp.models.servermodels.ServerIssueUpdateEntry;

public interface Api {
    /**
     * Sends the Login object as the request body with no header map, and maps the reply to a
     * LoginResponse.
     */
    @POST("rest-auth/login/")
    Call<LoginResponse> login(@Body Login login);

    /**
     * The token string is sent as the body and the reply is a raw OkHttp ResponseBody, which the
     * caller must close after reading.
     */
    @POST("rest-auth/logout/")
    Call<ResponseBody> logout(@Body String token);


    @GET("rest-auth/user/")
    Call<UserDto> getUser(
            @HeaderMap Map<String, String> headers
    );

    /**
     * Unlike the other fetches, no header map is passed, so only Retrofit's own request headers
     * are sent.
     */
    @GET("programs/")
    Call<List<Program>> getPrograms();

    @GET("village-settings/")
    Call<List<VillageIssueSetting>> getVillageSetting(
         @HeaderMap Map<String, String> headers
    );

    @GET("village-registration-settings/")
    Call<List<VillageRegistrationSetting>> getVillageRegistrationSetting(
            @HeaderMap Map<String, String> headers
    );

    @GET("station/")
    Call<List<Station>>  getStations(@HeaderMap Map<String, String> headers);

    @GET("veo-users/")
    Call<List<VeoUsers>>  getVeoUsers(@HeaderMap Map<String, String> headers);


    /**
     * Creates an entry; program and season are appended to the URL, so program 1 and season 2 give
     * programed-entry/?program=1&season=2.
     */
    @POST("programed-entry/")
    Call<Entry> saveProgramedEntryToServer(
            @HeaderMap Map<String, String> headers,
            @Body ServerEntry entry,
            @Query("program") int program,
            @Query("season") int season
    );

    /**
     * Same PATCH path as the next method, but the body is a ServerIssueUpdateEntry rather than a
     * ServerEntryUpdate; id 42 fills {id} to give programed-entry/42/.
     */
    @PATCH("programed-entry/{id}/")
    Call<Entry> updateProgramedEntryInServer(
            @HeaderMap Map<String, String> headers,
            @Path("id") int id,
            @Body ServerIssueUpdateEntry updateEntry,
            @Query("program") int program,
            @Query("season") int season
    );

    @PATCH("programed-entry/{id}/")
    Call<Entry> updateProgramedEntryToServer(
            @HeaderMap Map<String, String> headers,
            @Path("id") int id,
            @Body ServerEntryUpdate entry,
            @Query("program") int program,
            @Query("season") int season
    );

    /**
     * Patches the programed-veo-entries resource rather than programed-entry, using the same body
     * type as updateProgramedEntryInServer.
     */
    @PATCH("programed-veo-entries/{id}/")
    Call<Entry> updateProgramedEntryToServerAsReview(
            @HeaderMap Map<String, String> headers,
            @Path("id") int id,
            @Body ServerIssueUpdateEntry entry,
            @Query("program") int program,
            @Query("season") int season
    );

    @GET("programed-veo-entries/")
    Call<List<Entry>> getProgramedVEOEntries(
            @HeaderMap Map<String, String> headers,
            @Query("program") int program,
            @Query("season") int season
    );

    @GET("programed-entry/")
    Call<List<Entry>> getProgramedEntries(
            @HeaderMap Map<String, String> headers,
            @Query("program") int program,
            @Query("season") int season
    );

    /**
     * This method and the next both POST to programed-issue/ and differ only in the body and
     * response types Retrofit converts.
     */
    @POST("programed-issue/")
    Call<ServerIssueEntry> saveProgramedIssueEnteryToIssue(
            @HeaderMap Map<String, String> headers,
            @Body ServerIssueEntry entry,
            @Query("program") int program,
            @Query("season") int season
    );

    @POST("programed-issue/")
    Call<Issue> saveProgramedNewSyncedIssue(
            @HeaderMap Map<String, String> headers,
            @Body Issue newSyncedIssue,
            @Query("program") int program,
            @Query("season") int season
    );

    @GET("programed-issue/")
    Call<List<IssueEntry>> getProgramedIssuedEntries(
            @HeaderMap Map<String, String> headers,
            @Query("program") int program,
            @Query("season") int season
    );

    /**
     * Header map and ChangePassword body are both sent; the reply converts to a
     * ChangePasswordResponse.
     */
    @POST("rest-auth/password/change/")
    Call<ChangePasswordResponse> changepassword(@HeaderMap Map<String, String> headers, @Body ChangePassword changePassword);

    /**
     * Distribution data is fetched with headers only, without the program and season scoping used
     * by the entry endpoints.
     */
    @GET("msd-distribution/")
    Call<List<ServerDistributionData>> getDistributionData(
            @HeaderMap Map<String, String> headers
    );




}
