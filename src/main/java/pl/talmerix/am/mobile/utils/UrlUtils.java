/*
 * Builds REST endpoint URLs by appending fixed "/am-api/..." paths to the server address. That
 * address is read from ConnectionManager on every call, so a change of server applies to the next
 * URL built. Arguments are concatenated exactly as given, with no URL encoding. For example,
 * score("abc") gives the server address followed by "/am-api/client/show/abc/score".
 */
package pl.talmerix.am.mobile.utils;

public class UrlUtils {

    public static String score(String path) {
        return ConnectionManager.getCurrentServerAddress() + "/am-api/client/show/" + path + "/score";
    }

    public static String show(String link) {
        return ConnectionManager.getCurrentServerAddress() + "/am-api/client/show/" + link;
    }

    /**
     * String concatenation turns a null id into the text "null", which gives ".../show/id/null".
     */
    public static String show(Long id) {
        return ConnectionManager.getCurrentServerAddress() + "/am-api/client/show/id/" + id;
    }

    public static String showTime(String link) {
        return ConnectionManager.getCurrentServerAddress() + "/am-api/client/show/" + link + "/time";
    }

    public static String listFilmHints(String search) {
        return ConnectionManager.getCurrentServerAddress() + "/am-api/client/show/list_film_hints?filter=" + search;
    }

    public static String listTvShows(String search) {
        // A null search leaves out the filter query. An empty string still appends "?filter=" with
        // no value.
        if (search != null) {
            return ConnectionManager.getCurrentServerAddress() + "/am-api/client/show/list_tv_shows?filter=" + search;
        } else {
            return ConnectionManager.getCurrentServerAddress() + "/am-api/client/show/list_tv_shows";
        }
    }

    public static String listCinemaShows(String search) {
        if (search != null) {
            return ConnectionManager.getCurrentServerAddress() + "/am-api/client/show/list_cinema_shows?filter=" + search;
        } else {
            return ConnectionManager.getCurrentServerAddress() + "/am-api/client/show/list_cinema_shows";
        }
    }

    public static String listLangs(Long id) {
        return ConnectionManager.getCurrentServerAddress() + "/am-api/client/show/id/" + id + "/langs";
    }

    public static String resourcePackage(String resource) {
        return ConnectionManager.getCurrentServerAddress() + "/am-api/resources/show_resources/" + resource;
    }

    /**
     * The group and name become consecutive path segments under "/resources/icons/".
     */
    public static String filmIcon(String icon_group, String icon_name) {
        return ConnectionManager.getCurrentServerAddress() + "/am-api/resources/icons/" + icon_group + "/" + icon_name;
    }

    /**
     * Unlike the other endpoints, this one ends with a trailing slash.
     */
    public static String version() {
        return ConnectionManager.getCurrentServerAddress() + "/am-api/version/";
    }

    /**
     * The show id comes before the resource id in the path, which ends in "/code".
     */
    public static String resourcePackageCode(String show_id, String resource_id) {
        return ConnectionManager.getCurrentServerAddress() + "/am-api/client/show/" + show_id + "/" + resource_id + "/code";
    }

    public static String feedbackConfig() {
        return ConnectionManager.getCurrentServerAddress() + "/am-api/config/feedback";
    }
}
