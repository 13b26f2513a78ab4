/*
 * Retrofit endpoints that return raw response bodies as strings for callers to parse.
 */
package com.velvero.mangasuki.networking.rest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MangadexAPIInterface {

    /**
     * Returns at most 500 English chapters per call, sorted by volume then chapter; later ones are
     * fetched by raising offset by 500.
     */
    @GET("/manga/{id}/feed?order[volume]=asc&order[chapter]=asc&limit=500&translatedLanguage[]=en")
    Call<String> getFeed(@Path("id") String id,@Query("offset")int offset);

    @GET("/manga/{id}?includes[]=author&includes[]=cover_art&includes[]=artist")
    Call<String> getMangaById(@Path("id") String id);

    @GET("/manga")
    Call<String> getManga();

    /**
     * Each id is sent as its own ids[] query value.
     */
    @GET("/cover")
    Call<String> getCovers(@Query("ids[]")List<String>ids,@Query("limit")int limit);

    @GET("/manga?includes[]=cover_art")
    Call<String> getManga(@Query("limit")int limit,@Query("offset")int offset);


}
