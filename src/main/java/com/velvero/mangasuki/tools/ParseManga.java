/*
 * Fetches manga listings, search results, manga details with their chapter lists, and chapter page
 * images from two sources: a JSON API read through JSONParser and an HTML site scraped with Jsoup.
 * The dispatch methods getMangaPage, getSearchMangaPage, parseMangaFromUrl and parseChapterFromUrl
 * choose the source. They go either by a MangaSources value or by whether the URL contains the API
 * host, and a review flag swaps any listing for a fixed three-item page. Each source path builds
 * Manga, MangaChapter and Chapter objects and wraps them in PageData or MangaAndChapter. The
 * chapter URLs that the detail parsers produce are the same URLs later passed to the chapter
 * parsers. Calls share no state beyond the static constants, and most failures are logged and
 * turned into null, empty lists or partly filled objects rather than thrown.
 */
package com.velvero.mangasuki.tools;

import com.google.gson.JsonParseException;
import com.velvero.mangasuki.data.MangaAndChapter;
import com.velvero.mangasuki.model.Chapter;
import com.velvero.mangasuki.model.Manga;
import com.velvero.mangasuki.model.MangaChapter;
import com.velvero.mangasuki.model.PageData;
import com.velvero.mangasuki.ui.browse.data.MangaSources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import timber.log.Timber;

/**
 * Every member is static, and each fetching method opens its own connection and waits for the
 * response on the calling thread.
 */
public class ParseManga {


    // URL base
    static final String mangakakalotBaseURL = "https://mangakakalot.com/manga_list";
    /**
     * The normalized search term is appended directly as a path segment, followed by "?page=".
     */
    static final String searchBaseURL = "https://mangakakalot.com/search/story/";

    // URL base api comick
    static final String comickBaseAPIUrl = "https://api.comick.fun/";
    /**
     * A slug appended to this base gives a manga's detail URL, and "slug/chapters?..." gives its
     * chapter list URL.
     */
    static final String comickBaseAPIComicUrl = "https://api.comick.fun/comic/";
    /**
     * Takes page, sort and limit parameters plus a raw language query fragment.
     */
    static final String comickBaseAPISearchUrl = "https://api.comick.fun/search";


    // Results per comick request
    static final int COMICK_PAGE_LIMIT = 100;

    // Selectors
    static final String mangaDetailsMainSelector = "div.manga-info-top, div.panel-story-info";
    /**
     * Both selectors are joined with a comma, so one lookup matches either page layout; callers
     * take the first match.
     */
    static final String descriptionSelector = "div#noidungm, div#panel-story-info-description";
    static final String thumbnailSelector = "div.manga-info-pic img, span.info-image img";
    /**
     * Each matched row must hold an anchor, whose href and text become the chapter URL and title.
     */
    static final String chapterListSelector = "div.chapter-list div.row, ul.row-content-chapter li";

    // Display names, in the same order as the indexes of langToIndex / indexToLang
    public static final String[] languages = {"English",
            "B\u0440\u0443\u0441\u0441\u043a\u0438\u0439 \u044f\u0437\u044b\u043a", "Italiano",
            "Portugu\u00eas do Brasil", "Deutsch", "Fran\u00e7ais", "Espa\u00f1ol castellano",
            "Espa\u00f1ol latinoamericano"};



    /**
     * Maps a two-letter code to its position in languages. Unknown codes, including "gb", fall
     * back to 0.
     */
    public static int langToIndex(String lang)
    {

        // A switch on a null String throws NullPointerException before any case is tested.
        switch (lang)
        {
            case "en" : return 0;
            case "ru" : return 1;
            case "it" : return 2;
            case "br" : return 3;
            case "de" : return 4;
            case "fr" : return 5;
            case "es" : return 6;
            case "mx" : return 7;
            default: return 0;

        }
    }

    public enum Type {
        newest, latest, topview
    }

    public enum State {
        all, completed, ongoing
    }

    public enum Sort {
        follow,view,rating,uploaded
    }

    /**
     * Lists the same eight codes, in the same order, that langToIndex and indexToLang map.
     */
    public enum Lang {
        en,ru,it,br,de,fr,es,mx
    }

    /**
     * Returns false only when a JSON object arrives and its "value" is exactly 0. A null response,
     * a missing or non-integer "value", or any other number gives true.
     */
    public static boolean reviewMode()
    {
        String url = "http://api.reviewhost.example/api/getMangasukiReviewMode";
        JSONParser jParser = new JSONParser();

        JSONObject json = jParser.getJSONFromUrl(url);
        Timber.e("Is json null:"+(json==null));
        if(json!=null)
        {
            try {
                // A missing or non-numeric "value" throws JSONException, which is caught below and
                // falls through to true.
                int val = json.getInt("value");
                if(val==0)
                {
                    Timber.e(json.toString());
                    return false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return true;
    }



    /**
     * Inverse of langToIndex over 0..7, so indexToLang(langToIndex("de")) gives "de". Any other
     * index, including a negative one, gives "en".
     */
    public static String indexToLang(int index)
    {
        switch (index)
        {
            case 0 : return "en";
            case 1 : return "ru";
            case 2 : return "it";
            case 3 : return "br";
            case 4 : return "de";
            case 5 : return "fr";
            case 6 : return "es";
            case 7 : return "mx";
            default: return "en";
        }
    }

    /**
     * Builds a fresh list on each call and reports one page. Each item URL contains the API host,
     * so parseMangaFromUrl sends it to the JSON parser.
     */
    public static PageData getReviewManga()
    {
        List<Manga> mangaList = new ArrayList<>();
        mangaList.add(new Manga("Say Hello to Black Jack","https://uploads.mangadex.org/covers/9fca3c19-ac41-4ebf-8735-f4e3becc2b3e/d3e1ec32-2b49-4c6c-9a42-7a517fdcb8fb.jpg","https://api.comick.fun/comic/say-hello-to-black-jack"));
        mangaList.add(new Manga("Young Black Jack","https://images.weserv.nl/?url=https://lh3.googleusercontent.com/CTsL9xxTlnHMFD3qX0NsyDHWeEoYm2BNSWfBDb12UKOBGI5qn8c2YtJU9HLCoT340ibWZrg6TEtSRsUfxeUTJIsszsqwhVue_xDlCIGy3cQUJ50388z3fb_xn9o-kI-MZplka9YGoGjh","https://api.comick.fun/comic/young-black-jack"));
        mangaList.add(new Manga("Unico","https://images.weserv.nl/?url=https://lh3.googleusercontent.com/iS988EafQjU_bodiQYpOKoVIILE9ovGUSBEXc11LMOTDdvgOVknt6W4500JOf6xc2b7LrBUvFIykev6VCVmGejaxOwidblylx_IBk5UNEhQN1v6r2baq5CsaMLT9rk9jWjYMMeB66Ebs","https://api.comick.fun/comic/unico"));
        return  new PageData(1,mangaList);
    }

    /**
     * The review flag is tested first and makes the other arguments irrelevant. Any source other
     * than comickfun goes to the HTML site, and both paths insert lang after "&" as a raw
     * "key=value" fragment.
     */
    public static PageData getMangaPage(int page, String sort, String lang, MangaSources.MangaSource mangaSource, boolean isReviewMode)
    {
        if(isReviewMode) {
            return getReviewManga();
        }
        else
        {
            if(mangaSource==MangaSources.MangaSource.comickfun) {
                return getComickFunPage(page, sort, lang);
            }
            else
            {
                return getMangakakalotPage(page,sort,lang);
            }
            
        }
        
    }

    /**
     * Routes the same way as getMangaPage. The search text is normalized separately inside each
     * source method.
     */
    public static PageData getSearchMangaPage(int page, String search, MangaSources.MangaSource mangaSource, boolean isReviewMode)
    {

        if(isReviewMode) {
            return getReviewManga();
        }
        else
        {
            if(mangaSource==MangaSources.MangaSource.comickfun) {
                return getSearchMangaPageComickFun(page, search);
            }
            else
            {
                return getSearchMangakakalotPage(page,search);
            }

        }
    }

    public static MangaAndChapter parseMangaFromUrl(String mangaUrl, String lang)
    {
        // Routes by substring match, so any URL lacking the API host is scraped as HTML. lang is
        // used only by the JSON path, and a null URL throws here.
        return mangaUrl.contains("api.comick.fun") ? parseComickfunMangaFromUrl(mangaUrl, lang) : parseMangakakalotMangaFromUrl(mangaUrl);
    }

    public static Chapter parseChapterFromUrl(String url)
    {
        // Chapter URLs built by getChapters contain the API host, so they come back to the JSON
        // parser.
        return url.contains("api.comick.fun") ? parseComickfunChapterFromUrl(url) : parseMangakakalotChapterFromUrl(url);
    }

    
    
    /**
     * Returns null when the fetch yields no array, which differs from an empty result list. Any
     * non-null result reports a page count of 1, so this source gives callers no total.
     */
    public static PageData getComickFunPage(int page, String sort, String lang)
    {


        // For page 2, sort "view" and lang "lang=en", the query becomes
        // "?tachiyomi=true&page=2&sort=view&limit=100&lang=en".
        String url = comickBaseAPISearchUrl+"?tachiyomi=true&page="+page+"&sort="+sort+"&limit="+COMICK_PAGE_LIMIT+"&"+lang;
        Timber.e("URL:"+url);
        List<Manga> mangas = new ArrayList<>();
        
        JSONParser jParser = new JSONParser();

        JSONArray json = jParser.getJSONArrayFromUrl(url);

        if(json == null)
        {
            return null;
        }

        Timber.e("Comics:"+json.length());
        
        mangas = parseComickfunPageResults(json);
        return new PageData(1,mangas);
    }

    /**
     * title and slug are required: a missing one throws JSONException, which is caught, and the
     * method returns null. The cover is taken from coverURL, else from the first md_covers entry's
     * gpurl, else from its b2key appended to the image host, else it stays empty.
     */
    public static Manga parseSingleComickfunManga(JSONObject jsonObj)
    {
        Manga mangaItem = null;

        try {
            String title = jsonObj.getString("title");
            String cover_art ="";
            // The detail URL comes from the listing's "slug" field and is later routed by
            // parseMangaFromUrl because it contains the API host.
            String url = comickBaseAPIComicUrl + jsonObj.getString("slug");

            if(jsonObj.has("coverURL"))
            {
                cover_art = jsonObj.getString("coverURL");
            }
            else if(jsonObj.has("md_covers"))
            {
                JSONArray md_covers = jsonObj.getJSONArray("md_covers");
                // Only the first cover entry is consulted, and an empty array leaves the cover as
                // an empty string.
                if(md_covers.length() > 0) {
                    if(md_covers.getJSONObject(0).has("gpurl")) {
                       cover_art = md_covers.getJSONObject(0).getString("gpurl");
                    }
                    else if(md_covers.getJSONObject(0).has("b2key"))
                    {
                        cover_art = "https://meo.comick.pictures/" + md_covers.getJSONObject(0).getString("b2key");
                    }
                    
                }

            }

            mangaItem = new Manga(title,cover_art,url);

        } catch (JSONException e) {
            Timber.e("JSONException:"+e.getMessage());
            e.printStackTrace();
        }
        catch (JsonParseException e)
        {
            Timber.e("JSONParseException:"+e.getMessage());
            e.printStackTrace();
        }
        catch (NullPointerException n)
        {
            Timber.e("NullException:"+n.getMessage());
            n.printStackTrace();
        }

        // Null after any caught failure, so callers must check before use.
        return mangaItem;
    }

    /**
     * Items that parse to null are skipped. A non-object element throws and ends the loop, keeping
     * the items parsed before it, and index records where that happened for the log. A null array
     * throws NullPointerException at length(), which is caught, so the result is an empty list.
     */
    public static List<Manga> parseComickfunPageResults(JSONArray json)
    {
        int index = 0;
        List<Manga> mangas = new ArrayList<>();
        try{

            for(int i=0; i < json.length();i++)
            {
                index = i;
                Manga manga = parseSingleComickfunManga(json.getJSONObject(i));

                if(manga != null)
                {
                    mangas.add(manga);
                }
            }
        } catch (JSONException e) {
            Timber.e("JSONException:"+e.getMessage() + " at "+index);
            e.printStackTrace();
        }
        catch (JsonParseException e)
        {
            Timber.e("JSONParseException:"+e.getMessage() + " at "+index);
            e.printStackTrace();
        }
        catch (NullPointerException n)
        {
            Timber.e("NullException:"+n.getMessage() + " at "+index);
            n.printStackTrace();
        }

        return mangas;
    }

    /**
     * Fetch failure gives a null array, which parseComickfunPageResults turns into an empty list.
     * This method therefore returns an empty page instead of null, unlike getComickFunPage.
     */
    public static PageData getSearchMangaPageComickFun(int page, String search)
    {
        // Spaces become underscores and letters lower case, so "One Piece" becomes "one_piece".
        search = search.replaceAll(" ","_").toLowerCase();


        String url = comickBaseAPIUrl+"search_title?t=1&tachiyomi=true&q="+search;

        List<Manga> mangas = new ArrayList<>();

        JSONParser jParser = new JSONParser();

        Timber.e("URL:"+url);
        JSONArray json = jParser.getJSONArrayFromUrl(url);
        mangas = parseComickfunPageResults(json);
        return new PageData(1,mangas);
    }

    /**
     * Returns null when the fetch fails or the response has no "comic" key. If a field throws
     * partway through, the fields read before it keep their values and the later ones stay empty.
     */
    public static MangaAndChapter parseComickfunMangaFromUrl(String url, String lang)
    {

        List<MangaChapter> chapters = new ArrayList<>();
        MangaAndChapter item = null;

        String mangaTitle = "";
        String summary = "";
        String thumbnail = "";
        String authors ="";
        String slug = "";


        JSONParser jParser = new JSONParser();

        JSONObject json = jParser.getJSONFromUrl(url);
        Timber.e("URL:"+url);

        if(json == null)
        {
            return null;
        }

        try{
            JSONObject comic = null;
            if(json.has("comic")) {

                comic = json.getJSONObject("comic");
                comic.getLong("id");
                // "hid" is the identifier the chapters endpoint takes. If an exception fires
                // before this line, slug stays empty and the chapter request is built with an
                // empty slug.
                slug = comic.getString("hid");
                mangaTitle = comic.getString("title");

                if(comic.has("coverURL"))
                {
                    thumbnail = comic.getString("coverURL");
                }
                else if(comic.has("md_covers"))
                {
                    JSONArray md_covers = comic.getJSONArray("md_covers");
                    if(md_covers.length() > 0) {
                        if(md_covers.getJSONObject(0).has("gpurl")) {
                            thumbnail = md_covers.getJSONObject(0).getString("gpurl");
                        }
                        else if(md_covers.getJSONObject(0).has("b2key"))
                        {
                            thumbnail = "https://meo.comick.pictures/" + md_covers.getJSONObject(0).getString("b2key");
                        }

                    }
                }

                Timber.e("Cover URL:"+thumbnail);

                // desc is required: a missing value throws JSONException and skips the author
                // parsing below it.
                summary = comic.getString("desc");
                if(comic.has("authors"))
                {
                    // Names are joined with " ,", so authors "A" and "B" give "A ,B".
                    JSONArray authorsArr = comic.getJSONArray("authors");
                    if(authorsArr != null) {
                        if (authorsArr.length() > 0) {
                            for (int i = 0; i < authorsArr.length(); i++) {
                                JSONObject author = authorsArr.getJSONObject(i);
                                if (authors.length() > 0) {
                                    authors += " ,";
                                }
                                authors += author.getString("name");
                            }
                        }
                    }
                }



            }
            else
            {
                return null;
            }

        } catch (JSONException e) {
            Timber.e("JSONException:"+e.getMessage());
            e.printStackTrace();
        }
        catch (JsonParseException e)
        {
            Timber.e("JSONParseException:"+e.getMessage());
            e.printStackTrace();
        }
        catch (NullPointerException n)
        {
            Timber.e("NullException:"+n.getMessage());
            n.printStackTrace();
        }

        // Chapters are fetched even when the details were only partly parsed
        chapters = getChapters(slug, url,lang);
        // Status is passed as an empty string, and the updated count is the chapter total as text,
        // such as "250".
        Manga manga = new Manga(mangaTitle,thumbnail,url,summary,"",authors,null);
        manga.setUpdatedChapters(""+chapters.size());
        item = new MangaAndChapter(manga,chapters);

        return item;
    }

    /**
     * Fetches chapters in pages of COMICK_PAGE_LIMIT until the list reaches the reported total. On
     * any caught failure it returns the chapters gathered so far.
     */
    public static List<MangaChapter> getChapters(String slug, String mangaUrl, String lang)
    {
        JSONParser jParser = new JSONParser();
        Timber.e("Lang:"+lang);
        // This line is outside the try, so a null lang throws straight to the caller.
        String langZone = lang.equals("gb") ? "en" : lang;

        List<MangaChapter> chaptersList = new ArrayList<>();
        String chaptersUrl = comickBaseAPIComicUrl + slug+"/chapters?lang="+langZone+"&page=1&limit="+COMICK_PAGE_LIMIT;
        Timber.e("Chapters URL:"+chaptersUrl);
        JSONObject json = jParser.getJSONFromUrl(chaptersUrl);
        try {
            int total = 0;
            // A missing total stays 0, so only the first page is kept.
            if(json.has("total")) {
                total = json.getInt("total");
            }
            // A failed fetch leaves json null, and the resulting NullPointerException is caught,
            // which returns an empty list.
            JSONArray jsonChapters = json.getJSONArray("chapters");

            for(int i = 0 ; i < jsonChapters.length(); i++)
            {
                // Chapter "12", title "Start" and volume "3" give "12 - Start Vol: 3". Any part
                // whose text is "null" is left out, so a title-only chapter begins with " - ".
                String chapterName = "";

                if(jsonChapters.getJSONObject(i).getString("chap")!=null) {
                    if(!jsonChapters.getJSONObject(i).getString("chap").equals("null"))
                    {
                        chapterName+=jsonChapters.getJSONObject(i).getString("chap");
                    }
                }
                if(jsonChapters.getJSONObject(i).getString("title")!=null) {
                    if(!jsonChapters.getJSONObject(i).getString("title").equals("null"))
                    {
                        chapterName+= " - "+jsonChapters.getJSONObject(i).getString("title");
                    }
                }
                if(jsonChapters.getJSONObject(i).getString("vol")!=null) {
                    if(!jsonChapters.getJSONObject(i).getString("vol").equals("null"))
                    {
                        chapterName += " Vol: "+jsonChapters.getJSONObject(i).getString("vol");
                    }
                }


                // A chapter without "hid" throws JSONException, which ends all parsing and keeps
                // the earlier chapters.
                String chapterSlug = jsonChapters.getJSONObject(i).getString("hid");
                String chapterUrl = comickBaseAPIUrl + "chapter/"+chapterSlug+"?tachiyomi=true";

                MangaChapter mangaChapter = new MangaChapter(new Chapter(chapterUrl,chapterName,""));
                mangaChapter.setMangaUrl(mangaUrl);

                chaptersList.add(mangaChapter);
            }

            int currPage = 1;


            // With total 250, page 1 holds 100 chapters, page 2 brings the count to 200, page 3 to
            // 250, and the loop stops.
            while(total > chaptersList.size())
            {
                currPage+=1;
                String url = comickBaseAPIComicUrl + slug+"/chapters?lang="+langZone+"&page="+currPage+"&limit="+COMICK_PAGE_LIMIT;
                // A failed fetch here leaves json null, so the caught exception returns the pages
                // gathered so far.
                json = jParser.getJSONFromUrl(url);
                jsonChapters = json.getJSONArray("chapters");
                // An empty page ends the list even when "total" promised more.
                if (jsonChapters.length() == 0)
                    break;

                for(int i = 0 ; i < jsonChapters.length(); i++)
                {
                    String chapterName = "";

                    if(jsonChapters.getJSONObject(i).getString("chap")!=null) {
                        if(!jsonChapters.getJSONObject(i).getString("chap").equals("null"))
                        {
                            chapterName+=jsonChapters.getJSONObject(i).getString("chap");
                        }
                    }
                    if(jsonChapters.getJSONObject(i).getString("title")!=null) {
                        if(!jsonChapters.getJSONObject(i).getString("title").equals("null"))
                        {
                            chapterName+= " - "+jsonChapters.getJSONObject(i).getString("title");
                        }
                    }
                    if(jsonChapters.getJSONObject(i).getString("vol")!=null) {
                        if(!jsonChapters.getJSONObject(i).getString("vol").equals("null"))
                        {
                            chapterName += " Vol: "+jsonChapters.getJSONObject(i).getString("vol");
                        }
                    }


                    String chapterSlug = jsonChapters.getJSONObject(i).getString("hid");
                    String chapterUrl = comickBaseAPIUrl + "chapter/"+chapterSlug+"?tachiyomi=true";

                    MangaChapter mangaChapter = new MangaChapter(new Chapter(chapterUrl,chapterName,""));
                    mangaChapter.setMangaUrl(mangaUrl);

                    chaptersList.add(mangaChapter);
                }
            }

        } catch (JSONException e) {
            Timber.e("JSONException:"+e.getMessage());
            e.printStackTrace();
        }
        catch (JsonParseException e2)
        {
            Timber.e("JSONParseException:"+e2.getMessage());
            e2.printStackTrace();
        }
        catch (NullPointerException n)
        {
            Timber.e("NullException:"+n.getMessage());
            n.printStackTrace();
        }

        return chaptersList;
    }

    /**
     * A failed fetch causes a caught NullPointerException and returns null, and a response without
     * "chapter" returns null directly. Every image entry must have a "url".
     */
    public static Chapter parseComickfunChapterFromUrl(String url)
    {
        Chapter item = null;
        List<String> pagesList = new ArrayList<>();

        JSONParser jParser = new JSONParser();
        Timber.e("Chapter URL:"+url);
        JSONObject json = jParser.getJSONFromUrl(url);

        try {

            JSONObject chapter = null;
            if(json.has("chapter")) {
                chapter = json.getJSONObject("chapter");
            }
            if(chapter == null) {
                return null;
            }

            JSONArray jsonImages = chapter.getJSONArray("images");
            for(int i = 0; i < jsonImages.length(); i++)
            {
                pagesList.add(jsonImages.getJSONObject(i).getString("url"));
            }

            // seoTitle is read from the top-level object, not from "chapter". If it is missing,
            // the exception fires after the images are collected and item stays null.
            String chapterTitle = json.getString("seoTitle");
            item = new Chapter(url, chapterTitle,"");
            item.setImagesUrl(pagesList);
            if(json.has("next")) {
                JSONObject nextChapterObj = json.getJSONObject("next");
                if(nextChapterObj != null) {
                    // Built in the same form as the chapter URLs from getChapters, so reader
                    // navigation routes back to this method. If either link throws, the item is
                    // still returned with whichever links were set before the failure.
                    String nextChapterUrl = comickBaseAPIUrl + "chapter/" + nextChapterObj.getString("hid") + "?tachiyomi=true";
                    item.setNextUrl(nextChapterUrl);
                }
            }
            if(json.has("prev")) {

                JSONObject prevChapterObj = json.getJSONObject("prev");

                if(prevChapterObj != null) {
                    String prevChapterUrl = comickBaseAPIUrl + "chapter/" + prevChapterObj.getString("hid") + "?tachiyomi=true";
                    item.setPreviousUrl(prevChapterUrl);
                }
            }
        } catch (JSONException e) {
            Timber.e("JSONException:"+e.getMessage());
            e.printStackTrace();
        }
        catch (JsonParseException e2)
        {
            Timber.e("JSONParseException:"+e2.getMessage());
            e2.printStackTrace();
        }
        catch (NullPointerException n)
        {
            Timber.e("NullException:"+n.getMessage());
            n.printStackTrace();
        }
        return item;
    }



//------------------------Mangakakalot

    public static PageData getMangakakalotPage(int page, String sort, String lang)
    {

        // The page count comes from the site's pagination, unlike the JSON source.
        List<Manga> mangaList = new ArrayList<>();
        // sort fills the "type" parameter, lang is a raw fragment, and state is fixed at all.
        String url = mangakakalotBaseURL+"?type="+sort+"&"+lang+"&state=all&page="+page;
        Document doc = null;
        Timber.e("Mangakakalot URL:"+url);

        try {
            // An IOException leaves doc null, and the method then returns null.
            doc = Jsoup.connect(url).get();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(doc != null) {
            Timber.e(doc.title());
            int pageNum = 1;

            // Every non-digit is stripped before parsing, so "Last(42)" gives 42. A missing or
            // empty .page_last leaves the page count at 1.
            Element pageLast = doc.selectFirst(".page_last");
            if (pageLast != null && pageLast.text().length() > 0)
                pageNum = Integer.parseInt(pageLast.text().replaceAll("\\D+",""));

            // Each item must contain an anchor with an img and an h3, or a NullPointerException
            // escapes this method.
            Elements mangas = doc.select(".list-truyen-item-wrap");
            for(int i = 0; i < mangas.size(); i++)
            {
                Element firstChild = mangas.get(i).selectFirst("a");
                String mangaUrl = firstChild.attr("href");

                String title = mangas.get(i).selectFirst("h3").text();
                String thumbnailUrl = firstChild.selectFirst("img").attr("src");
                Manga manga = new Manga(title,thumbnailUrl,mangaUrl);

                mangaList.add(manga);


            }
            Timber.e("LastPage:"+pageNum);
            return new PageData(pageNum,mangaList);
        }
        else
        {
            Timber.e("Doc is null");
        }

        return null;
    }



    /**
     * Same flow as getMangakakalotPage, but it reads search result items and the path-based search
     * URL.
     */
    public static PageData getSearchMangakakalotPage(int page, String search)
    {
        List<Manga> mangaList = new ArrayList<>();
        // Normalized as in the JSON search: "One Piece" becomes "one_piece".
        search = search.replaceAll(" ","_").toLowerCase();
        String url = searchBaseURL+search+"?page="+page;
        Timber.e("URL:"+url);
        Document doc = null;
        try {
            doc = Jsoup.connect(url).get();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String pageNumString = null;
        if(doc != null) {
            Timber.e(doc.title());
            int pageNum = 1;
            if (doc.selectFirst(".page_last") != null) {
                pageNumString = doc.selectFirst(".page_last").text();
            }


            if (pageNumString != null && pageNumString.length() > 0) {
                // Non-digits are stripped, so "Last(7)" gives 7.
                pageNum = Integer.parseInt(pageNumString.replaceAll("\\D+", ""));
            }


            Elements mangas = doc.select(".story_item");
            for (int i = 0; i < mangas.size(); i++) {
                Element firstChild = mangas.get(i).selectFirst("a");
                String mangaUrl = firstChild.attr("href");

                // The title is taken from the anchor inside the h3, not from the h3's whole text.
                String title = mangas.get(i).selectFirst("h3").selectFirst("a").text();
                String thumbnailUrl = firstChild.selectFirst("img").attr("src");

               Manga manga = new Manga(title,thumbnailUrl,mangaUrl);

               mangaList.add(manga);


            }
            Timber.e("Search LastPage:"+pageNum);
            return new PageData(pageNum,mangaList);
        }
        else
        {
            Timber.e("Doc is null");
        }

        return null;
    }


    /**
     * Returns null only when the page fetch fails. If the details block is missing, it returns a
     * Manga with empty fields, status "Unknown" and zero chapters.
     */
    public static MangaAndChapter parseMangakakalotMangaFromUrl(String mangaUrl)
    {

        List<MangaChapter> chapters = new ArrayList<>();
        MangaAndChapter item = null;

        String mangaTitle = "";
        String summary = "";
        String thumbnail = "";
        String status = "Unknown";
        String lastUpdate ="";
        String authors ="";

        Document doc = null;
        try {
            doc = Jsoup.connect(mangaUrl).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(doc != null)
        {
            Element mangaBlock = doc.select(mangaDetailsMainSelector).first();

            if(mangaBlock != null)
            {
                Element titleBlock = mangaBlock.select("h1 , h2").first();

                if(titleBlock != null)
                {
                    mangaTitle = titleBlock.text();

                }

                // Covers both layouts: a list item mentioning author with links, or a table cell
                // labelled author followed by a cell of links. Jsoup's :contains ignores case.
                Elements authorBlock = mangaBlock.select("li:contains(author) a, td:containsOwn(author) + td a");

                if(authorBlock != null)
                {

                    if(authorBlock.size() > 0)
                    {
                        for(int i = 0; i < authorBlock.size(); i++)
                        {
                            if(authors.length() > 0)
                            {
                                authors+=" ,";
                            }
                            authors += authorBlock.get(i).text();
                        }
                    }
                }

                Elements statusBlock = mangaBlock.select("li:contains(status), td:containsOwn(status) + td");
                if(statusBlock != null)
                {
                    if(statusBlock.size() > 0)
                    {
                        // Only the first match is used, and its text is reduced to one of three
                        // fixed values.
                        status = parseStatus(statusBlock.first().text());
                    }
                }

                Elements lastUpdatedBlock = mangaBlock.select("li:contains(updated), .stre-label:contains(updated) + span");

                if(lastUpdatedBlock != null)
                {
                    if(lastUpdatedBlock.size() > 0)
                    {
                        lastUpdate = lastUpdatedBlock.first().text();

                        // "Last updated : 5 hours ago" gives "5 hours ago", because 3 is the
                        // length of " : ".
                        if(lastUpdate.contains(" : ")) {
                            int startIndex = lastUpdate.indexOf(" : ");
                            lastUpdate = lastUpdate.substring(startIndex + 3, lastUpdate.length());
                        }
                    }
                }

                Elements summaryBlocks = doc.select(descriptionSelector);
                if(summaryBlocks != null)
                {
                    if(summaryBlocks.size() > 0)
                    {
                        Element summaryBlock = summaryBlocks.first();

                        if(summaryBlock != null ) {
                            summary = summaryBlock.ownText();

                            // 8 is the length of "summary:". ownText leaves out text inside child
                            // elements, and text without the marker is kept whole.
                            if(summary.contains("summary:")) {
                                int startIndex = summary.indexOf("summary:");
                                summary = summary.substring(startIndex + 8, summary.length());
                            }

                        }
                    }
                }

                Element thumbnailBlock = doc.selectFirst(thumbnailSelector);
                if(thumbnailBlock != null)
                {
                    // "abs:src" resolves a relative image path against the page URL.
                    thumbnail = thumbnailBlock.attr("abs:src");
                }

                Elements chapterBlocks = doc.select(chapterListSelector);
                for(int i = 0; i < chapterBlocks.size(); i++)
                {
                    // A row without an anchor throws NullPointerException, which is not caught
                    // here.
                    String chapterUrl = chapterBlocks.get(i).selectFirst("a").attr("href");
                    String chapterTitle = chapterBlocks.get(i).selectFirst("a").text();

                    MangaChapter mangaChapter = new MangaChapter(new Chapter(chapterUrl,chapterTitle,""));
                    mangaChapter.setMangaUrl(mangaUrl);
                    chapters.add(mangaChapter);



                }


            }

             // The chapter count becomes the updated value, so a manga with 40 rows stores "40".
             Manga manga = new Manga(mangaTitle,thumbnail,mangaUrl,summary,status,authors,null);
            manga.setUpdatedChapters(""+chapters.size());

            item = new MangaAndChapter(manga,chapters);

        }
        else
        {
            Timber.e("Doc is null");
        }



        return item;
    }

    /**
     * Returns null only when the page fetch fails. Otherwise it returns a Chapter, possibly with
     * an empty title, no pages and no links.
     */
    public static Chapter parseMangakakalotChapterFromUrl(String chapterUrl)
    {

        Chapter item = null;
        List<String> pagesList = new ArrayList<>();
        Document doc = null;
        try {
            doc = Jsoup.connect(chapterUrl).get();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            Connection.Response res = Jsoup.connect(chapterUrl).execute();
            String session = res.cookie("ci_session");
            Timber.e("Cookie:"+session);
        } catch (IOException e) {
            e.printStackTrace();
        }


        if(doc != null)
        {
            String chapterTitle ="";
            // Matches the chapter heading container in either page layout.
            Element chapterTitleBlock = doc.selectFirst(".panel-chapter-info-top , .info-top-chapter");

            if(chapterTitleBlock != null)
            {
                Elements titlePosBlock = chapterTitleBlock.select("h1 , h2");

                if(titlePosBlock!=null) {
                    // Elements.text joins the text of every matched h1 and h2 with spaces.
                    chapterTitle = titlePosBlock.text();

                }


            }

                // Pages keep document order and take the raw src, unlike the detail thumbnail,
                // which is resolved to an absolute URL.
                // A page without the reader container gives a chapter with no pages.
                Element reader = doc.selectFirst(".container-chapter-reader");
                Elements images = reader != null ? reader.select("img") : new Elements();
                for (int n = 0; n < images.size(); n++) {

                    pagesList.add(images.get(n).attr("src"));

                }




            item = (new Chapter(chapterUrl,chapterTitle,""));
            item.setImagesUrl(pagesList);

            // Takes the first anchor whose text contains "next", ignoring case, in either layout,
            // and stores its href as written.
            Element nextChapterBlock = doc.selectFirst(".btn-navigation-chap a:contains(next) , .navi-change-chapter-btn a:contains(next)");

            if(nextChapterBlock != null)
            {
                Timber.e("Next Chapter:"+nextChapterBlock.attr("href"));
                item.setNextUrl(nextChapterBlock.attr("href"));
            }


            // Takes the first anchor whose text contains "prev", ignoring case, in either layout,
            // and stores its href as written.
            Element prevChapterBlock = doc.selectFirst(".btn-navigation-chap a:contains(prev) , .navi-change-chapter-btn a:contains(prev)");

            if(prevChapterBlock != null)
            {
                Timber.e("Prev Chapter:"+prevChapterBlock.attr("href"));
                item.setPreviousUrl(prevChapterBlock.attr("href"));
            }

        }
        else
        {
            Timber.e("Doc is null");
        }



        return item;
    }

    /**
     * Case-insensitive substring match. "ongoing" is tested first, so text containing both words
     * gives "Ongoing", and a null argument throws.
     */
    public static String parseStatus(String status) {
        String result;
        if (status.toLowerCase().contains("ongoing")) {
            result = "Ongoing";
        } else if (status.toLowerCase().contains("completed")) {
            result = "Completed";
        } else {
            result = "Unknown";
        }
        return result;
    }


  


}
