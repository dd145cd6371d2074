package app.data;

import model.AdItem;
import model.UserModel;
import model.VideoItem;

import com.squareup.a.b_2;

/**
 * Wraps one shared static bus. Each post sends a fresh BusEvent with exactly one field set.
 */
public class BusProvider {


    /**
     * Subscribers tell events apart by which field differs from its default: info, video or
     * category is non-null, or position is not -1.
     */
    public static class BusEvent{
        public AdItem info = null;
        public int position = -1;
        public VideoItem video = null;
        public UserModel category = null;
    }


    private static b_2 bus = new b_2();


    public static void register(Object object){
        bus.a(object);
    }

    public static void unregister(Object object){
        bus.b(object);
    }

    public static void postInfo(AdItem info){
        BusEvent event = new BusEvent();
        event.info = info;
        bus.c(event);
    }

    /**
     * Posting -1 yields an event whose fields all hold defaults.
     */
    public static void postPosition(int position){
        BusEvent event = new BusEvent();
        event.position = position;
        bus.c(event);
    }

    public static void postVideo(VideoItem info){
        BusEvent event = new BusEvent();
        event.video = info;
        bus.c(event);
    }

    public static void postCategory(UserModel category){
        BusEvent event = new BusEvent();
        event.category = category;
        bus.c(event);
    }
}
