/*
 * Turns JSON arrays from the backend into model objects and appends them to lists the caller owns,
 * so later pages grow the same list. parseVideos and parseCategoryGroups also insert shared
 * AppUtil placeholder entries at fixed intervals. They count positions from the list's current
 * size, so the pattern carries on across pages. Required keys are read with getInt, getString or
 * getBoolean. A missing or mistyped key throws JSONException and leaves the items parsed so far in
 * the list.
 */
package app.data;

import app.model.CategoryGroup;
import app.model.Comment;
import app.model.Language;
import app.model.UserModel;
import app.model.VideoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    /**
     * Passing type -1, or a type that AppUtil.isSpecialType accepts, turns placeholder insertion
     * off.
     */
    public static void parseVideos(JSONArray array, ArrayList<VideoItem> videoItems, int type) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            VideoItem vi = new VideoItem(1);
            vi.id = o.getInt("id");
            vi.mediaId = o.getInt("media_id");
            vi.title = o.getString("title");
            if(!(o.isNull("description"))){
                vi.description = o.getString("description");
            }
            vi.love = o.getInt("love");
            vi.haha = o.getInt("haha");
            vi.like = o.getInt("like");
            vi.comments = o.getInt("comments");
            vi.thumbnail = o.getString("thumbnail_original");
            vi.video = o.getString("original");
            vi.userId = o.getInt("userid");
            vi.userName = o.getString("user");
            vi.review = o.getBoolean("review");
            // A null or empty userimage falls back to the name ic_avatar_details_screen.png, so
            // userThumb always gets a non-null value here.
            if(!(o.isNull("userimage")) && !(o.getString("userimage").equals(""))){
                vi.userThumb = o.getString("userimage");
            }else {
                vi.userThumb = "ic_avatar_details_screen.png";
            }
            // Any displayMode other than "portrait" is treated as landscape, code 2.
            if(o.getString("displayMode").equals("portrait")){
                vi.orientation = 1;
            }else {
                vi.orientation = 2;
            }


            // Insert a placeholder item at the first slot and then every 7 items
            if(type!=-1 && !(AppUtil.isSpecialType(type))){
                int initialFlag = AppUtil.initialFlag;
                // The check runs before each real item is added, so a placeholder never ends a
                // list. For example, with initialFlag at 1, placeholders land at indices 1, 8, 15
                // and so on: at size 8, (8 - 1) % 7 is 0. The modulo branch also requires a size
                // above 3.
                if(videoItems.size() == initialFlag){
                    videoItems.add(AppUtil.placeholderVideo);
                }else if((videoItems.size() > 3) && ((videoItems.size()-initialFlag)%7==0)){
                    videoItems.add(AppUtil.placeholderVideo);
                }
            }

            videoItems.add(vi);
        }

    }

    public static void parseComments(JSONArray array, ArrayList<Comment> comments) throws JSONException {

        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Comment c = new Comment();
            c.id = o.getInt("id");
            c.user = o.getString("user");
            c.userId = o.getInt("user_id");
            c.image = o.getString("image");
            c.content = o.getString("content");
            c.created = o.getString("created");
            comments.add(c);
        }
    }

    /**
     * Reads a shorter record and adds no placeholders. The downloads count goes into love, and the
     * image URL is passed through AppUtil.fileNameFromUrl.
     */
    public static void parseVideoSummaries(JSONArray array, ArrayList<VideoItem> videoItems) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            VideoItem vi = new VideoItem(1);
            vi.id = o.getInt("id");
            vi.title = o.getString("title");
            vi.love = o.getInt("downloads");
            vi.thumbnail = AppUtil.fileNameFromUrl(o.getString("image"));
            vi.video = o.getString("video");
            vi.userId = o.getInt("userid");
            vi.userName = o.getString("user");
            vi.review = o.getBoolean("review");
            if(!(o.isNull("userimage")) && !(o.getString("userimage").equals(""))){
                vi.userThumb = o.getString("userimage");
            }else {
                vi.userThumb = "ic_avatar_details_screen.png";
            }

            videoItems.add(vi);
        }

    }

    public static void parseCategoryGroups(JSONArray array, ArrayList<CategoryGroup> categoryGroups) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            CategoryGroup categoryGroup = new CategoryGroup(1);
            categoryGroup.id = o.getInt("categoryId");
            categoryGroup.name = o.getString("categoryName");
            categoryGroup.image = o.getString("categoryImage");
            ArrayList<VideoItem> videos = new ArrayList<>();
            JSONArray videosArray = o.getJSONArray("data");
            // Type 7 is passed for the videos inside a group, so whether they get placeholders
            // depends on AppUtil.isSpecialType(7).
            parseVideos(videosArray,videos, 7);
            categoryGroup.videos = videos;

            // Insert a placeholder group at the third slot and then every 3 groups
            if(categoryGroups.size() == 2){
                // Tracing from an empty list: groups fill indices 0 and 1, then placeholders go to
                // 2, 5, 8 and so on, because at sizes 5 and 8 the value (size - 2) % 3 is 0.
                categoryGroups.add(AppUtil.placeholderCategory);
            }else if((categoryGroups.size() > 3) && ((categoryGroups.size() - 2)%3==0)){
                categoryGroups.add(AppUtil.placeholderCategory);
            }

            categoryGroups.add(categoryGroup);

        }
    }

    public static void parseCategories(JSONArray array, ArrayList<UserModel> categories) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            UserModel um = new UserModel();
            um.id = o.getInt("id");
            um.name = o.getString("name");
            um.image = o.getString("image");
            categories.add(um);
        }
    }

    /**
     * Each language value has the form name*code and is split at the first '*'. When language is
     * true, the id 0 entry is kept with the whole value as its name and no code; when false, that
     * entry is dropped. A value without '*' makes substring throw StringIndexOutOfBoundsException.
     */
    public static void parseLanguages(JSONArray array, ArrayList<Language> languages, boolean language) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Language l = new Language();
            l.id = o.getInt("id");
            if(language){
                if(l.id == 0){
                    l.name = o.getString("language");
                }else{
                    String temp = o.getString("language");
                    l.name = temp.substring(0,temp.indexOf("*"));
                    l.code = temp.substring(temp.indexOf("*")+1);
                }
                l.title = l.name;
                languages.add(l);
            }else{
                if(l.id != 0){
                    String temp = o.getString("language");
                    l.name = temp.substring(0,temp.indexOf("*"));
                    l.code = temp.substring(temp.indexOf("*")+1);
                    l.title = l.name;
                    languages.add(l);
                }
            }

        }
    }

    /**
     * Fills only id and title; name and code stay unset.
     */
    public static void parseTitles(JSONArray array, ArrayList<Language> languages) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Language l = new Language();
            l.id = o.getInt("id");
            l.title = o.getString("title");
            languages.add(l);
        }
    }


}
